/*
 * Holds an instructor's name and email as the JSON parser sets them by field name. Either one
 * stays null when the response omits it.
 */
package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

public class Instructor {
    @Key
    private String name;
    @Key
    private String email;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }
}
