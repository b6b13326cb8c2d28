/*
 * Abstract base for the four compiled rule kinds, holding the source node id, path and type, the
 * rule type, the action and the lock flag. Jackson writes and reads a ruleType property whose
 * value, SYNC, SHARING_SCOPE, BACKUP or SYSTEM_RESOURCE, selects the subclass to build. The
 * rule-type getter is hidden, so that property comes only from the type information. The backup
 * and sharing constructors pass a fixed PolicyType here.
 */
package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.policy.PolicyType;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "ruleType")
@JsonSubTypes({
        @JsonSubTypes.Type(value = CompiledSyncRule.class, name = "SYNC"),
        @JsonSubTypes.Type(value = CompiledSharingRule.class, name = "SHARING_SCOPE"),
        @JsonSubTypes.Type(value = CompiledBackupRule.class, name = "BACKUP"),
        @JsonSubTypes.Type(value = CompiledSystemResourceRule.class, name = "SYSTEM_RESOURCE")
})
public abstract class CompiledPolicyRule {
    private final Id sourceNodeId;
    private final String sourceNodePath;
    private final EntityType sourceNodeType;
    private final PolicyType ruleType;
    private final PolicyAction action;
    private final Boolean locked;

    // Every value is stored as passed, with no null checks. The lock flag may be null, and
    // NON_NULL then leaves it out of the JSON.
    protected CompiledPolicyRule(final PolicyType ruleType, final Id sourceNodeId, final String sourceNodePath, final EntityType sourceNodeType, final PolicyAction action, final Boolean locked) {
        this.sourceNodeId = sourceNodeId;
        this.sourceNodePath = sourceNodePath;
        this.sourceNodeType = sourceNodeType;
        this.ruleType = ruleType;
        this.action = action;
        this.locked = locked;
    }

    // The three source node getters are hidden from serialization, so none of these fields is
    // written to JSON.
    @JsonIgnore
    public Id getSourceNodeId() {
        return sourceNodeId;
    }

    @JsonIgnore
    public String getSourceNodePath() {
        return sourceNodePath;
    }

    @JsonIgnore
    public EntityType getSourceNodeType() {
        return sourceNodeType;
    }

    @JsonIgnore
    public PolicyType getRuleType() {
        return ruleType;
    }

    @JsonProperty
    public PolicyAction getAction() {
        return action;
    }

    @JsonProperty
    public Boolean getLocked() {
        return locked;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final CompiledPolicyRule otherRule = (CompiledPolicyRule) other;
        // Compares only rule type and action. The getClass check means rules of different
        // subclasses are never equal, and the backup and sharing rules call this before comparing
        // their own fields.
        return Objects.equal(ruleType, otherRule.ruleType) && Objects.equal(action, otherRule.action);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(ruleType, action);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("ruleType", ruleType)
                .add("action", action)
                .toString();
    }
}
