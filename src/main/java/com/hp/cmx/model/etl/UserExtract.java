package com.hp.cmx.model.etl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.UserStatus;

import java.sql.Timestamp;

/**
 * One user row of the user extract, as of its effective date. Null fields are left out of JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
public final class UserExtract {
    @JsonProperty
    private final String loginName;
    @JsonProperty
    private final String firstName;
    @JsonProperty
    private final String middleName;
    @JsonProperty
    private final String lastName;
    @JsonProperty
    private final Timestamp effectiveDate;
    @JsonProperty
    private final Id realmId;
    @JsonProperty
    private final Id userId;
    @JsonProperty
    private final Id groupId;
    @JsonProperty
    private final UserStatus status;
    @JsonProperty
    private final LocalityId localityId;

    private UserExtract(final Builder builder) {
        this.loginName = builder.loginName;
        this.firstName = builder.firstName;
        this.middleName = builder.middleName;
        this.lastName = builder.lastName;
        this.effectiveDate = builder.effectiveDate;
        this.realmId = builder.realmId;
        this.userId = builder.userId;
        this.groupId = builder.groupId;
        this.status = builder.status;
        this.localityId = builder.localityId;
    }

    public static class Builder {
        private String loginName;
        private String firstName;
        private String middleName;
        private String lastName;
        private Timestamp effectiveDate;
        private Id realmId;
        private Id userId;
        private Id groupId;
        private UserStatus status;
        private LocalityId localityId;

        public Builder loginName(final String loginName) {
            this.loginName = loginName;
            return this;
        }

        public Builder firstName(final String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder middleName(final String middleName) {
            this.middleName = middleName;
            return this;
        }

        public Builder lastName(final String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder effectiveDate(final Timestamp effectiveDate) {
            this.effectiveDate = effectiveDate;
            return this;
        }

        public Builder realmId(final Id realmId) {
            this.realmId = realmId;
            return this;
        }

        public Builder userId(final Id userId) {
            this.userId = userId;
            return this;
        }

        public Builder groupId(final Id groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder status(final UserStatus status) {
            this.status = status;
            return this;
        }

        public Builder localityId(final LocalityId localityId) {
            this.localityId = localityId;
            return this;
        }

        public UserExtract build() {
            return new UserExtract(this);
        }
    }
}
