/*
 * Defines an immutable system resource policy rule that adds a resource type, a restriction type
 * and an optional numeric limit to the common PolicyRule fields, and always tags itself
 * PolicyType.SYSTEM_RESOURCE. Instances come only from the nested Builder, which Jackson also uses
 * for deserialization. A builder either starts empty with UNKNOWN defaults or copies an existing
 * rule. Construction checks nothing, so validate() is the separate step that throws
 * BadRequestException on the first rule it finds broken.
 */
package com.hp.cmx.model.policy.systemresource;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.policy.PolicyId;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.restrictions.RestrictionType;
import com.hp.cmx.model.policy.rules.PolicyRule;
import com.hp.cmx.model.policy.rules.PolicyRuleLockStatus;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreMessageCode;

import java.util.HashSet;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * POJO representing the system resource rule object
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SystemResourceRule.Builder.class)
public final class SystemResourceRule extends PolicyRule {

    private final SystemResourceType systemResourceType;
    private final RestrictionType restrictionType;
    /**
     * Needed only when restrictionType is LIMIT; a null limit passes validate() for ALLOW.
     */
    private final Integer resourceLimit;

    private SystemResourceRule(SystemResourceRule.Builder builder) {

    	// The policy type is fixed here rather than taken from the builder, so every rule built
    	// this way reports SYSTEM_RESOURCE.
    	super(builder.ruleId,
    		  builder.policyId,
    		  builder.policyRevId,
    		  PolicyType.SYSTEM_RESOURCE,
    		  builder.ruleName,
    		  builder.sequenceNumber,
    		  builder.lockStatus);
    	
        this.systemResourceType= builder.systemResourceType;
        this.restrictionType   = builder.restrictionType;
        this.resourceLimit       = builder.resourceLimit;
    }
        
    /**
     * POST-construction rule-specific validation
     */
    public boolean validate() {
    	
    	// Checks run in a fixed order and the first failure wins: restriction type, then resource
    	// type, then the limit. A rule from a fresh Builder with nothing set has restrictionType
    	// UNKNOWN, so it throws BadSystemResourceRestrictionType before the resource type is
    	// looked at.
    	RestrictionType restrictionType = getRestrictionType();
    	Integer resourceLimit = getResourceLimit();
    	
    	if (!restrictionType.equals(RestrictionType.ALLOW) && !restrictionType.equals(RestrictionType.LIMIT)) {
    		throw new BadRequestException(CoreMessageCode.BadSystemResourceRestrictionType);
    	}
    	
    	// Only the two bandwidth types pass, so UNKNOWN, the builder default, is rejected here
    	// with BadSystemResourceType.
    	final HashSet<SystemResourceType> allowedResourceTypeSet = new HashSet<SystemResourceType>();
    	allowedResourceTypeSet.add(SystemResourceType.DOWNLOAD_BANDWIDTH);
    	allowedResourceTypeSet.add(SystemResourceType.UPLOAD_BANDWIDTH);
    	
    	if (!allowedResourceTypeSet.contains(getSystemResourceType())) {
    		throw new BadRequestException(CoreMessageCode.BadSystemResourceType);
    	}
    	
    	// if the restrictionType is LIMIT, then need to make sure the limit is not null
    	if (restrictionType.equals(RestrictionType.LIMIT) && resourceLimit == null) {

    		throw new BadRequestException(CoreMessageCode.InvalidResourceLimit);
    	}
    	
    	// Reached only when every check passes. For example, ALLOW with UPLOAD_BANDWIDTH and a
    	// null limit returns true, while LIMIT with the same type and a null limit has already
    	// thrown InvalidResourceLimit. The 10 to 99999 bounds on getResourceLimit are not checked
    	// by this method.
    	return true;
    }

    @JsonProperty
    @NotNull
    public SystemResourceType getSystemResourceType() {
        return this.systemResourceType;
    }

    @JsonProperty
    @NotNull
    public RestrictionType getRestrictionType() {
        return this.restrictionType;
    }

    /**
     * These are Bean Validation constraints, enforced only when a validator is run on this object,
     * and a null limit satisfies both.
     */
    @JsonProperty
    @Max(99999)
    @Min(10)
    public Integer getResourceLimit() {
        return this.resourceLimit;
    }

