/*
 * Immutable record of a text index, made through the nested Builder: each setter stores one value
 * and returns the builder so calls chain, and build passes the builder to the private constructor,
 * which copies the four values. With no getters, Jackson writes the fields directly through their
 * @JsonProperty annotations, and unknown properties on input are ignored.
 */
package com.hp.cmx.model.indexer;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hp.cmx.model.metadata.Id;

import java.sql.Timestamp;

/**
 * A customer's text index: its permanent id, owner, state and creation time. Null fields are left
 * out of JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
public final class TextIndex {
    @JsonProperty
    private final Id permanentId;
    @JsonProperty
    private final Id customerId;
    @JsonProperty
    private final TextIndexStatus indexStatus;
    @JsonProperty
    private final Timestamp sysCreatedWhen;

    /**
     * The builder's values are read once here, so later setter calls on the same builder do not
     * reach this instance, and one builder can make several instances.
     */
    private TextIndex(final Builder builder) {
        this.permanentId = builder.permanentId;
        this.customerId = builder.customerId;
        this.indexStatus = builder.indexStatus;
        this.sysCreatedWhen = builder.sysCreatedWhen;
    }

    /**
     * Nothing is checked at build, so any setter left uncalled leaves that field null in the built
     * TextIndex.
     */
    public static class Builder {
        private Id permanentId;
        private Id customerId;
        private TextIndexStatus indexStatus;
        private Timestamp sysCreatedWhen;

        public Builder permanentId(final Id permanentId) {
            this.permanentId = permanentId;
            return this;
        }

        public Builder customerId(final Id customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder indexStatus(final TextIndexStatus indexStatus) {
            this.indexStatus = indexStatus;
            return this;
        }

        public Builder sysCreatedWhen(final Timestamp sysCreatedWhen) {
            this.sysCreatedWhen = sysCreatedWhen;
            return this;
        }

        public TextIndex build() {
            return new TextIndex(this);
        }
    }
}
