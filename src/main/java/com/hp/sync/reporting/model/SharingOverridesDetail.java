/*
 * Holds one sharing-override row as an immutable value built through its nested Builder. Jackson
 * also uses the Builder to read JSON, calling its @JsonProperty setters and then build(). Unlike
 * the per-customer activity value, times are plain Long values and the group and user IDs are Id
 * objects, so nothing is copied on the way in or out. equals, hashCode and toString use Guava
 * helpers over the same thirteen fields, and warnings is stored and returned by reference.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.sharing.model.DetectedDataElements;

/**
 * The SharingOverridesDetail value class.
 */
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SharingOverridesDetail.Builder.class)
public class SharingOverridesDetail {

    @JsonProperty
    private final String groupName;

    /**
     * Unlike the per-customer row, which uses a Long, the group is identified here by an Id
     * object.
     */
    @JsonProperty
    private final Id groupId;

    @JsonProperty
    private final String senderUser;

    @JsonProperty
    private final Id userId;

    @JsonProperty
    private final String recipientUser;

    /**
     * Has no field annotation, but it reaches JSON through the public getter and the builder's
     * annotated setter, and it is left out when null by the class-wide rule.
     */
    private final Long startTime;

    private final Long endTime;

    private final Long sharedOn;

    @JsonProperty
    private final String shareName;

    @JsonProperty
    private final String fileName;

    /**
     * Repeats the class-wide NON_NULL rule, so a row with no download time has no lastDownloaded
     * key.
     */
    @JsonInclude(Include.NON_NULL)
    private final Long lastDownloaded;

    /**
     * Kept as the same instance that was passed to the builder and returned by getWarnings without
     * a copy.
     */
    private final DetectedDataElements warnings;

    /**
     * Set once in the constructor, and no method in the class assigns it afterwards.
     */
    @JsonProperty
    private AssetId assetId;

    /**
     * Copies each builder field as it stands, with no checks, so any field may be null.
     */
    protected SharingOverridesDetail(final Builder builder) {
        this.groupName = builder.groupName;
        this.groupId = builder.groupId;
        this.senderUser = builder.senderUser;
        this.userId = builder.userId;
        this.recipientUser = builder.recipientUser;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.sharedOn = builder.sharedOn;
        this.shareName = builder.shareName;
        this.fileName = builder.fileName;
        this.assetId = builder.assetId;
        this.warnings = builder.warnings;
        this.lastDownloaded = builder.lastDownloaded;
    }

    public String getGroupName() {
        return groupName;
    }

    public Id getGroupId() {
        return groupId;
    }

    public String getSenderUser() {
        return senderUser;
    }

    public Id getUserId() {
        return userId;
    }

