package com.hp.sync.notification.templateengine;

/**
 * Subject and body taken from a processed template, before they go into an Email.
 */
public class EmailTemplate {
    private String subject;
    private String body;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
