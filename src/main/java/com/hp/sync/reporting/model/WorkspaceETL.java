/*
 * Represents one flat record of 28 workspace, device, user and account attributes, read from and
 * written to JSON through Jackson. Jackson or calling code fills the nested Builder property by
 * property and then calls build(), which copies every value into final fields through the
 * protected constructor. Identity rests on workspaceId alone, because equals and hashCode ignore
 * every other field. Object-typed fields stay null when unset and are then omitted from JSON,
 * while the three int fields default to 0 and are always written.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.Date;
import java.util.UUID;

/**
 * Null object fields are left out when writing JSON, and reading goes through Builder.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = WorkspaceETL.Builder.class)
public class WorkspaceETL {
    /**
     * This is the sole key for equality and hashing, so two instances with equal workspaceId are
     * interchangeable in hash-based collections.
     */
    @JsonProperty
    private final Long workspaceId;
    @JsonProperty
    private final String workspaceType;
    /**
     * These two identifiers are typed as UUID, unlike the Long ids, so Jackson reads them from
     * UUID strings.
     */
    @JsonProperty
    private final UUID rootAssetId;
    @JsonProperty
    private final UUID localityId;
    /**
     * The device, user, group and customer ids are nullable Longs, so an absent id is null rather
     * than 0, unlike the int fields further down.
     */
    @JsonProperty
    private final Long deviceId;
    @JsonProperty
    private final Long userId;
    @JsonProperty
    private final Long groupId;
    @JsonProperty
    private final Long customerId;
    @JsonProperty
    private final String deviceName;
    @JsonProperty
    private final String userName;
    @JsonProperty
    private final String firstName;
    @JsonProperty
    private final String middleName;
    @JsonProperty
    private final String lastName;
    /**
     * Name and contact strings are stored exactly as given, with no trimming or format checks.
     */
    @JsonProperty
    private final String emailAddress;
    @JsonProperty
    private final String groupName;
    @JsonProperty
    private final String osName;
    @JsonProperty
    private final String agentVersion;
    @JsonProperty
    private final String platformType;
    /**
     * The three node-path strings are kept as plain text; nothing in this class parses or checks
     * them.
     */
    @JsonProperty
    private final String nodePathCustomer;
    @JsonProperty
    private final String nodePathGroup;
    @JsonProperty
    private final String nodePathUser;
    @JsonProperty
    private final String osVersion;
    @JsonProperty
    private final String manufacturer;
    /**
     * This is a primitive int, so it is never null and is written to JSON as 0 even when it was
     * never set.
     */
    @JsonProperty
    private final int deviceStatus;
    /**
     * The Date fields hold the Date objects passed to the builder, not copies, so the builder,
     * this instance and callers of the getters all share them.
     */
    @JsonProperty
    private final Date deviceCreatedWhen;
    @JsonProperty
    private final Date deviceDeletedWhen;
    /**
     * Like deviceStatus, deviceType and userStatus are primitive ints that default to 0 when the
     * builder never sets them.
     */
    @JsonProperty
    private final int deviceType;
    @JsonProperty
    private final int userStatus;

    /**
     * Copies every builder field one for one with no validation, so any combination of values
     * produces an instance.
     */
    protected WorkspaceETL(Builder builder) {
        this.workspaceId = builder.workspaceId;
        this.workspaceType = builder.workspaceType;
        this.rootAssetId = builder.rootAssetId;
        this.localityId = builder.localityId;
        this.deviceId = builder.deviceId;
        this.userId = builder.userId;
        this.groupId = builder.groupId;
        this.customerId = builder.customerId;
        this.deviceName = builder.deviceName;
        this.userName = builder.userName;
        this.firstName = builder.firstName;
        this.middleName = builder.middleName;
        this.lastName = builder.lastName;
        this.emailAddress = builder.emailAddress;
        this.groupName = builder.groupName;
        this.osName = builder.osName;
        this.agentVersion = builder.agentVersion;
        this.platformType = builder.platformType;
        this.nodePathCustomer = builder.nodePathCustomer;
        this.nodePathGroup = builder.nodePathGroup;
        this.nodePathUser = builder.nodePathUser;
        this.osVersion = builder.osVersion;
        this.manufacturer = builder.manufacturer;
        this.deviceStatus = builder.deviceStatus;
        this.deviceCreatedWhen = builder.deviceCreatedWhen;
        this.deviceDeletedWhen = builder.deviceDeletedWhen;
        this.deviceType = builder.deviceType;
        this.userStatus = builder.userStatus;
    }

    /**
     * The getters return the stored values directly, with no defaults substituted, so an unset
     * object field comes back as null.
     */
    public Long getWorkspaceId() {
        return workspaceId;
    }

    public String getWorkspaceType() {
        return workspaceType;
    }

    public UUID getRootAssetId() {
        return rootAssetId;
    }

    public UUID getLocalityId() {
        return localityId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOsName() {
        return osName;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public String getPlatformType() {
        return platformType;
    }

    public String getNodePathCustomer() {
        return nodePathCustomer;
    }

    public String getNodePathGroup() {
        return nodePathGroup;
    }

    public String getNodePathUser() {
        return nodePathUser;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Returns the stored Date itself, so modifying it through the returned reference changes this
     * instance's value.
     */
    public Date getDeviceCreatedWhen() {
        return deviceCreatedWhen;
    }

    public Date getDeviceDeletedWhen() {
        return deviceDeletedWhen;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getUserStatus() {
        return userStatus;
    }

    /**
     * Only workspaceId is compared, so two records with the same id but different names, statuses
     * or dates are equal, and a Set keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // WorkspaceETL.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WorkspaceETL that = (WorkspaceETL) o;

        return workspaceId.equals(that.workspaceId);
    }

    /**
     * This stays consistent with equals because it also uses only workspaceId; for an id of 42L
     * the hash is 42.
     */
    @Override
    public int hashCode() {
        return workspaceId.hashCode();
    }

    /**
     * Lists the fields in declaration order, except that firstName, middleName and lastName are
     * not included in the output; ints appear as numbers and nulls as null.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("workspaceId", workspaceId).add("workspaceType", workspaceType).add("rootAssetId", rootAssetId)
                .add("localityId", localityId).add("deviceId", deviceId).add("userId", userId).add("groupId", groupId).add("customerId", customerId)
                .add("deviceName", deviceName).add("userName", userName).add("emailAddress", emailAddress).add("groupName", groupName)
                .add("osName", osName).add("agentVersion", agentVersion).add("platformType", platformType).add("nodePathCustomer", nodePathCustomer)
                .add("nodePathGroup", nodePathGroup).add("nodePathUser", nodePathUser).add("osVersion", osVersion).add("manufacturer", manufacturer)
                .add("deviceStatus", deviceStatus).add("deviceCreatedWhen", deviceCreatedWhen).add("deviceDeletedWhen", deviceDeletedWhen)
                .add("deviceType", deviceType).add("userStatus", userStatus).toString();
    }

    /**
     * The builder carries its own ignoreUnknown setting, so JSON keys with no matching builder
     * method are skipped when Jackson reads a WorkspaceETL.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        /**
         * Builder state mirrors the built object's fields; every field starts as null or 0 and
         * stays that way unless its setter is called.
         */
        private Long workspaceId;
        private String workspaceType;
        private UUID rootAssetId;
        private UUID localityId;
        private Long deviceId;
        private Long userId;
        private Long groupId;
        private Long customerId;
        private String deviceName;
        private String userName;
        private String firstName;
        private String middleName;
        private String lastName;
        private String emailAddress;
        private String groupName;
        private String osName;
        private String agentVersion;
        private String platformType;
        private String nodePathCustomer;
        private String nodePathGroup;
        private String nodePathUser;
        private String osVersion;
        private String manufacturer;
        /**
         * This is a primitive, so a JSON document without deviceStatus still builds an instance
         * with deviceStatus 0 rather than null.
         */
        private int deviceStatus;
        private Date deviceCreatedWhen;
        private Date deviceDeletedWhen;
        private int deviceType;
        private int userStatus;

        /**
         * Each setter overwrites any earlier value and returns this builder, so calls can be
         * chained in any order, for example new Builder().workspaceId(7L).deviceType(2).build().
         */
        @JsonProperty
        public Builder workspaceId(Long workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        @JsonProperty
        public Builder workspaceType(String workspaceType) {
            this.workspaceType = workspaceType;
            return this;
        }

        @JsonProperty
        public Builder rootAssetId(UUID rootAssetId) {
            this.rootAssetId = rootAssetId;
            return this;
        }

        @JsonProperty
        public Builder localityId(UUID localityId) {
            this.localityId = localityId;
            return this;
        }

        @JsonProperty
        public Builder deviceId(Long deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        @JsonProperty
        public Builder userId(Long userId) {
            this.userId = userId;
            return this;
        }

        @JsonProperty
        public Builder groupId(Long groupId) {
            this.groupId = groupId;
            return this;
        }

        @JsonProperty
        public Builder customerId(Long customerId) {
            this.customerId = customerId;
            return this;
        }

        @JsonProperty
        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        @JsonProperty
        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        @JsonProperty
        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        @JsonProperty
        public Builder middleName(String middleName) {
            this.middleName = middleName;
            return this;
        }

        @JsonProperty
        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        @JsonProperty
        public Builder emailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        @JsonProperty
        public Builder groupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        @JsonProperty
        public Builder osName(String osName) {
            this.osName = osName;
            return this;
        }

        @JsonProperty
        public Builder agentVersion(String agentVersion) {
            this.agentVersion = agentVersion;
            return this;
        }

        @JsonProperty
        public Builder platformType(String platformType) {
            this.platformType = platformType;
            return this;
        }

        @JsonProperty
        public Builder nodePathCustomer(String nodePathCustomer) {
            this.nodePathCustomer = nodePathCustomer;
            return this;
        }

        @JsonProperty
        public Builder nodePathGroup(String nodePathGroup) {
            this.nodePathGroup = nodePathGroup;
            return this;
        }

        @JsonProperty
        public Builder nodePathUser(String nodePathUser) {
            this.nodePathUser = nodePathUser;
            return this;
        }

        @JsonProperty
        public Builder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        @JsonProperty
        public Builder manufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        /**
         * This setter takes a primitive int, so it cannot hold a JSON null; under default mapper
         * settings Jackson supplies 0 in that case.
         */
        @JsonProperty
        public Builder deviceStatus(int deviceStatus) {
            this.deviceStatus = deviceStatus;
            return this;
        }

        /**
         * Stores the given Date reference as it is, so the built instance will share it.
         */
        @JsonProperty
        public Builder deviceCreatedWhen(Date deviceCreatedWhen) {
            this.deviceCreatedWhen = deviceCreatedWhen;
            return this;
        }

        @JsonProperty
        public Builder deviceDeletedWhen(Date deviceDeletedWhen) {
            this.deviceDeletedWhen = deviceDeletedWhen;
            return this;
        }

        @JsonProperty
        public Builder deviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        @JsonProperty
        public Builder userStatus(int userStatus) {
            this.userStatus = userStatus;
            return this;
        }

        /**
         * Creates a new WorkspaceETL from the current state; the builder stays usable, and later
         * setter calls affect only instances built afterwards.
         */
        public WorkspaceETL build() {
            return new WorkspaceETL(this);
        }
    }
}
