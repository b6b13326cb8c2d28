/*
 * Records one share event (sender, recipient, group, file, timing, download counts and
 * identifiers) as an immutable value that Jackson writes to and reads from JSON. Reading passes
 * through the nested Builder: Jackson calls its @JsonProperty methods, several with their own
 * deserializers, then build(), which hands the builder to the protected constructor. Each Date is
 * copied when it enters a Builder setter and again when a getter returns it, so callers never hold
 * the stored instance. equals and hashCode compare all twenty fields null-safely, and the Builder
 * copy constructor lets callers derive a changed activity from an existing one.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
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
 * NON_NULL drops every null field from written JSON, and ignoreUnknown lets input carry properties
 * this class does not declare.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SharingActivity.Builder.class)
public class SharingActivity {
    @JsonProperty
    private final String groupName;
    @JsonProperty
    private final String senderUser;
    @JsonProperty
    private final String recipientUser;
    /**
     * Each date field is written by JsonDateSerializer; the matching Builder setter carries the
     * same JsonDateDeserializer for reading.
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
    /**
     * A boxed Long, so a missing download count stays null rather than 0 and is then left out of
     * the JSON.
     */
    @JsonProperty
    private final Long downloads;
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date lastDownloaded;
    @JsonProperty
    private final CombinedShareStatus shareStatus;
    @JsonProperty
    private final Boolean suppressWarnings;
    /**
     * AssetId, workspace Id and LocalityId get custom serializers here and matching deserializers
     * on their Builder methods; revId, groupId and userId name no custom serializer.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = AssetIdSerializer.class)
    @JsonDeserialize(using = AssetIdDeserializer.class)
    private final AssetId assetId;
    @JsonProperty
    private final RevId revId;
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = IdSerializer.class)
    @JsonDeserialize(using = IdDeserializer.class)
    private final Id workspaceId;
    @JsonProperty
    @JsonSerialize(using = LocalityIdSerializer.class)
    @JsonDeserialize(using = LocalityIdDeserializer.class)
    private final LocalityId localityId;
    @JsonProperty
    private final Id groupId;
    @JsonProperty
    private final Id userId;
    @JsonProperty
    private final String realmPath;
    
    /**
	 * @return the groupId
	 */
	public Id getGroupId() {
		return groupId;
	}

	/**
	 * @return the userId
	 */
	public Id getUserId() {
		return userId;
	}

	/**
	 * @return the realmPath
	 */
	public String getRealmPath() {
		return realmPath;
	}

	/**
	 * @return the localityId
	 */
	public LocalityId getLocalityId() {
		return localityId;
	}

	/**
     * @return the groupName
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * @return the senderUser
     */
    public String getSenderUser() {
        return senderUser;
    }

    /**
     * @return the recipientUser
     */
    public String getRecipientUser() {
        return recipientUser;
    }

    /**
     * @return the startTime
     */
    public Date getStartTime() {
    	// Returns a fresh copy on each call, so changing the returned Date leaves this activity
    	// unchanged; a null startTime yields null.
    	return copyDate(startTime);
    }

    /**
     * @return the endTime
     */
    public Date getEndTime() {
    	return copyDate(endTime);
    }

    /**
     * @return the sharedOn
     */
    public Date getSharedOn() {
    	return copyDate(sharedOn);
    }

    /**
     * @return the shareName
     */
    public String getShareName() {
        return shareName;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the downloadStatus
     */
    public Boolean getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * @return the downloads
     */
    public Long getDownloads() {
        return downloads;
    }

    /**
     * @return the lastDownloaded
     */
    public Date getLastDownloaded() {
    	// Copied like the other dates; when null the field is also absent from written JSON.
    	return copyDate(lastDownloaded);
    }

    /**
     * @return the shareStatus
     */
    public CombinedShareStatus getShareStatus() {
        return shareStatus;
    }
    
    /**
     * @return the assetId
     */
    public AssetId getAssetId() {
    	// Unlike the Date getters, the identifier getters return the stored objects themselves.
    	return assetId;
    }
    
    /**
     * @return the revId
     */
    public RevId getRevId() {
    	return revId;
    }
    
    /**
     * @return the suppressWarnings
     */
    public Boolean getSuppressWarnings() {
    	return suppressWarnings;
    }

    /**
     * @return the workspace Id
     */
    public Id getWorkspaceId() {
        return workspaceId;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Combines all twenty fields in a fixed order with the 31-based scheme, each null adding
        // 0; e.g. starting from 1, downloadStatus TRUE (hash 1231) gives 31*1+1231=1262 before the
        // next field is folded in, and int overflow simply wraps. Date hashes depend only on the
        // millisecond time, so copies made by copyDate hash alike.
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
        result = prime * result + ((localityId == null) ? 0 : localityId.hashCode());
        result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        result = prime * result + ((realmPath == null) ? 0 : realmPath.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        // Identity skips the twenty comparisons; null and any other runtime class, subclasses
        // included, are unequal.
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        SharingActivity other = (SharingActivity) obj;
        // Each field follows one pattern: both null matches, one null does not, otherwise the
        // field's own equals decides; Date equality is by millisecond time, so a copied date still
        // matches its source.
        if (downloadStatus == null) {
            if (other.downloadStatus != null) { return false; }
        } else if (!downloadStatus.equals(other.downloadStatus)) { return false; }
        if (downloads == null) {
            if (other.downloads != null) { return false; }
        } else if (!downloads.equals(other.downloads)) { return false; }
        if (endTime == null) {
            if (other.endTime != null) { return false; }
        } else if (!endTime.equals(other.endTime)) { return false; }
        if (fileName == null) {
            if (other.fileName != null) { return false; }
        } else if (!fileName.equals(other.fileName)) { return false; }
        if (groupName == null) {
            if (other.groupName != null) { return false; }
        } else if (!groupName.equals(other.groupName)) { return false; }
        if (lastDownloaded == null) {
            if (other.lastDownloaded != null) { return false; }
        } else if (!lastDownloaded.equals(other.lastDownloaded)) { return false; }
        if (recipientUser == null) {
            if (other.recipientUser != null) { return false; }
        } else if (!recipientUser.equals(other.recipientUser)) { return false; }
        if (senderUser == null) {
            if (other.senderUser != null) { return false; }
        } else if (!senderUser.equals(other.senderUser)) { return false; }
        if (shareName == null) {
            if (other.shareName != null) { return false; }
        } else if (!shareName.equals(other.shareName)) { return false; }
        if (startTime == null) {
            if (other.startTime != null) { return false; }
        } else if (!startTime.equals(other.startTime)) { return false; }
        if (sharedOn == null) {
            if (other.sharedOn != null) { return false; }
        } else if (!sharedOn.equals(other.sharedOn)) { return false; }
        if (shareStatus == null) {
            if (other.shareStatus != null) { return false; }
        } else if (!shareStatus.equals(other.shareStatus)) { return false; }
        if (suppressWarnings == null) {
            if (other.suppressWarnings != null) { return false; }
        } else if (!suppressWarnings.equals(other.suppressWarnings)) { return false; }
        if (assetId == null) {
            if (other.assetId != null) { return false; }
        } else if (!assetId.equals(other.assetId)) { return false; }
        if (revId == null) {
            if (other.revId != null) { return false; }
        } else if (!revId.equals(other.revId)) { return false; }
        if (workspaceId == null) {
            if (other.workspaceId != null) { return false; }
        } else if (!workspaceId.equals(other.workspaceId)) { return false; }
        if (localityId == null) {
            if (other.localityId != null) { return false; }
        } else if (!localityId.equals(other.localityId)) { return false; }
        if (groupId == null) {
            if (other.groupId != null) { return false; }
        } else if (!groupId.equals(other.groupId)) { return false; }
        if (userId == null) {
            if (other.userId != null) { return false; }
        } else if (!userId.equals(other.userId)) { return false; }
        if (realmPath == null) {
            if (other.realmPath != null) { return false; }
        } else if (!realmPath.equals(other.realmPath)) { return false; }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Prints the stored fields directly, in an order that differs from hashCode and equals but
        // covers the same twenty; null values appear as null.
        return Objects.toStringHelper(this)
        		.add("groupName", groupName)
        		.add("senderUser", senderUser)
                .add("recipientUser", recipientUser)
                .add("startTime", startTime)
                .add("endTime", endTime)
                .add("sharedOn", sharedOn)
                .add("shareName", shareName)
                .add("fileName", fileName)
                .add("downloadStatus", downloadStatus)
                .add("downloads", downloads)
                .add("lastDownloaded", lastDownloaded)
                .add("shareStatus", shareStatus)
                .add("assetId", assetId)
                .add("revId", revId)
                .add("suppressWarnings",suppressWarnings)
                .add("workspaceId", workspaceId)
                .add("localityId", localityId)
                .add("groupId", groupId)
                .add("userId", userId)
                .add("realmPath", realmPath)
                .toString();
    }

    /**
     * Keeps stored dates apart from outside changes: null passes through as null, otherwise a new
     * Date with the same millisecond value is made, e.g. a Date at 1000 ms becomes a distinct Date
     * at 1000 ms that equals it.
     */
    private static Date copyDate(Date date) {
    	if (date == null) {
    		return null;
    	}
    	
		// A subclass such as java.sql.Timestamp comes back as a plain Date holding only its
		// millisecond value.
		return new Date(date.getTime());
	}

	/**
	 * Mutable staging area for all twenty fields; every setter returns this so calls chain, fields
	 * never set stay null, and build() may be called more than once to make equal activities.
	 */
	public static class Builder {
        private String groupName;
        private String senderUser;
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
        private Id groupId;
        private Id userId;
        private String realmPath;
        
        /**
         * Jackson needs this no-argument constructor to start reading JSON; code building an
         * activity from scratch uses it too.
         */
        public Builder() { }
        
        /**
         * Starts from an existing activity so a caller can change a few fields and build a new
         * one; passing null throws NullPointerException at the first field read.
         */
        public Builder(final SharingActivity sharingActivity) {
        	groupName = sharingActivity.groupName;
            senderUser = sharingActivity.senderUser;
            recipientUser = sharingActivity.recipientUser;
            // Dates are taken as the same instances, not copied; they stay out of callers' reach
            // because the Builder has no getters and the activity's getters copy on the way out.
            startTime = sharingActivity.startTime;
            endTime = sharingActivity.endTime;
            sharedOn = sharingActivity.sharedOn;
            shareName = sharingActivity.shareName;
            fileName = sharingActivity.fileName;
            downloadStatus = sharingActivity.downloadStatus;
            downloads = sharingActivity.downloads;
            lastDownloaded = sharingActivity.lastDownloaded;
            shareStatus = sharingActivity.shareStatus;
            suppressWarnings = sharingActivity.suppressWarnings;
            assetId = sharingActivity.assetId;
            revId = sharingActivity.revId;
            workspaceId = sharingActivity.workspaceId;
            localityId = sharingActivity.localityId;
            groupId = sharingActivity.groupId;
            userId = sharingActivity.userId;
            realmPath = sharingActivity.realmPath;
        }

        /**
         * Setters accept null, which clears a value set earlier and leaves that field out of
         * written JSON.
         */
        @JsonProperty
        public Builder groupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        @JsonProperty
        public Builder senderUser(String senderUser) {
            this.senderUser = senderUser;
            return this;
        }

        @JsonProperty
        public Builder recipientUser(String recipientUser) {
            this.recipientUser = recipientUser;
            return this;
        }

        @JsonProperty
        public Builder shareName(String shareName) {
            this.shareName = shareName;
            return this;
        }

        @JsonProperty
        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        @JsonProperty
        @JsonDeserialize(using = JsonDateDeserializer.class)
        public Builder startTime(Date startTime) {
            // Copies the caller's Date so later changes to it cannot reach the built activity;
            // this copy is then passed to the constructor as is.
            this.startTime = copyDate(startTime);
            return this;
        }

        @JsonProperty
        @JsonDeserialize(using = JsonDateDeserializer.class)
        public Builder endTime(Date endTime) {
            this.endTime = copyDate(endTime);
            return this;
        }

        @JsonProperty
        @JsonDeserialize(using = JsonDateDeserializer.class)
        public Builder sharedOn(Date sharedOn) {
            this.sharedOn = copyDate(sharedOn);
            return this;
        }

        @JsonProperty
        public Builder downloads(Long downloads) {
            this.downloads = downloads;
            return this;
        }

        @JsonProperty
        public Builder downloadStatus(Boolean downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }

        @JsonProperty
        @JsonDeserialize(using = JsonDateDeserializer.class)
        public Builder lastDownloaded(Date lastDownloaded) {
            this.lastDownloaded = copyDate(lastDownloaded);
            return this;
        }

        @JsonProperty
        public Builder shareStatus(CombinedShareStatus shareStatus) {
            this.shareStatus = shareStatus;
            return this;
        }

        @JsonProperty
        public Builder suppressWarnings(Boolean suppressWarnings) {
        	this.suppressWarnings = suppressWarnings;
        	return this;
        }

        /**
         * Reads the JSON value with AssetIdDeserializer, the counterpart of the serializer on the
         * assetId field.
         */
        @JsonProperty
        @JsonDeserialize(using = AssetIdDeserializer.class)
        public Builder assetId(AssetId assetId) {
        	this.assetId = assetId;
        	return this;
        }

        @JsonProperty
        public Builder revId(RevId revId) {
        	this.revId = revId;
        	return this;
        }
        

        /**
         * @param workspaceId the workspace Id to set
         * @return Builder
         */
        @JsonProperty
        @JsonDeserialize(using = IdDeserializer.class)
        public Builder workspaceId(final Id workspaceId) {
        	this.workspaceId = workspaceId;
        	return this;
        }
        
        /**
         * @param localityId - the devices locality Id from CMX
         * @return
         */
        @JsonProperty
        @JsonDeserialize(using = LocalityIdDeserializer.class)
        public Builder localityId(final LocalityId localityId) {
        	this.localityId = localityId;
        	return this;
        }
        
        /**
         * @param groupId
         * @return
         */
        @JsonProperty
        public Builder groupId(final Id groupId) {
        	this.groupId = groupId;
        	return this;
        }
        
        /**
         * @param userId
         * @return
         */
        @JsonProperty
        public Builder userId(final Id userId) {
        	this.userId = userId;
        	return this;
        }
        
        /**
         * @param realmPath
         * @return
         */
        @JsonProperty
        public Builder realmPath(final String realmPath) {
        	this.realmPath = realmPath;
        	return this;
        }
        
        /**
         * Each call creates a new activity from the builder's current values; two builds from one
         * builder share Date instances, which neither activity hands out uncopied.
         */
        public SharingActivity build() {
            return new SharingActivity(this);
        }
    }

    /**
     * Protected, so instances come from Builder.build(), subclasses or same-package code; it
     * copies references only, relying on the Builder setters having already copied each incoming
     * Date.
     */
    protected SharingActivity(final Builder builder) {
        groupName = builder.groupName;
        senderUser = builder.senderUser;
        recipientUser = builder.recipientUser;
        startTime = builder.startTime;
        endTime = builder.endTime;
        sharedOn = builder.sharedOn;
        shareName = builder.shareName;
        fileName = builder.fileName;
        downloadStatus = builder.downloadStatus;
        downloads = builder.downloads;
        lastDownloaded = builder.lastDownloaded;
        shareStatus = builder.shareStatus;
        suppressWarnings = builder.suppressWarnings;
        assetId = builder.assetId;
        revId = builder.revId;
        workspaceId = builder.workspaceId;
        localityId = builder.localityId;
        groupId = builder.groupId;
        userId = builder.userId;
        realmPath = builder.realmPath;
    }
}
