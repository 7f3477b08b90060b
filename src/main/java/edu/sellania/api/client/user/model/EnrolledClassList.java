/*
 * Response for a term's class list: a result code and message, the term, and the classes as an
 * array of EnrolledClass, each filled from the JSON key of the same name.
 */
package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

public class EnrolledClassList {
    @Key
    private String kind;
    /**
     * Kept as a string exactly as sent; nothing here checks it.
     */
    @Key
    private String resultCode;
    @Key
    private String resultMessage;
    @Key
    private Term term;
    /**
     * Null when items is absent. getItems returns this array itself, not a copy.
     */
    @Key
    private EnrolledClass[] items;

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(final String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(final String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public Term getTerm() {
        return term;
    }

    public void setTerm(final Term term) {
        this.term = term;
    }

    public EnrolledClass[] getItems() {
        return items;
    }

    public void setItems(final EnrolledClass[] items) {
        this.items = items;
    }
}
