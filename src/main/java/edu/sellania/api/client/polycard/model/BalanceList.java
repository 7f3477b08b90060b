/*
 * Holds the parsed PolyCard balances response. The JSON parser fills kind and the Balance array in
 * items by their @Key field names.
 */
package edu.sellania.api.client.polycard.model;

import com.google.api.client.util.Key;

public class BalanceList {
    @Key
    private String kind;
    @Key
    private Balance[] items;

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public Balance[] getItems() {
        return items;
    }

    public void setItems(final Balance[] items) {
        this.items = items;
    }
}