    public String getRecipientUser() {
        return recipientUser;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Long getSharedOn() {
        return sharedOn;
    }

    public String getShareName() {
        return shareName;
    }

    public AssetId getAssetId() {
        return assetId;
    }

    public String getFileName() {
        return fileName;
    }

    public DetectedDataElements getWarnings() {
        return warnings;
    }

    public Long getLastDownloaded() {
        return lastDownloaded;
    }

    @Override
    public int hashCode() {
        // Guava's Objects.hashCode hashes these thirteen values as an array, folding each one as
        // 31 * result + hash with null counting as 0. For example, if only lastDownloaded is set,
        // to 7L, the result is 31^13 + 7 with int overflow wrapping. The list must hold the same
        // fields as equals, or equal objects could hash apart.
        return Objects.hashCode(
                groupName,
                groupId,
                senderUser,
                userId,
                recipientUser,
                startTime,
                endTime,
                sharedOn,
                shareName,
                fileName,
                assetId,
                warnings,
                lastDownloaded);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass keeps a subclass instance from equalling a plain one, so equals stays
        // symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SharingOverridesDetail other = (SharingOverridesDetail) obj;
        // Objects.equal treats two nulls as equal and otherwise calls equals on the first value.
        // The && chain stops at the first field that differs.
        return Objects.equal(groupName, other.groupName)
                && Objects.equal(groupId, other.groupId)
                && Objects.equal(senderUser, other.senderUser)
                && Objects.equal(userId, other.userId)
                && Objects.equal(recipientUser, other.recipientUser)
                && Objects.equal(startTime, other.startTime)
                && Objects.equal(endTime, other.endTime)
                && Objects.equal(sharedOn, other.sharedOn)
                && Objects.equal(shareName, other.shareName)
                && Objects.equal(fileName, other.fileName)
                && Objects.equal(assetId, other.assetId)
                && Objects.equal(warnings, other.warnings)
                && Objects.equal(lastDownloaded, other.lastDownloaded);
    }

    @Override
    public String toString() {
        // Prints every field as name=value, including nulls, with the Long times shown as raw
        // numbers.
        return Objects.toStringHelper(this)
                .add("groupName", groupName)
                .add("groupId", groupId)
                .add("senderUser", senderUser)
                .add("userId", userId)
                .add("recipientUser", recipientUser)
                .add("startTime", startTime)
                .add("endTime", endTime)
                .add("sharedOn", sharedOn)
                .add("shareName", shareName)
                .add("fileName", fileName)
                .add("assetId", assetId)
                .add("warnings", warnings)
                .add("lastDownloaded", lastDownloaded)
                .toString();
    }

    /**
     * SharingOverridesDetail builder.
     */
    public static class Builder {

        /**
         * Every field starts as null, and build() passes each one through as it is.
         */
        private String groupName;
        private Id groupId;
        private String senderUser;
        private Id userId;
        private String recipientUser;
        private Long startTime;
        private Long endTime;
        private Long sharedOn;
        private String shareName;
        private String fileName;
        private AssetId assetId;
        private DetectedDataElements warnings;
        private Long lastDownloaded;

        public Builder() {
        }

        /**
         * Starts from an existing value so that some fields can be replaced before building a new
         * one. All references, including warnings, are shared with that value, not copied.
         */
        public Builder(final SharingOverridesDetail sharingActivity) {
            this.groupName = sharingActivity.groupName;
            this.groupId = sharingActivity.groupId;
            this.senderUser = sharingActivity.senderUser;
            this.userId = sharingActivity.userId;
            this.recipientUser = sharingActivity.recipientUser;
            this.startTime = sharingActivity.startTime;
            this.endTime = sharingActivity.endTime;
            this.sharedOn = sharingActivity.sharedOn;
            this.shareName = sharingActivity.shareName;
            this.fileName = sharingActivity.fileName;
            this.assetId = sharingActivity.assetId;
            this.lastDownloaded = sharingActivity.lastDownloaded;
            this.warnings = sharingActivity.warnings;
        }

        @JsonProperty
        public Builder groupName(final String groupName) {
            this.groupName = groupName;
            return this;
        }

        @JsonProperty
        public Builder groupId(final Id groupId) {
            this.groupId = groupId;
            return this;
        }

        @JsonProperty
        public Builder senderUser(final String senderUser) {
            this.senderUser = senderUser;
            return this;
        }

        @JsonProperty
        public Builder userId(final Id userId) {
            this.userId = userId;
            return this;
        }

        @JsonProperty
        public Builder recipientUser(final String recipientUser) {
            this.recipientUser = recipientUser;
            return this;
        }

        @JsonProperty
        public Builder shareName(final String shareName) {
            this.shareName = shareName;
            return this;
        }

        @JsonProperty
        public Builder fileName(final String fileName) {
            this.fileName = fileName;
            return this;
        }

        @JsonProperty
        public Builder assetId(final AssetId assetId) {
            this.assetId = assetId;
            return this;
        }

        /**
         * Stores the Long as given, with no range check and no check of its order against endTime.
         */
        @JsonProperty
        public Builder startTime(final Long startTime) {
            this.startTime = startTime;
            return this;
        }

        @JsonProperty
        public Builder endTime(final Long endTime) {
            this.endTime = endTime;
            return this;
        }

        @JsonProperty
        public Builder sharedOn(final Long sharedOn) {
            this.sharedOn = sharedOn;
            return this;
        }

        /**
         * Keeps the reference as given, so the built value holds this same instance.
         */
        @JsonProperty
        public Builder warnings(final DetectedDataElements warnings) {
            this.warnings = warnings;
            return this;
        }

        @JsonProperty
        public Builder lastDownloaded(final Long lastDownloaded) {
            this.lastDownloaded = lastDownloaded;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current fields, so the builder can be
         * changed and built again without affecting earlier results.
         */
        public SharingOverridesDetail build() {
            return new SharingOverridesDetail(this);
        }
    }
}
