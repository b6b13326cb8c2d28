package com.hp.cmx.model.policy.sync;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.policy.compiled.CompiledPolicy;
import com.hp.cmx.model.policy.compiled.CompiledPolicyRule;
import com.hp.cmx.model.policy.compiled.CompiledSyncRule;
import com.hp.cmx.model.policy.compiled.EffectivePolicyId;
import com.hp.cmx.model.policy.compiled.OperationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The <code>EffectiveSyncDownloadPolicy</code> class represents an effective synchronization
 * policy. This version of the policy is only applicable for download operation types.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = EffectiveSyncDownloadPolicy.Builder.class)
public final class EffectiveSyncDownloadPolicy extends EffectiveSyncPolicy
{
	/**
	 * This constructor is used by {@link Builder} to create the object.
	 * 
	 * @param builder the <code>Builder</code> used to create the object
	 */
	private EffectiveSyncDownloadPolicy(Builder builder)
	{
		// The operation type is fixed to SYNC_DOWNLOAD, which is also the subtype name in
		// EffectiveSyncPolicy's JsonSubTypes. Changing one without the other breaks type selection
		// when JSON is read.
		super(builder.effectivePolicyId, builder.policyTag, builder.rulesTag,
			OperationType.SYNC_DOWNLOAD, builder.compiledDate, builder.rules,
			builder.deviceType, builder.syncOverMetered, builder.uploadThreadCount,
			builder.localityId);
	}

	/**
	 * Builder class to construct an <code>EffectiveSyncDownloadPolicy</code> object.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder
	{
		// effective policy constructor items
		private EffectivePolicyId effectivePolicyId;
		private String policyTag;
		private String rulesTag;
		private Date compiledDate;
		/**
		 * Device type starts as UNKNOWN and every other field starts as null. A null thread count
		 * reads back as 1 through getUploadThreadCount.
		 */
		private DeviceType deviceType = DeviceType.UNKNOWN;
		private Boolean syncOverMetered;
		private Integer uploadThreadCount;
		private LocalityId localityId;

		// rules on effective policy
		private List<CompiledSyncRule> rules;

		/**
		 * Constructs a <code>Builder</code> for constructing a new instance of an
		 * <code>EffectiveSyncDownloadPolicy</code> object.
		 */
		public Builder()
		{
			// no-op: use default values
		}

		/**
		 * Constructs a <code>Builder</code> for constructing a new instance of an
		 * <code>EffectiveSyncDownloadPolicy</code> object copying <code>CompiledSyncRule</code>
		 * values from the {@link CompiledPolicy} object specified.
		 *
		 * @param compiledPolicy the compiled policy to copy from
		 */
		public Builder(CompiledPolicy compiledPolicy)
		{
			// A compiled policy of any other operation type is rejected with
			// IllegalArgumentException before any field is set.
			if (compiledPolicy.getOptions().getOperationType() != OperationType.SYNC_DOWNLOAD)
			{
				throw new IllegalArgumentException("EffectiveSyncDownloadPolicy incompatible with type: "
						+ compiledPolicy.getOptions().getOperationType());
			}

			// effective policy items
			this.compiledDate = compiledPolicy.getCompiledDate();
			// Only the compiled date, device type and rules come from the compiled policy. The id,
			// both tags, locality, metered flag and thread count must be set through the setters.
			this.deviceType = compiledPolicy.getOptions().getDeviceType();

			// copy compiled rules
			this.rules = new ArrayList<CompiledSyncRule>();
			for (CompiledPolicyRule rule : compiledPolicy.getRules())
			{
				// Each rule must be a CompiledSyncRule, or the cast throws ClassCastException.
				// Rule order is kept, and an empty source gives an empty list rather than null.
				this.rules.add((CompiledSyncRule)rule);
			}
		}

		/**
		 * Constructs a <code>Builder</code> for constructing a new instance of an
		 * <code>EffectiveSyncDownloadPolicy</code> object using the attributes of the
		 * {@link EffectiveSyncPolicy} object specified.
		 *
		 * @param effectivePolicy the <code>EffectiveSyncPolicy</code> object to use
		 */
		public Builder(EffectiveSyncPolicy effectivePolicy)
		{
			// The source may be an upload, download or view policy, but the result is always
			// SYNC_DOWNLOAD. Only the tag, device type, locality and rules are carried over. The
			// id, rules tag, compiled date, metered flag and thread count stay null.
			this.policyTag = effectivePolicy.getPolicyTag();
			this.deviceType = effectivePolicy.getDeviceType();
			this.localityId = effectivePolicy.getLocalityId();

			this.rules = effectivePolicy.getRules();
		}

