/*
 * Wraps the list of block manifest entries for one download and is serialized under the key
 * "blockManifest". Jackson builds it through the Builder, whose setter stores the caller's list
 * reference as given.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.BlockManifestMetadata;

import java.util.List;

import javax.validation.constraints.NotNull;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = DownloadManifest.Builder.class)
public final class DownloadManifest
{
    private final List<BlockManifestMetadata> blockManifest;

    private DownloadManifest(final Builder builder)
    {
        blockManifest = builder.blockManifest;
    }

    @NotNull
    @JsonProperty("blockManifest")
    public List<BlockManifestMetadata> getBlockManifest()
    {
        return blockManifest;
    }

    @Override
    public String toString()
    {
        return Objects.toStringHelper(this)
                      .add("blockManifest", blockManifest)
                      .toString();
    }

    public static class Builder
    {
        private List<BlockManifestMetadata> blockManifest;

        /**
         * The JSON key "blockManifest" is bound to a setter named blockMetadata, so this
         * annotation, not the method name, must keep matching the getter's key for round trips.
         */
        @JsonProperty("blockManifest")
        public Builder blockMetadata(final List<BlockManifestMetadata> blockManifestMetadata)
        {
            this.blockManifest = blockManifestMetadata;
            return this;
        }

        public DownloadManifest build()
        {
            return new DownloadManifest(this);
        }
    }
}
