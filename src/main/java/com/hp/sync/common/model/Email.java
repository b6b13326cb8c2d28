package com.hp.sync.common.model;

/**
 * An email ready to send: addresses, subject and HTML body.
 */
public final class Email {
    /**
     * {@link Email.Builder} is a helper class for building {@link Email} instances.
     */
    public static class Builder {
        private String to;
        private String from;
        private String subject;
        private String body;

        public Builder() {
        }

        public Builder to(String to) {
            this.to = to;
            return this;
        }

        public Builder from(String from) {
            this.from = from;
            return this;
        }

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        /**
         * No checks run here, so null addresses or texts still build.
         */
        public Email build() {
            return new Email(this);
        }
    }

    private final String to;
    private final String from;
    private final String subject;
    private final String body;

    private Email(Builder builder) {
        this.to = builder.to;
        this.from = builder.from;
        this.subject = builder.subject;
        this.body = builder.body;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
