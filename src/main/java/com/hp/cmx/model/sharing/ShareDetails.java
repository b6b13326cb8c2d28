/*
 * Immutable JSON model of a share: name and message, share, workspace, owner and locality ids,
 * owner names, three dates, event status, the shared asset's ids, path and name, a file count, and
 * lists of files and recipients. Jackson reads it through the nested Builder and writes it through
 * the annotated getters. A builder can also start from an existing ShareDetails or from a
 * ShareSummary; the summary fills only the fields it has. Builder setters and getters both copy
 * dates and lists, and equality rests on shareId.
 */
package com.hp.cmx.model.sharing;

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
import com.hp.cmx.model.serializers.LocalityIdDeserializer;
import com.hp.cmx.model.serializers.LocalityIdSerializer;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Null fields are left out of output, unknown input properties are skipped, and input is bound
 * through Builder.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ShareDetails.Builder.class)
public final class ShareDetails  {
	private final String name;
	private final String message;
	private final Id shareId;
	private final Id workspaceId;
	private final LocalityId localityId;
	private final Id ownerId;
	private final String ownerFirstName;
	private final String ownerLastName;
	private final Date createdDate;
	private final Date lastActivatedDate;
	private final Date expirationDate;
	private final ShareEventStatus status;
	private final AssetId assetId;
	private final AssetId parentId;
	private final String path;
	private final String assetName;
	private final List<ShareFile> files;
	private final List<ShareRecipient> recipients;
	/**
	 * Stored file count, kept apart from the files list. A builder started from a ShareSummary
	 * sets it while files stays null, and nothing ties it to files.size(). It is 0 when never set.
	 */
	private final int nFiles;

	/**
	 * Copies the builder fields as they are. The lists are ArrayLists the builder made in its
	 * setters or copy constructor, and status is UNKNOWN unless the builder changed it.
	 */
	private ShareDetails(Builder builder) {
		this.name = builder.name;
		this.message = builder.message;
		this.shareId = builder.shareId;
		this.workspaceId = builder.workspaceId;
		this.ownerId = builder.ownerId;
		this.ownerFirstName = builder.ownerFirstName;
		this.ownerLastName = builder.ownerLastName;
		this.createdDate = builder.createdDate;
		this.lastActivatedDate = builder.lastActivatedDate;
		this.expirationDate = builder.expirationDate;
		this.status = builder.status;
		this.assetId = builder.assetId;
		this.parentId = builder.parentId;
		this.path = builder.path;
		this.assetName = builder.assetName;
		this.files = builder.files;
		this.recipients = builder.recipients;
		this.localityId = builder.localityId;
		this.nFiles = builder.nFiles;
	}

	@JsonProperty
	public String getName() {
		return name;
	}

	@JsonProperty
	public String getMessage() {
		return message;
	}

	@JsonProperty
	public Id getShareId() {
		return shareId;
	}

	@JsonProperty
	public Id getWorkspaceId() {
		return workspaceId;
	}

	@JsonProperty
	public Id getOwnerId() {
		return ownerId;
	}
	
	@JsonProperty
	public String getOwnerFirstName() {
		return ownerFirstName;
	}
	
	@JsonProperty
	public String getOwnerLastName() {
		return ownerLastName;
	}

	/**
	 * Locality ids use their own serializer and deserializer classes in both directions instead of
	 * Jackson's default bean handling.
	 */
	@JsonProperty
	@JsonSerialize(using = LocalityIdSerializer.class)
	@JsonDeserialize(using = LocalityIdDeserializer.class)
	public LocalityId getLocalityId() {
		return localityId;
	}
	
	/**
	 * Returns a fresh Date with the same millisecond value, so callers cannot change the stored
	 * date. Returns null when unset. The last-activated and expiration getters below work the same
	 * way.
	 */
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public Date getCreatedDate() {
		if(this.createdDate == null){
			return null;
		}
		return new Date(this.createdDate.getTime());
	}

	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public Date getLastActivatedDate() {
		if(this.lastActivatedDate == null){
			return null;
		}
		return new Date(this.lastActivatedDate.getTime());
	}

	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public Date getExpirationDate() {
		if(this.expirationDate == null){
			return null;
		}
		return new Date(this.expirationDate.getTime());
	}

	@JsonProperty
	public ShareEventStatus getStatus() {
		return status;
	}

