/*
 * Holds one email address that cannot change after creation; newInstance is the only way to build
 * one, and the value is not checked.
 */
package com.alvefen.news.entities.core;

public class RegistrationEvent {
    private String email;

    private RegistrationEvent(final String email) {
        this.email = email;
    }

    public static RegistrationEvent newInstance(final String email) {
        return new RegistrationEvent(email);
    }

    public String getEmail() {
        return email;
    }
}
