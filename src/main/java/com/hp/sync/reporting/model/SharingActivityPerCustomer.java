/*
 * Holds one report row of sharing activity for a customer as an immutable value that is built,
 * copied and changed only through its nested Builder. Jackson reads JSON by making a Builder,
 * calling its @JsonProperty setters for the properties it finds, and then calling build(). Null
 * fields are left out of written JSON, and revId and suppressWarnings are never written. Dates are
 * copied by copyDate in the Builder's date setters and again in each date getter, so a caller
 * never holds the Date that the value keeps. equals, hashCode and toString all cover the same
 * twenty-two fields.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.serializers.AssetIdDeserializer;
import com.hp.cmx.model.serializers.AssetIdSerializer;
import com.hp.cmx.model.serializers.IdDeserializer;
import com.hp.cmx.model.serializers.IdSerializer;
import com.hp.cmx.model.serializers.LocalityIdDeserializer;
import com.hp.cmx.model.serializers.LocalityIdSerializer;
import com.hp.sync.common.model.CombinedShareStatus;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/**
 * The SharingActivityPerCustomer value class.
 */
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SharingActivityPerCustomer.Builder.class)
public class SharingActivityPerCustomer {

    /**
     * May be null like every other field, since neither the Builder nor the constructor checks any
     * value.
     */
    @JsonProperty
    private final Long customerId;

    @JsonProperty
    private final String realmPath;

    @JsonProperty
    private final String groupName;

    @JsonProperty
    private final Long groupId;

    @JsonProperty
    private final String senderUser;

    @JsonProperty
    private final Long userId;

    @JsonProperty
    private final String recipientUser;

    /**
     * Written and read through JsonDateSerializer and JsonDateDeserializer instead of Jackson's
     * default Date handling, and handed out only as a copy by getStartTime.
     */
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date startTime;

    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date endTime;

    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date sharedOn;

    @JsonProperty
    private final String shareName;

    @JsonProperty
    private final String fileName;

    @JsonProperty
    private final Boolean downloadStatus;

    @JsonProperty
    private final Long downloads;

    /**
     * The field-level NON_NULL repeats the class-wide rule, so a row with no recorded download has
     * no lastDownloaded key at all.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date lastDownloaded;

    @JsonProperty
    private final CombinedShareStatus shareStatus;

    @JsonIgnore
    private final Boolean suppressWarnings;

    /**
     * Written and read with the AssetId serializer pair and left out when null.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonSerialize(using = AssetIdSerializer.class)
    @JsonDeserialize(using = AssetIdDeserializer.class)
    private final AssetId assetId;

    /**
     * Like suppressWarnings, it is kept out of JSON and set only through the Builder in code, yet
     * it is compared in equals and hashed.
     */
    @JsonIgnore
    private final RevId revId;

    /**
     * Written and read with the Id serializer pair and left out when null.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonSerialize(using = IdSerializer.class)
    @JsonDeserialize(using = IdDeserializer.class)
    private final Id workspaceId;

    /**
     * Written and read with the LocalityId serializer pair.
     */
    @JsonProperty
    @JsonSerialize(using = LocalityIdSerializer.class)
    @JsonDeserialize(using = LocalityIdDeserializer.class)
    private final LocalityId localityId;
    
    @JsonProperty
	private final Long shareEventPolicyId;

    /**
     * Called by Builder.build(). Copies each reference as it stands and does not copy dates again,
     * because the Builder's date setters have already stored copies. Nothing is checked, so any
     * field may be null.
     */
    protected SharingActivityPerCustomer(final Builder builder) {
        this.customerId = builder.customerId;
        this.realmPath = builder.realmPath;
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
        this.downloadStatus = builder.downloadStatus;
        this.downloads = builder.downloads;
        this.lastDownloaded = builder.lastDownloaded;
        this.shareStatus = builder.shareStatus;
        this.suppressWarnings = builder.suppressWarnings;
        this.assetId = builder.assetId;
        this.revId = builder.revId;
        this.workspaceId = builder.workspaceId;
        this.localityId = builder.localityId;
        this.shareEventPolicyId = builder.shareEventPolicyId;
    }

    /**
     * Returns a new Date with the same millisecond value, or null for null, so that changing one
     * Date never changes the other. It is used by the four date setters in the Builder and by the
     * four date getters.
     */
    private static Date copyDate(final Date date) {
        return (date == null) ? null : new Date(date.getTime());
    }

