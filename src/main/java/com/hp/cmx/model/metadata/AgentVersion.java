package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AgentVersion.Builder.class)
public final class AgentVersion {

	private final Id agentVersionId;
	private final String version;
	private final ProductType productType;
	private final String component;
	private final String operatingSystem;
	private final String configuration;
	private final String downloadUrl;
	private final String checksum;
	private final String supportedOperatingSystems;
	private final Date createdDate;
	private final Date modifiedDate;
	private final Date deletedDate;

	/**
	 * @param builder
	 *            construct AgentVersion object from the passed in Builder
	 */
	private AgentVersion(Builder builder) {

		this.agentVersionId = builder.agentVersionId;
		this.version = builder.version;
		this.productType = builder.productType;
		this.component = builder.component;
		this.operatingSystem = builder.operatingSystem;
		this.configuration = builder.configuration;
		this.downloadUrl = builder.downloadUrl;
		this.checksum = builder.checksum;
		this.supportedOperatingSystems = builder.supportedOperatingSystems;
		this.createdDate = builder.createdDate;
		this.modifiedDate = builder.modifiedDate;
		this.deletedDate = builder.deletedDate;
	}

	/**
	 * @return the agentVersionId
	 */
	@JsonProperty
	public Id getAgentVersionId() {
		return this.agentVersionId;
	}

	/**
	 * @return the productType
	 */
	@JsonProperty
	public ProductType getProductType() {
		return this.productType;
	}

	/**
	 * @return the version
	 */
	@JsonProperty
	public String getVersion() {
		return this.version;
	}

	/**
	 * @return the component
	 */
	@JsonProperty
	public String getComponent() {
		return this.component;
	}

	/**
	 * @return the operatingSystem
	 */
	@JsonProperty
	public String getOperatingSystem() {
		return this.operatingSystem;
	}

	/**
	 * @return the configuration
	 */
	@JsonProperty
	public String getConfiguration() {
		return this.configuration;
	}

	/**
	 * @return the downloadUrl
	 */
	@JsonIgnore
	public String getDownloadUrl() {
		return this.downloadUrl;
	}

	/**
	 * @return the checksum
	 */
	@JsonIgnore
	public String getChecksum() {
		return this.checksum;
	}

	/**
	 * @return the supportedOperatingSystems
	 */
	@JsonProperty
	public String getSupportedOperatingSystems() {
		return this.supportedOperatingSystems;
	}

	/**
	 * @return the createdDate
	 */
	@JsonIgnore
	public Date getCreatedDate() {
		if (this.createdDate == null) {
			return null;
		}
		// Returns a copy so callers cannot change the stored date; the builder also copies on the
		// way in.
		return new Date(createdDate.getTime());
	}

	/**
	 * @return the modifiedDate
	 */
	@JsonIgnore
	public Date getModifiedDate() {
		if (this.modifiedDate == null) {
			return null;
		}
		return new Date(modifiedDate.getTime());
	}

	/**
	 * @return the deletedDate
	 */
	@JsonIgnore
	public Date getDeletedDate() {
		if (this.deletedDate == null) {
			return null;
		}
		return new Date(deletedDate.getTime());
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

		final AgentVersion otherAgentVersion = (AgentVersion) other;
		// Equality ignores agentVersionId and the three dates, so two records with different ids
		// but the same content compare equal. hashCode must use the same field set.
		return Objects.equal(this.productType, otherAgentVersion.productType) && Objects.equal(this.version, otherAgentVersion.version)
				&& Objects.equal(this.component, otherAgentVersion.component) && Objects.equal(this.operatingSystem, otherAgentVersion.operatingSystem)
				&& Objects.equal(this.configuration, otherAgentVersion.configuration) && Objects.equal(this.downloadUrl, otherAgentVersion.downloadUrl)
				&& Objects.equal(this.supportedOperatingSystems, otherAgentVersion.supportedOperatingSystems) && Objects.equal(this.checksum, otherAgentVersion.checksum);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same fields as equals; change both together or hashed collections lose entries.
		return Objects.hashCode(this.productType, this.version, this.component, this.operatingSystem, this.configuration, this.downloadUrl, this.checksum, this.supportedOperatingSystems);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Unlike the JSON form, this text includes downloadUrl and checksum; agentVersionId is
		// left out.
		return Objects.toStringHelper(this).add("productType", this.productType).add("version", this.version).add("component", this.component).add("operatingSystem", this.operatingSystem)
				.add("configuration", this.configuration).add("downloadUrl", this.downloadUrl).add("supportedOperatingSystems", this.supportedOperatingSystems).add("createdDate", this.createdDate)
				.add("modifiedDate", this.modifiedDate).add("deletedDate", this.deletedDate).add("checksum", this.checksum).toString();
	}

