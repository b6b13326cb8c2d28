/*
 * Immutable record of a registered device: its platform, operating system, agent, status, backup
 * window and owning user id. Instances come only from the nested Builder, which Jackson also
 * drives when reading JSON by calling the @JsonProperty setters and then build(). Bean Validation
 * groups split the rules: AddEntityGroup requires the identifying fields on creation, while
 * UpdateEntityGroup requires a version and still bounds the length of any field that is sent.
 * Equality and hashing rest only on deviceId and userId.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.validators.AddEntityGroup;
import com.hp.cmx.model.validators.UpdateEntityGroup;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Null fields are left out of written JSON, and unknown input properties are skipped instead of
 * failing the read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = Device.Builder.class)
public final class Device {
    /**
     * Not validated in either group; equals and hashCode compare it together with userId.
     */
    private final Id deviceId;
    @NotNull(groups = AddEntityGroup.class)
    private final DeviceType deviceType;
    /**
     * Both rules list only AddEntityGroup, so on update this field is neither required nor
     * length-checked.
     */
    @NotNull(groups = AddEntityGroup.class)
    @Size(min = 1, max = 50, groups = {AddEntityGroup.class})
    private final String platformType;
    /**
     * NotEmpty applies only when adding, but the 1 to 50 length limit also applies to updates
     * whenever a name is supplied.
     */
    @NotEmpty(groups = {AddEntityGroup.class})
    @Size(min = 1, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String name;
    /**
     * Size treats null as valid, so an update may omit this field, yet any supplied value must be
     * 1 to 255 characters; an empty string fails in both groups.
     */
    @NotNull(groups = AddEntityGroup.class)
    @Size(min = 1, max = 255, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String operatingSystemName;
    @NotNull(groups = AddEntityGroup.class)
    @Size(min = 1, max = 255, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String operatingSystemVersion;
    /**
     * Optional in both groups: null passes, but a present value must be 1 to 50 characters.
     */
    @Size(min = 1, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String deviceManufacturer;
    @Size(min = 1, max = 255, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String deviceModel;
    @NotNull(groups = AddEntityGroup.class)
    @Size(min = 1, max = 255, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String nativeIdentifier;
    /**
     * Required when adding; on update it may be absent, but a supplied value over 50 characters
     * fails.
     */
    @NotNull(groups = AddEntityGroup.class)
    @Size(min = 1, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String agentVersion;
    /**
     * Required and limited to 32 characters only for updates; on creation any value, including
     * none, passes.
     */
    @NotEmpty(groups = UpdateEntityGroup.class)
    @Size(min = 1, max = 32, groups = UpdateEntityGroup.class)
    private final String version;
    /**
     * The three system timestamps go through the project's date serializer and deserializer pair
     * and are omitted from JSON when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date sysCreatedWhen;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date sysModifiedWhen;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date sysDeletedWhen;
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date upgradedWhen;
    private final DeviceStatus status;
    private final DeviceStatusDetail statusDetail;
    private final Id userId;
    private ConflictDetectionType conflictDetectionType;
    /**
     * Start and end of the backup window carry no custom date annotations, so the mapper's default
     * Date handling applies to them.
     */
    private final Date startBackupTime;
    private final Date endBackupTime;

    /**
     * Copies each builder field as is; dates that came through the builder's date setters are
     * already private copies at this point.
     */
    private Device(Builder builder) {
        this.name = builder.name;
        this.deviceType = builder.deviceType;
        this.platformType = builder.platformType;
        this.deviceId = builder.deviceId;
        this.operatingSystemName = builder.operatingSystemName;
        this.operatingSystemVersion = builder.operatingSystemVersion;
        this.agentVersion = builder.agentVersion;
        this.deviceManufacturer = builder.deviceManufacturer;
        this.deviceModel = builder.deviceModel;
        this.nativeIdentifier = builder.nativeIdentifier;
        this.sysCreatedWhen = builder.sysCreatedWhen;
        this.sysModifiedWhen = builder.sysModifiedWhen;
        this.sysDeletedWhen = builder.sysDeletedWhen;
        this.status = builder.status;
        this.statusDetail = builder.statusDetail;
        this.userId = builder.userId;
        this.version = builder.version;
        this.conflictDetectionType = builder.conflictDetectionType;
        this.upgradedWhen = builder.upgradedWhen;
        this.startBackupTime = builder.startBackupTime;
        this.endBackupTime = builder.endBackupTime;
    }

    public String getName() {
        return name;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getPlatformType() {
        return platformType;
    }

    public Id getDeviceId() {
        return deviceId;
    }

    public String getOperatingSystemName() {
        return operatingSystemName;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public String getNativeIdentifier() {
        return nativeIdentifier;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Returns a clone so callers cannot change the stored timestamp through the result; a null
     * field gives null.
     */
    public Date getSysCreatedWhen() {
        if (sysCreatedWhen == null) {
            return null;
        }
        return (Date) sysCreatedWhen.clone();
    }

    public Date getSysModifiedWhen() {
        if (sysModifiedWhen == null) {
            return null;
        }
        return (Date) sysModifiedWhen.clone();
    }

    public Date getSysDeletedWhen() {
        if (sysDeletedWhen == null) {
            return null;
        }
        return (Date) sysDeletedWhen.clone();
    }

    /**
     * Same cloning rule as the system timestamps, applied to the backup window bounds.
     */
    public Date getStartBackupTime() {
        if (this.startBackupTime == null) {
            return null;
        }
        return (Date) this.startBackupTime.clone();
    }

    public Date getEndBackupTime() {
        if (this.endBackupTime == null) {
            return null;
        }
        return (Date) this.endBackupTime.clone();
    }

    /**
     * These annotations match the field's, so upgradedWhen uses the project's date format whether
     * Jackson reaches it through the field or this getter.
     */
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getUpgradedWhen() {
        return upgradedWhen;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public DeviceStatusDetail getStatusDetail() {
        return statusDetail;
    }

    /**
     * Type is not stored; every device reports DEVICE, and Jackson writes it as a type property
     * through this getter.
     */
    public EntityType getType() {
        return EntityType.DEVICE;
    }

    public Id getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }

    public ConflictDetectionType getConflictDetectionType() {
        return conflictDetectionType;
    }

    /**
     * Two devices are equal when deviceId and userId both match, with null equal to null; name,
     * status and timestamps play no part, and the exact class check rejects any other type.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (this.getClass() != other.getClass()) {
            return false;
        } else {
            Device otherDevice = (Device) other;
            return Objects.equal(this.deviceId, otherDevice.deviceId)
                    && Objects.equal(this.userId, otherDevice.userId);
        }
    }

    /**
     * Hashes the same two fields that equals compares, so equal devices always share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(deviceId, userId);
    }

    /**
     * Prints sysCreatedWhen under the label createDate; version and the modified, deleted and
     * backup times are not included in the output.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this).
                add("deviceId", this.deviceId).
                add("name", this.name).
                add("agentVersion", this.agentVersion).
                add("createDate", this.sysCreatedWhen).
                add("userId", this.userId).
                add("deviceManufacturer", this.deviceManufacturer).
                add("deviceModel", this.deviceModel).
                add("deviceType", this.deviceType).
                add("platformType", this.platformType).
                add("nativeIdentifier", this.nativeIdentifier).
                add("operatingSystemVersion", this.operatingSystemVersion).
                add("operatingSystemName", this.operatingSystemName).
                add("deviceStatus", this.status).
                add("statusDetail", this.statusDetail).
                add("conflictDetectionType", this.conflictDetectionType).
                add("upgradedWhen", this.upgradedWhen).
                toString();
    }

    /**
     * Mutable collector of field values: each setter returns this builder for chaining, and
     * build() passes the builder to the private constructor. Unknown JSON properties are ignored
     * during builder-based reading as well.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private String name;
        private DeviceType deviceType;
        private String platformType;
        private Id deviceId;
        private String operatingSystemName;
        private String operatingSystemVersion;
        private String agentVersion;
        private String deviceManufacturer;
        private String deviceModel;
        private String nativeIdentifier;
        private Date sysCreatedWhen;
        private Date sysModifiedWhen;
        private Date sysDeletedWhen;
        /**
         * Defaults used when input omits these properties, so a built device has non-null status,
         * statusDetail and conflictDetectionType unless a setter is given null explicitly.
         */
        private DeviceStatus status = DeviceStatus.UNKNOWN;
        private DeviceStatusDetail statusDetail = DeviceStatusDetail.UNKNOWN;;
        private Id userId;
        private String version;
        private ConflictDetectionType conflictDetectionType = ConflictDetectionType.NONE;
        private Date upgradedWhen;
        private Date startBackupTime;
        private Date endBackupTime;

        public Builder() {
        }

        /**
         * Starts from an existing device so a caller can change a few fields and build again; the
         * three system timestamps are copied into new Date objects, so the builder does not share
         * them with the source.
         */
        public Builder(Device device) {
            this.name = device.name;
            this.deviceType = device.deviceType;
            this.platformType = device.platformType;
            this.deviceId = device.deviceId;
            this.operatingSystemName = device.operatingSystemName;
            this.operatingSystemVersion = device.operatingSystemVersion;
            if (device.sysCreatedWhen != null) {
                this.sysCreatedWhen = new Date(device.sysCreatedWhen.getTime());
            }
            if (device.sysModifiedWhen != null) {
                this.sysModifiedWhen = new Date(device.sysModifiedWhen.getTime());
            }
            if (device.sysDeletedWhen != null) {
                this.sysDeletedWhen = new Date(device.sysDeletedWhen.getTime());
            }
            this.nativeIdentifier = device.nativeIdentifier;
            this.deviceManufacturer = device.deviceManufacturer;
            this.deviceModel = device.deviceModel;
            this.agentVersion = device.agentVersion;
            this.status = device.status;
            this.statusDetail = device.statusDetail;
            this.userId = device.userId;
            this.version = device.version;
            this.conflictDetectionType = device.conflictDetectionType;
            this.upgradedWhen = device.upgradedWhen;
            this.startBackupTime = device.startBackupTime;
            this.endBackupTime = device.endBackupTime;
        }

        @JsonProperty
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder deviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        @JsonProperty
        public Builder platformType(String platformType) {
            this.platformType = platformType;
            return this;
        }

        @JsonProperty
        public Builder deviceId(Id deviceId) {
            this.deviceId = deviceId; // NOPMD
            return this;
        }

        @JsonProperty
        public Builder operatingSystemName(String operatingSystemName) {
            this.operatingSystemName = operatingSystemName;
            return this;
        }

        @JsonProperty
        public Builder operatingSystemVersion(String operatingSystemVersion) {
            this.operatingSystemVersion = operatingSystemVersion;
            return this;
        }

        @JsonProperty
        public Builder nativeIdentifier(String nativeIdentifier) {
            this.nativeIdentifier = nativeIdentifier;
            return this;
        }

        @JsonProperty
        public Builder deviceManufacturer(String deviceManufacturer) {
            this.deviceManufacturer = deviceManufacturer;
            return this;
        }

        @JsonProperty
        public Builder deviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        @JsonProperty
        public Builder agentVersion(String agentVersion) {
            this.agentVersion = agentVersion;
            return this;
        }

        /**
         * Stores a copy of the date; a null argument is ignored and leaves any earlier value, so
         * this setter cannot clear a timestamp.
         */
        @JsonProperty
        public Builder sysCreatedWhen(Date sysCreatedWhen) {
            if (sysCreatedWhen != null) {
                this.sysCreatedWhen = new Date(sysCreatedWhen.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder sysModifiedWhen(Date sysModifiedWhen) {
            if (sysModifiedWhen != null) {
                this.sysModifiedWhen = new Date(sysModifiedWhen.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder sysDeletedWhen(Date sysDeletedWhen) {
            if (sysDeletedWhen != null) {
                this.sysDeletedWhen = new Date(sysDeletedWhen.getTime());
            }
            return this;
        }

        /**
         * Follows the same copy-and-ignore-null rule as the other date setters, and applies the
         * project's date deserializer when the value is read from JSON.
         */
        @JsonProperty
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        public Builder upgradedWhen(Date upgradedWhen) {
            if (upgradedWhen != null) {
                this.upgradedWhen = new Date(upgradedWhen.getTime());
            }
            return this;
        }

        /**
         * Copy-and-ignore-null rule again: e.g. calling startBackupTime(null) after a real date
         * keeps that date.
         */
        @JsonProperty
        public Builder startBackupTime(Date startBackupTime) {
            if (startBackupTime != null) {
                this.startBackupTime = new Date(startBackupTime.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder endBackupTime(Date endBackupTime) {
            if (endBackupTime != null) {
                this.endBackupTime = new Date(endBackupTime.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder status(DeviceStatus status) {
            this.status = status; // NOPMD
            return this;
        }

        @JsonProperty
        public Builder statusDetail(DeviceStatusDetail statusDetail) {
            this.statusDetail = statusDetail;
            return this;
        }

        @JsonProperty
        public Builder conflictDetectionType(ConflictDetectionType conflictDetectionType) {
            this.conflictDetectionType = conflictDetectionType;
            return this;
        }

        /**
         * Takes no value and changes nothing; a device's type always comes from getType as DEVICE.
         */
        @JsonProperty
        public Builder type() {
            return this;
        }

        @JsonProperty
        public Builder userId(Id userId) {
            this.userId = userId;
            return this;
        }

        @JsonProperty
        public Builder version(String version) {
            this.version = version;
            return this;
        }

        /**
         * Performs no checks; the field constraints are evaluated only when something validates
         * the built object against a group.
         */
        public Device build() {
            return new Device(this);
        }
    }
}
