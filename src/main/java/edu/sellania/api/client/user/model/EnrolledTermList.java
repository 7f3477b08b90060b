/*
 * Holds the parsed enrollment list response. ClientExample loops over its items, one EnrolledTerm
 * per entry, and prints each term's code, season and year.
 */
package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

public class EnrolledTermList {
    @Key
    private String kind;
    @Key
    private EnrolledTerm[] items;

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public EnrolledTerm[] getItems() {
        return items;
    }

    public void setItems(final EnrolledTerm[] items) {
        this.items = items;
    }
}
