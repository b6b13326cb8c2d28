/*
 * Holds the result of one policy compilation: the options it ran with, a source path, the compile
 * time and a list of rules whose concrete types are chosen through the ruleType property on
 * CompiledPolicyRule. A Builder assembles it both in code and for Jackson. The source path is
 * hidden in both directions, so it never travels through JSON. The date and the rule list are
 * copied on entry and on every read, so neither can be changed from outside.
 */
package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = CompiledPolicy.Builder.class)
public final class CompiledPolicy {
    protected final List<CompiledPolicyRule> rules;
    private final CompilationOptions options;
    private final String sourcePath;
    private final Date compiledDate;

    protected CompiledPolicy(final Builder builder) {
        options = builder.options;
        sourcePath = builder.sourcePath;
        compiledDate = builder.compiledDate;
        rules = builder.rules;
    }

    @JsonProperty
    public CompilationOptions getOptions() {
        return options;
    }

    @JsonIgnore
    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * The date goes through the project's own JsonDateSerializer and JsonDateDeserializer rather
     * than Jackson's default handling. The getter returns a fresh Date copy, or null when unset.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getCompiledDate() {
        if (compiledDate == null) {
            return null;
        }
        return new Date(compiledDate.getTime());
    }

    @JsonProperty
    public List<CompiledPolicyRule> getRules() {
        // An unset rule list reads as an empty list, not null, so the JSON output always carries a
        // rules array and callers need no null check.
        if (rules == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rules);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final CompiledPolicy otherPolicy = (CompiledPolicy) other;
        // Equality and hashCode use only the options, source path and compiled date.
        return Objects.equal(options, otherPolicy.options) && Objects.equal(sourcePath, otherPolicy.sourcePath) && Objects.equal(compiledDate, otherPolicy.compiledDate);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(options, sourcePath, compiledDate);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("options", options)
                .add("sourcePath", sourcePath)
                .add("compiledDate", compiledDate)
                .toString();
    }

    public static class Builder {
        private String sourcePath;
        private Date compiledDate;
        private CompilationOptions options;
        private List<CompiledPolicyRule> rules;

        public Builder() {
        }

        /**
         * Because getRules never returns null, a builder copied from a policy with no rules holds
         * an empty list, and the policy it builds then has an empty list rather than null.
         */
        public Builder(final CompiledPolicy policy) {
            options = policy.getOptions();
            sourcePath = policy.getSourcePath();
            compiledDate = policy.getCompiledDate();
            rules = policy.getRules();
        }

        @JsonProperty
        public Builder options(final CompilationOptions options) {
            this.options = options;
            return this;
        }

        @JsonIgnore
        public Builder sourcePath(final String sourcePath) {
            this.sourcePath = sourcePath;
            return this;
        }

        @JsonProperty
        public Builder compiledDate(final Date compiledDate) {
            // Null is skipped, leaving any earlier date in place. Otherwise the date is copied, so
            // later changes to the caller's Date do not reach the policy.
            if (compiledDate != null) {
                this.compiledDate = new Date(compiledDate.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder rules(final Collection<? extends CompiledPolicyRule> rules) {
            if (rules != null) {
                this.rules = new ArrayList<>(rules);
            }
            return this;
        }

        public CompiledPolicy build() {
            return new CompiledPolicy(this);
        }
    }
}