	@JsonProperty
	public AssetId getAssetId() {
		return assetId;
	}

	@JsonProperty
	public AssetId getParentId() {
		return parentId;
	}

	@JsonProperty
	public String getPath() {
		return path;
	}

	@JsonProperty
	public String getAssetName() {
		return assetName;
	}
	
	@JsonProperty
	public int getnFiles() {
		return nFiles;
	}

	/**
	 * Returns a new ArrayList with the same ShareFile elements. Adding or removing entries leaves
	 * this share untouched, though the elements themselves are shared. Returns null, not an empty
	 * list, when no files were set; getRecipients below does the same.
	 */
	@JsonProperty
	public List<ShareFile> getFiles() {
		if(files == null)
			return null;
	
		return new ArrayList<ShareFile>(files);
	}

	@JsonProperty
	public List<ShareRecipient> getRecipients() {
		if(recipients == null)
			return null;
	
		return new ArrayList<ShareRecipient>(recipients);
	}
	
	/**
	 * Two shares are equal when their shareId values are equal, whatever their other fields; two
	 * shares with a null shareId are equal. hashCode below hashes the same field, which keeps the
	 * two consistent.
	 */
	@Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
 
        if (getClass() != other.getClass())
            return false;
 
        final ShareDetails otherShare = (ShareDetails) other;
        return Objects.equal(this.shareId, otherShare.shareId);
    }
 
    @Override
    public int hashCode() {
        return Objects.hashCode(shareId);
    }
    
    /**
     * Includes the id, owner, date, status, list and locality fields, but not assetId, parentId,
     * path, assetName or nFiles.
     */
    @Override
    public String toString(){
        return Objects.toStringHelper(this)
        		.add("name", name)
        		.add("message", message)
        		.add("shareId", shareId)
        		.add("workspaceId", workspaceId)
        		.add("ownerId", ownerId)
        		.add("ownerFirstName", ownerFirstName)
        		.add("ownerLastName", ownerLastName)
        		.add("createdDate", createdDate)
        		.add("lastActivatedDate", lastActivatedDate)
        		.add("expirationDate", expirationDate)
        		.add("status", status)
        		.add("files", files)
        		.add("recipients", recipients)
        		.add("localityId", localityId)
        		.toString();
    }

	public static class Builder {
		private String name;
		private String message;
		private Id shareId;
		private Id workspaceId;
		private LocalityId localityId;
		private Id ownerId;
		private String ownerFirstName;
		private String ownerLastName;
		private Date createdDate;
		private Date lastActivatedDate;
		private Date expirationDate;
		/**
		 * Defaults to UNKNOWN, so a share built without a status, or read from JSON that lacks
		 * one, carries UNKNOWN instead of null.
		 */
		private ShareEventStatus status = ShareEventStatus.UNKNOWN;
		private AssetId assetId;
		private AssetId parentId;
		private String path;
		private String assetName;
		private List<ShareFile> files;
		private List<ShareRecipient> recipients;
		private int nFiles;

		public Builder() {
		}

		/**
		 * Copies another share so fields can be changed. Dates and lists arrive as copies through
		 * the getters, while the asset ids, path and asset name are read straight from the fields.
		 */
		public Builder(ShareDetails share) {

			this.name = share.getName();
			this.message = share.getMessage();
			this.shareId = share.getShareId();
			this.workspaceId = share.getWorkspaceId();
			this.ownerId = share.getOwnerId();
			this.ownerFirstName = share.getOwnerFirstName();
			this.ownerLastName = share.getOwnerLastName();
			this.createdDate = share.getCreatedDate();
			this.lastActivatedDate = share.getLastActivatedDate();
			this.expirationDate = share.getExpirationDate();
			this.status = share.getStatus();
			this.assetId = share.assetId;
			this.parentId = share.parentId;
			this.path = share.path;
			this.assetName = share.assetName;
			this.files = share.getFiles();
			this.recipients = share.getRecipients();
			this.localityId = share.getLocalityId();
			this.nFiles = share.getnFiles();
			
		}

		/**
		 * Fills only the fields a ShareSummary provides. Message, owner names, asset ids, path,
		 * asset name, files and recipients stay null. nFiles takes the summary's file count, so
		 * the result can report a count alongside a null files list.
		 */
		public Builder(ShareSummary share) {

			this.name = share.getName();
			// can't set message;
			this.shareId = share.getShareId();
			this.workspaceId = share.getWorkspaceId();
			this.ownerId = share.getOwnerId();
			// can't set ownerFirstName/LastName
			this.createdDate = share.getCreatedDate();
			this.lastActivatedDate = share.getLastActivatedDate();
			this.expirationDate = share.getExpirationDate();
			this.status = share.getStatus();
			// can't set any of the assetId's/paths
			// can't set any of the detail file information
			// can't set any of the detail recipient information
			this.localityId = share.getLocalityId();
			this.nFiles = share.getNumberOfFiles();
		}
		
		@JsonProperty
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		@JsonProperty
		public Builder message(String message) {
			this.message = message;
			return this;
		}

		@JsonProperty
		public Builder shareId(Id shareId) {
			this.shareId = shareId;
			return this;
		}

		@JsonProperty
		public Builder workspaceId(Id workspaceId) {
			this.workspaceId = workspaceId;
			return this;
		}

		@JsonProperty
		@JsonDeserialize(using = LocalityIdDeserializer.class)
		public Builder localityId(LocalityId localityId) {
			this.localityId = localityId;
			return this;
		}

		@JsonProperty
		public Builder ownerId(Id ownerId) {
			this.ownerId = ownerId;
			return this;
		}

		@JsonProperty
		public Builder ownerFirstName(String ownerFirstName) {
			this.ownerFirstName = ownerFirstName;
			return this;
		}

		@JsonProperty
		public Builder ownerLastName(String ownerLastName) {
			this.ownerLastName = ownerLastName;
			return this;
		}

		/**
		 * Stores a copy, so later changes to the caller's Date do not reach the share. A null
		 * argument is ignored and leaves any earlier value in place rather than clearing it. The
		 * next two date setters behave the same.
		 */
		@JsonProperty
		@JsonDeserialize(using = JsonDateDeserializer.class)
		public Builder createdDate(Date createdDate) {
			if (createdDate != null) {
				this.createdDate = new Date(createdDate.getTime());
			}
			return this;
		}

		@JsonProperty
		@JsonDeserialize(using = JsonDateDeserializer.class)
		public Builder lastActivatedDate(Date lastActivatedDate) {
			if (lastActivatedDate != null) {
				this.lastActivatedDate = new Date(lastActivatedDate.getTime());
			}
			return this;
		}

		@JsonInclude(JsonInclude.Include.NON_NULL)
		@JsonSerialize(using = JsonDateSerializer.class)
		@JsonDeserialize(using = JsonDateDeserializer.class)
		@JsonProperty
		public Builder expirationDate(Date expirationDate) {
			if (expirationDate != null) {
				this.expirationDate = new Date(expirationDate.getTime());
			} 
			return this;
		}

		/**
		 * Unlike the date and list setters, this stores null as given, replacing the UNKNOWN
		 * default.
		 */
		@JsonProperty
		public Builder status(ShareEventStatus status) {
			this.status = status;
			return this;
		}

		@JsonProperty
		public Builder assetId(AssetId assetId) {
			this.assetId = assetId;
			return this;
		}
		
		@JsonProperty
		public Builder parentId(AssetId parentId) {
			this.parentId = parentId;
			return this;
		}

		@JsonProperty
		public Builder path(String path) {
			this.path = path;
			return this;
		}

		@JsonProperty
		public Builder assetName(String assetName) {
			this.assetName = assetName;
			return this;
		}
		
		@JsonProperty
		public Builder nFiles(int nFiles) {
			this.nFiles = nFiles;
			return this;
		}

		/**
		 * Copies the collection into a new ArrayList in iterator order, so the caller's collection
		 * can change later without affecting the share. Null is ignored and keeps any earlier
		 * list. recipients below follows the same rule.
		 */
		@JsonProperty
		public Builder files(Collection<ShareFile> files) {
			if (files != null) {
				this.files = new ArrayList<ShareFile>(files);
			}
			return this;
		}

		@JsonProperty
		public Builder recipients(Collection<ShareRecipient> recipients) {
			if (recipients != null) {
				this.recipients = new ArrayList<ShareRecipient>(recipients);
			}
			return this;
		}

		/**
		 * Each call makes a new ShareDetails that holds the builder's current lists. A later files
		 * or recipients call swaps in a fresh list and leaves shares already built unchanged.
		 */
		public ShareDetails build() {
			return new ShareDetails(this);
		}
	}
}
