/*
 * Holds the settings a policy compilation ran with, built through the nested Builder either in
 * code or by Jackson during deserialization. Operation, device, platform, user and resource types
 * are fixed at build time, while mode and user group id can still be changed through setters.
 * Serialized JSON carries the five fixed types plus a connection type that is always UNKNOWN, and
 * leaves out mode and user group id. Equality and hashing cover all seven stored fields, so two
 * option sets that differ only in mode or group are distinct.
 */
package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.UserType;
import com.hp.cmx.model.policy.backup.PlatformType;
import com.hp.cmx.model.policy.systemresource.SystemResourceType;

/**
 * NON_NULL drops the device, user and resource types from the JSON when they are unset, since the
 * Builder leaves those three null by default.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = CompilationOptions.Builder.class)
public final class CompilationOptions {
    private final OperationType operationType;
    private final DeviceType deviceType;
    private final UserType userType;
    private final PlatformType platformType;
    private final SystemResourceType resourceType;
    /**
     * Not final, so setCompilationMode and setUserGroupId can change it after build. Both fields
     * feed hashCode, so set them before storing the object in a hash-based collection.
     */
    private CompilationMode mode;
    private Id userGroupId;

    private CompilationOptions(final Builder builder) {
        mode = builder.mode;
        userGroupId = builder.userGroupId;
        operationType = builder.operationType;
        deviceType = builder.deviceType;
        platformType = builder.platformType;
        userType = builder.userType;
        resourceType = builder.resourceType;
    }

    @JsonIgnore
    public CompilationMode getCompilationMode() {
        return mode;
    }

    public void setCompilationMode(CompilationMode mode) {
        this.mode = mode;
    }

    @JsonIgnore
    public Id getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(Id userGroupId) {
        this.userGroupId = userGroupId;
    }

    @JsonProperty
    public OperationType getOperationType() {
        return operationType;
    }

    @JsonProperty
    public DeviceType getDeviceType() {
        return deviceType;
    }

    @JsonProperty
    public ConnectionType getConnectionType() {
        // The connection type is not stored, so it is always reported as unknown.
        return ConnectionType.UNKNOWN;
    }

    @JsonProperty
    public PlatformType getPlatformType() {
        return platformType;
    }

    @JsonProperty
    public UserType getUserType() {
        return userType;
    }

    @JsonProperty
    public SystemResourceType getResourceType() {
        return resourceType;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final CompilationOptions otherOptions = (CompilationOptions) other;
        // Compares all seven stored fields with the null-tolerant Objects.equal, so two null
        // device types count as equal.
        return Objects.equal(mode, otherOptions.mode) && Objects.equal(userGroupId, otherOptions.userGroupId) && Objects.equal(operationType, otherOptions.operationType) && Objects.equal(deviceType, otherOptions.deviceType) && Objects.equal(userType, otherOptions.userType) && Objects.equal(resourceType, otherOptions.resourceType) && Objects.equal(platformType, otherOptions.platformType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mode, userGroupId, operationType, deviceType, userType, resourceType, platformType);
    }

    @Override
    public String toString() {
        // Only operation type, mode, group id and platform type appear in the text, so use equals
        // rather than string comparison to tell options apart.
        return Objects.toStringHelper(this)
                .add("Operation Type", operationType)
                .add("Compilation Mode", mode)
                .add("User Group Id", userGroupId)
                .add("Platform Type", platformType)
                .toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Mode, operation type and platform type start at UNKNOWN, so a bare new Builder().build()
         * gives those three as UNKNOWN and the other four as null.
         */
        private CompilationMode mode = CompilationMode.UNKNOWN;
        private Id userGroupId;
        private OperationType operationType = OperationType.UNKNOWN;
        private PlatformType platformType = PlatformType.UNKNOWN;
        private DeviceType deviceType = null;
        private UserType userType = null;
        private SystemResourceType resourceType = null;

        public Builder() {
        }

        /**
         * Copies every stored value through the getters, including the mode and group id as they
         * stand at the moment of the call.
         */
        public Builder(final CompilationOptions options) {
            mode = options.getCompilationMode();
            userGroupId = options.getUserGroupId();
            operationType = options.getOperationType();
            platformType = options.getPlatformType();
            deviceType = options.getDeviceType();
            userType = options.getUserType();
            resourceType = options.getResourceType();
        }

        @JsonProperty
        public Builder compilationMode(final CompilationMode mode) {
            this.mode = mode;
            return this;
        }

        @JsonProperty
        public Builder userGroupId(final Id userGroupId) {
            this.userGroupId = userGroupId;
            return this;
        }

        @JsonProperty
        public Builder operationType(final OperationType operationType) {
            this.operationType = operationType;
            return this;
        }

        @JsonProperty
        public Builder platformType(final PlatformType platformType) {
            this.platformType = platformType;
            return this;
        }

        @JsonProperty
        public Builder deviceType(final DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        @JsonIgnore
        public Builder connectionType(final ConnectionType connectionType) {
            // The value is ignored; the connection type is not stored.
            return this;
        }

        @JsonProperty
        public Builder userType(final UserType userType) {
            this.userType = userType;
            return this;
        }

        @JsonProperty
        public Builder resourceType(final SystemResourceType resourceType) {
            this.resourceType = resourceType;
            return this;
        }

        /**
         * Builder fields are read into the new object's own fields, so later calls on this builder
         * do not affect options already built.
         */
        public CompilationOptions build() {
            return new CompilationOptions(this);
        }
    }
}
