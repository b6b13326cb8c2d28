/*
 * Groups a list of devices with a list of workspaces in an immutable value that Jackson builds
 * through the nested Builder. The getters never return null: an unset list comes back as a new
 * empty list. equals, hashCode and toString, however, use the raw fields, so an unset list and an
 * empty list compare differently even though their getters return the same thing.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.Workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains lists of devices and workspaces.
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = ApiDevicesWorkspaces.Builder.class)
public final class ApiDevicesWorkspaces {
    private final List<Device> devices;
    private final List<Workspace> workspaces;

    private ApiDevicesWorkspaces(Builder builder) {
        this.devices = builder.devices;
        this.workspaces = builder.workspaces;
    }

    @JsonProperty
    public List<Device> getDevices() {
        // Returning a new empty list instead of null means callers can iterate without a null
        // check; every call returns a fresh list, so changes to it are not kept.
        if (devices == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(devices);
    }

    @JsonProperty
    public List<Workspace> getWorkspaces() {
        if (workspaces == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(workspaces);
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }
        final ApiDevicesWorkspaces otherDevicesWorkspaces = (ApiDevicesWorkspaces) other;
        // Compares the raw fields, not the getters, so an instance built without devices is not
        // equal to one built with an empty device list, although getDevices returns an empty list
        // for both.
        return Objects.equal(devices, otherDevicesWorkspaces.devices) &&
               Objects.equal(workspaces, otherDevicesWorkspaces.workspaces);
    }

    @Override
    public int hashCode() {
        // Hashes the raw fields, in line with equals.
        return Objects.hashCode(devices,
                                workspaces);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                      .add("devices", devices)
                      .add("workspaces", workspaces)
                      .toString();
    }

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Builder {
        /**
         * Both lists start as null, which is the unset state that the getters report as an empty
         * list.
         */
        private List<Device> devices = null;
        private List<Workspace> workspaces = null;

        @JsonProperty
        public Builder devices(final List<Device> val) {
            // A null list is ignored and keeps any earlier value; a non-null one is copied, so the
            // caller's list can change afterwards without affecting the builder.
            if (val != null) {
                this.devices = new ArrayList<>(val);
            }
            return this;
        }

        @JsonProperty
        public Builder workspaces(final List<Workspace> val) {
            if (val != null) {
                this.workspaces = new ArrayList<>(val);
            }
            return this;
        }
        
        public ApiDevicesWorkspaces build() {
            return new ApiDevicesWorkspaces(this);
        }
    }
}
