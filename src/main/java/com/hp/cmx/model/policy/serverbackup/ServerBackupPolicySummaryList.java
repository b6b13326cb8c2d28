/*
 * Wraps a list of server-backup policy summaries so several can be returned at once, together with
 * a derived count. The Builder takes a copy of the supplied list, and the getter hands out a fresh
 * copy each time. As a result, neither the caller's original list nor later edits to a returned
 * list change the stored one. An unset list reads as empty, with a count of zero.
 */
package com.hp.cmx.model.policy.serverbackup;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Simple class which represents a list of {@link ServerBackupPolicySummary}
 * This is the return type when callers wish to retrieve a list of ServerBackupPolicies
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ServerBackupPolicySummaryList.Builder.class)
public final class ServerBackupPolicySummaryList {

    /**
     * Null when the builder never received a list; the getters translate that to an empty list and
     * zero.
     */
    private final List<ServerBackupPolicySummary> backupPolicySummaries;

    private ServerBackupPolicySummaryList(Builder builder) {
        this.backupPolicySummaries = builder.backupPolicySummaries;
    }

    @NotEmpty
    @JsonProperty
    public List<ServerBackupPolicySummary> getBackupPolicySummaries() {
        if(backupPolicySummaries == null) {
            return new ArrayList<>();
        }
        // A new ArrayList on each call, so callers may modify what they receive.
        return new ArrayList<>(backupPolicySummaries);
    }

    /**
     * Allows caller to know number of policy summaries without having to check whether its null
     */
    @JsonProperty
    public int getBackupPolicyCount() {
        // Serialized as backupPolicyCount; on deserialization the builder has no such property and
        // ignoreUnknown skips it, so the count is always recomputed from the list.
        if(backupPolicySummaries == null) {
            return 0;
        }
        return backupPolicySummaries.size();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }
        final ServerBackupPolicySummaryList otherBackupPolicyList = (ServerBackupPolicySummaryList) other;

        // Compares the stored field rather than the getter result, so a list built without
        // summaries (null) is unequal to one built with an empty list; non-null lists compare
        // element by element using the summaries' policyId and revId equality.
        return Objects.equal(this.backupPolicySummaries, otherBackupPolicyList.backupPolicySummaries);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(backupPolicySummaries);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                      .add("backupPolicySummaries", backupPolicySummaries)
                      .toString();
    }


    /**
     * Builder pattern to create a new {@link com.hp.cmx.model.policy.serverbackup.ServerBackupPolicySummaryList}
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private List<ServerBackupPolicySummary> backupPolicySummaries = null;

        @NotEmpty
        @JsonProperty
        public Builder backupPolicySummaries(List<ServerBackupPolicySummary> backupPolicySummaries) {
            // Null leaves the field null instead of storing an empty list.
            if(backupPolicySummaries != null) {
                this.backupPolicySummaries = new ArrayList<>(backupPolicySummaries);
            }
            return this;
        }

        public ServerBackupPolicySummaryList build() {
            return new ServerBackupPolicySummaryList(this);
        }
    }


}
