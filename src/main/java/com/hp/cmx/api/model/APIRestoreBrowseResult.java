package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Comparator;
import java.util.Date;

/**
 * <p>
 * This class represents a result that will be returned to the caller when a restore browse operation is initiated via
 * the Sync API.
 * </p>
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIRestoreBrowseResult.Builder.class)
public final class APIRestoreBrowseResult implements Comparator<APIRestoreBrowseResult> {

	private final String browseResultId;

	private final String name;

	private final String type;

	private final AssetStatus status;

	private final Date createdWhen;

	private final Date modifiedWhen;

	private final Long size;

	private final Boolean hasRevisions;

	private final String extension;

	private final String path;

	/**
	 * Every field is taken from the builder by reference. Later builder calls do not affect this
	 * instance, but any Date passed to the builder stays shared with its caller.
	 */
	private APIRestoreBrowseResult(final Builder builder) {
		super();
		this.browseResultId = builder.browseResultId;
		this.name = builder.name;
		this.type = builder.type;
		this.status = builder.status;
		this.createdWhen = builder.createdWhen;
		this.modifiedWhen = builder.modifiedWhen;
		this.size = builder.size;
		this.hasRevisions = builder.hasRevisions;
		this.extension = builder.extension;
		this.path = builder.path;
	}

	/**
	 * Get browseResultId
	 *
	 * @return browseResultId
	 */
	@JsonProperty
	public String getBrowseResultId() {
		return browseResultId;
	}

	/**
	 * Get name
	 *
	 * @return name
	 */
	@JsonProperty
	public String getName() {
		return name;
	}

	/**
	 * Get type
	 *
	 * @return type
	 */
	@JsonProperty
	public String getType() {
		return type;
	}

	/**
	 * Get status
	 *
	 * @return status
	 */
	@JsonProperty
	public AssetStatus getStatus() {
		return status;
	}

	/**
	 * Get createdWhen
	 * 
	 * @return createdWhen
	 */
	@JsonProperty
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public Date getCreatedWhen() {
		return createdWhen;
	}

	/**
	 * Get modifiedWhen (Last Modified)
	 * 
	 * @return modifiedWhen
	 */
	@JsonProperty
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public Date getModifiedWhen() {
		return modifiedWhen;
	}

	/**
	 * Get size
	 *
	 * @return size
	 */
	@JsonProperty
	public Long getSize() {
		return size;
	}

	/**
	 * Get hasRevisions
	 * 
	 * @return hasRevisions
	 */
	@JsonProperty
	public Boolean getHasRevisions() {
		return hasRevisions;
	}

	@JsonProperty
	public String getExtension() {
		return extension;
	}

	/**
	 * Get path
	 * 
	 * @return path
	 */
	@JsonProperty
	public String getPath() {
		return path;
	}

	/**
	 * Compares every field except extension. hashCode leaves extension out too, so the two stay
	 * consistent. The class check rejects any object that is not exactly this class.
	 */
	@Override
	public boolean equals(final Object other) {
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		final APIRestoreBrowseResult otherRestoreBrowseResult = (APIRestoreBrowseResult) other;
		// Objects.equal counts two nulls as equal, so unset fields on both sides match.
		return Objects.equal(getBrowseResultId(), otherRestoreBrowseResult.getBrowseResultId())//
				&& Objects.equal(getName(), otherRestoreBrowseResult.getName())//
				&& Objects.equal(getType(), otherRestoreBrowseResult.getType())//
				&& Objects.equal(getStatus(), otherRestoreBrowseResult.getStatus())//
				&& Objects.equal(getCreatedWhen(), otherRestoreBrowseResult.getCreatedWhen())//
				&& Objects.equal(getModifiedWhen(), otherRestoreBrowseResult.getModifiedWhen())//
				&& Objects.equal(getSize(), otherRestoreBrowseResult.getSize())//
				&& Objects.equal(getHasRevisions(), otherRestoreBrowseResult.getHasRevisions())//
				&& Objects.equal(getPath(), otherRestoreBrowseResult.getPath());
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal results always hash the same.
		return Objects.hashCode(getBrowseResultId(),//
				getName(), //
				getType(), //
				getStatus(), //
				getCreatedWhen(), //
				getModifiedWhen(), //
				getSize(), //
				getHasRevisions(), //
				getPath());
	}

	@Override
	public String toString() {
		// omitNullValues drops unset fields from the text. Extension is never printed.
		return Objects.toStringHelper(this)//
				.omitNullValues()//
				.add("browseResultId", getBrowseResultId())//
				.add("name", getName())//
				.add("type", getType())//
				.add("status", getStatus())//
				.add("createdWhen", getCreatedWhen())//
				.add("modifiedWhen", getModifiedWhen())//
				.add("size", getSize())//
				.add("hasRevisions", getHasRevisions())//
				.add("path", getPath())//
				.toString();
	}

	/**
	 * Orders by name only, in String natural order, which is case-sensitive by UTF-16 code unit.
	 * For example, "Zeta" sorts before "alpha". This instance's own fields play no part, so any
	 * instance can act as the comparator. Both names must be non-null or this throws
	 * NullPointerException.
	 */
	@Override
	public int compare(final APIRestoreBrowseResult result1, final APIRestoreBrowseResult result2) {
		return result1.getName().compareTo(result2.getName());
	}

	/**
	 * Abstraction for building instances of {@link APIRestoreBrowseResult}.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {

		private String browseResultId;

		private String name;

		private String type;

		private AssetStatus status;

		private Date createdWhen;

		private Date modifiedWhen;

		private Long size;

		private Boolean hasRevisions;

		private String extension;

		private String path;

		/**
		 * Every field starts as null. With NON_NULL inclusion, fields left unset are omitted from
		 * the JSON.
		 */
		public Builder() {
			// Default empty builder
		}

		/**
		 * Set browseResultId
		 * 
		 * @param browseResultId browseResultId
		 * @return Builder
		 */
		@JsonProperty
		public Builder browseResultId(final String browseResultId) {
			this.browseResultId = browseResultId;
			return this;
		}

		/**
		 * Set name
		 * 
		 * @param name name
		 * @return Builder
		 */
		@JsonProperty
		public Builder name(final String name) {
			this.name = name;
			return this;
		}

		/**
		 * Set type
		 * 
		 * @param type type
		 * @return Builder
		 */
		@JsonProperty
		public Builder type(final String type) {
			this.type = type;
			return this;
		}

		/**
		 * Set status
		 * 
		 * @param status status
		 * @return Builder
		 */
		@JsonProperty
		public Builder status(final AssetStatus status) {
			this.status = status;
			return this;
		}

		/**
		 * Set createdWhen
		 * 
		 * @param createdWhen createdWhen
		 * @return Builder
		 */
		@JsonSerialize(using = JsonDateSerializer.class)
		@JsonDeserialize(using = JsonDateDeserializer.class)
		public Builder createdWhen(final Date createdWhen) {
			this.createdWhen = createdWhen;
			return this;
		}

		/**
		 * Set modifiedWhen (Last Modified)
		 * 
		 * @param modifiedWhen modifiedWhen
		 * @return Builder
		 */
		@JsonSerialize(using = JsonDateSerializer.class)
		@JsonDeserialize(using = JsonDateDeserializer.class)
		public Builder modifiedWhen(final Date modifiedWhen) {
			this.modifiedWhen = modifiedWhen;
			return this;
		}

		/**
		 * Set size
		 * 
		 * @param size size
		 * @return Builder
		 */
		@JsonProperty
		public Builder size(final Long size) {
			this.size = size;
			return this;
		}

		/**
		 * Set hasRevisions
		 * 
		 * @param hasRevs hasRevisions
		 * @return Builder
		 */
		@JsonProperty
		public Builder hasRevisions(final Boolean hasRevs) {
			this.hasRevisions = hasRevs;
			return this;
		}

		@JsonProperty
		public Builder extension(final String extension) {
			this.extension = extension;
			return this;
		}

		/**
		 * Set path
		 * 
		 * @param path path
		 * @return Builder
		 */
		@JsonProperty
		public Builder path(final String path) {
			this.path = path;
			return this;
		}

		/**
		 * Construct a valid instance.
		 * 
		 * @return built object
		 */
		public APIRestoreBrowseResult build() {
			// Checks nothing; any field that was never set stays null.
			return new APIRestoreBrowseResult(this);
		}
	}
}
