package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = DownloadUrl.Builder.class)
public final class DownloadUrl {

    private final String downloadUrl;

    private final String shareEventId;

    private DownloadUrl(Builder builder) {
        this.downloadUrl = builder.downloadUrl;
        this.shareEventId = builder.shareEventId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getShareEventId() {
        return shareEventId;
    }

    /**
     * Builder class for the {@link DownloadUrl} class.
     */
    public static class Builder {
        /**
         * Both start null. A field never set stays null in the built object and is then omitted
         * from output.
         */
        String downloadUrl;
        String shareEventId;

        /**
         * Set the url string of the download url in the object being built.
         *
         * @param downloadUrl the download url in the object
         * @return A reference to this {@link com.hp.sync.common.model.DownloadUrl.Builder}.
         */
        @JsonProperty
        public Builder downloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        /**
         * Set the share event id in the object being built.
         *
         * @param shareEventId the share event id in the object
         * @return A reference to this {@link com.hp.sync.common.model.DownloadUrl.Builder}.
         */
        @JsonProperty
        public Builder shareEventId(String shareEventId) {
            this.shareEventId = shareEventId;
            return this;
        }

        /**
         * Generates a new {@link DownloadUrl} from the data provided.
         *
         * @return a {@link DownloadUrl} object built from the data provided.
         */
        public DownloadUrl build() {
            // No checks are made here. The built object may hold a null URL, a null event id, or
            // both.
            return new DownloadUrl(this);
        }
    }
}
