/*
 * Carries a reduced view of a server-backup policy for listing. It holds identity and revision,
 * name, description, status, disabled flag, locality, schedule and retention ids, a draft policy
 * id, the last successful backup time and the latest session details. It is built by the nested
 * Builder, either in code or by Jackson through the class-level builder binding, and it exposes
 * only getters. Equality and hashing depend only on policyId and revId, so summaries compare and
 * deduplicate by identity and revision regardless of their other values.
 */
package com.hp.cmx.model.policy.serverbackup;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.SessionMetadata;
import com.hp.cmx.model.policy.PolicyId;
import com.hp.cmx.model.policy.PolicyStatus;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Represents a scaled back representation of a server backup policy
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ServerBackupPolicySummary.Builder.class)
public final class ServerBackupPolicySummary {

    /**
     * policyId and revId are the only fields equals and hashCode read; the rest are payload.
     */
    private final PolicyId policyId;
    private final RevId revId;
    private final String name;
    private final String description;
    private final PolicyStatus status;
    private final boolean isDisabled;
    private final LocalityId localityId;
    private final Id schedulePermanentId;
    private final Id retentionPermanentId;
    private final PolicyId draftPolicyId;
    private final Date lastSuccessfulBackup;
    private final SessionMetadata latestSessionDetails;

    /**
     * Reached only from Builder.build(); values are taken as they stand, including nulls, which
     * NON_NULL then leaves out of JSON.
     */
    private ServerBackupPolicySummary(Builder builder) {
        this.policyId = builder.policyId;
        this.revId = builder.revId;
        this.name = builder.name;
        this.description = builder.description;
        this.status = builder.status;
        this.isDisabled = builder.isDisabled;
        this.localityId = builder.localityId;
        this.schedulePermanentId = builder.schedulePermanentId;
        this.retentionPermanentId = builder.retentionPermanentId;
        this.draftPolicyId = builder.draftPolicyId;
        this.lastSuccessfulBackup = builder.lastSuccessfulBackup;
        this.latestSessionDetails = builder.latestSessionDetails;
    }

    @JsonProperty
    public PolicyId getPolicyId() {
        return this.policyId;
    }

    @JsonProperty
    public RevId getRevId() {
        return this.revId;
    }

    /**
     * The getter allows an empty name (min 0), while the builder setter requires at least one
     * character; both cap the length at 50.
     */
    @Size(min = 0, max = 50)
    @JsonProperty
    public String getName() {
        return name;
    }

    @Size(min = 0, max = 255)
    @JsonProperty
    public String getDescription() {
        return description;
    }

    @JsonProperty
    public PolicyStatus getStatus() {
        return status;
    }

    /**
     * Explicit key so the output matches the isDisabled builder property Jackson reads back.
     */
    @JsonProperty("isDisabled")
    public boolean getIsDisabled() {
        return isDisabled;
    }

    @JsonProperty
    public LocalityId getLocalityId() {
        return this.localityId;
    }

    @JsonProperty
    public Id getSchedulePermanentId() {
        return this.schedulePermanentId;
    }

    @JsonProperty
    public Id getRetentionPermanentId() {
        return this.retentionPermanentId;
    }

    @JsonProperty
    public PolicyId getDraftPolicyId() {
        return this.draftPolicyId;
    }

    /**
     * The date is written to JSON with JsonDateSerializer, the partner of the deserializer the
     * builder's lastSuccessfulBackup property reads with.
     */
    @JsonProperty
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getLastSuccessfulBackup() {
        return this.lastSuccessfulBackup;
    }

    @JsonProperty
    public SessionMetadata getLatestSessionDetails() {
        return this.latestSessionDetails;
    }

    @Override
    public boolean equals(Object other) {
        // Null never equals a summary, and the class check rejects other types before the cast.
        if (other == null) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }
        final ServerBackupPolicySummary otherPolicySummary = (ServerBackupPolicySummary) other;

        // Objects.equal treats two nulls as equal, so summaries with the same policyId and revId
        // match even if name or status differ, and two summaries with both ids null also match.
        return Objects.equal(this.policyId, otherPolicySummary.policyId)
                && Objects.equal(this.revId, otherPolicySummary.revId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal summaries always produce equal hash
        // codes.
        return Objects.hashCode(policyId, revId);
    }

    @Override
    public String toString() {
        // Lists only the identifying and descriptive fields; status, the other ids and the dates
        // do not appear.
        return Objects.toStringHelper(this)
                      .add("policyId", policyId)
                      .add("revId", revId)
                      .add("name", name)
                      .add("description", description)
                      .toString();
    }

    /**
     * Builder pattern to create a new {@link com.hp.cmx.model.policy.serverbackup.ServerBackupPolicySummary}
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        /**
         * All start unset except status, which defaults to UNKNOWN until status is called;
         * isDisabled defaults to false.
         */
        private PolicyId policyId;
        private RevId revId;
        private String name;
        private String description;
        private PolicyStatus status = PolicyStatus.UNKNOWN;
        private boolean isDisabled;
        private LocalityId localityId;
        private Id schedulePermanentId;
        private Id retentionPermanentId;
        private PolicyId draftPolicyId;
        private Date lastSuccessfulBackup;
        private SessionMetadata latestSessionDetails;


        public Builder() {
        }


        @JsonProperty
        public Builder policyId(PolicyId policyId) {
            this.policyId = policyId;
            return this;
        }

        @JsonProperty
        public Builder revId(RevId revId) {
            this.revId = revId;
            return this;
        }

        /**
         * Declares 1 to 50 characters for validators that check builder methods; the setter itself
         * stores whatever it receives.
         */
        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 50)
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder status(PolicyStatus status) {
            this.status = status;
            return this;
        }

        /**
         * Same pattern as name, with a 255-character ceiling.
         */
        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 255)
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        @JsonProperty
        public Builder isDisabled(boolean isDisabled) {
            this.isDisabled = isDisabled;
            return this;
        }

        @JsonProperty
        public Builder localityId(LocalityId localityId) {
            this.localityId = localityId;
            return this;
        }

        @JsonProperty
        public Builder schedulePermanentId(Id schedulePermanentId) {
            this.schedulePermanentId = schedulePermanentId;
            return this;
        }

        @JsonProperty
        public Builder retentionPermanentId(Id retentionPermanentId) {
            this.retentionPermanentId = retentionPermanentId;
            return this;
        }

        @JsonProperty
        public Builder draftPolicyId(PolicyId draftPolicyId) {
            this.draftPolicyId = draftPolicyId;
            return this;
        }

        @JsonProperty
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        public Builder lastSuccessfulBackup(Date lastSuccessfulBackup) {
            // Stores the caller's Date reference itself, unlike the copying date setters of
            // ServerBackupPolicy.Builder.
            this.lastSuccessfulBackup = lastSuccessfulBackup;
            return this;
        }

        @JsonProperty
        public Builder latestSessionDetails(SessionMetadata latestSessionDetails) {
            this.latestSessionDetails = latestSessionDetails;
            return this;
        }

        /**
         * Builds a new summary from the current builder values on each call.
         */
        public ServerBackupPolicySummary build() {
            return new ServerBackupPolicySummary(this);
        }
    }

}
