/*
 * Holds customer, group, user, device, operating-system, agent and backup-time values for one
 * device as an immutable object. Jackson serializes it from its annotated fields and deserializes
 * it through the nested Builder. Callers or Jackson set values on a Builder one fluent call at a
 * time. build() then passes that builder to the protected constructor, which copies each value
 * into a final field. equals and hashCode look only at the device id, so records for the same
 * device count as one in hashed collections.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.Date;

/**
 * Null properties are omitted on output, and unknown keys are skipped on input. The
 * JsonDeserialize annotation makes Jackson read through Builder, since the final fields leave no
 * setters or empty constructor to use.
 */
@JsonInclude(value = Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = DeviceETL.Builder.class)
public class DeviceETL {
    @JsonProperty
    private final String customerName;

    @JsonProperty
    private final Long customerId;

    @JsonProperty
    private final Long groupId;

    @JsonProperty
    private final String groupName;

    @JsonProperty
    private final String loginName;

    @JsonProperty
    private final String userName;

    @JsonProperty
    private final Long userId;

    /**
     * Because the type is primitive, an unset status arrives as 0 and is written to JSON even
     * though the class excludes nulls.
     */
    @JsonProperty
    private final int deviceStatus;

    @JsonProperty
    private final Long deviceId;

    @JsonProperty
    private final String deviceName;

    @JsonProperty
    private final String osName;

    @JsonProperty
    private final String osVersion;

    @JsonProperty
    private final String manufacturer;

    @JsonProperty
    private final String model;

    @JsonProperty
    private final String agentVersion;

    @JsonProperty
    private final Integer deviceType;

    /**
     * Dates are kept as the same objects the builder held, with no copy. A later change to a Date
     * a caller still holds shows up in this record's getters and JSON.
     */
    @JsonProperty
    private final Date sysCreatedWhen;

    @JsonProperty
    private final Date sysDeletedWhen;

    @JsonProperty
    private final String version;

    @JsonProperty
    private final String platformType;

    @JsonProperty
    private final Date startBackUpTime;

    @JsonProperty
    private final Date endBackUpTime;

