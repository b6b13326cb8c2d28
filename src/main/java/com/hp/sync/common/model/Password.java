/*
 * Carries a password and its confirmation as an immutable pair that Jackson builds through the
 * nested Builder and writes through the two getters. Under Bean Validation, both values must be
 * non-null and 1 to 20 characters long, and null fields are left out of the JSON.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = Password.Builder.class)
public final class Password {
    /**
     * {@link Password.Builder} is a helper class for building {@link Password} instances.
     * 
     */
    public static class Builder {
        private String password;
        private String confirmPassword;

        public Builder() {
        }
        
        /**
         * Copies both values from an existing instance so a changed copy can be built.
         */
        public Builder(Password password) {
          this.password = password.password;
          this.confirmPassword = password.confirmPassword;
        }

        @JsonProperty
        public Builder password(String password) {
            this.password = password;
            return this;
        }

        @JsonProperty
        public Builder confirmPassword(String confirmPassword) {
            this.confirmPassword = confirmPassword;
            return this;
        }

        public Password build() {
            return new Password(this);
        }
    }

    @NotNull
    @Size(min = 1, max = 20)
    private final String password;

    @NotNull
    @Size(min = 1, max = 20)
    private final String confirmPassword;

    private Password(Builder builder) {
        this.password = builder.password;
        this.confirmPassword = builder.confirmPassword;
    }

    @JsonProperty
    public String getPassword() {
        return this.password;
    }

    @JsonProperty
    public String getConfirmPassword() {
        return this.confirmPassword;
    }

    @Override
    public String toString() {
        // Prints four asterisks in place of each value, so the string form never contains either
        // secret. A missing value still prints as null, which shows whether it was supplied
        // without revealing it.
        return Objects.toStringHelper(this)
            .add("Password", this.password == null ? null : "****")
            .add("Confirm Password", confirmPassword == null ? null : "****")
            .toString();
    }

}
