/*
 * Immutable directory record made through the nested Builder, which Jackson also uses to read JSON
 * through the @JsonDeserialize builder setting. With no getters, output comes from the annotated
 * fields. equals and hashCode cover all five fields through Guava Objects, so two records are
 * equal only when every name, the email address and the opt-out flag all match.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * Directory entry of a user: names, login email address and whether the user opted out of
 * collaboration. Null fields are left out of JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UserLoginDetails.Builder.class)
public final class UserLoginDetails {
    @JsonProperty
    private final String firstName;
    @JsonProperty
    private final String middleName;
    @JsonProperty
    private final String lastName;
    @JsonProperty
    private final String emailAddress;
    /**
     * Being a primitive, this field is always written to JSON, even under NON_NULL, which only
     * drops nulls.
     */
    @JsonProperty
    private final boolean collabOptOut;

    private UserLoginDetails(final Builder builder) {
        this.firstName = builder.firstName;
        this.middleName = builder.middleName;
        this.lastName = builder.lastName;
        this.emailAddress = builder.emailAddress;
        this.collabOptOut = builder.collabOptOut;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final UserLoginDetails otherDetails = (UserLoginDetails) other;
        // The strings compare through Objects.equal, which accepts nulls, and the boolean compares
        // with ==. Comparison is case-sensitive, so email addresses that differ only in letter
        // case make two records unequal.
        return Objects.equal(this.firstName, otherDetails.firstName)
            && Objects.equal(this.middleName, otherDetails.middleName)
            && Objects.equal(this.lastName, otherDetails.lastName)
            && Objects.equal(this.emailAddress, otherDetails.emailAddress)
            && this.collabOptOut == otherDetails.collabOptOut;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, which keeps equal records at equal hash
        // codes; a new field must be added to both methods.
        return Objects.hashCode(firstName, middleName, lastName, emailAddress, collabOptOut);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private String firstName;
        private String middleName;
        private String lastName;
        private String emailAddress;
        /**
         * Stays false when the setter is never called, for example when the JSON has no
         * collabOptOut property.
         */
        private boolean collabOptOut;

        public Builder() {
        }

        @JsonProperty
        public Builder firstName(final String firstName) {
            this.firstName = firstName;
            return this;
        }

        @JsonProperty
        public Builder middleName(final String middleName) {
            this.middleName = middleName;
            return this;
        }

        @JsonProperty
        public Builder lastName(final String lastName) {
            this.lastName = lastName;
            return this;
        }

        @JsonProperty
        public Builder emailAddress(final String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        @JsonProperty
        public Builder collabOptOut(final boolean collabOptOut) {
            this.collabOptOut = collabOptOut;
            return this;
        }

        public UserLoginDetails build() {
            return new UserLoginDetails(this);
        }
    }
}