	/**
	 * AgentVersion Builder Helper Class
	 *
	 * Helper class that uses the Builder pattern to create an immutable
	 * AgentVersion object
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {

		private Id agentVersionId;
		private String version;
		private ProductType productType;
		private String component;
		private String operatingSystem;
		private String configuration;
		private String downloadUrl;
		private String checksum;
		private String supportedOperatingSystems;
		private Date createdDate;
		private Date modifiedDate;
		private Date deletedDate;

		/**
		 * @param installerMetadataId
		 *            the agentVersionId to set
		 */
		@JsonProperty
		public Builder agentVersionId(Id installerMetadataId) {
			// The parameter name differs, but this sets agentVersionId.
			this.agentVersionId = installerMetadataId;
			return this;
		}

		/**
		 * @param productType
		 *            the productType to set
		 */
		@JsonProperty
		public Builder productType(ProductType productType) {
			this.productType = productType;
			return this;
		}

		/**
		 * @param version
		 *            the version to set
		 */
		@JsonProperty
		public Builder version(String version) {
			this.version = version;
			return this;
		}

		/**
		 * @param component
		 *            the component to set
		 */
		@JsonProperty
		public Builder component(String component) {
			this.component = component;
			return this;
		}

		/**
		 * @param operatingSystem
		 *            the operatingSystem to set
		 */
		@JsonProperty
		public Builder operatingSystem(String operatingSystem) {
			this.operatingSystem = operatingSystem;
			return this;
		}

		/**
		 * @param configuration
		 *            the configuration to set
		 */
		@JsonProperty
		public Builder configuration(String configuration) {
			this.configuration = configuration;
			return this;
		}

		/**
		 * @param installerUrl
		 *            the downloadUrl to set
		 */
		@JsonIgnore
		public Builder downloadUrl(String installerUrl) {
			this.downloadUrl = installerUrl;
			return this;
		}

		/**
		 * @param supportedOperatingSystems
		 *            the supportedOperatingSystems to set
		 */
		@JsonProperty
		public Builder supportedOperatingSystems(String supportedOperatingSystems) {
			this.supportedOperatingSystems = supportedOperatingSystems;
			return this;
		}

		/**
		 * @param createdDate
		 *            the createdDate to set
		 */
		@JsonIgnore
		public Builder createdDate(Date createdDate) {
			// A null argument leaves any earlier value in place rather than clearing it. A
			// non-null date is copied, so later changes by the caller do not reach the built
			// object.
			if (createdDate != null)
				this.createdDate = new Date(createdDate.getTime());
			return this;
		}

		/**
		 * @param modifiedDate
		 *            the modifiedDate to set
		 */
		@JsonIgnore
		public Builder modifiedDate(Date modifiedDate) {
			if (modifiedDate != null)
				this.modifiedDate = new Date(modifiedDate.getTime());
			return this;
		}

		/**
		 * @param deletedDate
		 *            the deletedDate to set
		 */
		@JsonIgnore
		public Builder deletedDate(Date deletedDate) {
			if (deletedDate != null)
				this.deletedDate = new Date(deletedDate.getTime());
			return this;
		}

		/**
		 * @param checkSumIn
		 *            the checkSum to set
		 */
		@JsonIgnore
		public Builder checksum(String checkSumIn) {
			this.checksum = checkSumIn;
			return this;
		}

		/**
		 * @return the immutable AgentVersion object
		 */
		public AgentVersion build() {
			// No field is checked here; every one may be null.
			return new AgentVersion(this);
		}
	}

	/**
	 * This Method takes versions in a particular format (Major.Minor.Patch)
	 * and does a comparison between the two versions checking which one is
	 * bigger based off of which sub versions are bigger than others. This
	 * Method will return 1 if version v1 is larger than v2, 0 if they are the
	 * same, or -1 if v1 is smaller than v2.
	 * 
	 * @param version1
	 * @param version2
	 * @return int of -1,0, or 1 if v1 is less than, equal, or greater than v2
	 * @throws NumberFormatException
	 */
	public static int compare(String version1, String version2) throws NumberFormatException {

		// Parts are compared as integers, not text: "1.10" against "1.9" gives 1, and "1.02"
		// equals "1.2". A null argument throws NullPointerException. An empty part, a non-digit or
		// a value beyond int range throws NumberFormatException, so "1..2" throws. split drops
		// trailing empty strings, so "1.2." reads as "1.2".
		String[] v1 = version1.split("\\.");
		String[] v2 = version2.split("\\.");

		// makes v3 point to the version with more parts
		final String[] v3 = v1.length > v2.length ? v1 : v2;

		// check the sub versions both have
		int i = 0;
		// The first shared part that differs decides the result; later parts are not read.
		for (; i < Math.min(v1.length, v2.length); i++) {
			if (Integer.parseInt(v1[i]) > Integer.parseInt(v2[i]))
				return 1;
			else if (Integer.parseInt(v1[i]) < Integer.parseInt(v2[i]))
				return -1;
		}

		// check the remaining sub versions of the longer version
		for (; i < v3.length; i++) {
			if (Integer.parseInt(v3[i]) != 0)
				return v1.length > v2.length ? 1 : -1;
		}

		// if both versions are equal
		return 0;
	}

}