    /**
     * This class implements a builder pattern that is used to construct an
     * instance of a SystemResourceRule. A builder instance may
     * be passed to Jackson as a deserialization target.
     *
     * This builder is instantiated and updated before it is used to build a
     * new instance of SystemResourceRule.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
    	
        /** Inherited from the PolicyRule parent */
    	private Id ruleId;
    	private PolicyId policyId;
    	private RevId policyRevId;
    	private String ruleName;
    	private Integer sequenceNumber;
    	private PolicyRuleLockStatus lockStatus;
    	
    	/** this builder's top level fields */
        private SystemResourceType systemResourceType;
        private RestrictionType restrictionType;
        private Integer resourceLimit;

        /**
         * Jackson's entry point. Lock status, resource type and restriction type start as UNKNOWN,
         * so an unset restriction or resource type reaches validate() as UNKNOWN and is rejected
         * there.
         */
        public Builder() {
        	lockStatus = PolicyRuleLockStatus.UNKNOWN;
        	systemResourceType = SystemResourceType.UNKNOWN;
        	restrictionType = RestrictionType.UNKNOWN;
        }

        /**
         * Copies every field, including ruleId and both policy ids, so the new rule keeps the
         * source rule's identity until a setter replaces it.
         */
        public Builder(SystemResourceRule rule) {
        	
        	ruleId = rule.getRuleId();
        	policyId = rule.getPolicyId();
        	policyRevId = rule.getPolicyRevId();
        	ruleName = rule.getRuleName();
        	sequenceNumber = rule.getSequenceNumber();
        	lockStatus = rule.getLockStatus();
            systemResourceType= rule.getSystemResourceType();
            restrictionType   = rule.getRestrictionType();
            resourceLimit       = rule.getResourceLimit();
        }

        @JsonProperty
        public SystemResourceRule.Builder ruleId(Id ruleId) {

            this.ruleId = ruleId;
            return this;
        }

        @JsonProperty
        @NotNull
        public SystemResourceRule.Builder policyId(PolicyId policyId) {

            this.policyId = policyId;
            return this;
        }

        @JsonProperty
        @NotNull
        public SystemResourceRule.Builder policyRevId(RevId policyRevId) {

            this.policyRevId = policyRevId;
            return this;
        }

        @JsonProperty
        public SystemResourceRule.Builder ruleName(String ruleName) {

            this.ruleName = ruleName;
            return this;
        }

        /**
         * Bound to the JSON key seqNum. The int argument is boxed into the Integer field, so
         * sequenceNumber is null only when this is never called and no rule was copied.
         */
        @JsonProperty("seqNum")
        public SystemResourceRule.Builder sequenceNumber(int sequenceNumber) {

            this.sequenceNumber = sequenceNumber;
            return this;
        }
        
        /**
         * JSON carries the lock state as a boolean named locked, which is mapped here to LOCKED or
         * UNLOCKED. UNKNOWN can come only from the default or from lockStatus().
         */
        @JsonProperty
        public SystemResourceRule.Builder locked(boolean locked) {

        	lockStatus = locked ? PolicyRuleLockStatus.LOCKED : PolicyRuleLockStatus.UNLOCKED;

        	return this;
        }
        
        /**
         * Hidden from JSON; lets code set any status directly, including UNKNOWN.
         */
        @JsonIgnore
        public SystemResourceRule.Builder lockStatus(PolicyRuleLockStatus lockStatus) {

        	this.lockStatus = lockStatus;

        	return this;
        }

        @JsonProperty
        public SystemResourceRule.Builder systemResourceType(SystemResourceType systemResourceType) {

            this.systemResourceType = systemResourceType;
            return this;
        }

        @JsonProperty
        public SystemResourceRule.Builder restrictionType(RestrictionType restrictionType) {

            this.restrictionType = restrictionType;

            return this;
        }

        @JsonProperty
        public SystemResourceRule.Builder resourceLimit(Integer resourceLimit) {

            this.resourceLimit = resourceLimit;

            return this;
        }

        /**
         * Creates the rule without checking any field; call validate() on the result to apply its
         * checks.
         */
        public SystemResourceRule build() {
            return new SystemResourceRule(this);
        }
    }
}
