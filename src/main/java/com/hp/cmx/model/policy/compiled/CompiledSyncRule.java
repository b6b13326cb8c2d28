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
import com.hp.cmx.model.policy.PolicyType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A class representing a compiled sync rule.
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = CompiledSyncRule.Builder.class)
public final class CompiledSyncRule extends CompiledPolicyRule {

    /**
     * The same wildcard fills in the file name, the folder path and, when no extensions were set,
     * the file extension list.
     */
    private static final String WILDCARD = "*";
    private final List<String> fileExtensionList;

    /**
     * Default constructor.
     * 
     * @param builder
     *            - a {@link Builder} instance.
     */
    private CompiledSyncRule(Builder builder) {
        super(PolicyType.SYNC, builder.sourceNodeId, builder.sourceNodePath,
                builder.sourceNodeType, builder.action, builder.locked);
        // The builder already holds its own copy of the list, so the reference is stored as it is.
        // The getter copies it again before handing it out.
        this.fileExtensionList = builder.fileExtensionList;
    }

    /**
     * Gets the file extension list.
     * 
     * @return the fileExtensionList
     */
    @JsonProperty("fileExtList")
    public List<String> getFileExtensionList() {
        // A null list means no extensions were given. It is reported as ["*"], so "fileExtList"
        // always serializes with a value.
        if (this.fileExtensionList == null) {
            return Collections.singletonList(WILDCARD);
        }
        // Returns a copy, so callers cannot change the rule's list.
        return new ArrayList<String>(this.fileExtensionList);
    }

    /**
     * Always "*". It is serialized as a fixed field and has no builder setter.
     */
    @JsonProperty
    public String getFileName() {
        return WILDCARD;
    }

    @JsonProperty
    public String getFolderPath() {
        return WILDCARD;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        CompiledSyncRule otherRule = (CompiledSyncRule) other;

        // Compares the stored list, not the getter's result. A null list and an explicit ["*"]
        // therefore count as different rules.
        return super.equals(otherRule)
                && Objects.equal(this.fileExtensionList,
                        otherRule.fileExtensionList);
    }

    @Override
    public int hashCode() {
        // Uses the rule type, the action and the stored list. Keep this in step with the fields
        // that equals compares.
        return Objects.hashCode(super.getRuleType(), super.getAction(),
                this.fileExtensionList);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("ruleType", super.getRuleType())
                .add("action", super.getAction())
                .add("fileExtList", this.fileExtensionList).toString();
    }

    /**
     * A builder class used to safely create sync rules.
     * 
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id sourceNodeId;
        private String sourceNodePath;
        private EntityType sourceNodeType;
        /**
         * A rule built without an action gets UNKNOWN, not null.
         */
        private PolicyAction action = PolicyAction.UNKNOWN;
        private Boolean locked = null;
        /**
         * Stays null unless a non-null collection is set, and null reads back as ["*"].
         */
        private List<String> fileExtensionList = null;

        /**
         * Default constructor.
         */
        public Builder() {
        }

        /**
         * Default constructor. Initialize the fields using the values of a
         * {@link CompiledSyncRule}.
         * 
         * @param rule
         *            - a {@link CompiledSyncRule} instance.
         */
        public Builder(CompiledSyncRule rule) {
            this.sourceNodeId = rule.getSourceNodeId();
            this.sourceNodePath = rule.getSourceNodePath();
            this.sourceNodeType = rule.getSourceNodeType();
            this.action = rule.getAction();
            this.locked = rule.getLocked();
            // The getter returns a copy or ["*"], so after this the builder never holds a null
            // list.
            this.fileExtensionList = rule.getFileExtensionList();
        }

        /**
         * Set the sourceNodeId for the rule.
         * 
         * @param sourceNodeId
         *            - The {@link Id} of the source node.
         * @return updated Builder instance.
         */
        @JsonIgnore
        public Builder sourceNodeId(Id sourceNodeId) {
            this.sourceNodeId = sourceNodeId;
            return this;
        }

        /**
         * Set the sourceNodePath for the rule.
         * 
         * @param sourceNodePath
         *            - The source node path.
         * @return updated Builder instance.
         */
        @JsonIgnore
        public Builder sourceNodePath(String sourceNodePath) {
            this.sourceNodePath = sourceNodePath;
            return this;
        }

        /**
         * Set the sourceNodeType for the rule.
         * 
         * @param sourceNodeType
         *            - The source node type.
         * @return updated Builder instance.
         */
        @JsonIgnore
        public Builder sourceNodeType(EntityType sourceNodeType) {
            this.sourceNodeType = sourceNodeType;
            return this;
        }

        /**
         * Set the action for the rule.
         * 
         * @param action
         *            - The action for operations matching this rule.
         * @return updated Builder instance.
         */
        @JsonProperty
        public Builder action(PolicyAction action) {
            this.action = action;
            return this;
        }

        /**
         * Set whether or not the rule is locked.
         * 
         * @param locked
         *            - whether or not the rule is locked.
         * @return updated Builder instance.
         */
        @JsonProperty
        public Builder locked(Boolean locked) {
            this.locked = locked;
            return this;
        }

        /**
         * Set the file extension list for the rule.
         * 
         * @param fileExtensionList
         *            - the file extension list for the rule.
         * @return updated Builder instance.
         */
        @JsonProperty("fileExtList")
        public Builder fileExtensionList(Collection<String> fileExtensionList) {
            // A null argument keeps the previous value instead of clearing it. The collection is
            // copied, so later changes to the caller's collection do not reach the rule.
            if (fileExtensionList != null) {
                this.fileExtensionList = new ArrayList<String>(
                        fileExtensionList);
            }
            return this;
        }

        /**
         * Build and return a CompiledSyncRule instance from this builder.
         * 
         * @return a new CompiledSyncRule instance.
         */
        public CompiledSyncRule build() {
            // Each call builds a new rule. Rules built from the same builder share its list
            // instance, which is never exposed because the getter copies.
            return new CompiledSyncRule(this);
        }
    }
}
