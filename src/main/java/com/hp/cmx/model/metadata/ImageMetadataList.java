/*
 * Immutable JSON model of a list of image metadata entries plus a revision hash. Jackson reads it
 * through the nested Builder and writes it from the three getters, so the output also carries a
 * count derived from the list. The builder copies the incoming list. The getter turns a null or
 * empty list into an empty list and otherwise returns a read-only view, and equality and hashing
 * go through that getter.
 */
package com.hp.cmx.model.metadata;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ImageMetadataList.Builder.class)
public final class ImageMetadataList {

    private final List<ImageMetadata> imagesMetadata;

    private final String imagesRevHash;

    private ImageMetadataList(final Builder builder) {

        this.imagesMetadata = builder.imagesMetadata;
        this.imagesRevHash = builder.imagesRevHash;
    }

    @JsonProperty
    public List<ImageMetadata> getImagesMetadata() {

        // A null list and an empty list are handled alike, so both give count 0 and compare equal
        // in equals.
        if (imagesMetadata == null || imagesMetadata.isEmpty()) {

            return Collections.emptyList();
        }

        // Returns a read-only view, so callers cannot add or remove entries of the built object.
        return Collections.unmodifiableList(imagesMetadata);
    }

    @JsonProperty
    public String getImagesRevHash() {

        return imagesRevHash;
    }

    @JsonProperty
    public int getCount() {

        // Derived from the current list rather than stored: a list of three entries serializes as
        // count 3, and a null list as 0.
        return getImagesMetadata().size();
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        final ImageMetadataList otherList = (ImageMetadataList) other;
        // Going through the getters makes a null list and an empty list compare equal.
        return Objects.equal(this.getImagesMetadata(), otherList.getImagesMetadata())
            && Objects.equal(this.getImagesRevHash(), otherList.getImagesRevHash());
    }

    @Override
    public int hashCode() {
        // Hashes the same normalized values that equals compares, so equal objects give equal
        // hashes.
        return Objects.hashCode(this.getImagesMetadata(), this.getImagesRevHash());
    }

    public static class Builder {

        private List<ImageMetadata> imagesMetadata;

        private String imagesRevHash;

        /**
         * Set from JSON or from the list size, but the serialized count always comes from
         * getCount.
         */
        private int count;

        @JsonProperty
        public Builder imagesMetadata(final List<ImageMetadata> imagesMetadata) {
            if (imagesMetadata != null) {
                // Copies the caller's list, so later changes to it do not reach the built object.
                this.imagesMetadata = new ArrayList<>(imagesMetadata);
                this.count = imagesMetadata.size();
            } else {
                // A null input is stored as an empty list, which the getter then reports as empty.
                this.imagesMetadata = Collections.emptyList();
            }
            return this;
        }

        @JsonProperty
        public Builder imagesRevHash(final String imagesHash) {

            this.imagesRevHash = imagesHash;
            return this;
        }

        @JsonProperty
        public Builder count(final int count) {

            this.count = count;
            return this;
        }

        public ImageMetadataList build() {
            return new ImageMetadataList(this);
        }
    }
}
