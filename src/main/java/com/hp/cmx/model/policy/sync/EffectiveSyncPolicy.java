package com.hp.cmx.model.policy.sync;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.policy.ThreadConcurrencyType;
import com.hp.cmx.model.policy.compiled.CompiledSyncRule;
import com.hp.cmx.model.policy.compiled.EffectivePolicy;
import com.hp.cmx.model.policy.compiled.EffectivePolicyId;
import com.hp.cmx.model.policy.compiled.OperationType;
import com.hp.sync.configuration.Configuration;

import java.util.Date;
import java.util.List;

/**
 * The <code>EffectiveSyncPolicy</code> abstract class represents a compiled synchronization policy.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "operationType")
@JsonSubTypes({
	// Each name must equal the OperationType that its subclass passes up. On read, the
	// "operationType" property selects the class to build.
	@JsonSubTypes.Type(value = EffectiveSyncUploadPolicy.class, name = "SYNC_UPLOAD"),
	@JsonSubTypes.Type(value = EffectiveSyncDownloadPolicy.class, name = "SYNC_DOWNLOAD"),
	@JsonSubTypes.Type(value = EffectiveSyncViewPolicy.class, name = "SYNC_VIEW")
})
public abstract class EffectiveSyncPolicy extends EffectivePolicy<CompiledSyncRule>
{
	public static final Boolean DEFAULT_SYNC_OVER_METERED = true;

	// One upload thread is the standard count.
	public static final ThreadConcurrencyType DEFAULT_UPLOAD_THREAD_CONCURRENCY = ThreadConcurrencyType.STANDARD;
	public static final Integer NUM_UPLOAD_THREADS_STANDARD = 1;
	// The express count is read from Configuration once, when this class is loaded.
	public static final Integer NUM_UPLOAD_THREADS_EXPRESS = Configuration.getIntProperty("policy.expressUploadThreadCount");

	private final DeviceType deviceType;
	private final Boolean syncOverMetered;
	private final Integer uploadThreadCount;
	private final LocalityId localityId;

	/**
	 * This constructor is used by subclasses to create their object.
	 *
	 * @param effectivePolicyId the {@link EffectivePolicyId} used to identify this policy
	 * @param policyTag         the policy tag
	 * @param rulesTag          the compiled policy and rules tag
	 * @param operationType     the policy operation type
	 * @param compiledDate      the date when this policy was created
	 * @param rules             a <code>List</code> of {@link CompiledSyncRule}s
	 * @param deviceType        the device type to use for this sync policy
	 * @param syncOverMetered   whether to use metered networks for synchronization
	 * @param uploadThreadCount the number of threads to use for uploads in a sync operation
	 * @param localityId        the locality ID of this policy
	 */
	protected EffectiveSyncPolicy(EffectivePolicyId effectivePolicyId, String policyTag, String rulesTag,
			OperationType operationType, Date compiledDate, List<CompiledSyncRule> rules,
			DeviceType deviceType, Boolean syncOverMetered, Integer uploadThreadCount, LocalityId localityId)
	{
		super(effectivePolicyId, policyTag, rulesTag, operationType, compiledDate, rules);

		this.deviceType = deviceType;
		this.syncOverMetered = syncOverMetered;
		this.uploadThreadCount = uploadThreadCount;
		this.localityId = localityId;
	}

	@JsonProperty
	public DeviceType getDeviceType()
	{
		return this.deviceType;
	}

	// Overridden so the tag is written as a JSON property.
	@Override
	@JsonProperty
	public String getPolicyTag()
	{
		return this.policyTag;
	}

	@JsonProperty
	public Boolean getSyncOverMetered()
	{
		return this.syncOverMetered;
	}

	@JsonProperty
	public Integer getUploadThreadCount()
	{
		// An unset count is reported as 1, so the written JSON always carries uploadThreadCount
		// even under NON_NULL.
		if (this.uploadThreadCount == null)
		{
			return NUM_UPLOAD_THREADS_STANDARD;
		}
		return uploadThreadCount;
	}

	/**
	 * Returns the locality id for this policy.
	 * 
	 * @return
	 * 	the locality id, if set; otherwise {@code null}
	 */
	@JsonProperty
	public LocalityId getLocalityId()
	{
		return this.localityId;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other == null)
		{
			return false;
		}
		// The classes must match exactly, so an upload policy and a download policy are never
		// equal, even with the same id and tag.
		if (this.getClass() != other.getClass())
		{
			return false;
		}
		final EffectiveSyncPolicy that = (EffectiveSyncPolicy) other;
		// Only these four fields count. Rules, tags other than policyTag, dates, the metered flag,
		// the thread count and locality are ignored, so this must stay in step with hashCode.
		return Objects.equal(this.effectivePolicyId, that.effectivePolicyId)
				&& Objects.equal(this.operationType, that.operationType)
				&& Objects.equal(this.deviceType, that.deviceType)
				&& Objects.equal(this.policyTag, that.policyTag);
	}

	@Override
	public int hashCode()
	{
		// This uses the same four fields as equals, so equal policies get equal hashes.
		return Objects.hashCode(this.effectivePolicyId, this.operationType, this.deviceType, this.policyTag);
	}

	@Override
	public String toString()
	{
		return Objects.toStringHelper(this)
				.add("effectivePolicyId", this.effectivePolicyId)
				.add("operationType", this.operationType)
				.add("deviceType", this.deviceType)
				.add("policyTag", this.policyTag)
				.toString();
	}
}
