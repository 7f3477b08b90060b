/*
 * A list row holding display text; the nested Divider subtype marks a separator row instead.
 */
package edu.sellania.its.gateway.common;

public class ListItem {

    protected String text;

    public ListItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isDivider() {
        return this instanceof Divider;
    }

    public static class Divider extends ListItem {
        /**
         * Dividers carry no text, so getText returns null for them.
         */
        public Divider() {super(null);}
    }
}