    public LocalityId getLocalityId() {
        return localityId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public String getRealmPath() {
        return realmPath;
    }

    public String getGroupName() {
        return groupName;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getSenderUser() {
        return senderUser;
    }

    public Long getUserId() {
        return userId;
    }

    public String getRecipientUser() {
        return recipientUser;
    }

    /**
     * Each call returns a fresh copy, so two calls give equal but distinct Date objects, and
     * changing either one leaves this value unchanged.
     */
    public Date getStartTime() {
        return copyDate(startTime);
    }

    public Date getEndTime() {
        return copyDate(endTime);
    }

    public Date getSharedOn() {
        return copyDate(sharedOn);
    }

    public String getShareName() {
        return shareName;
    }

    public String getFileName() {
        return fileName;
    }

    public Boolean getDownloadStatus() {
        return downloadStatus;
    }

    public Long getDownloads() {
        return downloads;
    }

    /**
     * Returns null when no download time was set, and otherwise a fresh copy like the other date
     * getters.
     */
    public Date getLastDownloaded() {
        return copyDate(lastDownloaded);
    }

    public CombinedShareStatus getShareStatus() {
        return shareStatus;
    }

    public AssetId getAssetId() {
        return assetId;
    }

    public RevId getRevId() {
        return revId;
    }

    /**
     * Can return null as well as true or false, because the field is a Boolean that the Builder
     * leaves null unless it is set.
     */
    public Boolean getSuppressWarnings() {
        return suppressWarnings;
    }

    public Id getWorkspaceId() {
        return workspaceId;
    }

    /**
	 * @return the shareEventPolicyId
	 */
	public Long getShareEventPolicyId() {
		return shareEventPolicyId;
	}

    /**
     * Each field is folded in as result = 31 * result + fieldHash, and a null field counts as 0.
     * For example, if only downloads is set to 5L, the result is 31 after downloadStatus and 31 *
     * 31 + 5 = 966 after downloads. It is then multiplied by 31 for each of the remaining 20
     * fields, and int overflow simply wraps. This list must hold the same fields that equals
     * compares, or equal objects could hash apart. Dates hash by their millisecond value.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((downloadStatus == null) ? 0 : downloadStatus.hashCode());
        result = prime * result + ((downloads == null) ? 0 : downloads.hashCode());
        result = prime * result + ((endTime == null) ? 0 : endTime.hashCode());
        result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
        result = prime * result + ((groupName == null) ? 0 : groupName.hashCode());
        result = prime * result + ((lastDownloaded == null) ? 0 : lastDownloaded.hashCode());
        result = prime * result + ((recipientUser == null) ? 0 : recipientUser.hashCode());
        result = prime * result + ((senderUser == null) ? 0 : senderUser.hashCode());
        result = prime * result + ((shareName == null) ? 0 : shareName.hashCode());
        result = prime * result + ((startTime == null) ? 0 : startTime.hashCode());
        result = prime * result + ((sharedOn == null) ? 0 : sharedOn.hashCode());
        result = prime * result + ((shareStatus == null) ? 0 : shareStatus.hashCode());
        result = prime * result + ((suppressWarnings == null) ? 0 : suppressWarnings.hashCode());
        result = prime * result + ((assetId == null) ? 0 : assetId.hashCode());
        result = prime * result + ((revId == null) ? 0 : revId.hashCode());
        result = prime * result + ((workspaceId == null) ? 0 : workspaceId.hashCode());
        result = prime * result + ((customerId == null) ? 0 : customerId.hashCode());
        result = prime * result + ((realmPath == null) ? 0 : realmPath.hashCode());
        result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        result = prime * result + ((localityId == null) ? 0 : localityId.hashCode());
        result = prime * result + ((shareEventPolicyId == null) ? 0 : shareEventPolicyId.hashCode());
        return result;
    }

    /**
     * Two values are equal only when they share the exact runtime class and all twenty-two fields
     * match, with null matching only null. The match includes revId and suppressWarnings, so two
     * rows that write identical JSON can still be unequal. Dates compare by their millisecond
     * value.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass instead of using instanceof keeps a subclass instance from equalling
        // a plain one, which keeps equals symmetric because the constructor is protected.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SharingActivityPerCustomer other = (SharingActivityPerCustomer) obj;
        // Each block below returns false at the first field that differs. The checks follow
        // hashCode's field order, but the order does not change the result.
        if (downloadStatus == null) {
            if (other.downloadStatus != null) {
                return false;
            }
        } else if (!downloadStatus.equals(other.downloadStatus)) {
            return false;
        }
        if (downloads == null) {
            if (other.downloads != null) {
                return false;
            }
        } else if (!downloads.equals(other.downloads)) {
            return false;
        }
        if (endTime == null) {
            if (other.endTime != null) {
                return false;
            }
        } else if (!endTime.equals(other.endTime)) {
            return false;
        }
        if (fileName == null) {
            if (other.fileName != null) {
                return false;
            }
        } else if (!fileName.equals(other.fileName)) {
            return false;
        }
        if (groupName == null) {
            if (other.groupName != null) {
                return false;
            }
        } else if (!groupName.equals(other.groupName)) {
            return false;
        }
        if (lastDownloaded == null) {
            if (other.lastDownloaded != null) {
                return false;
            }
        } else if (!lastDownloaded.equals(other.lastDownloaded)) {
            return false;
        }
        if (recipientUser == null) {
            if (other.recipientUser != null) {
                return false;
            }
        } else if (!recipientUser.equals(other.recipientUser)) {
            return false;
        }
        if (senderUser == null) {
            if (other.senderUser != null) {
                return false;
            }
        } else if (!senderUser.equals(other.senderUser)) {
            return false;
        }
        if (shareName == null) {
            if (other.shareName != null) {
                return false;
            }
        } else if (!shareName.equals(other.shareName)) {
            return false;
        }
        if (startTime == null) {
            if (other.startTime != null) {
                return false;
            }
        } else if (!startTime.equals(other.startTime)) {
            return false;
        }
        if (sharedOn == null) {
            if (other.sharedOn != null) {
                return false;
            }
        } else if (!sharedOn.equals(other.sharedOn)) {
            return false;
        }
        if (shareStatus == null) {
            if (other.shareStatus != null) {
                return false;
            }
        } else if (!shareStatus.equals(other.shareStatus)) {
            return false;
        }
        if (suppressWarnings == null) {
            if (other.suppressWarnings != null) {
                return false;
            }
        } else if (!suppressWarnings.equals(other.suppressWarnings)) {
            return false;
        }
        if (assetId == null) {
            if (other.assetId != null) {
                return false;
            }
        } else if (!assetId.equals(other.assetId)) {
            return false;
        }
        if (revId == null) {
            if (other.revId != null) {
                return false;
            }
        } else if (!revId.equals(other.revId)) {
            return false;
        }
        if (workspaceId == null) {
            if (other.workspaceId != null) {
                return false;
            }
        } else if (!workspaceId.equals(other.workspaceId)) {
            return false;
        }
        if (customerId == null) {
            if (other.customerId != null) {
                return false;
            }
        } else if (!customerId.equals(other.customerId)) {
            return false;
        }
        if (realmPath == null) {
            if (other.realmPath != null) {
                return false;
            }
        } else if (!realmPath.equals(other.realmPath)) {
            return false;
        }
        if (groupId == null) {
            if (other.groupId != null) {
                return false;
            }
        } else if (!groupId.equals(other.groupId)) {
            return false;
        }
        if (userId == null) {
            if (other.userId != null) {
                return false;
            }
        } else if (!userId.equals(other.userId)) {
            return false;
        }
        if (localityId == null) {
            if (other.localityId != null) {
                return false;
            }
        } else if (!localityId.equals(other.localityId)) {
            return false;
        }
        if (shareEventPolicyId == null) {
            if (other.shareEventPolicyId != null) {
                return false;
            }
        } else if (!shareEventPolicyId.equals(other.shareEventPolicyId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Guava's toStringHelper prints the simple class name and every field as name=value,
        // including nulls. userId is printed under the label senderUserId, and dates appear in
        // Date.toString form, not in the JSON date form.
        return Objects.toStringHelper(this).add("customerId", customerId).add("realmPath", realmPath)
                .add("groupName", groupName).add("groupId", groupId).add("senderUser", senderUser)
                .add("senderUserId", userId).add("recipientUser", recipientUser).add("startTime", startTime)
                .add("endTime", endTime).add("sharedOn", sharedOn).add("shareName", shareName).add("fileName", fileName)
                .add("downloadStatus", downloadStatus).add("downloads", downloads)
                .add("lastDownloaded", lastDownloaded).add("shareStatus", shareStatus).add("assetId", assetId)
                .add("revId", revId).add("suppressWarnings", suppressWarnings).add("workspaceId", workspaceId)
                .add("localityId", localityId).add("shareEventPolicyId", shareEventPolicyId).toString();
    }

    /**
     * SharingActivityPerCustomer builder.
     */
    public static class Builder {

        /**
         * Every field starts as null, and build() passes each one through unchanged, so anything
         * never set is null in the built value.
         */
        private Long customerId;
        private String realmPath;
        private String groupName;
        private Long groupId;
        private String senderUser;
        private Long userId;
        private String recipientUser;
        private Date startTime;
        private Date endTime;
        private Date sharedOn;
        private String shareName;
        private String fileName;
        private Boolean downloadStatus;
        private Long downloads;
        private Date lastDownloaded;
        private CombinedShareStatus shareStatus;
        private Boolean suppressWarnings;
        private AssetId assetId;
        private RevId revId;
        private Id workspaceId;
        private LocalityId localityId;
        private Long shareEventPolicyId;

        /**
         * Jackson uses this constructor when it reads JSON, calling the annotated setters and then
         * build().
         */
        public Builder() {
        }

        /**
         * Starts from an existing value so that a few fields can be changed before building a new
         * one. Date references are shared, not copied, and neither the value nor the builder
         * changes a Date in place: setters replace the reference.
         */
        public Builder(final SharingActivityPerCustomer sharingActivitypercustomer) {
            this.customerId = sharingActivitypercustomer.customerId;
            this.realmPath = sharingActivitypercustomer.realmPath;
            this.groupName = sharingActivitypercustomer.groupName;
            this.groupId = sharingActivitypercustomer.groupId;
            this.senderUser = sharingActivitypercustomer.senderUser;
            this.userId = sharingActivitypercustomer.userId;
            this.recipientUser = sharingActivitypercustomer.recipientUser;
            this.startTime = sharingActivitypercustomer.startTime;
            this.endTime = sharingActivitypercustomer.endTime;
            this.sharedOn = sharingActivitypercustomer.sharedOn;
            this.shareName = sharingActivitypercustomer.shareName;
            this.fileName = sharingActivitypercustomer.fileName;
            this.downloadStatus = sharingActivitypercustomer.downloadStatus;
            this.downloads = sharingActivitypercustomer.downloads;
            this.lastDownloaded = sharingActivitypercustomer.lastDownloaded;
            this.shareStatus = sharingActivitypercustomer.shareStatus;
            this.suppressWarnings = sharingActivitypercustomer.suppressWarnings;
            this.assetId = sharingActivitypercustomer.assetId;
            this.revId = sharingActivitypercustomer.revId;
            this.workspaceId = sharingActivitypercustomer.workspaceId;
            this.localityId = sharingActivitypercustomer.localityId;
            this.shareEventPolicyId = sharingActivitypercustomer.shareEventPolicyId;
        }

        /**
         * Each setter returns this so that calls can be chained, and a later call to the same
         * setter overwrites the earlier value.
         */
        @JsonProperty
        public Builder customerId(final Long customerId) {
            this.customerId = customerId;
            return this;
        }

        @JsonProperty
        public Builder realmPath(final String realmPath) {
            this.realmPath = realmPath;
            return this;
        }

        @JsonProperty
        public Builder groupName(final String groupName) {
            this.groupName = groupName;
            return this;
        }

        @JsonProperty
        public Builder groupId(final Long groupId) {
            this.groupId = groupId;
            return this;
        }

        @JsonProperty
        public Builder senderUser(final String senderUser) {
            this.senderUser = senderUser;
            return this;
        }

        @JsonProperty
        public Builder userId(final Long userId) {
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

        /**
         * Stores a copy, so changing the caller's Date after this call does not alter the built
         * value.
         */
        @JsonProperty
        public Builder startTime(final Date startTime) {
            this.startTime = copyDate(startTime);
            return this;
        }

        @JsonProperty
        public Builder endTime(final Date endTime) {
            this.endTime = copyDate(endTime);
            return this;
        }

        @JsonProperty
        public Builder sharedOn(final Date sharedOn) {
            this.sharedOn = copyDate(sharedOn);
            return this;
        }

        @JsonProperty
        public Builder downloads(final Long downloads) {
            this.downloads = downloads;
            return this;
        }

        @JsonProperty
        public Builder downloadStatus(final Boolean downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }

        @JsonProperty
        public Builder lastDownloaded(final Date lastDownloaded) {
            // A null argument clears the field, since copyDate passes null through.
            this.lastDownloaded = copyDate(lastDownloaded);
            return this;
        }

        @JsonProperty
        public Builder shareStatus(final CombinedShareStatus shareStatus) {
            this.shareStatus = shareStatus;
            return this;
        }

        public Builder suppressWarnings(final Boolean suppressWarnings) {
            this.suppressWarnings = suppressWarnings;
            return this;
        }

        @JsonProperty
        public Builder assetId(final AssetId assetId) {
            this.assetId = assetId;
            return this;
        }

        public Builder revId(final RevId revId) {
            this.revId = revId;
            return this;
        }

        @JsonProperty
        public Builder workspaceId(final Id workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        @JsonProperty
        public Builder localityId(final LocalityId localityId) {
            this.localityId = localityId;
            return this;
        }
        
        @JsonProperty
		public Builder shareEventPolicyId(final Long shareEventPolicyId) {
			this.shareEventPolicyId = shareEventPolicyId;
			return this;
		}

        /**
         * Each call creates a new instance from the builder's current state. The builder can be
         * changed and built again without affecting earlier results, because its setters replace
         * fields rather than mutate them.
         */
        public SharingActivityPerCustomer build() {
            return new SharingActivityPerCustomer(this);
        }
    }
}
