package com.obverix.dotit.carthageland.models;

/**
 * A subject of the contact form.
 */
public class Subject {

    private String name_subject;

    public String getName_subject() {
        return name_subject;
    }
}
