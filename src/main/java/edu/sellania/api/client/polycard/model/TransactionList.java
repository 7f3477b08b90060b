/*
 * Holds the parsed PolyCard transactions response: its kind and the Transaction array in items,
 * both set by the JSON parser through their @Key names.
 */
package edu.sellania.api.client.polycard.model;

import com.google.api.client.util.Key;

public class TransactionList {
    @Key
    private String kind;
    @Key
    private Transaction[] items;

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public Transaction[] getItems() {
        return items;
    }

    public void setItems(final Transaction[] items) {
        this.items = items;
    }
}
