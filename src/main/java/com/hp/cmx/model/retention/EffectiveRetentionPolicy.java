/*
 * Holds the compiled retention rules that apply to one target id, built through the nested Builder
 * that Jackson also uses. Identity is the target id alone. getRules hands out a fresh list, so
 * callers cannot change the stored rules through it.
 */
package com.hp.cmx.model.retention;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.policy.retention.CompiledRetentionRule;

import java.util.ArrayList;
import java.util.List;

/*
 * POJO representing a retention policy
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = EffectiveRetentionPolicy.Builder.class)
public final class EffectiveRetentionPolicy{
	
	private final List<CompiledRetentionRule> rules;
	
	private Id targetId;

	/**
	 * Takes the builder's list as is. If rules() was never called, the list stays null, which
	 * getRules reports as an empty list.
	 */
	protected EffectiveRetentionPolicy(EffectiveRetentionPolicy.Builder builder){
		this.targetId = builder.targetId;
		this.rules = builder.rules;
	}
	/**
	 * Construct an effective retention policy
	 * @param targetId the target of the policy
	 * @param compiledRules the compiled rules of the policy
	 */
	protected EffectiveRetentionPolicy(Id targetId, List<CompiledRetentionRule> compiledRules){
		this.targetId = targetId;
		this.rules = compiledRules;
	}
	
	@JsonProperty
	public Id getTargetId(){
		return this.targetId;
	}
	
	@JsonProperty
	public List<CompiledRetentionRule> getRules() {
		// return a copy
				
		if (rules == null) {
			// A missing list is returned as empty rather than null, though toString still prints
			// null.
			return new ArrayList<CompiledRetentionRule>();
		}
		
		return new ArrayList<CompiledRetentionRule>(rules);
	}

	@Override
	public String toString(){
		return Objects.toStringHelper(this)
				.add("targetId", this.targetId)
				.add("rules", this.rules)
				.toString();
	}
	
	/**
	 * Only targetId decides equality, so two policies for the same target with different rules
	 * compare equal; hashCode uses the same field.
	 */
	@Override
	public boolean equals(Object other){

		if (other == null){
			return false;
		}
		if (this.getClass() != other.getClass()){
			return false;
		}

		final EffectiveRetentionPolicy otherEffectiveRetentionPolicy = (EffectiveRetentionPolicy) other;
		return Objects.equal(this.targetId, otherEffectiveRetentionPolicy.targetId);
	}

	@Override
	public int hashCode(){

		return Objects.hashCode(this.targetId);
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {
		
		private Id targetId;
		
		private List<CompiledRetentionRule> rules;

		public Builder(){}// for Jackson

		/**
		 * getRules already returns a copy, so this builder's list is separate from the source
		 * policy's list.
		 */
		public Builder(EffectiveRetentionPolicy policy){
			this.targetId = policy.getTargetId();
			this.rules = policy.getRules();
		}

		@JsonProperty
		public Builder targetId(Id targetId){
			this.targetId = targetId;
			return this;
		}


		@JsonProperty
		public Builder rules(List<CompiledRetentionRule> rules){
			// A null argument is ignored and the earlier list is kept. Otherwise the argument is
			// copied, so later changes to it do not reach the built policy.
			if (rules != null){
				this.rules = new ArrayList<>(rules);
			}
			return this;
		}

		public EffectiveRetentionPolicy build() {
			return new EffectiveRetentionPolicy(this);
		}
	}
}
