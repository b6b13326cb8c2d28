/*
 * Holds the signature, signature type and wrapped key for a set of extended attributes, plus a raw
 * signature and its type. Objects are made through the nested Builder, which Jackson uses for JSON
 * input. The key is written out under the name "blockKey", and the Builder accepts it under
 * "blockKey" or "extendedAttributesKey". Equality, hashing and toString cover only the
 * extended-attribute signature type, signature and key.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.crypto.WrappedKey;

/**
 * NON_NULL drops null fields from the output. rawSignatureType has no default in the Builder, so
 * it is left out unless it is set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ExtendedAttributesMetadata.Builder.class)
public final class ExtendedAttributesMetadata {

    private final ContentSignatureType extendedAttributesSignatureType;
    private final String extendedAttributesSignature;
    private final String rawSignature;
    private final ContentSignatureType rawSignatureType;
    private final WrappedKey extendedAttributesKey;

    private ExtendedAttributesMetadata(final Builder builder) {
        extendedAttributesSignatureType = builder.extendedAttributesSignatureType;
        extendedAttributesSignature = builder.extendedAttributesSignature;
        rawSignature = builder.rawSignature;
        rawSignatureType = builder.rawSignatureType;
        extendedAttributesKey = builder.extendedAttributesKey;

    }

    /**
     * Jackson takes the property name from the part of the method name after "get". That gives
     * extendedAttributesSignatureType, which matches the Builder method, so JSON written here
     * reads back in.
     */
    @JsonProperty
    public ContentSignatureType getextendedAttributesSignatureType() {
        return extendedAttributesSignatureType;
    }

    @JsonProperty
    public String getextendedAttributesSignature() {
        return extendedAttributesSignature;
    }

    @JsonProperty
    public ContentSignatureType getRawSignatureType() {
        return rawSignatureType;
    }

    @JsonProperty
    public String getRawSignature() {
        return rawSignature;
    }

    /**
     * The extended-attributes key is exposed as "blockKey". The Builder's private blockKey method
     * maps that name back to the same field.
     */
    @JsonProperty
    public WrappedKey getBlockKey() {
        return extendedAttributesKey;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        final ExtendedAttributesMetadata otherBlock = (ExtendedAttributesMetadata) other;

        // When this key is null, the keys match only if the other key is also null.
        final boolean blockKeysMatch = extendedAttributesKey != null ? extendedAttributesKey.equals(otherBlock.extendedAttributesKey) : Objects
                .equal(extendedAttributesKey, otherBlock.extendedAttributesKey);

        // The raw signature and its type are not compared, so two objects that differ only in
        // those fields are equal. hashCode uses the same three fields.
        if (!Objects.equal(extendedAttributesSignatureType, otherBlock.extendedAttributesSignatureType)
                || !Objects.equal(extendedAttributesSignature, otherBlock.extendedAttributesSignature) || !blockKeysMatch) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(extendedAttributesSignatureType, extendedAttributesSignature,
                extendedAttributesKey);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("Extended attributes Signature Type", extendedAttributesSignatureType)
                .add("Extended attributes Signature", extendedAttributesSignature).add(
                        "Extended attributes Key", extendedAttributesKey)
                .toString();
    }

    /**
     * Builder to create a new ExtendedAttributesMetadata.
     */
    public static class Builder {

        /**
         * Only the extended-attribute signature type defaults to SHA1. The raw type stays null
         * until it is set.
         */
        private ContentSignatureType extendedAttributesSignatureType = ContentSignatureType.SHA1;
        private String extendedAttributesSignature;
        private String rawSignature;
        private ContentSignatureType rawSignatureType;
        private WrappedKey extendedAttributesKey;

        @JsonProperty
        public Builder extendedAttributesSignatureType(final ContentSignatureType extendedAttributesSignatureType) {
            this.extendedAttributesSignatureType = extendedAttributesSignatureType;
            return this;
        }

        @JsonProperty
        public Builder extendedAttributesSignature(final String extendedAttributesSignature) {
            this.extendedAttributesSignature = extendedAttributesSignature;
            return this;
        }

        @JsonProperty
        public Builder rawSignatureType(final ContentSignatureType rawSignatureType) {
            this.rawSignatureType = rawSignatureType;
            return this;
        }

        @JsonProperty
        public Builder rawSignature(final String rawSignature) {
            this.rawSignature = rawSignature;
            return this;
        }

        @JsonProperty
        public Builder extendedAttributesKey(final WrappedKey extendedAttributesKey) {
            this.extendedAttributesKey = extendedAttributesKey;
            return this;
        }

        /**
         * It is private, but the annotation lets Jackson call it for the "blockKey" input name. If
         * both key names appear, they write the same field and the later one wins.
         */
        @JsonProperty("blockKey")
        private Builder blockKey(final WrappedKey blockKey) {
            return extendedAttributesKey(blockKey);
        }

        public ExtendedAttributesMetadata build() {
            return new ExtendedAttributesMetadata(this);
        }
    }

}
