/*
 * Describes an item's extended-attributes data in the same terms as a block: stored signature and
 * its type, compression, wrapped key, raw signature and type, and stored and raw sizes. A Builder
 * either starts from defaults or copies the fields of a BlockManifestMetadata, which lets a block
 * description be relabelled as extended attributes. getBlockNumber supplies the fixed block number
 * used for this data, and getMaxRawDataSize reads a configurable size limit. Jackson deserializes
 * through the Builder, and equality and hashing cover only the signatures, types and key, never
 * the sizes.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.BlockManifestMetadata;
import com.hp.sync.common.model.CompressionType;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.crypto.WrappedKey;

import javax.validation.constraints.NotNull;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ExtendedAttributesMetadata.Builder.class)
public final class ExtendedAttributesMetadata
{
    /**
     * Constant block number returned by getBlockNumber; it is shared by all instances.
     */
    static final private int EXTENDED_ATTRIBUTES_BLOCK_NUMBER                = -1;
    /**
     * 128 × 1024 × 1024 = 134217728, used as the fallback value when the configuration lookup
     * runs.
     */
    static final private int EXTENDED_ATTRIBUTES_MAX_RAW_DATA_SIZE_DEFAULT = 134217728; // 128M
    private final ContentSignatureType extendedAttributesSignatureType;
    private final CompressionType extendedAttributesCompressionType;
    private final String extendedAttributesSignature;
    private final String rawSignature;
    private final ContentSignatureType rawSignatureType;
    private final WrappedKey extendedAttributesKey;
    /**
     * Boxed so a size that was never set stays null and is omitted from JSON under NON_NULL.
     */
    private final Long rawDataSize;
    private final Long dataSize;

    private ExtendedAttributesMetadata(final Builder builder)
    {
        extendedAttributesSignatureType = builder.extendedAttributesSignatureType;
        extendedAttributesSignature     = builder.extendedAttributesSignature;
        extendedAttributesCompressionType = builder.extendedAttributesCompressionType;
        rawSignature                = builder.rawSignature;
        rawSignatureType            = builder.rawSignatureType;
        extendedAttributesKey       = builder.extendedAttributesKey;
        dataSize                 = builder.dataSize;
        rawDataSize              = builder.rawDataSize;
    }

    @JsonIgnore
    public static int getBlockNumber()
    {
        return EXTENDED_ATTRIBUTES_BLOCK_NUMBER;
    }

    /**
     * Performs the configuration lookup on each call instead of caching it, passing the 128M
     * constant as the fallback value.
     */
    @JsonIgnore
    public static Long getMaxRawDataSize()
    {
        return  Configuration.getLongProperty("api.maxExtendedAttributesRawDataSize",
                                                      EXTENDED_ATTRIBUTES_MAX_RAW_DATA_SIZE_DEFAULT);
    }

    /**
     * With no explicit name Jackson strips "get" and lowercases the next letter, giving
     * "extendedAttributesSignatureType", which matches the builder method name used on input;
     * renaming this getter changes the JSON key.
     */
    @JsonProperty
    public ContentSignatureType getextendedAttributesSignatureType()
    {
        return extendedAttributesSignatureType;
    }

    @JsonProperty
    public String getextendedAttributesSignature()
    {
        return extendedAttributesSignature;
    }

    @JsonProperty
    public ContentSignatureType getRawSignatureType()
    {
        return rawSignatureType;
    }

    @JsonProperty
    public String getRawSignature()
    {
        return rawSignature;
    }

    /**
     * The explicit name keeps the key "rawDataSize" even though the lowercase getter name would
     * otherwise be used to derive it.
     */
    @NotNull
    @JsonProperty("rawDataSize")
    public Long getrawDataSize()
    {
        return rawDataSize;
    }

    @NotNull
    @JsonProperty("dataSize")
    public Long getDataSize()
    {
        return dataSize;
    }

    @JsonProperty
    public WrappedKey getextendedAttributesKey()
    {
        return extendedAttributesKey;
    }

    /**
     * Serialized as "compressionType" rather than the field name, matching the annotation on the
     * builder setter so input and output use one key.
     */
    @JsonProperty(value = "compressionType")
    public CompressionType getExtendedAttributesCompressionType()
    {
        return extendedAttributesCompressionType;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
        {
            return false;
        }

        if (this.getClass() != other.getClass())
        {
            return false;
        }

        // Null and class checks come first, so the cast cannot fail and subclasses never compare
        // equal.
        final ExtendedAttributesMetadata otherBlock = (ExtendedAttributesMetadata)other;
        /*
          If the key is not null, then use key.equals instead of Objects.equal
         */
        boolean extendedAttributesKeysMatch;
        // A non-null key uses its own equals; with a null key Objects.equal is true only when the
        // other key is also null.
        if (extendedAttributesKey != null)
        {
            extendedAttributesKeysMatch = extendedAttributesKey.equals(otherBlock.extendedAttributesKey);
        }
        else
        {
            extendedAttributesKeysMatch = Objects.equal(extendedAttributesKey, otherBlock.extendedAttributesKey);
        }

        // rawDataSize and dataSize are not compared, so two instances that differ only in sizes
        // are equal.
        return  (
                Objects.equal(extendedAttributesSignatureType,
                              otherBlock.extendedAttributesSignatureType) &&
                Objects.equal(extendedAttributesSignature, otherBlock.extendedAttributesSignature) &&
                Objects.equal(extendedAttributesCompressionType,
                              otherBlock.extendedAttributesCompressionType) &&
                Objects.equal(rawSignature, otherBlock.rawSignature) &&
                Objects.equal(rawSignatureType, otherBlock.rawSignatureType) &&
                extendedAttributesKeysMatch
        );
    }

    @Override
    public int hashCode()
    {
        // Hashes four of the fields that equals compares, so equal instances always get equal hash
        // codes even though fewer fields are hashed.
        return Objects.hashCode(extendedAttributesSignatureType,
                                extendedAttributesSignature,
                                extendedAttributesKey,
                                extendedAttributesCompressionType);
    }

    @Override
    public String toString()
    {
        // Shows only the stored signature, type, compression and key; the raw signature and sizes
        // are left out of the text.
        return Objects.toStringHelper(this)
                      .add("Extended attributes Signature Type", extendedAttributesSignatureType)
                      .add("Extended attributes Signature", extendedAttributesSignature)
                      .add("Extended attributes Compression Type", extendedAttributesCompressionType)
                      .add("Extended attributes Key", extendedAttributesKey)
                      .toString();
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder
    {
        /**
         * These defaults apply to both constructors, and the copy constructor overwrites the
         * signature type but never the compression, so a copied builder keeps ZLIB.
         */
        private ContentSignatureType extendedAttributesSignatureType = ContentSignatureType.SHA1;
        private CompressionType extendedAttributesCompressionType = CompressionType.ZLIB;
        private String extendedAttributesSignature;
        private String rawSignature;
        private ContentSignatureType rawSignatureType;
        private WrappedKey extendedAttributesKey;
        private Long rawDataSize;
        private Long dataSize;

        public Builder()
        {
        }

        /**
         * Maps block fields onto extended-attribute fields one to one, for example block signature
         * to extendedAttributesSignature and block key to extendedAttributesKey. The metadata
         * argument must be non-null because its getters are called directly.
         */
        public Builder(final BlockManifestMetadata metadata)
        {
            dataSize                         = metadata.getDataSize();
            extendedAttributesSignatureType  = metadata.getBlockSignatureType();
            extendedAttributesSignature      = metadata.getBlockSignature();
            extendedAttributesKey            = metadata.getBlockKey();
            rawDataSize                      = metadata.getRawDataSize();
            rawSignature                     = metadata.getRawSignature();
            rawSignatureType                 = metadata.getRawSignatureType();
        }

        @JsonProperty
        public Builder extendedAttributesSignatureType(final ContentSignatureType extendedAttributesSignatureType)
        {
            this.extendedAttributesSignatureType = extendedAttributesSignatureType;
            return this;
        }

        @JsonProperty
        public Builder extendedAttributesSignature(final String extendedAttributesSignature)
        {
            this.extendedAttributesSignature = extendedAttributesSignature;
            return this;
        }

        @JsonProperty
        public Builder rawSignatureType(final ContentSignatureType rawSignatureType)
        {
            this.rawSignatureType = rawSignatureType;
            return this;
        }

        @JsonProperty
        public Builder rawSignature(final String rawSignature)
        {
            this.rawSignature = rawSignature;
            return this;
        }

        @JsonProperty(value = "compressionType")
        public Builder extendedAttributesCompressionType(final CompressionType compressionType)
        {
            this.extendedAttributesCompressionType = compressionType;
            return this;
        }

        @JsonProperty
        public Builder extendedAttributesKey(final WrappedKey extendedAttributesKey)
        {
            this.extendedAttributesKey = extendedAttributesKey;
            return this;
        }

        public ExtendedAttributesMetadata build()
        {
            return new ExtendedAttributesMetadata(this);
        }

        /**
         * Takes a primitive long that is autoboxed, so a size set through this method is never
         * null.
         */
        @NotNull
        @JsonProperty
        public Builder rawDataSize(final long rawDataSize)
        {
            this.rawDataSize = rawDataSize;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder dataSize(final long dataSize)
        {
            this.dataSize = dataSize;
            return this;
        }
    }
}
