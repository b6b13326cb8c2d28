/*
 * Wraps a list of full policy rules and an optional template string for upload. The count shown in
 * JSON is worked out from the list size on each call. A count value in input is accepted but
 * dropped, so the count and the list cannot disagree. Jackson builds instances through the nested
 * Builder.
 */
package com.hp.cmx.model.policy.rules;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UploadPolicyRuleList.Builder.class)
public final class UploadPolicyRuleList {
    private final List<PolicyRule> rules;
    private final String template;

    private UploadPolicyRuleList(Builder builder) {
        this.rules = builder.rules;
        this.template = builder.template;
    }

    /**
     * Returns 0 when no list was set, for example when input JSON has no "rules" key; getRules
     * then returns null.
     */
    @JsonProperty
    public int getCount() {
        if (rules != null)
            return rules.size();
        else
            return 0;
    }
    @JsonProperty
    public String getTemplate() {
        return template;
    }
    /**
     * Returns the same list object the builder received, without copying, so later changes to that
     * list show through here.
     */
    @JsonProperty
    public List<PolicyRule> getRules() {
        return rules;
    }

    /**
     * Compares only the rule lists, using List.equals element by element. template plays no part
     * here, nor in hashCode.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        UploadPolicyRuleList otherUploadPolicyRuleList = (UploadPolicyRuleList) other;

        return Objects.equal(this.getRules(), otherUploadPolicyRuleList.getRules());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getRules());
    }

    /**
     * omitNullValues drops the rules entry when the list is null, and template is not printed.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this).omitNullValues()
                .add("rules", getRules())
                .toString();
    }


    /**
     * Stores the list reference it is given as is: a later call replaces it, and a null argument
     * sets it back to null.
     */
    public static class Builder {
        private List<PolicyRule> rules;
        private String template;

        @JsonProperty
        public Builder rules(List<PolicyRule> rules) {
            this.rules = rules;
            return this;
        }

        @JsonProperty
        public Builder count(int count) {
            // do nothing. implicitly derived from rules list size
            return this;
        }

        @JsonProperty
        public Builder template(String template) {
            this.template = template;
            return this;
        }

        public UploadPolicyRuleList build() {
            return new UploadPolicyRuleList(this);
        }
    }

}
