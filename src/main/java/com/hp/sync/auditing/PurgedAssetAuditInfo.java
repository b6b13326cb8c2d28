/*
 * Holds audit data for the purge of one asset revision as an immutable value. That data covers its
 * identifiers, the retention rules and run time, the purge status, the audit type, the timing and
 * the enforcement algorithm. Instances come from the nested Builder, which Jackson also uses for
 * deserialization by calling its annotated setters and then build(). Serialization reads the
 * annotated getters and drops null fields. The getters hand out copies of both dates and the rule
 * list, while the Builder keeps whatever references it is given.
 */
package com.hp.sync.auditing;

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
import com.hp.cmx.model.policy.retention.CompiledRetentionRule;
import com.hp.cmx.model.retention.EnforcementAlgorithm;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = PurgedAssetAuditInfo.Builder.class)
public final class PurgedAssetAuditInfo {
	private final AssetId assetId;
	private final RevId revId;
	private final Id customerId;
	private final LocalityId localityId;
	private final Date retentionRunTime;
	private final List<CompiledRetentionRule> rules;
    private final PurgeStatus status;
    private final AuditType auditType;
    private final Id workspaceId;
    private final Date timeStamp;
    private final TimeZone timeZone;
    private final EnforcementAlgorithm enforcementAlgorithm;
    

    /**
     * Stores the builder's references directly, so the rule list and both dates are shared with
     * the builder and with whoever supplied them. Changing those objects after build() changes
     * this instance; the getters copy only on the way out.
     */
    protected PurgedAssetAuditInfo(final Builder builder) {
        this.assetId = builder.assetId;
        this.revId = builder.revId;
        this.customerId = builder.customerId;
        this.localityId = builder.localityId;
        this.retentionRunTime = builder.retentionRunTime;
        this.rules = builder.rules;
        this.status = builder.status;
        this.auditType = builder.auditType;
        this.workspaceId = builder.workspaceId;
        this.timeStamp = builder.timeStamp;
        this.timeZone = builder.timeZone;
        this.enforcementAlgorithm = builder.enforcementAlgorithm;
    }

    @JsonProperty
	public AssetId getAssetId() {
		return assetId;
	}
    
    @JsonProperty
	public RevId getRevId() {
		return revId;
	}

	@JsonProperty
	public LocalityId getLocalityId() {
		return localityId;
	}
	
	@JsonProperty
	public Id getCustomerId() {
		return customerId;
	}
	
