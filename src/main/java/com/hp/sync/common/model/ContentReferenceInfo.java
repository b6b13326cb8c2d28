/*
 * Holds a customer id and a content id together with a content signature, a manifest id and a
 * block size. There is no public constructor: callers fill a Builder and call build, or seed a
 * Builder from an existing instance to change a few fields. The class has no JSON annotations and
 * does not override equals or hashCode, so two instances are equal only when they are the same
 * object.
 */
package com.hp.sync.common.model;

public final class ContentReferenceInfo {
    private long customerId;
    private String contentSignature;
    private long contentId;
    private String manifestId;
    /**
     * Fields left unset on the Builder keep Java defaults: 0 for the numbers and null for the
     * strings.
     */
    private int blockSize;

    private ContentReferenceInfo(Builder builder) {
        this.customerId = builder.customerId;
        this.contentSignature = builder.contentSignature;
        this.contentId = builder.contentId;
        this.manifestId = builder.manifestId;
        this.blockSize = builder.blockSize;
    }

    public long getCustomerId() {
        return customerId;
    }

    public String getContentSignature() {
        return contentSignature;
    }

    public long getContentId() {
        return contentId;
    }

    public String getManifestId() {
        return manifestId;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public static class Builder {
        private long customerId;
        private String contentSignature;
        private long contentId;
        private String manifestId;
        private int blockSize;

        public Builder() {
        }

        /**
         * Copies the values through the getters, so the new Builder starts with exactly the values
         * of info; nothing is validated here or in build.
         */
        public Builder(ContentReferenceInfo info) {
            this.customerId = info.getCustomerId();
            this.contentSignature = info.getContentSignature();
            this.contentId = info.getContentId();
            this.manifestId = info.getManifestId();
            this.blockSize = info.getBlockSize();
        }

        public Builder customerId(long customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder contentSignature(String contentSignature) {
            this.contentSignature = contentSignature;
            return this;
        }

        public Builder contentId(long contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder manifestId(String manifestId) {
            this.manifestId = manifestId;
            return this;
        }

        public Builder blockSize(int blockSize) {
            this.blockSize = blockSize;
            return this;
        }

        public ContentReferenceInfo build() {
            return new ContentReferenceInfo(this);
        }
    }
}
