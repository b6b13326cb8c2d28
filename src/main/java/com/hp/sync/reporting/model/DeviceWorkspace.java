/*
 * Pairs a device id with a workspace id as an immutable value that Jackson writes from its fields
 * and reads through the nested Builder. Nulls are left out of the output, and unknown keys are
 * skipped on input. Equality and hashing use the workspace id alone.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(value = Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = DeviceWorkspace.Builder.class)
public class DeviceWorkspace {
    @JsonProperty
    private final Long deviceId;

    @JsonProperty
    private final Long workspaceId;

    protected DeviceWorkspace(final Builder builder) {
        this.deviceId = builder.deviceId;
        this.workspaceId = builder.workspaceId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public Long getWorkspaceId() {
        return workspaceId;
    }

    /**
     * Only workspaceId is compared. A pair of device 1 with workspace 5 equals a pair of device 2
     * with workspace 5, so a hash set of these keeps one entry per workspace.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceWorkspace that = (DeviceWorkspace) o;
        return workspaceId.equals(that.workspaceId);

    }

    @Override
    public int hashCode() {
        // Hashing only workspaceId matches equals, so pairs that share a workspace share a hash.
        return workspaceId.hashCode();
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("deviceId", deviceId)
                .add("workspaceId", workspaceId)
                .toString();
    }

    @JsonInclude(value = Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private Long deviceId;

        private Long workspaceId;

        public Builder() {
        }

        @JsonProperty
        public Builder deviceId(Long deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        @JsonProperty
        public Builder workspaceId(Long workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        /**
         * Each call builds a fresh instance from the current ids, and an id never set stays null.
         */
        public DeviceWorkspace build() {
            return new DeviceWorkspace(this);
        }
    }
}
