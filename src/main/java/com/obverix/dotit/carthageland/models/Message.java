/*
 * A mailbox message filled through setters. objet can be written but has no getter here, while
 * title, content and date can be both written and read.
 */
package com.obverix.dotit.carthageland.models;

/**
 * A message of the client's mailbox.
 */
public class Message {

    private String objet;
    private String title;
    private String content;
    private String date;

    public void setObjet(String objet) {
        this.objet = objet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
