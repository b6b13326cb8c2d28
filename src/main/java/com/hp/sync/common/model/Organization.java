/*
 * Immutable organization record holding ids, name, web URL suffix, audit dates, version, parent,
 * default group, identity provider details and an encryption key stack. It is created through
 * Builder in code or by Jackson, which feeds JSON into the builder's @JsonProperty methods and
 * calls build(). Validation groups decide which rules apply: an add requires a name and a default
 * group, an update requires a version, and both limit name and URL suffix to 1 to 50 characters.
 * Builder(Organization) copies an existing record so selected fields can be changed.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.validators.AddEntityGroup;
import com.hp.cmx.model.validators.UpdateEntityGroup;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = Organization.Builder.class)
public final class Organization {
	private final Id organizationId;
	private final Integer identityProviderId;
	@NotEmpty(groups = {AddEntityGroup.class})
	@Size(min = 1, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
	private final String name;
	@Size(min = 1, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
	private final String webUrlSuffix;
	/**
	 * Audit timestamps use the project's date serializer and deserializer, and they are copied on
	 * the way into the builder and on the way out of the getters.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	private final Date sysCreatedWhen;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	private final Date sysModifiedWhen;
	@NotEmpty(groups = {UpdateEntityGroup.class})
	private final String version;
	private final Id parentId;
	@JsonIgnore
	@NotNull(groups = {AddEntityGroup.class})
	private final GroupObjectRef defaultGroup;
	private final String identityProvider;
	private final String organizationDn;
	private final CryptoKeyStack organizationKey;

	/**
	 * The constructor overwrites these starting values, so a built organization takes its status
	 * and type from the builder, where they default to ACTIVE and CUSTOMER.
	 */
	private OrganizationStatus status = OrganizationStatus.UNKNOWN;
	private EntityType type = EntityType.CUSTOMER;

	private Organization(Builder builder) {
		this.defaultGroup = builder.defaultGroup;
		this.organizationId = builder.organizationId;
		this.organizationKey = builder.organizationKey;
		this.name = builder.name;
		this.status = builder.status;
		this.sysCreatedWhen = builder.sysCreatedWhen;
		this.sysModifiedWhen = builder.sysModifiedWhen;
		this.type = builder.type;
		this.version = builder.version;
		this.identityProviderId = builder.identityProviderId;
		this.parentId = builder.parentId;
		this.identityProvider = builder.identityProvider;
		this.organizationDn = builder.organizationDn;
		this.webUrlSuffix = builder.webUrlSuffix;
	}

	/**
	 * Returns a new Id made from the stored one, whereas getParentId returns the stored Id itself.
	 */
	public Id getOrganizationId() {
		return new Id(organizationId);
	}

	public Integer getIdentityProviderId() {
		return identityProviderId;
	}

	public String getName() {
		return name;
	}
	public String getWebUrlSuffix() {
		return this.webUrlSuffix;
	}
	public OrganizationStatus getStatus() {
		return status;
	}

	/**
	 * Returns a clone so callers cannot change the stored timestamp; null stays null.
	 */
	public Date getSysCreatedWhen() {
		if (sysCreatedWhen == null) {
			return null;
		}
		return (Date) sysCreatedWhen.clone();
	}

	public Date getSysModifiedWhen() {
		if (sysModifiedWhen == null) {
			return null;
		}
		return (Date) sysModifiedWhen.clone();
	}

	public EntityType getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public Id getParentId() {
		return parentId;
	}

	/**
	 * Left out of written JSON, although the builder's organizationKey method still takes a key
	 * when JSON is read.
	 */
	@JsonIgnore
	public CryptoKeyStack getOrganizationKey() {
		return organizationKey;
	}
	
	@JsonProperty( "defaultGroup" )
	public GroupObjectRef getDefaultGroup() {
		return defaultGroup;
	}

	@JsonProperty( "identityProvider" )
	public String getIdentityProvider() {
		return identityProvider;
	}

	public String getOrganizationDn() {
		return organizationDn;
	}

	/**
	 * Mutable collector in which status starts at ACTIVE and type at CUSTOMER, and every other
	 * field starts null; apart from the null checks on the dates, no setter checks its argument.
	 */
	public static class Builder {
		private Id organizationId;
		private CryptoKeyStack organizationKey = null;
		private String name;
		private OrganizationStatus status = OrganizationStatus.ACTIVE;
		private Date sysCreatedWhen;
		private Date sysModifiedWhen;
		private EntityType type = EntityType.CUSTOMER;
		private String version;
		private Integer identityProviderId;
		private Id parentId;
		private GroupObjectRef defaultGroup;
		private String identityProvider;
		private String organizationDn;
		private String webUrlSuffix;

		public Builder() {
		}

		/**
		 * organizationId comes back as a new Id and the dates as clones through the getters, while
		 * parentId, defaultGroup and the key stack are shared with the source.
		 */
		public Builder(Organization organization) {
			this.organizationId = organization.getOrganizationId();
			this.organizationKey = organization.getOrganizationKey();
			this.name = organization.getName();
			this.status = organization.getStatus();
			this.sysCreatedWhen = organization.getSysCreatedWhen();
			this.sysModifiedWhen = organization.getSysModifiedWhen();
			this.type = organization.getType();
			this.version = organization.getVersion();
			this.identityProviderId = organization.getIdentityProviderId();
			this.parentId = organization.parentId;
			this.defaultGroup = organization.defaultGroup;
			this.identityProvider = organization.identityProvider;
			this.organizationDn = organization.organizationDn;
			this.webUrlSuffix = organization.webUrlSuffix;
		}

		@JsonProperty
		public Builder organizationId(Id organizationId) {
			this.organizationId = organizationId;
			return this;
		}
		@JsonProperty
		public Builder organizationKey(CryptoKeyStack organizationKey) {
			this.organizationKey = organizationKey;
			return this;
		}
		@JsonProperty
		public Builder name(String name) {
			this.name = name;
			return this;
		}
		@JsonProperty
		public Builder webUrlSuffix(String webUrlSuffix) {
			this.webUrlSuffix = webUrlSuffix;
			return this;
		}
		/**
		 * Stores null as given, so a null status replaces the ACTIVE default.
		 */
		@JsonProperty
		public Builder status(OrganizationStatus status) {
			this.status = status;
			return this;
		}

		/**
		 * A null date is ignored and keeps any earlier value, so a copied timestamp cannot be
		 * cleared this way; otherwise a copy is stored.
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
		public Builder type(EntityType type) {
			this.type = type;
			return this;
		}

		@JsonProperty
		public Builder identityProviderId(Integer identityProviderId) {
			this.identityProviderId = identityProviderId;
			return this;
		}

		@JsonProperty
		public Builder version(String version) {
			this.version = version;
			return this;
		}
		
		@JsonProperty
		public Builder parentId(Id parentId) {
			this.parentId = parentId;
			return this;
		}

		@JsonProperty( "defaultGroup" )
		public Builder defaultGroup( GroupObjectRef defaultGroup ) {
			this.defaultGroup = defaultGroup;
			return this;
		}

		@JsonProperty
		public Builder identityProvider( String identityProvider ) {
			this.identityProvider = identityProvider;
			return this;
		}

		@JsonProperty
		public Builder organizationDn( String organizationDn ) {
			this.organizationDn = organizationDn;
			return this;
		}

		/**
		 * Builds without running the validation annotations; those rules apply only when a
		 * validator checks the result with the matching group.
		 */
		public Organization build() {
			return new Organization(this);
		}
	}
}
