package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.policy.compiled.OperationType;

import java.util.Set;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Read through Builder. Null fields, such as an absent size or revId, are omitted from JSON.
 * Nothing is checked on construction: the constraints on the getters apply only when a bean
 * validator is run.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = FileActions.Builder.class)
public final class FileActions {
    /**
     * The set is kept by reference, neither copied in nor copied out.
     */
    private final Set<OperationType> actions;

    private final String filename;

    private final ScopedAssetId assetId;

    private final RevId revId;

    /**
     * A Long rather than a long, so an unknown size can stay null and be left out of the JSON.
     */
    private final Long size;

    /**
     * Kept and returned as the given text. Nothing here parses it.
     */
    private final String timestamp;

    private final String include;

    private FileActions(final Builder builder) {

        this.actions = builder.actions;
        this.filename = builder.filename;
        this.assetId = builder.assetId;
        this.revId = builder.revId;
        this.size = builder.size;
        this.timestamp = builder.timestamp;
        this.include = builder.include;
    }


    /**
     * Enforced only by bean validation: null fails, while an empty set passes.
     */
    @NotNull
    @JsonProperty
    public Set<OperationType> getActions() {
        return actions;
    }

    /**
     * Bean validation rejects null and zero-length names. A name of only spaces still passes.
     */
    @NotEmpty
    @JsonProperty
    public String getFilename() {
        return filename;
    }

    @JsonProperty
    public Long getSize() {
        return size;
    }

    @JsonProperty
    public ScopedAssetId getAssetId() {
        return assetId;
    }

    @JsonProperty
    public RevId getRevId() {
        return revId;
    }

    @JsonProperty
    public String getTimestamp() {
        return timestamp;
    }

    @JsonProperty
    public String getInclude() {
        return include;
    }

    /**
     * Builder class for the {@link FileActions} class.
     */
    public static class Builder {
        private Set<OperationType> actions;

        private String filename;

        private ScopedAssetId assetId;

        private RevId revId;

        private Long size;

        private String timestamp;

        private String include;

        public Builder() {
        }

        /**
         * Copies through the getters, so the new builder shares the same actions set instance.
         */
        public Builder(final FileActions availableActions) {
            this.actions = availableActions.getActions();
            this.filename = availableActions.getFilename();
            this.assetId = availableActions.getAssetId();
            this.revId = availableActions.getRevId();
            this.size = availableActions.getSize();
            this.timestamp = availableActions.getTimestamp();
            this.include = availableActions.getInclude();
        }
        /**
         * Set the value of actions in the object being built.
         *
         * @param actions the actions of the given filename
         * @return A reference to this {@link com.hp.sync.common.model.FileActions.Builder}.
         */
        @JsonProperty
        public Builder actions(final Set<OperationType> actions) {
            // A null set is accepted here. The @NotNull on getActions reports it only when
            // validated.
            this.actions = actions;
            return this;
        }

        /**
         * Set the value of filename in the object being built.
         *
         * @param filename the filename as String
         * @return A reference to this {@link com.hp.sync.common.model.FileActions.Builder}.
         */
        @JsonProperty
        public Builder filename(String filename) {
            this.filename = filename;
            return this;
        }

        /**
         * Set the asset size of the fileActions.
         *
         * @param size the asset size of the fileActions
         * @return A reference to this {@link com.hp.sync.common.model.FileActions.Builder}.
         */
        @JsonProperty
        public Builder size(Long size) {
            this.size = size;
            return this;
        }

        /**
         * Set the assetId of the fileActions.
         *
         * @param assetId the assetId of the file
         * @return A reference to this {@link com.hp.sync.common.model.FileActions.Builder}.
         */
        @JsonProperty
        public Builder assetId(ScopedAssetId assetId) {
            this.assetId = assetId;
            return this;
        }

        /**
         * Set the revision id of the fileActions.
         *
         * @param revId the revision id of the file
         * @return A reference to this {@link com.hp.sync.common.model.FileActions.Builder}.
         */
        @JsonProperty
        public Builder revId(RevId revId) {
            this.revId = revId;
            return this;
        }

        /**
         * Set the timestamp of the fileActions.
         *
         * @param timestamp the timestamp of the fileActions as String
         * @return A reference to this {@link com.hp.sync.common.model.FileActions.Builder}.
         */
        @JsonProperty
        public Builder timestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Set the include value of the fileActions.
         *
         * @param include the include value of the fileActions
         * @return A reference to this {@link com.hp.sync.common.model.FileActions.Builder}.
         */
        @JsonProperty
        public Builder include(String include) {
            this.include = include;
            return this;
        }
        /**
         * Generates a new {@link FileActions} from the data provided.
         *
         * @return a {@link FileActions} object built from the data provided.
         */
        public FileActions build() {
            // The constraints are not checked here, so null actions or an empty filename survive
            // until a validator runs.
            return new FileActions(this);
        }
    }
}
