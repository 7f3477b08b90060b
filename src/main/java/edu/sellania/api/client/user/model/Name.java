package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

/**
 * A person's name, as in PersonalInformation. Either part may be null.
 */
public class Name {
    @Key
    private String firstName;
    @Key
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }
}
