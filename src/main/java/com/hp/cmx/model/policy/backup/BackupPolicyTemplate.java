/*
 * Holds a named, described list of backup rules as an immutable value. It is created through the
 * nested Builder, which Jackson also uses to read JSON, and name and description appear under the
 * JSON keys name and description. Equality, hashing and toString use only the name and
 * description, so the rules never affect them.
 */
package com.hp.cmx.model.policy.backup;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = BackupPolicyTemplate.Builder.class)
public final class BackupPolicyTemplate {
    private final String templateName;
    private final String templateDescription;
    private final List<BackupRule> rules;

    protected BackupPolicyTemplate(Builder builder) {
        this.templateName = builder.templateName;
        this.templateDescription = builder.templateDescription;
        this.rules = builder.rules;
    }

    @JsonProperty("name")
    public String getTemplateName() {
        return this.templateName;
    }

    @JsonProperty("description")
    public String getTemplateDescription() {
        return this.templateDescription;
    }

    /**
     * Never returns null. An unset list yields a new empty list and a set list yields a fresh
     * copy, so a caller's edits do not reach the template.
     */
    @JsonProperty
    public List<BackupRule> getRules() {
        if (this.rules == null) {
            return new ArrayList<BackupRule>();
        }

        return new ArrayList<BackupRule>(this.rules);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }

        BackupPolicyTemplate otherPolicy = (BackupPolicyTemplate)o;

        return Objects.equal(this.templateName, otherPolicy.templateName) &&
               Objects.equal(this.templateDescription, otherPolicy.templateDescription);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(templateName, templateDescription);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("templateName", this.templateName)
                .add("templateDescription", this.templateDescription)
                .toString();
    }

    public static class Builder {
        private String templateName;
        private String templateDescription;
        private List<BackupRule> rules;

        public Builder() {

        }

        /**
         * Because getRules never returns null, a builder seeded from a template that has no rules
         * holds an empty list rather than null.
         */
        public Builder(BackupPolicyTemplate policyTemplate) {
            this.templateName = policyTemplate.getTemplateName();
            this.templateDescription = policyTemplate.getTemplateDescription();
            this.rules = policyTemplate.getRules();
        }

        @JsonProperty("name")
        public Builder templateName(String templateName) {
            this.templateName = templateName;
            return this;
        }

        @JsonProperty("description")
        public Builder templateDescription(String templateDescription) {
            this.templateDescription = templateDescription;
            return this;
        }

        /**
         * Copies the collection. Null keeps any earlier list.
         */
        @JsonProperty
        public Builder rules(Collection<BackupRule> rules) {
            if (rules != null) {
                this.rules = new ArrayList<BackupRule>(rules);
            }

            return this;
        }

        public BackupPolicyTemplate build() {
            return new BackupPolicyTemplate(this);
        }
    }
}
