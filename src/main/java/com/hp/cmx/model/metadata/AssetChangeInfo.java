package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.annotations.ContentSignature;
import com.hp.cmx.model.serializers.RevIdDeserializer;
import com.hp.cmx.model.serializers.RevIdSerializer;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

/**
 * Immutable change record for one asset. Identity is assetId alone: equals, hashCode and toString
 * look at nothing else.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetChangeInfo.Builder.class)
public final class AssetChangeInfo {

	private final AssetId assetId;
	private final AssetId parentId;
	private final AssetId movedFrom;
	private final String name;
	private final Date createdWhen;
	private final Date modifiedWhen;
	private final Long size;
	private final String contentSignature;
	private final ContentSignatureType contentSignatureType;
	private final String metadataSignature;
	private final MetadataSignatureType metadataSignatureType;
	private final String type;
	private final RevId revId;

	/**
	 * @param builder
	 */
	private AssetChangeInfo(Builder builder) {
		this.assetId = builder.assetId;
		this.parentId = builder.parentId;
		this.name = builder.name;
		this.createdWhen = builder.createdWhen;
		this.modifiedWhen = builder.modifiedWhen;
		this.size = builder.size;
		this.contentSignatureType = builder.contentSignatureType;
		this.contentSignature = builder.contentSignature;
		this.metadataSignatureType = builder.metadataSignatureType;
		this.metadataSignature = builder.metadataSignature;
		this.type = builder.type;
		this.revId = builder.revId;
		this.movedFrom = builder.movedFrom;
	}

	/**
	 * @return the assetId
	 */
	@JsonProperty
	public AssetId getAssetId() {
		return this.assetId;
	}

	/**
	 * @return the parentId
	 */
	@JsonProperty
	public AssetId getParentId() {
		return this.parentId;
	}

	/**
	 * @return the movedFrom
	 */
	@JsonProperty("moved_from")
	public AssetId getMovedFrom() {
		// Uses the JSON name "moved_from", unlike the other fields. The builder setter uses the
		// same name so the value reads back.
		return this.movedFrom;
	}

	/**
	 * @return the name
	 */
	@JsonProperty
	public String getName() {
		return this.name;
	}

	/**
	 * @return the createdWhen
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	@JsonProperty
	public Date getCreatedWhen() {
		if (this.createdWhen == null) {
			return null;
		} else {
			// clone gives the caller its own copy. When the object is built from a ResultSet, the
			// stored value is a java.sql.Timestamp, and so is the clone.
			return (Date) this.createdWhen.clone();
		}
	}

	/**
	 * @return the modifiedWhen
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	@JsonProperty
	public Date getModifiedWhen() {
		if (this.modifiedWhen == null) {
			return null;
		} else {
			return (Date) this.modifiedWhen.clone();
		}
	}

	/**
	 * @return the size
	 */
	@Min(0L)
	@Max(Long.MAX_VALUE)
	@JsonProperty
	public Long getSize() {
		// Bean Validation treats null as valid for @Min and @Max, so an absent size passes and a
		// negative one fails.
		return this.size;
	}

	/**
	 * @return the contentSignature
	 */
	@ContentSignature
	@JsonProperty
	public String getContentSignature() {
		return this.contentSignature;
	}

	/**
	 * @return the contentSignatureType
	 */
	@JsonProperty
	public ContentSignatureType getContentSignatureType() {
		return this.contentSignatureType;
	}

	/**
	 * @return the metadataSignature
	 */
	@JsonProperty
	public String getMetadataSignature() {
		return this.metadataSignature;
	}

	/**
	 * @return the metadataSignatureType
	 */
	@JsonProperty
	public MetadataSignatureType getMetadataSignatureType() {
		return this.metadataSignatureType;
	}

	/**
	 * @return the type
	 */
	@JsonProperty
	public String getType() {
		return this.type;
	}

	/**
	 * @return the rev Id
	 */
	@JsonProperty("revId")
	@JsonSerialize(using = RevIdSerializer.class)
	@JsonDeserialize(using = RevIdDeserializer.class)
	public RevId revId() {
		// This is not a bean getter name, so JSON finds it only through @JsonProperty("revId").
		return this.revId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null)
			return false;

		if (!(this.getClass() == other.getClass()))
			return false;

		final AssetChangeInfo otherAssetChangeInfo = (AssetChangeInfo) other;

		// Two records for the same asset are equal even when name, parent, size or revId differ. A
		// HashSet keeps only the first one added.
		return Objects.equal(this.assetId, otherAssetChangeInfo.assetId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.assetId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only the id is printed.
		return Objects.toStringHelper(this).add("Asset Identifier", this.assetId).toString();
	}

	/**
	 * AssetChangeInfo Builder Helper Class
	 * 
	 * Helper class that uses the Builder pattern to create an immutable
	 * AssetChangeInfo object
	 */
	public static class Builder {
		private AssetId assetId;
		private AssetId parentId;
		private String name;
		private Date createdWhen;
		private Date modifiedWhen;
		private Long size;
		private String contentSignature;
		private ContentSignatureType contentSignatureType;
		private String metadataSignature;
		private MetadataSignatureType metadataSignatureType;
		private String type;
		private RevId revId;
		private AssetId movedFrom;

		public Builder() {
			super();
		}

		/**
		 * Construct an AssetChangeInfo Builder using an existing
		 * AssetChangeInfo object and copying all of its values.
		 * 
		 * @param other
		 *            the AssetChangeInfo object used to construct the builder.
		 */
		public Builder(AssetChangeInfo other) {
			// Goes through the setters so both dates are cloned rather than shared with other.
			super();
			assetId(other.assetId);
			parentId(other.parentId);
			movedFrom(other.movedFrom);
			name(other.name);
			createdWhen(other.createdWhen);
			modifiedWhen(other.modifiedWhen);
			type(other.type);
			contentSignature(other.contentSignature);
			contentSignatureType(other.contentSignatureType);
			size(other.size);
			metadataSignature(other.metadataSignature);
			metadataSignatureType(other.metadataSignatureType);
			revId(other.revId);
		}

		/**
		 * Reads one row at the current cursor. ASSET_ID and PARENT_ID must be non-null, because
		 * AssetId.fromString rejects null with a NullPointerException. A NULL MOVED_FROM leaves
		 * movedFrom null. Timestamps are stored as returned, and NULL gives null.
		 */
		public Builder(ResultSet rs) throws SQLException {
			super();
			this.assetId = AssetId.fromString(rs.getString("ASSET_ID"));
			this.parentId = AssetId.fromString(rs.getString("PARENT_ID"));
			String movedParentId = rs.getString("MOVED_FROM");
			this.movedFrom = movedParentId == null ? null : AssetId.fromString(movedParentId);
			this.name = rs.getString("FILE_NAME");
			this.createdWhen = rs.getTimestamp("CREATED_WHEN");
			this.modifiedWhen = rs.getTimestamp("MODIFIED_WHEN");
			// convert integer into string representation
			switch (rs.getInt("TYPE")) {
			case 1:
				this.type = "FILE";
				break;
			case 2:
				this.type = "FOLDER";
				break;
			case 3:
				this.type = "ROOT";
				break;
			default:
				this.type = null;
				break;
			}

			String contentSig = rs.getString("CONTENT_SIGNATURE");
			// wasNull refers to the last column read, so it must come straight after its getter.
			if (rs.wasNull()) {
				this.contentSignature = null;
			} else {
				this.contentSignature = contentSig;
			}
			// fromValue runs before the null test, so a NULL CONTENT_TYPE reaches it as 0. Its
			// result is then dropped.
			ContentSignatureType contentType = ContentSignatureType.fromValue(rs.getInt("CONTENT_TYPE"));
			if (rs.wasNull()) {
				this.contentSignatureType = null;
			} else {
				this.contentSignatureType = contentType;
			}
			// getLong returns 0 for NULL. wasNull keeps an unknown size apart from a real zero.
			Long fileSize = rs.getLong("FILE_SIZE");
			if (rs.wasNull()) {
				this.size = null;
			} else {
				this.size = fileSize;
			}
			this.metadataSignature = rs.getString("METADATA_SIGNATURE");
			// There is no null test here. A NULL METADATA_TYPE reaches fromValue as 0 and its
			// result is kept.
			this.metadataSignatureType = MetadataSignatureType.fromValue(rs.getInt("METADATA_TYPE"));
			this.revId = RevId.fromString(rs.getString("REV_ID"));
		}

		/**
		 * @param assetId
		 *            the assetId to set
		 * @return this Builder object
		 */
		@JsonProperty
		public Builder assetId(AssetId assetId) {
			this.assetId = assetId;
			return this;
		}

		/**
		 * @param parentId
		 *            the parentId to set
		 * @return this Builder object
		 */
		@JsonProperty
		public Builder parentId(AssetId parentId) {
			this.parentId = parentId;
			return this;
		}

		/**
		 * @param movedParentId
		 *            the movedFrom to set
		 * @return this Builder object
		 */
		@JsonProperty("moved_from")
		public Builder movedFrom(AssetId movedParentId) {
			this.movedFrom = movedParentId;
			return this;
		}

		/**
		 * @param name
		 *            the name to set
		 * @return this Builder object
		 */
		@JsonProperty
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		/**
		 * @param createdWhen
		 *            the createdWhen to set
		 * @return this Builder object
		 */
		@JsonProperty
		public Builder createdWhen(Date createdWhen) {
			if (createdWhen == null) {
				this.createdWhen = null;
			} else {
				this.createdWhen = (Date) createdWhen.clone();
			}
			return this;
		}

		/**
		 * @param modifiedWhen
		 *            the modifiedWhen to set
		 * @return this Builder object
		 */
		@JsonProperty
		public Builder modifiedWhen(Date modifiedWhen) {
			if (modifiedWhen == null) {
				this.modifiedWhen = null;
			} else {
				this.modifiedWhen = (Date) modifiedWhen.clone();
			}
			return this;
		}

		/**
		 * @param size
		 *            the size to set
		 * @return this Builder object
		 */
		@JsonProperty
		public Builder size(Long size) {
			this.size = size;
			return this;
		}

		/**
		 * @param contentSignature
		 *            the contentSignature to set
		 * @return this Builder object
		 */
		@JsonProperty
		public Builder contentSignature(String contentSignature) {
			this.contentSignature = contentSignature;
			return this;
		}

		/**
		 * @param contentSignatureType
		 *            the contentSignatureType to set
		 * @return this Builder object
		 */
		@JsonProperty
		public Builder contentSignatureType(ContentSignatureType contentSignatureType) {
			this.contentSignatureType = contentSignatureType;
			return this;
		}

		/**
		 * @param metadataSignature
		 *            the metadataSignature to set
		 * @return this Builder object
		 */
		@JsonProperty
		public Builder metadataSignature(String metadataSignature) {
			this.metadataSignature = metadataSignature;
			return this;
		}

		/**
		 * @param metadataSignatureType
		 *            the metadataSignatureType to set
		 * @return this Builder object
		 */
		@JsonProperty
		public Builder metadataSignatureType(MetadataSignatureType metadataSignatureType) {
			this.metadataSignatureType = metadataSignatureType;
			return this;
		}

		/**
		 * @param type
		 *            the type to set
		 * @return this Builder object
		 */
		@JsonProperty
		public Builder type(String type) {
			this.type = type;
			return this;
		}

		/**
		 * @param revId
		 *            the rev Id used for concurrency control
		 */
		@JsonProperty("revId")
		@JsonSerialize(using = RevIdSerializer.class)
		@JsonDeserialize(using = RevIdDeserializer.class)
		public Builder revId(RevId revId) {
			this.revId = revId;
			return this;
		}

		/**
		 * @return the immutable AssetChangeInfo object
		 */
		public AssetChangeInfo build() {
			// Nothing is checked; any field may be null.
			return new AssetChangeInfo(this);
		}
	}

}
