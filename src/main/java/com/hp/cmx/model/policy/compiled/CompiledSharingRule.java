/*
 * Represents a compiled sharing-scope rule that adds file extensions, target domains, a match type
 * and a duration to the common rule fields in CompiledPolicyRule. The nested Builder creates every
 * instance, in code or when Jackson reads a ruleType of SHARING_SCOPE, and the constructor always
 * passes PolicyType.SHARING_SCOPE to the base class. Both string lists are copied into the builder
 * and copied again on each read, so no caller shares a list with a rule.
 */
package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.MatchType;
import com.hp.cmx.model.policy.PolicyType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = CompiledSharingRule.Builder.class)
public final class CompiledSharingRule extends CompiledPolicyRule {
    private final List<String> fileExtensionList;
    private final List<String> targetDomains;
    private final MatchType matchType;
    /**
     * A nullable boxed value; when unset it stays null and NON_NULL leaves it out of the JSON.
     */
    private final Integer duration;

    private CompiledSharingRule(final Builder builder) {
        super(PolicyType.SHARING_SCOPE, builder.sourceNodeId, builder.sourceNodePath, builder.sourceNodeType, builder.action, builder.locked);
        fileExtensionList = builder.fileExtensionList;
        targetDomains = builder.targetDomains;
        duration = builder.duration;
        matchType = builder.matchType;
    }

    /**
     * Serialized as fileExtList, the same name the backup rule uses. Both list getters here return
     * null, not an empty list, when unset.
     */
    @JsonProperty("fileExtList")
    public List<String> getFileExtensionList() {
        if (fileExtensionList == null) {
            return null;
        }
        return new ArrayList<>(fileExtensionList);
    }

    @JsonProperty
    public List<String> getTargetDomains() {
        if (targetDomains == null) {
            return null;
        }
        return new ArrayList<>(targetDomains);
    }

    @JsonProperty
    public Integer getDuration() {
        return duration;
    }

    /**
     * The builder defaults this to MatchType.UNKNOWN, so it appears in the JSON even when never
     * set, unless null is passed explicitly.
     */
    @JsonProperty
    public MatchType getMatchType() {
        return matchType;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final CompiledSharingRule otherRule = (CompiledSharingRule) other;
        // Compares rule type and action through the base class, then the extension list, target
        // domains and match type. Lists compare element by element in order, so [a, b] and [b, a]
        // differ.
        return super.equals(otherRule) && Objects.equal(fileExtensionList, otherRule.fileExtensionList) && Objects.equal(targetDomains, otherRule.targetDomains) && Objects.equal(matchType, otherRule.matchType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getRuleType(), getAction(), fileExtensionList, targetDomains, matchType);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("ruleType", getRuleType())
                .add("action", getAction())
                .add("fileExtList", fileExtensionList)
                .add("targetDomains", targetDomains)
                .add("matchType", matchType)
                .toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id sourceNodeId;
        private String sourceNodePath;
        private EntityType sourceNodeType;
        /**
         * Action and match type start at UNKNOWN, while the lock flag, both lists and the duration
         * start null and stay out of the JSON unless set.
         */
        private PolicyAction action = PolicyAction.UNKNOWN;
        private Boolean locked = null;
        private List<String> fileExtensionList = null;
        private List<String> targetDomains = null;
        private Integer duration = null;
        private MatchType matchType = MatchType.UNKNOWN;

        public Builder() {
        }

        /**
         * Copies through the getters, so the new builder receives fresh copies of both lists and
         * the source rule's own lists stay untouched.
         */
        public Builder(final CompiledSharingRule rule) {
            sourceNodeId = rule.getSourceNodeId();
            sourceNodePath = rule.getSourceNodePath();
            sourceNodeType = rule.getSourceNodeType();
            action = rule.getAction();
            fileExtensionList = rule.getFileExtensionList();
            matchType = rule.getMatchType();
            locked = rule.getLocked();
            duration = rule.getDuration();
            targetDomains = rule.getTargetDomains();
        }

        /**
         * Hidden from JSON like the other two source-node setters, so these fields are null on a
         * rule that Jackson builds.
         */
        @JsonIgnore
        public Builder sourceNodeId(final Id sourceNodeId) {
            this.sourceNodeId = sourceNodeId;
            return this;
        }

        @JsonIgnore
        public Builder sourceNodePath(final String sourceNodePath) {
            this.sourceNodePath = sourceNodePath;
            return this;
        }

        @JsonIgnore
        public Builder sourceNodeType(final EntityType sourceNodeType) {
            this.sourceNodeType = sourceNodeType;
            return this;
        }

        @JsonProperty
        public Builder action(final PolicyAction action) {
            this.action = action;
            return this;
        }

        @JsonProperty
        public Builder matchType(final MatchType matchType) {
            this.matchType = matchType;
            return this;
        }

        @JsonProperty
        public Builder locked(final Boolean locked) {
            this.locked = locked;
            return this;
        }

        @JsonProperty("fileExtList")
        public Builder fileExtensionList(final Collection<String> fileExtensionList) {
            if (fileExtensionList != null) {
                this.fileExtensionList = new ArrayList<>(fileExtensionList);
            }
            return this;
        }

        @JsonProperty
        public Builder targetDomains(final Collection<String> targetDomains) {
            // A null argument is ignored, keeping any list set earlier. For example,
            // targetDomains(List.of("d1")) followed by targetDomains(null) still builds with [d1].
            if (targetDomains != null) {
                this.targetDomains = new ArrayList<>(targetDomains);
            }
            return this;
        }

        /**
         * Stored as given with no range check, so zero or negative values pass through unchanged.
         */
        @JsonProperty
        public Builder duration(final Integer duration) {
            this.duration = duration;
            return this;
        }

        public CompiledSharingRule build() {
            return new CompiledSharingRule(this);
        }
    }
}
