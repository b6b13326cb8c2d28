/*
 * Holds the upload, download and view permissions for one device type inside a sync rule. It is
 * built only through its Builder, which Jackson also uses when reading JSON. The owning rule
 * writes the parent rule id after construction through setParentRuleId, so that id is the only
 * mutable field, and it is left out of serialized output. Equality, hashing and toString use only
 * the parent rule id and the device type, so scopes that differ only in their permission flags are
 * equal.
 */
package com.hp.cmx.model.policy.sync;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.Id;

import javax.validation.constraints.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SyncDeviceScope.Builder.class)
public final class SyncDeviceScope {

    private final DeviceType deviceType;
    /**
     * The permission flags are nullable Boolean, so null means "not set" rather than false, and
     * the class-level NON_NULL rule omits null ones from JSON output.
     */
    private final Boolean allowUpload;
    private final Boolean allowDownload;
    private final Boolean allowView;

    /**
     * Not final because SyncRule injects its rule id after build; equals and hashCode depend on
     * it, so changing it while the scope sits in a HashSet or HashMap key leaves the entry in the
     * wrong bucket.
     */
    private Id parentRuleId; // only for internal use


    private SyncDeviceScope(Builder builder) {
        this.parentRuleId = builder.parentRuleId;
        this.deviceType = builder.deviceType;
        this.allowUpload = builder.allowUpload;
        this.allowDownload = builder.allowDownload;
        this.allowView = builder.allowView;
    }


    /////////////////////////////////////////////////////
    // PROPERTY ACCESSORS
    /////////////////////////////////////////////////////

    @NotNull
    @JsonIgnore
    public Id getParentRuleId() {
        // JsonIgnore keeps the id out of serialized output, but the builder's parentRuleId setter
        // is still a JsonProperty, so input JSON can set it.
        return parentRuleId;
    }

    @NotNull
    public void setParentRuleId(Id ruleId) {
        this.parentRuleId = ruleId;
    }

    @NotNull
    @JsonProperty
    public DeviceType getDeviceType() {
        return deviceType;
    }

    @JsonProperty
    public Boolean getAllowUpload() {
        return allowUpload;
    }

    @JsonProperty
    public Boolean getAllowDownload() {
        return allowDownload;
    }

    @JsonProperty
    public Boolean getAllowView() {
        return allowView;
    }


    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;
        final SyncDeviceScope otherScope = (SyncDeviceScope) other;
        // Permission flags are not compared: a scope for the same rule and device type with
        // allowUpload true equals one with allowUpload false.
        return Objects.equal(parentRuleId, otherScope.parentRuleId)
                && Objects.equal(deviceType,  otherScope.deviceType);
    }

    @Override
    public int hashCode() {
        // Uses exactly the two fields compared in equals, which keeps equal scopes hashing alike.
        return Objects.hashCode(parentRuleId, deviceType);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("parentRuleId",parentRuleId)
                .add("deviceType",deviceType)
                .toString();
    }


    /////////////////////////////////////////////////////
    // INNER CLASS: Builder
    /////////////////////////////////////////////////////

    // for easier Jackson deserialization
    public static class Builder {

        private Id parentRuleId;
        /**
         * Defaults to UNKNOWN when input omits the device type; an explicit deviceType(null) still
         * replaces it with null.
         */
        private DeviceType deviceType = DeviceType.UNKNOWN;
        private Boolean allowUpload = null;
        private Boolean allowDownload = null;
        private Boolean allowView = null;

        public Builder() {
            // Required empty constructor
        }

        @NotNull
        @JsonProperty
        public Builder parentRuleId(Id parentRuleId) {
            this.parentRuleId = parentRuleId;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder deviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        @JsonProperty
        public Builder allowSync(Boolean allowSync) {
            this.allowUpload = allowSync;
            this.allowDownload = allowSync;
            return this;
        }

        @JsonProperty
        public Builder allowUpload(Boolean allowUpload) {
            this.allowUpload = allowUpload;
            return this;
        }

        @JsonProperty
        public Builder allowDownload(Boolean allowDownload) {
            this.allowDownload = allowDownload;
            return this;
        }

        @JsonProperty
        public Builder allowView(Boolean allowView) {
            this.allowView = allowView;
            return this;
        }

        public SyncDeviceScope build() {
            // Reads the builder's current fields on each call, so one builder can produce several
            // scopes.
            return new SyncDeviceScope(this);
        }

    }
}
