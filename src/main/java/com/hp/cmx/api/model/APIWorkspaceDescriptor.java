/*
 * Identifies a workspace by the combination of locality, user, workspace type and device, as an
 * immutable value that Jackson reads and writes through the nested Builder. Only the workspace
 * type is required under Bean Validation; the other three may be null, and null fields are left
 * out of the JSON because of NON_NULL inclusion. Two descriptors are equal only when all four
 * parts match.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.WorkspaceType;

import javax.validation.constraints.NotNull;

/**
 * used to identify a workspace as it's comprised of a user, device, but is not necessarily the id of a workspace.
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = APIWorkspaceDescriptor.Builder.class)
public final class APIWorkspaceDescriptor {
    private final LocalityId localityId;
    private final Id userId;
    private final WorkspaceType workspaceType;
    private final Id deviceId;
    
    /**
     * Copies the four builder fields as they are; no field is checked here, so a missing workspace
     * type is only reported when the descriptor is validated.
     */
    private APIWorkspaceDescriptor(Builder builder) {
        this.localityId = builder.localityId;
        this.userId = builder.userId;
        this.workspaceType = builder.workspaceType;
        this.deviceId = builder.deviceId;
    }
    
    @JsonProperty
    public LocalityId getLocalityId() {
        return localityId;
    }
    
    @JsonProperty
    public Id getUserId() {
        return userId;
    }
    
    /**
     * The workspace type is the single required field, so a descriptor with only a type and no
     * user, device or locality still passes validation.
     */
    @NotNull
    @JsonProperty
    public WorkspaceType getWorkspaceType() {
        return workspaceType;
    }
    
    @JsonProperty
    public Id getDeviceId() {
        return deviceId;
    }
    
    @Override
    public boolean equals(final Object other) {
        // Returns false for null and, through the getClass check, for any object that is not an
        // APIWorkspaceDescriptor.
        if (other == null) {
            return false;
        }
        
        if (this.getClass() != other.getClass()) {
            return false;
        }
        
        final APIWorkspaceDescriptor otherWorkspaceDescriptor = (APIWorkspaceDescriptor) other;
        // All four fields are compared with Objects.equal, so a null field only matches another
        // null field; two descriptors that differ only in deviceId are not equal.
        return Objects.equal(localityId, otherWorkspaceDescriptor.localityId) &&
               Objects.equal(userId, otherWorkspaceDescriptor.userId) &&
               Objects.equal(workspaceType, otherWorkspaceDescriptor.workspaceType) &&
               Objects.equal(deviceId, otherWorkspaceDescriptor.deviceId);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal descriptors always hash
        // alike.
        return Objects.hashCode(localityId,
                                userId,
                                workspaceType,
                                deviceId);
    }
    
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("localityId", localityId)
                .add("userId", userId)
                .add("workspaceType", workspaceType)
                .add("deviceId", deviceId)
                .toString();
    }
    
    /**
     * Unlike the list-based builders, these setters store null as given, so passing null clears a
     * value set earlier.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Builder {
        private LocalityId localityId;
        private Id userId;
        private WorkspaceType workspaceType;
        private Id deviceId;
        
        @JsonProperty
        public Builder localityId(final LocalityId val) {
            this.localityId = val;
            return this;
        }
        
        @JsonProperty
        public Builder userId(final Id val) {
            this.userId = val;
            return this;
        }
        
        @NotNull
        @JsonProperty
        public Builder workspaceType(final WorkspaceType val) {
            this.workspaceType = val;
            return this;
        }
        
        @JsonProperty
        public Builder deviceId(final Id val) {
            this.deviceId = val;
            return this;
        }
        
        /**
         * Each call returns a new descriptor from the current builder values, so one builder can
         * produce several descriptors.
         */
        public APIWorkspaceDescriptor build() {
            return new APIWorkspaceDescriptor(this);
        }
    }
}
