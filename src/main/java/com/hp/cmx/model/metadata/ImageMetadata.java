/*
 * Immutable name and hash pair made through the nested Builder, which Jackson also uses to read
 * JSON through the @JsonDeserialize builder setting. With no getters, output comes from the
 * annotated fields. equals and hashCode both use the same two fields through Guava Objects, so
 * instances behave consistently as set members or map keys.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * One entry of an ImageMetadataList: the image name and its revision hash. Equal when both match.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ImageMetadata.Builder.class)
public final class ImageMetadata {
    @JsonProperty
    private final String name;
    @JsonProperty
    private final String revHash;

    private ImageMetadata(final Builder builder) {
        this.name = builder.name;
        this.revHash = builder.revHash;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final ImageMetadata otherImage = (ImageMetadata) other;
        // Both strings must match exactly, including case, and two nulls count as equal.
        return Objects.equal(this.name, otherImage.name) && Objects.equal(this.revHash, otherImage.revHash);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name, revHash);
    }

    public static class Builder {
        private String name;
        private String revHash;

        @JsonProperty
        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder revHash(final String revHash) {
            this.revHash = revHash;
            return this;
        }

        /**
         * build checks nothing, so either string may stay null and is then left out of JSON.
         */
        public ImageMetadata build() {
            return new ImageMetadata(this);
        }
    }
}
