package com.hp.sync.sharing.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Represents all the file and email parameters which a share has.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=ShareParams.Builder.class)
public final class ShareParams {
    private final String name;
    private final String message;
    private final Integer duration;
    private final List<ShareFileParams> files;
    private final List<String> emails;

    private ShareParams(ShareParams.Builder builder) {
        this.name = builder.name;
        this.message = builder.message;
        this.duration = builder.duration;
        // The builder's lists are shared, not copied; the builder only ever replaces them and
        // never changes one in place, so later builder calls do not reach this instance.
        this.files = builder.files;
        this.emails = builder.emails;
    }

    /**
     * Return the share name
     * @return the share name
     */
    @NotEmpty
    @Size(min = 1, max = 50)
    @JsonProperty
    public String getName() {
        // The constraints (name 1 to 50 characters, message up to 255, duration non-null) apply
        // only when a bean validator runs; build() checks nothing.
        return name;
    }

    /**
     * Return the share message
     * @return the share message
     */
    @Size(min = 0, max = 255)
    @JsonProperty
    public String getMessage() {
        return message;
    }

    /**
     * Returns the share duration
     * @return the share duration
     */
    @NotNull
    @JsonProperty
    public Integer getDuration() {
        return duration;
    }

    /**
     * Returns a List of the files to share
     * @return a List of the files to share
     */
    @JsonProperty
    public List<ShareFileParams> getFiles() {
        // Null is kept apart from empty so NON_NULL can omit an unset list; each call returns a
        // fresh copy that callers may change freely.
        if (files == null) {
            return null;
        }
        return new ArrayList<>(files);
    }

    /**
     * Returns a List of the emails to share with
     * @return a List of the emails to share with
     */
    @JsonProperty
    public List<String> getEmails() {
        if (emails == null) {
            return null;
        }
        return new ArrayList<>(emails);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) { return false; }
        if (getClass() != other.getClass()) { return false; }
        final ShareParams otherParams = (ShareParams) other;
        // Lists compare in order, so the same emails in another order make the params unequal;
        // files compare by asset and revision only.
        return Objects.equal(name, otherParams.name) &&
               Objects.equal(message, otherParams.message) &&
               Objects.equal(duration, otherParams.duration) &&
               Objects.equal(files, otherParams.files) &&
               Objects.equal(emails, otherParams.emails);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name, message, duration, files, emails);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("name", name)
                .add("message", message)
                .add("duration", duration)
                .add("files", files)
                .add("emails", emails)
                .toString();
    }

    /**
     * Builder for {@link ShareParams}
     */
    public static class Builder {
        private String name;
        private String message;
        private Integer duration;
        private List<ShareFileParams> files;
        private List<String> emails;
        /**
         * Empty constructor
         */
        public Builder() { }

        /**
         * Constructor for existing share params
         * @param shareParams an already populated share params
         */
        public Builder(ShareParams shareParams) {
            this.name = shareParams.getName();
            this.message = shareParams.getMessage();
            this.duration = shareParams.getDuration();
            // The getters return copies, so this builder does not share lists with the source.
            this.files = shareParams.getFiles();
            this.emails = shareParams.getEmails();
        }

        /**
         * Set share name
         * @param name share name
         * @return the builder
         */
        @NotEmpty
        @Size(min = 1, max = 50)
        @JsonProperty
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Set share message
         * @param message share message
         * @return the builder
         */
        @Size(min = 0, max = 255)
        @JsonProperty
        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set share duration
         * @param duration share duration
         * @return the builder
         */
        @JsonProperty
        public Builder duration(Integer duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Set share files
         * @param files files to share
         * @return the builder
         */
        @JsonProperty
        public Builder files(Collection<ShareFileParams> files) {
            // Null leaves any earlier list in place rather than clearing it; the copy keeps later
            // changes to the caller's collection out.
            if (files != null) {
                this.files = new ArrayList<>(files);
            }
            return this;
        }

        /**
         * Set emails to share the files with
         * @param emails emails to share the files with
         * @return the builder
         */
        @JsonProperty
        public Builder emails(Collection<String> emails) {
            // Same rule as files(): null is ignored and the collection is copied.
            if (emails != null) {
                this.emails = new ArrayList<>(emails);
            }
            return this;
        }

        /**
         * Create share params with the state of the builder
         * @return a created share params instance
         */
        public ShareParams build() {
            return new ShareParams(this);
        }
    }
}
