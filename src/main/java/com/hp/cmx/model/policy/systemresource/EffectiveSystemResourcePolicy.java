package com.hp.cmx.model.policy.systemresource;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.policy.compiled.CompiledPolicy;
import com.hp.cmx.model.policy.compiled.CompiledPolicyRule;
import com.hp.cmx.model.policy.compiled.CompiledSystemResourceRule;
import com.hp.cmx.model.policy.compiled.EffectivePolicy;
import com.hp.cmx.model.policy.compiled.EffectivePolicyId;
import com.hp.cmx.model.policy.compiled.OperationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * POJO representing an EffectiveSystemResourcePolicy
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = EffectiveSystemResourcePolicy.Builder.class)
public final class EffectiveSystemResourcePolicy extends EffectivePolicy<CompiledSystemResourceRule> {

	/**
	 * The operation type is not taken from the builder. Every instance is RESOURCE_USAGE, so the
	 * builder's operationType setter has nothing to set.
	 */
	private EffectiveSystemResourcePolicy(Builder builder) {
		
		super(builder.effectivePolicyId,
			  builder.policyTag,
			  builder.rulesTag,
			  OperationType.RESOURCE_USAGE,
			  builder.compiledDate,
			  builder.rules);
	}

	/**
	 * 
	 * @see com.hp.cmx.model.policy.compiled.EffectivePolicy#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		
		if (other == null) {
			return false;
		}
		
		// This uses an exact class match, not instanceof. A subclass or another EffectivePolicy
		// type never compares equal, even with the same id and tag.
		if (getClass() != other.getClass()) {
			return false;
		}

		final EffectiveSystemResourcePolicy otherPolicy = (EffectiveSystemResourcePolicy) other;
		
		// Identity is effectivePolicyId plus policyTag only. Rules, rulesTag and compiledDate take
		// no part, so policies with different rules can be equal. hashCode must stay on the same
		// two fields.
		return Objects.equal(effectivePolicyId, otherPolicy.effectivePolicyId)
			   && Objects.equal(policyTag, otherPolicy.policyTag);
	}

	/**
	 * 
	 * @see com.hp.cmx.model.policy.compiled.EffectivePolicy#hashCode()
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(effectivePolicyId, policyTag);
	}

	/**
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		return Objects.toStringHelper(this)
					  .add("effectivePolicyId", effectivePolicyId)
					  .add("policyTag", policyTag)
					  .toString();
	}

	/**
	 * This class implements a builder pattern that is used to construct an
	 * instance of an EffectiveSystemResourcePolicy. An instance of this class may
	 * be passed to Jackson as a deserialization target.
	 *
	 * This target must be instantiated and updated before it is used to build a
	 * new instance of EffectiveSystemResourcePolicy
	 */
	public static class Builder {

		private EffectivePolicyId effectivePolicyId;
		private String policyTag;
		private String rulesTag;
		private Date compiledDate;
		private List<CompiledSystemResourceRule> rules;

		/**
		 * Constructor to be used by Jackson to create a builder instance for
		 * deserializing an EffectiveSystemResourcePolicy
		 */
		public Builder(){
			// all set in setters
		}

		/**
		 * This constructor assumes the builder is being initialized from a
		 * CompiledPolicy, and will raise an error if the policy operation type is not
		 * RESOURCE_USAGE.
		 * 
		 * @param policy
		 *            the policy to be used as the basis for the builder.
		 */
		public Builder(CompiledPolicy policy) {

			// The type is checked before anything is copied. A mismatched policy fails here with
			// IllegalArgumentException rather than on a rule cast below.
			if (policy.getOptions().getOperationType() != OperationType.RESOURCE_USAGE) {
				
				throw new java.lang.IllegalArgumentException(
						"EffectiveSystemResourcePolicy incompatible with type: " + policy.getOptions().getOperationType());
			}
			
			// effectivePolicyId is left unset here
			
			compiledDate = policy.getCompiledDate();
			
			// The rules in the policy are declared as CompiledPolicyRule, so we need to cast
			//  each to CompiledSystemResourceRule
			this.rules = new ArrayList<CompiledSystemResourceRule>();
			for (com.hp.cmx.model.policy.compiled.CompiledPolicyRule rule : policy.getRules()) {
				// Every rule of a RESOURCE_USAGE policy must be a CompiledSystemResourceRule. Any
				// other subtype throws ClassCastException and no builder is created.
				this.rules.add((CompiledSystemResourceRule) rule);
			}
		}

		/**
		 * This constructor will initialize an EffectiveSystemResourcePolicy builder
		 * from an existing EffectiveSystemResourcePolicy instance.
		 * 
		 * @param policy
		 *            the policy to be used as the basis for the builder.
		 */
		public Builder(EffectiveSystemResourcePolicy policy) {

			// effectivePolicyId is left unset here
			policyTag = policy.getPolicyTag();
			rulesTag = policy.getRulesTag();
			compiledDate(policy.getCompiledDate());
			rules = policy.getRules();
		}

		/**
		 * Overrides the effectivePolicyId that may have been set from a source policy
		 * 
		 * @param effectivePolicyId
		 * @return builder object
		 */
		@JsonProperty
		public Builder effectivePolicyId(EffectivePolicyId effectivePolicyId) {

			this.effectivePolicyId = effectivePolicyId;

			return this;
		}

		/**
		 * Overrides the policyTag that may have been set from a source policy
		 * 
		 * @param policyTag
		 * @return builder object
		 */
		@JsonProperty
		public Builder policyTag(String policyTag) {

			this.policyTag = policyTag;

			return this;
		}

		/**
		 * Overrides the rulesTag that may have been set from a source policy
		 * 
		 * @param rulesTag
		 * @return builder object
		 */
		@JsonProperty
		public Builder rulesTag(String rulesTag) {

			this.rulesTag = rulesTag;

			return this;
		}

		/**
		 * Overrides the compiledDate that may have been set from a source policy
		 * 
		 * @param compiledDate
		 * @return builder object
		 */
		@JsonIgnore
		public Builder compiledDate(Date compiledDate) {

			// A null argument keeps the current date. Otherwise the date is copied, so later
			// changes to the caller's Date do not reach the builder. It is @JsonIgnore, so JSON
			// never sets it here.
			if (compiledDate != null) {
				this.compiledDate = new Date(compiledDate.getTime());
			}
			// else keep original

			return this;
		}

		/**
		 * The operationType of this class is known internally - it cannot be changed
		 * 
		 * @param operationType
		 * @return builder object
		 */
		@JsonIgnore
		public Builder operationType(OperationType operationType) {

			// Do nothing, but provide this method for consistency with other builders

			return this;
		}

		/**
		 * @param rules
		 *            The set of rules that compose this policy, which will replace
		 *            those obtained from an existing policy
		 * @return builder object
		 */
		@JsonProperty
		public Builder rules(Collection<CompiledSystemResourceRule> rules) {

			// Null keeps the existing rules. Otherwise the elements are copied into a new list, so
			// later changes to the caller's collection do not affect the built policy.
			if (rules != null) {
				this.rules = new ArrayList<CompiledSystemResourceRule>(rules);
			}
			// else preserve original

			return this;
		}

		/**
		 * A new EffectiveSystemResourcePolicy is created based on the content of this
		 * builder instance.
		 * 
		 * @return a valid EffectiveSystemResourcePolicy instance
		 */
		public EffectiveSystemResourcePolicy build() {

			// No field is checked here. Any field never set, such as effectivePolicyId, which both
			// copy constructors leave unset, reaches the policy as null.
			return new EffectiveSystemResourcePolicy(this);
		}
	}
}