    /**
     * The constructor is reachable only from this package and subclasses, and Builder.build() is
     * the path used here. It snapshots the builder's values once, so changing the builder
     * afterwards does not alter this instance.
     */
    protected DeviceETL(final Builder builder) {
        this.customerName = builder.customerName;
        this.customerId = builder.customerId;
        this.groupId = builder.groupId;
        this.groupName = builder.groupName;
        this.loginName = builder.loginName;
        this.userName = builder.userName;
        this.userId = builder.userId;
        this.deviceStatus = builder.deviceStatus;
        this.deviceId = builder.deviceId;
        this.deviceName = builder.deviceName;
        this.osName = builder.osName;
        this.osVersion = builder.osVersion;
        this.manufacturer = builder.manufacturer;
        this.model = builder.model;
        this.agentVersion = builder.agentVersion;
        this.deviceType = builder.devicetype;
        this.sysCreatedWhen = builder.sysCreatedWhen;
        this.sysDeletedWhen = builder.sysDeletedWhen;
        this.version = builder.version;
        this.platformType = builder.platformtype;
        this.startBackUpTime = builder.startBackUpTime;
        this.endBackUpTime = builder.endBackUpTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserName() {
        return userName;
    }

    public Long getUserId() {
        return userId;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    /**
     * The getters return the stored references unchanged, including the mutable Date objects.
     */
    public Date getSysCreatedWhen() {
        return sysCreatedWhen;
    }

    public Date getSysDeletedWhen() {
        return sysDeletedWhen;
    }

    public String getVersion() {
        return version;
    }

    public String getPlatformType() {
        return platformType;
    }

    public Date getStartBackUpTime() {
        return startBackUpTime;
    }

    public Date getEndBackUpTime() {
        return endBackUpTime;
    }

    /**
     * Only deviceId decides equality. Two records for device 42 are equal even if customer, user
     * or OS fields differ. getClass() keeps a subclass from comparing equal to a DeviceETL.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceETL that = (DeviceETL) o;
        return deviceId.equals(that.deviceId);

    }

    /**
     * Hashing only deviceId keeps this consistent with equals, so records equal by device id land
     * in the same bucket.
     */
    @Override
    public int hashCode() {
        return deviceId.hashCode();
    }

    @Override
    public String toString() {
        // Fields are listed by name in declaration order up to platformType, and the two backup
        // times are left out of this text.
        return Objects.toStringHelper(this)
                .add("customerName", customerName)
                .add("customerId", customerId)
                .add("groupId", groupId)
                .add("groupName", groupName)
                .add("loginName", loginName)
                .add("userName", userName)
                .add("userId", userId)
                .add("deviceStatus", deviceStatus)
                .add("deviceId", deviceId)
                .add("deviceName", deviceName)
                .add("osName", osName)
                .add("osVersion", osVersion)
                .add("manufacturer", manufacturer)
                .add("model", model)
                .add("agentVersion", agentVersion)
                .add("deviceType", deviceType)
                .add("sysCreatedWhen", sysCreatedWhen)
                .add("sysDeletedWhen", sysDeletedWhen)
                .add("version", version)
                .add("platformType", platformType)
                .toString();
    }

    @JsonInclude(value = Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private String customerName;

        private Long customerId;

        private Long groupId;

        private String groupName;

        private String loginName;

        private String userName;

        private Long userId;

        /**
         * The status starts at 0 and stays 0 in the built record unless deviceStatus(int) is
         * called.
         */
        private int deviceStatus;

        private Long deviceId;

        private String deviceName;

        private String osName;

        private String osVersion;

        private String manufacturer;

        private String model;

        private String agentVersion;

        private Integer devicetype;

        private Date sysCreatedWhen;

        private Date sysDeletedWhen;

        private String version;

        private String platformtype;

        private Date startBackUpTime;

        private Date endBackUpTime;

        public Builder() {
        }

        /**
         * Every setter replaces the previous value and returns this. Calling customerName("a")
         * then customerName("b") leaves "b". A null argument clears the value so it is omitted
         * from JSON.
         */
        @JsonProperty
        public Builder customerName(String customerName) {
            this.customerName = customerName;
            return this;
        }

        @JsonProperty
        public Builder customerId(Long customerId) {
            this.customerId = customerId;
            return this;
        }

        @JsonProperty
        public Builder groupId(Long groupId) {
            this.groupId = groupId;
            return this;
        }

        @JsonProperty
        public Builder groupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        @JsonProperty
        public Builder loginName(String loginName) {
            this.loginName = loginName;
            return this;
        }

        @JsonProperty
        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        @JsonProperty
        public Builder userId(Long userId) {
            this.userId = userId;
            return this;
        }

        @JsonProperty
        public Builder deviceStatus(int deviceStatus) {
            this.deviceStatus = deviceStatus;
            return this;
        }

        @JsonProperty
        public Builder deviceId(Long deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        @JsonProperty
        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        @JsonProperty
        public Builder osName(String osName) {
            this.osName = osName;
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

        @JsonProperty
        public Builder model(String model) {
            this.model = model;
            return this;
        }

        @JsonProperty
        public Builder agentVersion(String agentVersion) {
            this.agentVersion = agentVersion;
            return this;
        }

        @JsonProperty
        public Builder devicetype(Integer devicetype) {
            this.devicetype = devicetype;
            return this;
        }

        @JsonProperty
        public Builder sysCreatedWhen(Date sysCreatedWhen) {
            this.sysCreatedWhen = sysCreatedWhen;
            return this;
        }

        @JsonProperty
        public Builder sysDeletedWhen(Date sysDeletedWhen) {
            this.sysDeletedWhen = sysDeletedWhen;
            return this;
        }

        @JsonProperty
        public Builder version(String version) {
            this.version = version;
            return this;
        }

        @JsonProperty
        public Builder platformtype(String platformtype) {
            this.platformtype = platformtype;
            return this;
        }

        @JsonProperty
        public Builder startBackUpTime(Date startBackUpTime) {
            this.startBackUpTime = startBackUpTime;
            return this;
        }

        @JsonProperty
        public Builder endBackUpTime(Date endBackUpTime) {
            this.endBackUpTime = endBackUpTime;
            return this;
        }

        /**
         * Every call constructs a fresh record from the current values, so one builder can yield
         * several records. Ones built before a deviceId change keep the old id and stop comparing
         * equal to later ones.
         */
        public DeviceETL build() {
            return new DeviceETL(this);
        }
    }
}
