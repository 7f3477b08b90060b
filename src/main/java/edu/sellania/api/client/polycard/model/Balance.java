/*
 * Holds one balance record parsed from JSON; each @Key field is filled from the JSON key of the
 * same name, and the setters only store their values.
 */
package edu.sellania.api.client.polycard.model;

import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

public class Balance {
    @Key
    private String kind;
    @Key
    private String planName;
    @Key
    private int patronId;
    /**
     * An int, so an absent key reads 0, which cannot be told apart from a real zero balance; the
     * same holds for patronId and planId.
     */
    @Key
    private int balance;
    @Key
    private int planId;
    /**
     * DateTime is parsed from RFC 3339 text and stays null when the key is absent.
     */
    @Key
    private DateTime expirationDate;

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(final String planName) {
        this.planName = planName;
    }

    public int getPatronId() {
        return patronId;
    }

    public void setPatronId(final int patronId) {
        this.patronId = patronId;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(final int balance) {
        this.balance = balance;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(final int planId) {
        this.planId = planId;
    }

    public DateTime getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(DateTime expirationDate) {
        this.expirationDate = expirationDate;
    }
}
