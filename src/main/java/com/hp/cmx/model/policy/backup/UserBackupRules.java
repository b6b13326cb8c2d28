package com.hp.cmx.model.policy.backup;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.policy.compiled.CompiledBackupRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * This class represents backup rules associated with a specific user.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UserBackupRules.Builder.class)
public final class UserBackupRules {

    /**
     * userId and deviceId are ignored for JSON on both the getters and the builder, so they never
     * appear in serialized form. They are also left out of equals and hashCode.
     */
    private final Id userId;
    private final Id deviceId;
    private final String policyTag;
    private final RevId revId;
    private final List<CompiledBackupRule> rules;

    /**
     * Constructor.
     *
     * @param builder
     *            User backup rules Builder to create from.
     */
    private UserBackupRules(Builder builder) {
        // No field is checked here. Any of them, including rules, may be null.
        this.userId = builder.userId;
        this.deviceId = builder.deviceId;
        this.policyTag = builder.policyTag;
        this.revId = builder.revId;
        this.rules = builder.rules;
    }

    /**
     * Get userId.
     *
     * @return id of user
     */
    @JsonIgnore
    public Id getUserId() {
        return userId;
    }

    /**
     * Get deviceId.
     *
     * @return id of device
     */
    @JsonIgnore
    public Id getDeviceId() {
        return deviceId;
    }

    /**
     * Get associated policy tag.
     * @return
     *      policy tag
     */
    @JsonProperty
    public String getPolicyTag() {
        return policyTag;
    }

    /**
     * Get associated rev id.
     * @return
     *      rev id
     */
    @JsonProperty
    public RevId getRevId() {
        return revId;
    }

    /**
     * Get list of rules.
     * @return
     *      list of rules
     */
    @NotNull
    @JsonProperty
    public List<CompiledBackupRule> getRules() {
        // Unlike EffectiveBackupPolicy, a null list stays null here. The @NotNull annotation is
        // only enforced by a validator that checks this getter. Non-null lists are copied on each
        // call.
        return rules == null ? null : new ArrayList<>(rules);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        final UserBackupRules otherRules = (UserBackupRules) other;

        // Rules are compared in order by List equality, so the same rules in a different order
        // make the objects unequal. The user and device are not compared.
        return Objects.equal(this.policyTag, otherRules.policyTag)
                && Objects.equal(this.rules, otherRules.rules)
                && Objects.equal(this.revId, otherRules.revId);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.policyTag, this.rules, this.revId);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("policyTag", this.policyTag)
                .add("rules", this.rules)
                .add("revId", this.revId)
                .toString();
    }



    /**
     * Builder for POJO.
     */
    public static class Builder {
        private Id userId;
        private Id deviceId;
        private String policyTag;
        private RevId revId;
        private List<CompiledBackupRule> rules;


        /**
         * Constructor.
         */
        public Builder() {
        }


        /**
         * Constructor.
         */
        public Builder(UserBackupRules userRules) {
            // Copying through getRules gives the builder its own list, so the source object is not
            // shared.
            this.userId = userRules.getUserId();
            this.deviceId = userRules.getDeviceId();
            this.policyTag = userRules.getPolicyTag();
            this.revId = userRules.getRevId();
            this.rules = userRules.getRules();
        }

        /**
         * Set userId.
         *
         * @param userId
         *            id of user
         * @return builder instance
         */
        @JsonIgnore
        public Builder userId(Id userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Set deviceId.
         *
         * @param deviceId
         *            id of device
         * @return builder instance
         */
        @JsonIgnore
        public Builder deviceId(Id deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Set policy tag.
         * @param policyTag
         *      policy tag
         * @return
         *      builder instance
         */
        @JsonProperty
        public Builder policyTag(String policyTag) {
            this.policyTag = policyTag;
            return this;
        }

        /**
         * Set RevId.
         * @param revId
         *      rev id
         * @return
         *      builder
         */
        @JsonProperty
        public Builder revId(RevId revId) {
            this.revId = revId;
            return this;
        }

        /**
         * Set Rules.
         * @param rules
         *      list of rules
         * @return
         *      builder
         */
        @JsonProperty
        public Builder rules(Collection<CompiledBackupRule> rules) {
            // Null clears any rules set earlier. EffectiveBackupPolicy.Builder instead keeps its
            // earlier value on null.
            this.rules = rules == null ? null : new ArrayList<>(rules);
            return this;
        }

        /**
         * Builds POJO of type from builder parameters.
         *
         * @return POJO instance
         */
        public UserBackupRules build() {
            return new UserBackupRules(this);
        }
    }

}