		/**
		 * Specifies the {@link EffectivePolicyId} to use.
		 *
		 * @param effectivePolicyId the {@code EffectivePolicyId} to use
		 * @return this {@code Builder} with the <code>EffectivePolicyId</code> attribute set
		 */
		@JsonProperty
		public Builder effectivePolicyId(EffectivePolicyId effectivePolicyId)
		{
			this.effectivePolicyId = effectivePolicyId;
			return this;
		}

		/**
		 * Sets the policy tag to use.
		 *
		 * @param policyTag the policy tag string to use
		 * @return this {@code Builder} with the {@code policyTag} attribute set
		 */
		@JsonProperty
		public Builder policyTag(String policyTag)
		{
			this.policyTag = policyTag;
			return this;
		}

		/**
		 * Sets the compiled rules tag to use.
		 *
		 * @param rulesTag the compiled rules tag string to use
		 * @return this {@code Builder} with the {@code rulesTag} attribute set
		 */
		@JsonProperty
		public Builder rulesTag(String rulesTag)
		{
			this.rulesTag = rulesTag;
			return this;
		}

		/**
		 * Sets the date that the policy was built.
		 *
		 * @param compiledDate the date object reflecting when the policy was compiled
		 * @return this {@code Builder} with the {@code compiledDate} attribute set
		 */
		@JsonIgnore
		public Builder compiledDate(Date compiledDate)
		{
			// Null is ignored and any earlier date is kept. The date is copied, so later changes
			// to the caller's Date do not reach the policy. Because the setter is ignored by JSON,
			// a policy read from JSON has no compiled date.
			if (compiledDate != null)
			{
				this.compiledDate = new Date(compiledDate.getTime());
			}
			return this;
		}

		/**
		 * Sets the device type to use.
		 *
		 * @param deviceType the device type to use
		 * @return this {@code Builder} with the {@code deviceType} attribute set
		 */
		@JsonProperty
		public Builder deviceType(DeviceType deviceType)
		{
			// Passing null replaces the UNKNOWN default with null.
			this.deviceType = deviceType;
			return this;
		}

		/**
		 * Sets the synchronize over metered connections to use.
		 *
		 * @param syncOverMetered true if metered connections are allowed for synchronization,
		 *                        or false if metered connections are not to be used
		 * @return this {@code Builder} with the {@code syncOverMetered} attribute set
		 */
		@JsonProperty
		public Builder syncOverMetered(Boolean syncOverMetered)
		{
			this.syncOverMetered = syncOverMetered;
			return this;
		}

		/**
		 * Sets the number of upload threads in use.
		 *
		 * @param uploadThreadCount the number of threads to use for uploads in a sync operation
		 * @return this {@code Builder} with the {@code uploadThreadCount} attribute set
		 */
		@JsonProperty
		public Builder uploadThreadCount(Integer uploadThreadCount)
		{
			// Null is allowed, and the built policy then reports NUM_UPLOAD_THREADS_STANDARD (1).
			this.uploadThreadCount = uploadThreadCount;
			return this;
		}

		/**
		 * Sets the locality id to use.
		 *
		 * @param localityId the locality ID to use
		 * @return this {@code Builder} with the {@code localityId} attribute set
		 */
		@JsonProperty
		public Builder localityId(final LocalityId localityId)
		{
			this.localityId = localityId;
			return this;
		}

		/**
		 * Sets compiled rules to use. If an empty {@link Collection} is passed, the
		 * compiled rules will also be empty. A {@code null} collection is ignored.
		 *
		 * @param compiledRules a collection of <code>CompiledSyncRule</code> objects
		 * @return this {@code Builder}
		 */
		@JsonProperty
		public Builder rules(Collection<CompiledSyncRule> compiledRules)
		{
			if (compiledRules != null)
			{
				// The collection is copied, so later changes by the caller do not affect the built
				// policy.
				this.rules = new ArrayList<CompiledSyncRule>(compiledRules);
			}
			return this;
		}

		/**
		 * Returns a new fully constructed <code>EffectiveSyncDownloadPolicy</code>
		 *
		 * @return new instance of type <code>EffectiveSyncDownloadPolicy</code>.
		 */
		public EffectiveSyncDownloadPolicy build()
		{
			// Nothing is checked here, so any field except the operation type may be null.
			return new EffectiveSyncDownloadPolicy(this);
		}
	}
}
