/*
 * Immutable locality record identified solely by its LocalityId: equals and hashCode compare only
 * that id, so two instances with different status or dates still count as the same locality. It is
 * built through Builder in code and by Jackson, which calls the @JsonProperty builder methods and
 * then build(). The realm id is excluded from JSON in both directions, so only code calling the
 * builder can set it. Creation and modification dates are copied on the way in and out, so callers
 * cannot alter a built instance through a Date.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.LocalityType;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/**
 * A customer locality is a logical representation of a customer's space that is synchronized across multiple
 * computers.
 */
@JsonAutoDetect
@JsonDeserialize(builder = Locality.Builder.class)
public final class Locality {

	private final LocalityId localityId;

	private final Id ownerId;
	private final Id realmId;

	private final Date sysCreatedWhen;
	private final Date sysModifiedWhen;
	private final LocalityStatus status;

	private final LocalityType localityType;

	private Locality(final Builder builder) {
		this.localityId = builder.localityId;
		this.ownerId = builder.ownerId;
		this.realmId = builder.realmId;
		this.status = builder.status;
		this.sysCreatedWhen = builder.sysCreatedWhen;
		this.sysModifiedWhen = builder.sysModifiedWhen;
		this.localityType = builder.localityType;
	}

	@JsonProperty
	public LocalityId getLocalityId() {
		return this.localityId;
	}

	/**
	 * The getter and the builder setter are both ignored for JSON, so a locality that is
	 * serialized and read back has a null realm id.
	 */
	@JsonIgnore
	public Id getRealmId() {
		return this.realmId;
	}

	@JsonProperty
	public Id getOwnerId() {
		return this.ownerId;
	}

	@JsonProperty
	public LocalityStatus getStatus() {
		return this.status;
	}

	@JsonProperty
	public LocalityType getLocalityType() {
		return this.localityType;
	}

	/**
	 * Written with JsonDateSerializer and only when non-null; because a copy is returned, mutating
	 * the result leaves this locality unchanged.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	@JsonProperty
	public Date getSysCreatedWhen() {
		return this.sysCreatedWhen != null ? new Date(this.sysCreatedWhen.getTime()) : null;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	@JsonProperty
	public Date getSysModifiedWhen() {
		return this.sysModifiedWhen != null ? new Date(this.sysModifiedWhen.getTime()) : null;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.localityId);
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		final Locality otherLocality = (Locality) other;
		// Status, owner, type and dates play no part here, matching hashCode, so localities from
		// separate fetches compare by id alone.
		return Objects.equal(this.localityId, otherLocality.localityId);
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this)
			.add("localityId", this.localityId)
			.toString();
	}

	public static class Builder {
		private LocalityId localityId;

		private Id ownerId;
		private Id realmId;
		private LocalityStatus status;

		private Date sysCreatedWhen;
		private Date sysModifiedWhen;
		/**
		 * New builders start with LocalityType.DEFAULT, so a locality built or read from JSON
		 * without a type gets DEFAULT rather than null.
		 */
		private LocalityType localityType = LocalityType.DEFAULT;

		public Builder() {
		}

		/**
		 * Goes through the getters, so the dates arrive already copied, and a null date stays null
		 * without passing through the date setters.
		 */
		public Builder(final Locality locality) {
			this.localityId = locality.getLocalityId();
			this.ownerId = locality.getOwnerId();
			this.realmId = locality.getRealmId();
			this.status = locality.getStatus();
			this.sysCreatedWhen = locality.getSysCreatedWhen();
			this.sysModifiedWhen = locality.getSysModifiedWhen();
			this.localityType = locality.getLocalityType();
		}

		@JsonProperty
		public Builder localityId(final LocalityId aLocalityId) {
			this.localityId = aLocalityId;
			return this;
		}

		@JsonProperty
		public Builder ownerId(final Id ownerId) {
			this.ownerId = ownerId;
			return this;
		}

		@JsonIgnore
		public Builder realmId(final Id realmId) {
			this.realmId = realmId;
			return this;
		}

		@JsonProperty
		public Builder status(final LocalityStatus status) {
			this.status = status;
			return this;
		}

		/**
		 * A null date throws NullPointerException at getTime; to leave the date unset, do not call
		 * this method. The copy keeps later changes to the caller's Date out of the locality.
		 */
		@JsonProperty
		public Builder sysCreatedWhen(final Date sysCreatedWhen) {
			this.sysCreatedWhen = new Date(sysCreatedWhen.getTime());
			return this;
		}

		@JsonProperty
		public Builder sysModifiedWhen(final Date sysModifiedWhen) {
			this.sysModifiedWhen = new Date(sysModifiedWhen.getTime());
			return this;
		}

		@JsonProperty
		public Builder localityType(final LocalityType localityType) {
			this.localityType = localityType;
			return this;
		}

		public Locality build() {
			return new Locality(this);
		}

	}
}
