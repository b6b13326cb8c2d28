/*
 * Describes a data host entity: its ids, descriptive strings, type, references to a group and to
 * its own object, audit dates and users, version, session status and published policy count.
 * Instances are built only through the nested Builder, either in code or by Jackson, which calls
 * each @JsonProperty setter and then build. Bean validation groups split the rules between adding
 * and updating an entity. Date values are copied on the way into the Builder and again on the way
 * out of each getter, so callers never hold a Date stored inside a built instance. Equality and
 * hashing rest on two fields only.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.DataHostObjectRef;
import com.hp.cmx.model.metadata.DataHostSessionStatus;
import com.hp.cmx.model.metadata.DataHostType;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.GroupObjectRef;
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = DataHost.Builder.class)
public final class DataHost {
    private final Id dataHostId;
	private final Id deviceId;

    /**
     * On add, description must be present and 1 to 255 characters long. On update it may be
     * absent, but if it is given it must still be 1 to 255 characters.
     */
    @NotEmpty(groups = {AddEntityGroup.class})
    @Size(min = 1, max = 255, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String description;

    /**
     * Required only when validating against AddEntityGroup; an update may omit the type.
     */
    @NotNull(groups = {AddEntityGroup.class})
    private final DataHostType dataHostType;

    /**
     * Checked only on add, where it must be non-null and 1 to 50 characters long; an update does
     * not check it at all.
     */
    @NotNull(groups = {AddEntityGroup.class})
    @Size(min = 1, max = 50, groups = {AddEntityGroup.class})
    private final String platformType;

    private final DataHostObjectRef dataHostObjectRef;
    private final GroupObjectRef groupObjectRef;

    /**
     * Optional in both groups: a null passes, and an empty string is allowed because the minimum
     * is 0, but more than 50 characters fails.
     */
    @Size(min = 0, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String fileSystemType;

    /**
     * The audit timestamps go through the project's own date serializer and deserializer instead
     * of Jackson's default Date handling, and a null date is left out of the output.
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

    /**
     * Required only on update, where it must be 1 to 32 characters long; add does not check it.
     */
    @NotEmpty(groups = {UpdateEntityGroup.class})
    @Size(min = 1, max = 32, groups = {UpdateEntityGroup.class})
    private final String version;

    private final UserObjectRef createdBy;
    private final UserObjectRef modifiedBy;
    private final Integer publishedPolicyCount;
    /**
     * Unlike the other fields this one is not final, though no method here reassigns it after
     * construction.
     */
    private DataHostSessionStatus dataHostSessionStatus;

    /**
     * The Builder has already copied any Date it received, so storing its Date references directly
     * does not share a caller's object.
     */
    private DataHost(Builder builder) {
        this.dataHostId = builder.dataHostId;
		this.deviceId = builder.deviceId;
        this.description = builder.description;
        this.dataHostType = builder.dataHostType;
        this.platformType = builder.platformType;
        this.fileSystemType = builder.fileSystemType;
        this.sysCreatedWhen = builder.sysCreatedWhen;
        this.sysModifiedWhen = builder.sysModifiedWhen;
        this.sysDeletedWhen = builder.sysDeletedWhen;
        this.createdBy = builder.createdBy;
        this.modifiedBy = builder.modifiedBy;
        this.version = builder.version;
        this.dataHostObjectRef = builder.dataHostObjectRef;
        this.groupObjectRef = builder.groupObjectRef;
        this.dataHostSessionStatus = builder.dataHostSessionStatus;
        this.publishedPolicyCount = builder.publishedPolicyCount;
    }


	public Id getDeviceId() {
		return deviceId;
	}

    public DataHostType getDataHostType() {
        return dataHostType;
    }

    public UserObjectRef getCreatedBy() {
        return createdBy;
    }

    public UserObjectRef getModifiedBy() {
        return modifiedBy;
    }

    public DataHostSessionStatus getDataHostSessionStatus(){
        return dataHostSessionStatus;
    }

    public Integer getPublishedPolicyCount() {
        return publishedPolicyCount;
    }

    public String getDescription() {
        return description;
    }

    public String getPlatformType() {
        return platformType;
    }

    public String getFileSystemType() {
        return fileSystemType;
    }

    public Id getDataHostId() {
        return dataHostId;
    }

    public DataHostObjectRef getDataHostObjectRef() {
        return dataHostObjectRef;
    }

    public GroupObjectRef getGroupObjectRef() {
        return groupObjectRef;
    }

    /**
     * Returns a clone so a caller that changes the result cannot alter this instance, and null
     * stays null; the modified and deleted dates use the same pattern.
     */
    public Date getSysCreatedWhen() {
        if (sysCreatedWhen == null) {
            return null;
        }
        return (Date)sysCreatedWhen.clone();
    }

    public Date getSysModifiedWhen() {
        if (sysModifiedWhen == null) {
            return null;
        }
        return (Date)sysModifiedWhen.clone();
    }

    public Date getSysDeletedWhen() {
        if (sysDeletedWhen == null) {
            return null;
        }
        return (Date)sysDeletedWhen.clone();
    }

    /**
     * Constant whatever the fields hold; because public getters are auto-detected, it also appears
     * as a type property in JSON output.
     */
    public EntityType getType() {
        return EntityType.DATA_HOST;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Two hosts are equal when their dataHostId and createdBy match, with nulls matching nulls.
     * Description, dates, version and the other fields are ignored, so hosts that differ only in
     * those values compare equal.
     */
    @Override
	public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final DataHost otherHost = (DataHost) other;
        return Objects.equal(this.dataHostId, otherHost.dataHostId) &&
               Objects.equal(this.createdBy, otherHost.createdBy);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal hosts always get equal hash
		// codes.
		return Objects.hashCode(dataHostId, createdBy);
	}

	@Override
    public String toString() {
        // Prints only four fields, and sysCreatedWhen appears under the label createDate.
        return Objects.toStringHelper(this)
                .add("dataHostId", dataHostId)
                .add("description", description)
                .add("createDate", sysCreatedWhen)
                .add("platformType", platformType)
                .toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id dataHostId;
		private Id deviceId;
        private String description;
        private DataHostType dataHostType;
        private String platformType;
        private String fileSystemType;
        private Date sysCreatedWhen;
        private Date sysModifiedWhen;
        private Date sysDeletedWhen;
        private UserObjectRef createdBy;
        private UserObjectRef modifiedBy;
        private String version;
        private DataHostObjectRef dataHostObjectRef;
        private GroupObjectRef groupObjectRef;
        private DataHostSessionStatus dataHostSessionStatus;
        private Integer publishedPolicyCount;

        public Builder() {
        }

        /**
         * Seeds every field from an existing host so a caller can change a few values: new
         * Builder(host).version("2").build() keeps the same ids, dates and refs. Dates are copied
         * into new Date objects, while the other references are shared with the source host.
         */
        public Builder(DataHost dataHost) {
            this.dataHostId = dataHost.dataHostId;
			this.deviceId = dataHost.deviceId;
            this.description = dataHost.description;
            this.dataHostType = dataHost.dataHostType;
            this.platformType = dataHost.platformType;
            this.fileSystemType = dataHost.fileSystemType;
            this.dataHostObjectRef = dataHost.dataHostObjectRef;
            this.groupObjectRef = dataHost.groupObjectRef;
            this.dataHostSessionStatus = dataHost.getDataHostSessionStatus();
            this.publishedPolicyCount = dataHost.getPublishedPolicyCount();
            // Copies the instant through getTime so the builder never shares a Date with the
            // source host; a null date stays unset.
            if (dataHost.sysCreatedWhen != null) {
                this.sysCreatedWhen = new Date(dataHost.sysCreatedWhen.getTime());
            }
            if (dataHost.sysModifiedWhen != null) {
                this.sysModifiedWhen = new Date(dataHost.sysModifiedWhen.getTime());
            }
            if (dataHost.sysDeletedWhen != null) {
                this.sysDeletedWhen = new Date(dataHost.sysDeletedWhen.getTime());
            }
            this.createdBy = dataHost.createdBy;
            this.modifiedBy = dataHost.modifiedBy;
            this.version = dataHost.version;
        }

        @JsonProperty
        public Builder dataHostId(Id dataHostId) {
            this.dataHostId = dataHostId;
            return this;
        }

		@JsonProperty
		public Builder deviceId(Id deviceId) {
			this.deviceId = deviceId;
			return this;
		}

        @JsonProperty
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        @JsonProperty
        public Builder dataHostType(DataHostType dataHostType) {
            this.dataHostType = dataHostType;
            return this;
        }

        @JsonProperty
        public Builder fileSystemType(String fileSystemType) {
            this.fileSystemType = fileSystemType;
            return this;
        }

        @JsonProperty
        public Builder platformType(String platformType) {
            this.platformType = platformType;
            return this;
        }

        @JsonProperty
        public Builder dataHostObjectRef(DataHostObjectRef dataHostObjectRef) {
            this.dataHostObjectRef = dataHostObjectRef;
            return this;
        }

        @JsonProperty
        public Builder groupObjectRef(GroupObjectRef groupObjectRef) {
            this.groupObjectRef = groupObjectRef;
            return this;
        }

        /**
         * A null argument is ignored rather than clearing the field, so after sysCreatedWhen(d) a
         * later sysCreatedWhen(null) still leaves the instant of d in place. The modified and
         * deleted dates behave the same way.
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

        @JsonProperty
        public Builder type() {
            return this;
        }

        @JsonProperty
        public Builder createdBy(UserObjectRef createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        @JsonProperty
        public Builder modifiedBy(UserObjectRef modifiedBy) {
            this.modifiedBy = modifiedBy;
            return this;
        }

        @JsonProperty
        public Builder version(String version) {
            this.version = version;
            return this;
        }

        @JsonProperty
        public Builder dataHostSessionStatus(DataHostSessionStatus dataHostSessionStatus){
            this.dataHostSessionStatus = dataHostSessionStatus;
            return this;
        }

        @JsonProperty
        public Builder publishedPolicyCount(Integer publishedPolicyCount) {
            this.publishedPolicyCount = publishedPolicyCount;
            return this;
        }


        /**
         * Nothing is validated here; the validation annotations only take effect when a validator
         * checks the built instance against a group.
         */
        public DataHost build() {
            return new DataHost(this);
        }
    }
}
