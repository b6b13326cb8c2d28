/*
 * Immutable value object holding a device's backup progress report, which Jackson reads from and
 * writes to JSON. Jackson deserializes through the nested Builder: it calls the Builder's
 * @JsonProperty setters for each key present, then build(), which hands the builder to the private
 * constructor. Serialization goes through the annotated getters, and null properties are left out
 * of the output. The Bean Validation constraints on the getters and some setters take effect only
 * when a validator is run on an object; nothing is checked during construction. equals, hashCode
 * and toString all cover the same thirteen fields, so a new field must be added to each of them
 * and to the Builder.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Model for Device backup status information
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = DeviceBackupStatus.Builder.class)
public final class DeviceBackupStatus {
    /**
     * The field references are final and assigned once in the constructor, but the Id, AssetTally
     * and Date objects they point to are shared with the builder that supplied them, not copied.
     */
    private final Id activityId;
    private final Id deviceId;
    private final String clientUpdateId;
    private final AssetTally totalAssetsProtected;
    private final AssetTally totalAssetsNeedToBeProtected;
    private final AssetTally totalAssetsProtectedSinceLastCall;
    private final AssetTally totalAssetsFailedWithRetryCountSinceLastCall;
    private final AssetTally totalAssetsFailedWithRetryCount;
    private final AssetTally totalAssetsPermanentlyFailedSinceLastCall;
    private final AssetTally totalAssetsPermanentlyFailed;
    /**
     * Plain java.util.Date values; on output the getter annotations route them through
     * JsonDateSerializer, so that class decides their JSON form.
     */
    private final Date lastBackupCompleted;
    private final Date lastSuccessfulBackup;
    /**
     * Boxed so the flag can be absent: a null here is dropped from the JSON by NON_NULL instead of
     * being written as false.
     */
    private final Boolean firstBackupActivity;

    @JsonProperty("activityId")
    public Id getActivityId() {
        return activityId;
    }

    @JsonProperty("deviceId")
    public Id getDeviceId() {
        return deviceId;
    }

    @NotEmpty
    @Size(min = 1, max = 255)
    @JsonProperty("clientUpdateId")
    public String getClientUpdateId() {
        return clientUpdateId;
    }

    @NotNull
    @JsonProperty("totalAssetsProtected")
    public AssetTally getTotalAssetsProtected() {
        return totalAssetsProtected;
    }

    @NotNull
    @JsonProperty("totalAssetsNeedToBeProtected")
    public AssetTally getTotalAssetsNeedToBeProtected() {
        return totalAssetsNeedToBeProtected;
    }

    @NotNull
    @JsonProperty("totalAssetsProtectedSinceLastCall")
    public AssetTally getTotalAssetsProtectedSinceLastCall() {
        return totalAssetsProtectedSinceLastCall;
    }

    @NotNull
    @JsonProperty("totalAssetsFailedWithRetryCountSinceLastCall")
    public AssetTally getTotalAssetsFailedWithRetryCountSinceLastCall() {
        return totalAssetsFailedWithRetryCountSinceLastCall;
    }

    @NotNull
    @JsonProperty("totalAssetsFailedWithRetryCount")
    public AssetTally getTotalAssetsFailedWithRetryCount() {
        return totalAssetsFailedWithRetryCount;
    }

    @NotNull
    @JsonProperty("totalAssetsPermanentlyFailedSinceLastCall")
    public AssetTally getTotalAssetsPermanentlyFailedSinceLastCall() {
        return totalAssetsPermanentlyFailedSinceLastCall;
    }

    @NotNull
    @JsonProperty("totalAssetsPermanentlyFailed")
    public AssetTally getTotalAssetsPermanentlyFailed() {
        return totalAssetsPermanentlyFailed;
    }

    /**
     * The serializer annotation governs how this date is written; the getter otherwise just
     * returns the stored reference.
     */
    @JsonProperty("lastBackupCompleted")
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getLastBackupCompleted() {
        return lastBackupCompleted;
    }

    @JsonProperty("lastSuccessfulBackup")
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getLastSuccessfulBackup() {
        return lastSuccessfulBackup;
    }

    @JsonProperty("firstBackupActivity")
    public Boolean getFirstBackupActivity() {
        return firstBackupActivity;
    }


    /**
     * Reachable only through Builder.build(); copies every builder field as is, accepting null for
     * any of them.
     */
    private DeviceBackupStatus(Builder builder) {
        this.activityId = builder.activityId;
        this.deviceId = builder.deviceId;
        this.clientUpdateId = builder.clientUpdateId;
        this.totalAssetsProtected = builder.totalAssetsProtected;
        this.totalAssetsNeedToBeProtected = builder.totalAssetsNeedToBeProtected;
        this.totalAssetsProtectedSinceLastCall = builder.totalAssetsProtectedSinceLastCall;
        this.totalAssetsFailedWithRetryCountSinceLastCall = builder.totalAssetsFailedWithRetryCountSinceLastCall;
        this.totalAssetsFailedWithRetryCount  = builder.totalAssetsFailedWithRetryCount ;
        this.totalAssetsPermanentlyFailedSinceLastCall = builder.totalAssetsPermanentlyFailedSinceLastCall;
        this.totalAssetsPermanentlyFailed = builder.totalAssetsPermanentlyFailed;
        this.lastBackupCompleted = builder.lastBackupCompleted;
        this.lastSuccessfulBackup = builder.lastSuccessfulBackup;
        this.firstBackupActivity = builder.firstBackupActivity;
    }

    /**
     * Jackson instantiates this builder for JSON input, and ignoreUnknown lets payloads carrying
     * extra keys deserialize instead of failing on them.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id activityId;
        private Id deviceId;
        private String clientUpdateId;
        private AssetTally totalAssetsProtected;
        private AssetTally totalAssetsNeedToBeProtected;
        private AssetTally totalAssetsProtectedSinceLastCall;
        private AssetTally totalAssetsFailedWithRetryCountSinceLastCall;
        private AssetTally totalAssetsFailedWithRetryCount;
        private AssetTally totalAssetsPermanentlyFailedSinceLastCall;
        private  AssetTally totalAssetsPermanentlyFailed;
        private Date lastBackupCompleted;
        private Date lastSuccessfulBackup;
        private Boolean firstBackupActivity;

        /**
         * Starts with every field null; fields never set stay null in the built object.
         */
        public Builder() {
        }

        /**
         * Seeds the builder from an existing instance so that one field can be changed and a new
         * object built, e.g. new Builder(status).firstBackupActivity(false).build(); a null
         * argument fails with NullPointerException on the first getter call.
         */
        public Builder(DeviceBackupStatus deviceBackupStatus) {
            activityId = deviceBackupStatus.getActivityId();
            deviceId = deviceBackupStatus.getDeviceId();
            clientUpdateId = deviceBackupStatus.getClientUpdateId();
            totalAssetsProtected = deviceBackupStatus.getTotalAssetsProtected();
            totalAssetsNeedToBeProtected = deviceBackupStatus.getTotalAssetsNeedToBeProtected();
            totalAssetsProtectedSinceLastCall = deviceBackupStatus.getTotalAssetsProtectedSinceLastCall();
            totalAssetsFailedWithRetryCountSinceLastCall = deviceBackupStatus.getTotalAssetsFailedWithRetryCountSinceLastCall();
            totalAssetsFailedWithRetryCount = deviceBackupStatus.getTotalAssetsFailedWithRetryCount();
            totalAssetsPermanentlyFailedSinceLastCall = deviceBackupStatus.getTotalAssetsPermanentlyFailedSinceLastCall();
            totalAssetsPermanentlyFailed = deviceBackupStatus.getTotalAssetsPermanentlyFailed();
            lastBackupCompleted = deviceBackupStatus.getLastBackupCompleted();
            lastSuccessfulBackup = deviceBackupStatus.getLastSuccessfulBackup();
            firstBackupActivity = deviceBackupStatus.getFirstBackupActivity();
        }

        @JsonProperty("activityId")
        public Builder activityId(Id activityId) {
            this.activityId = activityId;
            return this;
        }
        @JsonProperty("deviceId")
        public Builder deviceId(Id deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * This constraint applies only if method validation is active on the builder; otherwise it
         * only documents the expectation.
         */
        @NotEmpty
        @JsonProperty("clientUpdateId")
        public Builder clientUpdateId(String clientUpdateId) {
            this.clientUpdateId = clientUpdateId;
            return this;
        }
        @NotNull
        @JsonProperty("totalAssetsProtected")
        public Builder totalAssetsProtected(AssetTally totalAssetsProtected) {
            this.totalAssetsProtected = totalAssetsProtected;
            return this;
        }
        @NotNull
        @JsonProperty("totalAssetsNeedToBeProtected")
        public Builder totalAssetsNeedToBeProtected(AssetTally totalAssetsNeedToBeProtected) {
            this.totalAssetsNeedToBeProtected = totalAssetsNeedToBeProtected;
            return this;
        }

        @NotNull
        @JsonProperty("totalAssetsProtectedSinceLastCall")
        public Builder totalAssetsProtectedSinceLastCall(AssetTally totalAssetsProtectedSinceLastCall) {
            this.totalAssetsProtectedSinceLastCall = totalAssetsProtectedSinceLastCall;
            return this;
        }

        @NotNull
        @JsonProperty("totalAssetsFailedWithRetryCountSinceLastCall")
        public Builder totalAssetsFailedWithRetryCountSinceLastCall(AssetTally totalAssetsFailedWithRetryCountSinceLastCall) {
            this.totalAssetsFailedWithRetryCountSinceLastCall = totalAssetsFailedWithRetryCountSinceLastCall;
            return this;
        }

        @NotNull
        @JsonProperty("totalAssetsFailedWithRetryCount")
        public Builder totalAssetsFailedWithRetryCount(AssetTally totalAssetsFailedWithRetryCount) {
            this.totalAssetsFailedWithRetryCount = totalAssetsFailedWithRetryCount;
            return this;
        }

        @NotNull
        @JsonProperty("totalAssetsPermanentlyFailedSinceLastCall")
        public Builder totalAssetsPermanentlyFailedSinceLastCall(AssetTally totalAssetsPermanentlyFailedSinceLastCall) {
            this.totalAssetsPermanentlyFailedSinceLastCall = totalAssetsPermanentlyFailedSinceLastCall;
            return this;
        }

        @NotNull
        @JsonProperty("totalAssetsPermanentlyFailed")
        public Builder totalAssetsPermanentlyFailed(AssetTally totalAssetsPermanentlyFailed) {
            this.totalAssetsPermanentlyFailed = totalAssetsPermanentlyFailed;
            return this;
        }

        /**
         * The parameter name differs from the property, but the value goes into
         * lastBackupCompleted.
         */
        @JsonProperty("lastBackupCompleted")
        public Builder lastBackupCompleted(Date dateOfBackup) {
            this.lastBackupCompleted = dateOfBackup;
            return this;
        }

        @JsonProperty("lastSuccessfulBackup")
        public Builder lastSuccessfulBackup(Date lastSuccessfulBackup) {
            this.lastSuccessfulBackup = lastSuccessfulBackup;
            return this;
        }

        @JsonProperty("firstBackupActivity")
        public Builder firstBackupActivity(Boolean firstBackupActivity) {
            this.firstBackupActivity = firstBackupActivity;
            return this;
        }

        /**
         * Performs no checks and returns a new object on each call, so one builder can produce
         * several instances, and later setter calls do not affect objects already built.
         */
        public DeviceBackupStatus build() {
            return new DeviceBackupStatus(this);
        }
    }

    /**
     * Guava's helper writes every field, nulls included, in the form
     * DeviceBackupStatus{activityId=..., deviceId=..., ...}, relying on each field type's own
     * toString.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this).
                add("activityId", activityId).
                add("deviceId", deviceId).
                add("clientUpdateId", clientUpdateId).
                add("totalAssetsProtected", totalAssetsProtected).
                add("totalAssetsNeedToBeProtected", totalAssetsNeedToBeProtected).
                add("totalAssetsProtectedSinceLastCall", totalAssetsProtectedSinceLastCall).
                add("totalAssetsFailedWithRetryCountSinceLastCall", totalAssetsFailedWithRetryCountSinceLastCall).
                add("totalAssetsFailedWithRetryCount", totalAssetsFailedWithRetryCount).
                add("totalAssetsPermanentlyFailedSinceLastCall", totalAssetsPermanentlyFailedSinceLastCall).
                add("totalAssetsPermanentlyFailed", totalAssetsPermanentlyFailed).
                add("lastBackupCompleted", lastBackupCompleted).
                add("lastSuccessfulBackup", lastSuccessfulBackup).
                add("firstBackupActivity", firstBackupActivity).
                toString();
    }

    /**
     * Requires the exact same class, then compares all thirteen fields with Objects.equal, which
     * treats two nulls as equal; the result depends on Id, AssetTally and Date defining equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceBackupStatus that = (DeviceBackupStatus) o;
        return Objects.equal(this.activityId, that.activityId) &&
                Objects.equal(this.deviceId, that.deviceId) &&
                Objects.equal(this.clientUpdateId, that.clientUpdateId) &&
                Objects.equal(this.totalAssetsProtected, that.totalAssetsProtected) &&
                Objects.equal(this.totalAssetsNeedToBeProtected, that.totalAssetsNeedToBeProtected) &&
                Objects.equal(this.totalAssetsProtectedSinceLastCall, that.totalAssetsProtectedSinceLastCall) &&
                Objects.equal(this.totalAssetsFailedWithRetryCountSinceLastCall, that.totalAssetsFailedWithRetryCountSinceLastCall) &&
                Objects.equal(this.totalAssetsFailedWithRetryCount, that.totalAssetsFailedWithRetryCount) &&
                Objects.equal(this.totalAssetsPermanentlyFailedSinceLastCall, that.totalAssetsPermanentlyFailedSinceLastCall) &&
                Objects.equal(this.totalAssetsPermanentlyFailed, that.totalAssetsPermanentlyFailed) &&
                Objects.equal(this.lastBackupCompleted, that.lastBackupCompleted) &&
                Objects.equal(this.lastSuccessfulBackup, that.lastSuccessfulBackup) &&
                Objects.equal(this.firstBackupActivity, that.firstBackupActivity);
    }

    /**
     * Hashes the same fields that equals compares, so equal objects get equal hash codes; the two
     * methods must list the same fields.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(activityId, deviceId, clientUpdateId, totalAssetsProtected, totalAssetsNeedToBeProtected, totalAssetsProtectedSinceLastCall, totalAssetsFailedWithRetryCountSinceLastCall, totalAssetsFailedWithRetryCount, totalAssetsPermanentlyFailedSinceLastCall, totalAssetsPermanentlyFailed, lastBackupCompleted, lastSuccessfulBackup, firstBackupActivity);
    }
}
