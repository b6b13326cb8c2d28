/*
 * Holds a group's identity, name, description, status, timestamps, customer, authors, version and
 * position in a hierarchy. Jackson reads JSON through the nested Builder, and the field
 * constraints are checked only when a validator runs with the AddEntityGroup or UpdateEntityGroup
 * group. Dates are copied when they enter the builder and again when they leave a getter, so
 * callers never share a Date with the object. Equality rests on groupId alone. Builder(Group)
 * starts a builder from an existing group so that some fields can be changed before a new build().
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.GroupStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.validators.AddEntityGroup;
import com.hp.cmx.model.validators.UpdateEntityGroup;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Class containing all related information and relations to a Group.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = Group.Builder.class)
public final class Group {

    /**
     * The only field that equals and hashCode look at.
     */
    private final Id groupId;

    /**
     * Must be 1 to 50 characters in both groups, but it is required only when adding. An update
     * may leave it null, since the size check passes on null.
     */
    @NotEmpty(groups = AddEntityGroup.class)
    @Size(min = 1, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String name;

    /**
     * Up to 255 characters in both groups, but it is required only when adding. The zero minimum
     * lets an update send an empty string.
     */
    @NotEmpty(groups = AddEntityGroup.class)
    @Size(min = 0, max = 255, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String description;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date sysCreatedWhen;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date sysModifiedWhen;

    /**
     * Required only under AddEntityGroup.
     */
    @NotNull(groups = AddEntityGroup.class)
    private final Id customerId;

    private final String customerName;

    private final UserObjectRef createdBy;

    private final UserObjectRef modifiedBy;

    /**
     * Required only under UpdateEntityGroup, so an update has to carry the version it changes.
     */
    @NotEmpty(groups = UpdateEntityGroup.class)
    private final String version;

    /**
     * Skipped in JSON both ways: the getter and the builder setter are also ignored, so only Java
     * code sets it, through the builder.
     */
    @JsonIgnore
    private final String nodePath;

    private final BaseObjectRef parent;

    /**
     * This ACTIVE default is always overwritten in the constructor. The real default comes from
     * the builder, and calling status(null) leaves a null status here.
     */
    @JsonProperty("status")
    private GroupStatus status = GroupStatus.ACTIVE;

    /**
     * Always GROUP after construction, because the builder's type is set only to GROUP, by its
     * initializer, type() or the copy constructor.
     */
    private EntityType type = EntityType.GROUP;

    @JsonProperty("path")
    private String path;

    /**
     * Takes every value straight from the builder. The dates were already copied in the builder's
     * setters.
     */
    private Group(Builder builder) {
        this.groupId = builder.groupId;
        this.name = builder.name;
        this.description = builder.description;
        this.status = builder.status;
        this.sysCreatedWhen = builder.sysCreatedWhen;
        this.sysModifiedWhen = builder.sysModifiedWhen;
        this.customerId = builder.customerId;
        this.type = builder.type;
        this.version = builder.version;
        this.customerName = builder.customerName;
        this.createdBy = builder.createdBy;
        this.modifiedBy = builder.modifiedBy;
        this.nodePath = builder.nodePath;
        this.parent = builder.parent;
        this.path = builder.path;
    }

    /**
     * Returns a new Id built from the stored one rather than the stored reference.
     */
    public Id getGroupId() {
        return new Id(groupId);
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public GroupStatus getStatus() {
        return status;
    }

    /**
     * A null date stays null. Otherwise the caller gets a fresh Date with the same milliseconds,
     * so changing it leaves the group as it was.
     */
    public Date getSysCreatedWhen() {
        if (sysCreatedWhen == null) {
            return null;
        }
        return new Date(sysCreatedWhen.getTime());
    }

    public Date getSysModifiedWhen() {
        if (sysModifiedWhen == null) {
            return null;
        }
        return new Date(sysModifiedWhen.getTime());
    }

    public EntityType getType() {
        return type;
    }

    public Id getCustomerId() {
        return new Id(customerId);
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getVersion() {
        return version;
    }

    public UserObjectRef getCreatedBy() {
        return createdBy;
    }

    public UserObjectRef getModifiedBy() {
        return modifiedBy;
    }

    @JsonIgnore
    public String getNodePath() {
        return nodePath;
    }

    @JsonProperty
    public BaseObjectRef getParent() {
        return parent;
    }

    /**
     * Two groups with the same groupId are equal even if every other field differs, and two groups
     * that both have a null groupId are also equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;
        final Group otherGroup = (Group) other;
        return Objects.equal(groupId, otherGroup.groupId);
    }

    /**
     * Uses only groupId, to stay in line with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(groupId);
    }

    public static class Builder {
        private Id groupId;

        private String name;

        private String description;

        /**
         * Defaults to ACTIVE, so JSON without a status gives an active group.
         */
        private GroupStatus status = GroupStatus.ACTIVE;

        private Date sysCreatedWhen;

        private Date sysModifiedWhen;

        private Id customerId;

        private String customerName;

        private EntityType type = EntityType.GROUP;

        private String version;

        private UserObjectRef createdBy;

        private UserObjectRef modifiedBy;

        private String nodePath;

        private BaseObjectRef parent;

        private String path;

        public Builder() {
        }

        /**
         * Fills each field through the getters, so the ids and dates are copies. The type is reset
         * to GROUP instead of being read.
         */
        public Builder(final Group group) {
            this.groupId = group.getGroupId();
            this.name = group.getName();
            this.description = group.getDescription();
            this.status = group.getStatus();
            this.sysCreatedWhen = group.getSysCreatedWhen();
            this.sysModifiedWhen = group.getSysModifiedWhen();
            this.customerId = group.getCustomerId();
            this.customerName = group.getCustomerName();
            this.type = EntityType.GROUP;
            this.version = group.getVersion();
            this.createdBy = group.getCreatedBy();
            this.modifiedBy = group.getModifiedBy();
            this.nodePath = group.getNodePath();
            this.parent = group.getParent();
            this.path = group.getPath();
        }

        @JsonProperty()
        public Builder groupId(final Id groupId) {
            this.groupId = groupId;
            return this;
        }

        @JsonProperty()
        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        @JsonProperty()
        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        @JsonProperty()
        public Builder status(final GroupStatus status) {
            this.status = status;
            return this;
        }

        /**
         * A null argument is ignored and the earlier value is kept, so new
         * Builder(group).sysCreatedWhen(null) keeps the group's date. A non-null date is copied.
         */
        @JsonProperty()
        public Builder sysCreatedWhen(final Date sysCreatedWhen) {
            if (sysCreatedWhen != null) {
                this.sysCreatedWhen = new Date(sysCreatedWhen.getTime());
            }
            return this;
        }

        @JsonProperty()
        public Builder sysModifiedWhen(final Date sysModifiedWhen) {
            if (sysModifiedWhen != null) {
                this.sysModifiedWhen = new Date(sysModifiedWhen.getTime());
            }
            return this;
        }

        @JsonProperty("customerId")
        public Builder customerId(final Id customerId) {
            this.customerId = customerId;
            return this;
        }

        @JsonProperty("customerName")
        public Builder customerName(final String customerName) {
            this.customerName = customerName;
            return this;
        }

        /**
         * Takes no argument and can only set GROUP, so no caller can give a group another entity
         * type.
         */
        @JsonProperty
        public Builder type() {
            this.type = EntityType.GROUP;
            return this;
        }

        @JsonProperty()
        public Builder version(final String version) {
            this.version = version;
            return this;
        }

        @JsonProperty("createdBy")
        public Builder createdBy(final UserObjectRef createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        @JsonProperty("modifiedBy")
        public Builder modifiedBy(final UserObjectRef modifiedBy) {
            this.modifiedBy = modifiedBy;
            return this;
        }

        /**
         * Ignored by Jackson, so a nodePath in the input never reaches the group.
         */
        @JsonIgnore
        public Builder nodePath(final String nodePath) {
            this.nodePath = nodePath;
            return this;
        }

        @JsonProperty()
        public Builder parent(final BaseObjectRef parent) {
            this.parent = parent;
            return this;
        }

        @JsonProperty()
        public Builder path(final String path) {
            this.path = path;
            return this;
        }

        /**
         * Runs none of the field constraints. Validation happens only when a validator is applied
         * to the Group this returns.
         */
        public Group build() {
            return new Group(this);
        }
    }
}
