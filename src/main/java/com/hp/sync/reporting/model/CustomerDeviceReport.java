/*
 * Holds customer, group, user, device, operating-system, agent, workspace and backup-time values
 * for one device as an immutable object. Jackson writes it to JSON from its annotated fields and
 * reads it back through the nested Builder. Each fluent Builder method records one value and
 * returns the same builder. build() hands the builder to the protected constructor, which copies
 * every builder field into a final field. Equality and hashing rest on the workspace id alone, so
 * reports that share a workspace id collapse into one entry in sets and map keys.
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
 * NON_NULL leaves null properties out of written JSON, and ignoreUnknown lets incoming objects
 * carry extra keys without failing. JsonDeserialize sends reading through Builder, because every
 * field is final and there is no no-argument constructor to fill.
 */
@JsonInclude(value = Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = CustomerDeviceReport.Builder.class)
public class CustomerDeviceReport {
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
     * This is a primitive int, so it holds 0 when the builder never set it. Unlike the boxed
     * fields, it is never null, so it is written even under the NON_NULL rule.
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
     * The Date objects are stored by reference exactly as the builder held them. A caller that
     * later mutates a Date it passed to the builder therefore also changes what this report
     * returns and serializes.
     */
    @JsonProperty
    private final Date sysCreatedWhen;

    @JsonProperty
    private final Date sysDeletedWhen;

    @JsonProperty
    private final String version;

    @JsonProperty
    private final String platformType;

    /**
     * This is the only value that equals and hashCode read.
     */
    @JsonProperty
    private final Long workspaceId;

    @JsonProperty
    private final String workspaceType;

    @JsonProperty
    private final Date startBackUpTime;

    @JsonProperty
    private final Date endBackUpTime;

    /**
     * The constructor is protected, so code outside this package and its subclasses creates
     * reports through Builder.build(). It reads the builder's values once, so later calls on that
     * builder do not reach an already built report.
     */
    protected CustomerDeviceReport(Builder builder) {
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
        this.workspaceId = builder.workspaceId;
        this.workspaceType = builder.workspaceType;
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
     * The getters return the stored values directly, and for the Date getters that is the same
     * mutable object the builder received.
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

    public Long getWorkspaceId() {
        return workspaceId;
    }

    public String getWorkspaceType() {
        return workspaceType;
    }


    public Date getStartBackUpTime() {
        return startBackUpTime;
    }

    public Date getEndBackUpTime() {
        return endBackUpTime;
    }

    /**
     * Only workspaceId is compared. Two reports with different devices, users or customers but
     * workspace id 7 on both are equal. getClass() rather than instanceof keeps a subclass
     * instance from equaling a plain report.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomerDeviceReport that = (CustomerDeviceReport) o;
        return workspaceId.equals(that.workspaceId);

    }

    /**
     * Hashing only workspaceId keeps this consistent with equals: reports that are equal share
     * that id and so share a hash.
     */
    @Override
    public int hashCode() {
        return workspaceId.hashCode();
    }

    @Override
    public String toString() {
        // Each field is listed by name in declaration order through Guava's helper, ending at
        // workspaceType. The backup start and end times are not part of this text.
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
                .add("workspaceId", workspaceId)
                .add("workspaceType", workspaceType)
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
         * This holds 0 until deviceStatus(int) is called, and that 0 is what the built report
         * carries.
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

        private Long workspaceId;

        private String workspaceType;

        private Date startBackUpTime;

        private Date endBackUpTime;

        public Builder() {
        }

        /**
         * Each method overwrites any earlier value, so the last call for a key wins, then returns
         * this for chaining. Passing null clears the value, which then drops out of the report's
         * JSON.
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
         * Each call creates a new report from the builder's current values. If you build, then
         * change workspaceId and build again, the first report keeps its old id and the two are no
         * longer equal.
         */
        public CustomerDeviceReport build() {
            return new CustomerDeviceReport(this);
        }
    }
}
