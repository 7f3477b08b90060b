/*
 * Holds one card transaction parsed from JSON: ids, the transaction value, the balance after it,
 * the date and a payment flag. Each @Key field maps to the JSON key of the same name.
 */
package edu.sellania.api.client.polycard.model;

import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

public class Transaction {
    @Key
    private String kind;
    @Key
    private int transId;
    @Key
    private int patronId;
    /**
     * Like every int field here, this reads 0 when its key is absent, so a missing value and a
     * real zero look the same.
     */
    @Key
    private int valueOfTransaction;
    @Key
    private int finalBalance;
    @Key
    private int locationId;
    /**
     * Stays null when transDate is absent from the response.
     */
    @Key
    private DateTime transDate;
    /**
     * The JSON key is isPayment, taken from the field name, while the bean accessors are
     * isPayment() and setPayment(); an absent key leaves false.
     */
    @Key
    private boolean isPayment;

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public int getTransId() {
        return transId;
    }

    public void setTransId(final int transId) {
        this.transId = transId;
    }

    public int getPatronId() {
        return patronId;
    }

    public void setPatronId(final int patronId) {
        this.patronId = patronId;
    }

    public int getValueOfTransaction() {
        return valueOfTransaction;
    }

    public void setValueOfTransaction(final int valueOfTransaction) {
        this.valueOfTransaction = valueOfTransaction;
    }

    public int getFinalBalance() {
        return finalBalance;
    }

    public void setFinalBalance(final int finalBalance) {
        this.finalBalance = finalBalance;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(final int locationId) {
        this.locationId = locationId;
    }

    public DateTime getTransDate() {
        return transDate;
    }

    public void setTransDate(final DateTime transDate) {
        this.transDate = transDate;
    }

    public boolean isPayment() {
        return isPayment;
    }

    public void setPayment(final boolean payment) {
        isPayment = payment;
    }
}
