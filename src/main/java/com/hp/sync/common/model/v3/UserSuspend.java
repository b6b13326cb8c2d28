/*
 * Immutable JSON value carrying a single suspension reason for a user, created by Jackson through
 * the nested Builder and omitted from the JSON when the reason is null.
 */
package com.hp.sync.common.model.v3;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = UserSuspend.Builder.class )
public final class UserSuspend {

    /**
     * The suspension reason of a user.
     */
    @NotEmpty
    @Size(min = 0,max = 255)
    private final String suspensionReason;

    /**
     * The NotEmpty and Size limits on the reason are not checked here, so build() accepts a null
     * reason or one longer than 255 characters.
     */
    private UserSuspend( final Builder builder ) {

        this.suspensionReason = builder.suspensionReason;
    }

    /**
     * @return the suspension reason of a user
     */
    @JsonProperty
    public String getSuspensionReason() {

        return this.suspensionReason;
    }

    public static class Builder {

        private String suspensionReason;

        public Builder() {
            // nothing to do
        }

        /**
         * Lets a caller start from an existing reason and replace it, producing a new UserSuspend
         * while the old one stays unchanged.
         */
        public Builder( final UserSuspend userSuspend ) {

            this.suspensionReason = userSuspend.suspensionReason;
        }

        @JsonProperty
        public Builder suspensionReason( final String suspensionReason ) {

            this.suspensionReason = suspensionReason;
            return this;
        }

        public UserSuspend build() {

            return new UserSuspend( this );
        }
    }
}
