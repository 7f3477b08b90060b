/*
 * Holds the user's personal record as the JSON parser fills it: kind, EmplID and two Name objects.
 */
package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

/**
 * preferredName may lack a part; primaryName is the fallback.
 */
public class PersonalInformation {
    @Key
    private String kind;
    @Key
    private String emplId;
    /**
     * ClientExample reads the first and last name from this field alone. Either Name part, or the
     * whole Name when the response lacks it, can be null.
     */
    @Key
    private Name preferredName;
    @Key
    private Name primaryName;

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public String getEmplId() {
        return emplId;
    }

    public void setEmplId(final String emplId) {
        this.emplId = emplId;
    }

    public Name getPreferredName() {
        return preferredName;
    }

    public void setPreferredName(final Name preferredName) {
        this.preferredName = preferredName;
    }

    public Name getPrimaryName() {
        return primaryName;
    }

    public void setPrimaryName(final Name primaryName) {
        this.primaryName = primaryName;
    }
}