    @JsonProperty
	public PurgeStatus getStatus() {
		return status;
	}
    
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using=JsonDateDeserializer.class)
	public Date getRetentionRunTime() {
    	// Returns a new Date on each call. Null passes through and is omitted from the JSON by
    	// NON_NULL.
    	if (retentionRunTime == null) {
    		return null;
    	}
		return new Date(retentionRunTime.getTime());
	}

    
    @JsonProperty
	public List<CompiledRetentionRule> getRules() {
    	// Never returns null: a missing list becomes a new empty list, and otherwise a shallow
    	// copy is returned. Callers may modify the result freely, though the CompiledRetentionRule
    	// elements are shared. Because the value is never null, rules always serialize, as [] when
    	// unset.
    	if (rules == null) {
    		return new ArrayList<CompiledRetentionRule>();
    	}
		return new ArrayList<CompiledRetentionRule>(rules);
	}
    
    @JsonProperty
	public AuditType getAuditType() {
		return auditType;
	}

    @JsonProperty
	public TimeZone getTimeZone() {
		return timeZone;
	}

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using=JsonDateDeserializer.class)
    public Date getTimeStamp() {
        // Same copy-out rule as getRetentionRunTime: a new Date each call, with null passed
        // through.
        if(this.timeStamp == null) {
            return null;
        }
        return new Date(this.timeStamp.getTime());
    }

    @JsonProperty
    public Id getWorkspaceId() {
        return workspaceId;
    }
    
    @JsonProperty
    public EnforcementAlgorithm getEnforcementAlgorithm() {
        return enforcementAlgorithm;
    }

    @Override
    public boolean equals(final Object other) {
        if(other == null) {
            return false;
        }

        if(this.getClass() != other.getClass()) {
            return false;
        }

        PurgedAssetAuditInfo otherRequest = (PurgedAssetAuditInfo) other;

        // Identity is made of the asset, revision, customer, locality, rules, status and
        // workspace. Run time, timestamp, time zone, audit type and enforcement algorithm are
        // ignored, so records differing only in those compare equal. Rules are compared with
        // List.equals element by element, so order matters and a null list differs from an empty
        // one.
        return Objects.equal(this.assetId, otherRequest.assetId) &&
                Objects.equal(this.revId, otherRequest.revId) &&
                Objects.equal(this.customerId, otherRequest.customerId) &&
                Objects.equal(this.localityId, otherRequest.localityId) &&
                Objects.equal(this.rules, otherRequest.rules) &&
                Objects.equal(this.status, otherRequest.status) &&
                Objects.equal(this.workspaceId, otherRequest.workspaceId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the seven fields that equals compares, which keeps the equals/hashCode
        // contract.
        return Objects.hashCode(this.assetId, this.revId, this.customerId,
                this.localityId, this.rules, this.status, this.workspaceId);
    }

    @Override
    public String toString() {
        // auditType and enforcementAlgorithm are left out of the text.
        return Objects.toStringHelper(this)
                .add("Asset Id", this.assetId)
                .add("revId", this.revId)
                .add("customerId", this.customerId)
                .add("localityId", this.localityId)
                .add("workspaceId", this.workspaceId)
                .add("retentionRunTime", this.retentionRunTime)
                .add("rules", this.rules)
                .add("status", this.status)
                .add("timeStamp", this.timeStamp)
                .add("timeZone", this.timeZone)
                .toString();
    }
	
	/**
	 * Only status and auditType have defaults (UNKNOWN). Every other field starts null and, apart
	 * from rules (which the getter turns into []), is left out of the JSON unless set.
	 */
	public static class Builder {
		private AssetId assetId;
		private RevId revId;
		private Id customerId;
		private LocalityId localityId;
		private Date retentionRunTime;
		private List<CompiledRetentionRule> rules;
		private PurgeStatus status = PurgeStatus.UNKNOWN;
		private AuditType auditType = AuditType.UNKNOWN;
		private Id workspaceId;
		private Date timeStamp;
		private TimeZone timeZone;
		private EnforcementAlgorithm enforcementAlgorithm;

		public Builder() {
		}

		/**
		 * Reads the source through its getters, so both dates and the rule list are fresh copies.
		 * A null rule list arrives here as an empty list.
		 */
		public Builder(PurgedAssetAuditInfo request) {
			this.assetId = request.getAssetId();
			this.revId = request.getRevId();
			this.customerId = request.getCustomerId();
			this.localityId = request.getLocalityId();
			this.retentionRunTime = request.getRetentionRunTime();
			this.rules = request.getRules();
			this.status = request.getStatus();
			this.auditType = request.getAuditType();
			this.workspaceId = request.getWorkspaceId();
			this.timeStamp = request.getTimeStamp();
			this.timeZone = request.getTimeZone();
			this.enforcementAlgorithm = request.getEnforcementAlgorithm();
		}
	
		@JsonProperty
		public Builder assetId(final AssetId assetId) {
			this.assetId = assetId;
			return this;
		}
		
		@JsonProperty
		public Builder revId(final RevId revId) {
			this.revId = revId;
			return this;
		}
	
		@JsonProperty
		public Builder customerId(final Id customerId) {
			this.customerId = customerId;
			return this;
		}
	
		@JsonProperty
		public Builder localityId(final LocalityId localityId) {
			this.localityId = localityId;
			return this;
		}
	
		@JsonProperty
		public Builder retentionRunTime(final Date retentionRunTime) {
			// Keeps the caller's Date object itself without copying, and null clears the value.
			// This differs from LynxResponse.Builder.responseDate, which copies and ignores null.
			this.retentionRunTime = retentionRunTime;
			return this;
		}
		
		@JsonProperty
		public Builder rules(final List<CompiledRetentionRule> rules) {
			// Keeps the given list reference without copying, so later changes to that list show
			// through in instances already built.
			this.rules = rules;
			return this;
		}

		@JsonProperty
		public Builder status(final PurgeStatus status) {
			// Passing null replaces the UNKNOWN default with null, which then drops status from
			// the JSON.
			this.status = status;
			return this;
		}

		@NotEmpty
        @JsonProperty
        public Builder auditType(final AuditType auditType) {
            this.auditType = auditType;
            return this;
        }
        
        @JsonProperty
        public Builder workspaceId(final Id workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        @JsonProperty
        public Builder timeStamp(final Date timeStamp) {
            // Like retentionRunTime, stores the reference as given without copying.
            this.timeStamp = timeStamp;
            return this;
        }

        @JsonProperty
        public Builder timeZone(final TimeZone timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        @JsonProperty
        public Builder enforcementAlgorithm(final EnforcementAlgorithm enforcementAlgorithm) {
            this.enforcementAlgorithm = enforcementAlgorithm;
            return this;
        }
        
        /**
         * Jackson calls this default-named method to finish deserialization. Each call builds a
         * new instance that shares the builder's current references.
         */
        public PurgedAssetAuditInfo build() {
			return new PurgedAssetAuditInfo(this);
		}
	}
}
