package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

/**
 * statusCode "D" marks a dropped class, "W" a waitlisted one.
 */
public class EnrollmentStatus {
    @Key
    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }
}
