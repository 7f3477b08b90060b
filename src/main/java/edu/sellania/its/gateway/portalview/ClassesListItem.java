/*
 * Row models for the classes list: a class row carrying title, grade, description and class index,
 * and a GPA row carrying only text. The is-methods let the adapter tell rows apart by their
 * concrete type, and ClickListener is how class taps are reported.
 */
package edu.sellania.its.gateway.portalview;

import android.view.View;

import edu.sellania.its.gateway.common.ListItem;

public class ClassesListItem extends ListItem {

    public ClassesListItem(String text) {
        super(text);
    }

    public boolean isClickable() {
        // Among the types shown here, only ClassItem extends Clickable.
        return (this instanceof Clickable);
    }

    public boolean isClassItem() {
        return (this instanceof ClassItem);
    }

    public boolean isGpaItem() {
        return (this instanceof GpaItem);
    }

    public static abstract class Clickable extends ClassesListItem
            implements View.OnClickListener {
        protected ClickListener clickListener;

        public Clickable(String text, ClickListener clickListener) {
            super(text);
            this.clickListener = clickListener;
        }
    }

    public static class ClassItem extends Clickable {
        protected String grade;
        protected String secondaryText;
        protected int index;

        public ClassItem(String text, ClickListener clickListener, String grade,
                         String secondaryText, int index) {
            super(text, clickListener);
            this.grade = grade;
            this.secondaryText = secondaryText;
            this.index = index;
        }

        public String getGrade() {
            return grade;
        }

        public String getSecondaryText() {
            return secondaryText;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void onClick(View v) {
            // Reports the class index fixed at construction, not the row's current position.
            clickListener.onClassClicked(index);
        }
    }

    public static class GpaItem extends ClassesListItem {

        public GpaItem(String text) {
            super(text);
        }
    }

    public interface ClassItemLauncher {

        public void launchClassDetailPage(int position);
    }

    public interface ClickListener {

        public void onClassClicked(int position);
    }
}
