/*
 * Carries the details of one data host: the host itself, its device, the collector user id, a
 * hierarchy of object references, its active backup policies and its session status. Jackson reads
 * JSON through the nested Builder, whose annotated setters fill its fields before build() passes
 * the builder to the constructor. Writing goes through the annotated getters, and null properties
 * are left out. The Builder(DataHostDetails) constructor starts a builder from an existing
 * instance, so a caller can change some fields and build a new object.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.DataHostSessionStatus;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.policy.serverbackup.ServerBackupPolicySummaryList;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = DataHostDetails.Builder.class)
public class DataHostDetails {
    private DataHost dataHost;
    private Device device;
    private Id collectorUserId;

    private List<BaseObjectRef> hierarchyList;
    private ServerBackupPolicySummaryList activeBackupPoliciesList;
    private DataHostSessionStatus dataHostSessionStatus;

    /**
     * Public, so code can also build an instance straight from a Builder. Each field takes the
     * builder's reference as it is, so a list passed to the builder is the same list held here.
     */
    public DataHostDetails(Builder builder) {
        this.dataHost = builder.dataHost;
        this.device = builder.device;
        this.collectorUserId = builder.collectorUserId;
        this.hierarchyList = builder.hierarchyList;
        this.activeBackupPoliciesList = builder.activeBackupPoliciesList;
        this.dataHostSessionStatus = builder.dataHostSessionStatus;
    }

    /**
     * Prints only dataHost, device and collectorUserId. The hierarchy, the policies and the
     * session status never show in log output.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("dataHost", dataHost)
                .add("device", device)
                .add("collectorUserId", collectorUserId)
                .toString();
    }

    @JsonProperty("dataHost")
    public DataHost getDataHost() {
        return dataHost;
    }

    @JsonProperty("device")
    public Device getDevice() {
        return device;
    }

    @JsonProperty("collectorUserId")
    public Id getCollectorUserId() {
        return collectorUserId;
    }

    /**
     * Never returns null. A missing list comes back as an empty list, so the JSON always has a
     * hierarchyList entry, even though nulls are otherwise left out. Each call returns a new list,
     * so changes by a caller don't reach this object.
     */
    @JsonProperty("hierarchyList")
    public List<BaseObjectRef> getHierarchyList() {
        if (hierarchyList == null) {
            return new ArrayList<BaseObjectRef>();
        } else {
            return new ArrayList<BaseObjectRef>(hierarchyList);
        }
    }

    @JsonProperty("activeBackupPoliciesList")
    public ServerBackupPolicySummaryList getActiveBackupPoliciesList() {
        return activeBackupPoliciesList;
    }

    @JsonProperty("dataHostSessionStatus")
    public DataHostSessionStatus getDataHostSessionStatus() {
        return dataHostSessionStatus;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private DataHost dataHost;
        private Device device;
        private Id collectorUserId;

        private List<BaseObjectRef> hierarchyList;
        private ServerBackupPolicySummaryList activeBackupPoliciesList;
        private DataHostSessionStatus dataHostSessionStatus;

        public Builder() {
        }

        /**
         * Reads the fields directly rather than through getHierarchyList, so the builder holds the
         * same list object, not a copy, and a null list stays null.
         */
        public Builder(final DataHostDetails dataHostDetails) {
            this.dataHost = dataHostDetails.dataHost;
            this.device = dataHostDetails.device;
            this.collectorUserId = dataHostDetails.collectorUserId;
            this.hierarchyList = dataHostDetails.hierarchyList;
            this.activeBackupPoliciesList = dataHostDetails.activeBackupPoliciesList;
            this.dataHostSessionStatus = dataHostDetails.dataHostSessionStatus;
        }

        @JsonProperty("dataHost")
        public Builder dataHost(final DataHost dataHost) {
            this.dataHost = dataHost;
            return this;
        }

        @JsonProperty("device")
        public Builder device(final Device device) {
            this.device = device;
            return this;
        }

        @JsonProperty("collectorUserId")
        public Builder collectorUserId(final Id collectorUserId) {
            this.collectorUserId = collectorUserId;
            return this;
        }


        @JsonProperty("hierarchyList")
        public Builder hierarchyList(final List<BaseObjectRef> hierarchyList) {
            this.hierarchyList = hierarchyList;
            return this;
        }

        @JsonProperty("activeBackupPoliciesList")
        public Builder activeBackupPoliciesList(final ServerBackupPolicySummaryList activeBackupPoliciesList) {
            this.activeBackupPoliciesList = activeBackupPoliciesList;
            return this;
        }

        @JsonProperty("dataHostSessionStatus")
        public Builder dataHostSessionStatus(final DataHostSessionStatus dataHostSessionStatus) {
            this.dataHostSessionStatus = dataHostSessionStatus;
            return this;
        }

        /**
         * Runs no checks. Fields that were never set stay null in the result.
         */
        public DataHostDetails build() {
            return new DataHostDetails(this);
        }
    }
}
