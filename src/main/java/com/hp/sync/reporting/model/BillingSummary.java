/*
 * Report row for one node: name, id, parentId and nodePath are fixed at build time, while user
 * counts, device count, storage size and partnerIdPath can be changed afterwards through setters.
 * Jackson deserializes it via the nested Builder and serializes the annotated fields, skipping
 * nulls and ignoring unknown input properties. equals and hashCode are not overridden, so two
 * summaries are equal only when they are the same object.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = BillingSummary.Builder.class)
public class BillingSummary {
    @JsonProperty
    private final String name;

    @JsonProperty
    private final Long id;

    /**
     * Non-final, unlike name and id, because the setters below fill or replace the count after
     * construction.
     */
    @JsonProperty
    private Long activeUsers;

    @JsonProperty
    private Long deletedUsers;

    @JsonProperty
    private Long deviceCount;

    @JsonProperty
    private String partnerIdPath;

    @JsonProperty
    private final Long parentId;

    @JsonProperty
    private final String nodePath;

    @JsonProperty
    private Long storageSize;

    /**
     * Copies all nine builder fields without checks, so any of them can be null and will then drop
     * out of JSON output.
     */
    protected BillingSummary(Builder builder) {
        this.name = builder.name;
        this.id = builder.id;
        this.activeUsers = builder.activeUsers;
        this.deletedUsers = builder.deletedUsers;
        this.deviceCount = builder.deviceCount;
        this.partnerIdPath = builder.partnerIdPath;
        this.parentId = builder.parentId;
        this.nodePath = builder.nodePath;
        this.storageSize = builder.storageSize;
    }


    public String getName() {
        return name;
    }


    public Long getId() {
        return id;
    }


    public Long getActiveUsers() {
        return activeUsers;
    }


    public Long getDeletedUsers() {
        return deletedUsers;
    }


    public Long getDeviceCount() {
        return deviceCount;
    }


    public String getPartnerIdPath() {
        return partnerIdPath;
    }


    public Long getParentId() {
        return parentId;
    }


    public String getNodePath() {
        return nodePath;
    }


    public Long getStorageSize() {
        return storageSize;
    }

    /**
     * Replaces the value on an existing instance; passing null removes the field from serialized
     * output because of the NON_NULL rule.
     */
    public void setActiveUsers(Long usersInNode){
        this.activeUsers = usersInNode;
    }

    public void setDeletedUsers(Long usersInNode){
        this.deletedUsers = usersInNode;
    }

    public void setDeviceCount(Long nodeDevices){
        this.deviceCount = nodeDevices;
    }

    /**
     * partnerIdPath is the only String field that stays changeable after build.
     */
    public void setPartnerIdPath(String partnerPath){
        this.partnerIdPath = partnerPath;
    }

    public void setStorageSize(Long size) {
        this.storageSize = size;
    }


    @Override
    public String toString() {
        // Lists all nine fields in declaration order, printing null ones as well.
        return Objects.toStringHelper(this)
                      .add("name", name)
                      .add("id", id)
                      .add("activeUsers", activeUsers)
                      .add("deletedUsers", deletedUsers)
                      .add("deviceCount", deviceCount)
                      .add("partnerIdPath", partnerIdPath)
                      .add("parentId", parentId)
                      .add("nodePath", nodePath)
                      .add("storageSize", storageSize)
                      .toString();
    }

    /**
     * Each method below returns this so calls chain, and Jackson calls them by property name while
     * deserializing before invoking build.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private String name;

        private Long id;

        private Long activeUsers;

        private Long deletedUsers;

        private Long deviceCount;

        private String partnerIdPath;

        private Long parentId;

        private String nodePath;

        private Long storageSize;

        @JsonProperty
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        @JsonProperty
        public Builder activeUsers(Long users) {
            this.activeUsers = users;
            return this;
        }

        @JsonProperty
        public Builder deletedUsers(Long users) {
            this.deletedUsers = users;
            return this;
        }

        @JsonProperty
        public Builder deviceCount(Long count) {
            this.deviceCount = count;
            return this;
        }

        @JsonProperty
        public Builder partnerIdPath(String path) {
            this.partnerIdPath = path;
            return this;
        }

        /**
         * The parameter reuses the name id, but this sets parentId, not the id field.
         */
        @JsonProperty
        public Builder parentId(Long id) {
            this.parentId = id;
            return this;
        }

        @JsonProperty
        public Builder nodePath(String path) {
            this.nodePath = path;
            return this;
        }

        @JsonProperty
        public Builder storageSize(Long size) {
            this.storageSize = size;
            return this;
        }

        /**
         * Every call creates a new BillingSummary from the current values, so one builder can
         * produce several summaries.
         */
        public BillingSummary build() {
            return new BillingSummary(this);
        }
    }
}
