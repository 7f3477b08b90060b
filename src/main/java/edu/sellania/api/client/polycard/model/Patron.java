package edu.sellania.api.client.polycard.model;

import com.google.api.client.util.Key;

/**
 * The card holder; patronId is the id the balances and transactions carry.
 */
public class Patron {
    @Key
    private String kind;
    @Key
    private int patronId;

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public int getPatronId() {
        return patronId;
    }

    public void setPatronId(final int patronId) {
        this.patronId = patronId;
    }
}
