/*
 * Immutable workspace record tying a locality, device, workspace id and type to a root asset,
 * customer, conflict detection mode and wrapped workspace key. Identity is the tuple of locality
 * id, workspace id, device id and workspace type. equals and hashCode both use exactly these four,
 * so the other fields may differ between equal instances. The Id-typed getters return new Id,
 * LocalityId or AssetId objects built from the stored ones. Jackson reads the record through
 * Builder, ignoring unknown keys, and writes it through the getters, omitting null getter results.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.ConflictDetectionType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.crypto.WrappedKey;

/**
 * A workspace is a unique handle (across realms) that associates a locality with local cache of its content and
 * changes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = LocalityWorkspace.Builder.class)
public final class LocalityWorkspace {
	private final Id customerId;

	private final ConflictDetectionType conflictDetectionType;
	private final LocalityId localityId;
	private final String workspaceType;

	private final Id deviceId;
	private final Id workspaceId;
	private final AssetId rootAssetId;
	/**
	 * Assigned only in the constructor; getWrappedWorkspaceKey returns this same reference, not a
	 * copy.
	 */
	private WrappedKey wrappedWorkspaceKey;

	private LocalityWorkspace(final Builder builder) {
		this.localityId = builder.localityId;
		this.workspaceType = builder.workspaceType;
		this.workspaceId = builder.workspaceId;
		this.deviceId = builder.deviceId;
		this.rootAssetId = builder.rootAssetId;
		this.wrappedWorkspaceKey = builder.wrappedWorkspaceKey;
		this.conflictDetectionType = builder.conflictDetectionType;
		this.customerId = builder.customerId;
	}

	/**
	 * Each call builds a fresh Id from the stored one, so two calls give objects that differ under
	 * == and must be compared with equals.
	 */
	public Id getCustomerId() {
		return new Id(this.customerId);
	}

	public ConflictDetectionType getConflictDetectionType() {
		return this.conflictDetectionType;
	}

	public LocalityId getLocalityId() {
		return new LocalityId(this.localityId);
	}

	public String getWorkspaceType() {
		return this.workspaceType;
	}

	public Id getDeviceId() {
		return new Id(this.deviceId);
	}

	public Id getWorkspaceId() {
		return new Id(this.workspaceId);
	}

	public AssetId getRootAssetId() {
		return new AssetId(this.rootAssetId);
	}

	public WrappedKey getWrappedWorkspaceKey() {
		return wrappedWorkspaceKey;
	}

	@Override
	public String toString() {
		// The wrapped workspace key is the one field left out of this text.
		return Objects.toStringHelper(this)
				.add("localityId", this.localityId)
				.add("workspaceType", this.workspaceType)
				.add("deviceId", this.deviceId)
				.add("workspaceId", this.workspaceId)
				.add("rootAssetId", this.rootAssetId)
				.add("conflictDetectionType", this.conflictDetectionType)
				.add("customerId", this.customerId)
				.toString();
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals; a field added here must also be compared in equals,
		// or equal workspaces could hash differently.
		return Objects.hashCode(this.localityId, this.workspaceId, this.deviceId, this.workspaceType);
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		final LocalityWorkspace otherLocalityWorkspace = (LocalityWorkspace) other;
		return Objects.equal(this.localityId, otherLocalityWorkspace.localityId)
				&& Objects.equal(this.deviceId, otherLocalityWorkspace.deviceId)
				&& Objects.equal(this.workspaceId, otherLocalityWorkspace.workspaceId)
				&& Objects.equal(this.workspaceType, otherLocalityWorkspace.workspaceType);
	}

	public static class Builder {
		private LocalityId localityId;
		private String workspaceType;

		private Id workspaceId;
		private Id deviceId;
		private AssetId rootAssetId;
		private WrappedKey wrappedWorkspaceKey;
		private ConflictDetectionType conflictDetectionType;
		private Id customerId;

		public Builder() {
		}

		/**
		 * Copies through the getters, so the id fields arrive as fresh copies while the wrapped
		 * key is shared with the source workspace.
		 */
		public Builder(final LocalityWorkspace aLocalityWorkspace) {
			this.localityId = aLocalityWorkspace.getLocalityId();
			this.workspaceId = aLocalityWorkspace.getWorkspaceId();
			this.workspaceType = aLocalityWorkspace.getWorkspaceType();
			this.deviceId = aLocalityWorkspace.getDeviceId();
			this.rootAssetId = aLocalityWorkspace.getRootAssetId();
			this.wrappedWorkspaceKey = aLocalityWorkspace.getWrappedWorkspaceKey();
			this.conflictDetectionType = aLocalityWorkspace.getConflictDetectionType();
			this.customerId = aLocalityWorkspace.getCustomerId();
		}

		@JsonProperty
		public Builder localityId(final LocalityId aLocalityId) {
			this.localityId = aLocalityId;
			return this;
		}

		@JsonProperty
		public Builder workspaceType(final String aWorkspaceType) {
			this.workspaceType = aWorkspaceType;
			return this;
		}

		@JsonProperty
		public Builder workspaceId(final Id aWorkspaceId) {
			// Unlike the other id setters, this one copies its argument into a new Id, so the
			// caller's object is not kept.
			this.workspaceId = new Id(aWorkspaceId);
			return this;
		}

		@JsonProperty
		public Builder customerId(final Id aCustomerId) {
			this.customerId = aCustomerId;
			return this;
		}

		@JsonProperty
		public Builder deviceId(final Id aDeviceId) {
			this.deviceId = aDeviceId;
			return this;
		}

		@JsonProperty
		public Builder rootAssetId(final AssetId aRootAssetId) {
			this.rootAssetId = aRootAssetId;
			return this;
		}

		@JsonProperty
		public Builder wrappedWorkspaceKey(WrappedKey wrappedWorkspaceKey) {
			this.wrappedWorkspaceKey = wrappedWorkspaceKey;
			return this;
		}

		@JsonProperty
		public Builder conflictDetectionType(final ConflictDetectionType aConflictDetectionType) {
			this.conflictDetectionType = aConflictDetectionType;
			return this;
		}

		/**
		 * Nothing is validated, and fields that were never set stay null.
		 */
		public LocalityWorkspace build() {
			return new LocalityWorkspace(this);
		}

	}
}
