/*
 * Holds one term's code, season and year, all kept as the strings the JSON response carries.
 */
package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

/**
 * termCode is a numeric string such as "2178"; callers compare and do arithmetic on it.
 */
public class Term {
    @Key
    private String termCode;
    @Key
    private String termSeason;
    /**
     * This is a string like termCode, so any arithmetic on the year needs a parse first.
     * ClientExample prints it after the season.
     */
    @Key
    private String termYear;

    public String getTermCode() {
        return termCode;
    }

    public void setTermCode(final String termCode) {
        this.termCode = termCode;
    }

    public String getTermSeason() {
        return termSeason;
    }

    public void setTermSeason(final String termSeason) {
        this.termSeason = termSeason;
    }

    public String getTermYear() {
        return termYear;
    }

    public void setTermYear(final String termYear) {
        this.termYear = termYear;
    }
}
