package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * An immutable POJO that represents a user's email address
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ResetPassword.Builder.class)
public final class ResetPassword {
    /**
     * {@link ResetPassword.Builder} is a helper class for building {@link ResetPassword} instances.
     * 
     */
    public static class Builder {
        private String emailAddress;

        public Builder() {
        }
        
        public Builder(ResetPassword resetPassword) {
          this.emailAddress = resetPassword.emailAddress;
        }

        @JsonProperty
        public Builder emailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        /**
         * No checks run here, so a null or malformed address still builds.
         */
        public ResetPassword build() {
            return new ResetPassword(this);
        }
    }
    
    /**
     * Required and at most 254 characters, and it must pass the Hibernate Email check. These rules
     * are enforced only when a validator runs.
     */
    @NotNull
    @Size(min = 1, max = 254)
    @org.hibernate.validator.constraints.Email
    private final String emailAddress;

    /**
     * Instantiates a new {@link ResetPassword} instance from the {@link Builder}
     *
     * @param builder the {@link Builder}
     */

    private ResetPassword(Builder builder) {
        this.emailAddress = builder.emailAddress;
    }

    /**
     * Returns the email address for the {@link ResetPassword} instance.
     *
     * @return The email address
     */
    @JsonProperty
    public String getEmailAddress() {
        return this.emailAddress;
    }
}
