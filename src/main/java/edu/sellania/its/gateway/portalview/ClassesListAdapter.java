/*
 * Turns one quarter's QuarterData into RecyclerView rows: one row per class, then a divider and a
 * GPA line, or no rows at all when the quarter has no classes. createList builds a flat list of
 * ListItem objects, getItemViewType maps each to one of three view types, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills class and GPA rows. update swaps in new
 * QuarterData and rebuilds every row. Taps on class rows reach the ClickListener with the row
 * position.
 */
package edu.sellania.its.gateway.portalview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.common.ListItem;

import java.util.ArrayList;
import java.util.List;

public class ClassesListAdapter extends RecyclerView.Adapter<ClassesListAdapter.ClassesViewHolder> {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to differ from each other.
     */
    private static final int CLASS = 0;
    private static final int GPA = 1;
    private static final int DIVIDER = 2;

    /**
     * Row order is always the classes in class-list order, then the divider, then the GPA row.
     */
    private List<ListItem> listItems;
    private QuarterData quarterData;
    private ClassesListItem.ClickListener clickListener;

    public ClassesListAdapter(QuarterData quarterData, ClassesListItem.ClickListener clickListener) {
        this.quarterData = quarterData;
        this.clickListener = clickListener;
        listItems = new ArrayList<>();
        createList();
    }

    private void createList() {
        listItems.clear();
        //If there is no data, there is no reason to display anything
        if (quarterData.getClassList() != null && quarterData.getClassList().size() > 0) {
            //Creates individual items from each class
            for (int i = 0; i < quarterData.getClassList().size(); i++) {
                // The class index i equals the row position, because class rows come first; row
                // clicks rely on this to report the right class.
                ClassesListItem.ClassItem classItem = new ClassesListItem.ClassItem(
                        ClassesData.makeFriendlyClassLabel(quarterData.getClassList().get(i)),
                        clickListener,
                        quarterData.getClassList().get(i).getGradeInformation().getGrade(),
                        quarterData.getClassList().get(i).getCourseCatalogDescription(),
                        i);
                listItems.add(classItem);
            }

            //Creates the GPA data line at the bottom of the quarter data
            String gpaText;
            // Current and future quarters show the cumulative value; past quarters show the term's
            // own GPA.
            if (quarterData.isCurrentQuarter() || quarterData.isFutureQuarter()) {
                gpaText = "Cal Poly Cumulative GPA: " + quarterData.getCumulativeGpa();
            } else {
                gpaText = "Quarter GPA: " + quarterData.getQuarterGpa();
            }

            //A divider to separate class data and GPA data
            listItems.add(new ListItem.Divider());
            listItems.add(new ClassesListItem.GpaItem(gpaText));
        }
    }

    @Override
    public ClassesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ClassesViewHolder result;
        // Only class rows get the click listener; GPA and divider holders pass null for it.
        if (viewType == CLASS) {
            ViewGroup itemLayout = (ViewGroup) LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.class_list_item, viewGroup, false);
            TextView classTitle = (TextView) itemLayout.findViewById(R.id.class_title);
            TextView classDescription = (TextView) itemLayout.findViewById(R.id.class_description);
            TextView classGrade = (TextView) itemLayout.findViewById(R.id.class_grade_text);
            View classGradeLayout = itemLayout.findViewById(R.id.class_grade_layout);
            result = new ClassesViewHolder(classTitle, classDescription, classGrade, classGradeLayout, itemLayout, clickListener);

        } else if (viewType == GPA) {
            ViewGroup itemLayout = (ViewGroup) LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.grade_list_item, viewGroup, false);
            TextView gpaText = (TextView) itemLayout.findViewById(R.id.grade_item_text);
            result = new ClassesViewHolder.GPAViewHolder(itemLayout, gpaText);
        } else {
            ViewGroup itemLayout = (ViewGroup) LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.list_divider_line, viewGroup, false);
            result = new ClassesViewHolder.DividerViewHolder(itemLayout);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(ClassesViewHolder classesViewHolder, int position) {
        // An exception while binding is printed and swallowed, so that row keeps whatever it
        // showed before.
        try {
            // Divider rows have nothing to fill.
            if (!listItems.get(position).isDivider()) {
                ClassesListItem item = (ClassesListItem) listItems.get(position);

                if (item.isClassItem()) {
                    ClassesListItem.ClassItem classItem = (ClassesListItem.ClassItem) item;
                    classesViewHolder.classTitle.setText(classItem.getText());
                    classesViewHolder.classDescription.setText(classItem.getSecondaryText());
                    classesViewHolder.gradeText.setText(classItem.getGrade());
                    // An empty grade hides the grade area: "" gives GONE and "A" gives VISIBLE,
                    // which is set both ways because holders are recycled.
                    if (classItem.getGrade().equals("")) {
                        classesViewHolder.gradeLayout.setVisibility(View.GONE);
                    } else {
                        classesViewHolder.gradeLayout.setVisibility(View.VISIBLE);
                    }
                } else if (item.isGpaItem()) {
                    ClassesListItem.GpaItem gpaItem = (ClassesListItem.GpaItem) item;
                    ((ClassesViewHolder.GPAViewHolder) classesViewHolder).gpaText.setText(gpaItem.getText());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every non-divider item is a ClassesListItem, which the cast on the next branch assumes.
        // For three classes, positions 0 to 2 are CLASS, 3 is DIVIDER and 4 is GPA.
        ListItem item = listItems.get(position);
        int result;
        if (item.isDivider()) {
            result = DIVIDER;
        } else if (((ClassesListItem) item).isClassItem()) {
            result = CLASS;
        } else {
            result = GPA;
        }
        return result;
    }

    /**
     * Rebuilds the rows from the given QuarterData, then redraws every row.
     */
    public void update(QuarterData quarterData) {
        this.quarterData = quarterData;
        createList();
        // The whole list is redrawn because createList may change the number and kind of rows.
        notifyDataSetChanged();
    }

    /**
     * One holder type serves all three row kinds; the GPA and divider subclasses pass null for the
     * views and listener they lack.
     */
    public static class ClassesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView classTitle, classDescription, gradeText;
        private View gradeLayout;
        private ClassesListItem.ClickListener clickListener;

        public ClassesViewHolder(TextView classTitle, TextView classDescription, TextView gradeText, View gradeLayout, View itemLayout,
                                 ClassesListItem.ClickListener clickListener) {
            super(itemLayout);
            // Every row's layout gets this handler, including GPA and divider rows, which is why
            // onClick checks for a listener.
            itemLayout.setOnClickListener(this);
            this.classTitle = classTitle;
            this.classDescription = classDescription;
            this.clickListener = clickListener;
            this.gradeText = gradeText;
            this.gradeLayout = gradeLayout;
        }

        @Override
        public void onClick(View v) {
            //Divider and GPA rows have no listener
            if (clickListener != null) {
                // For class rows the adapter position equals the class index in the quarter's
                // class list.
                clickListener.onClassClicked(getAdapterPosition());
            }
        }

        public static class GPAViewHolder extends ClassesViewHolder {
            private TextView gpaText;

            public GPAViewHolder(View itemLayout, TextView gpaText) {
                super(null, null, null, null, itemLayout, null);
                // setOnClickListener in the parent constructor made the layout clickable, so this
                // turns that back off for GPA rows.
                itemLayout.setClickable(false);
                this.gpaText = gpaText;
            }
        }

        public static class DividerViewHolder extends ClassesViewHolder {
            public DividerViewHolder(View itemLayout) {
                super(null, null, null, null, itemLayout, null);
            }
        }
    }
}
