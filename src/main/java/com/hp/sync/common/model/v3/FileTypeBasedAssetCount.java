/*
 * Carries counts of assets per file category as nullable Long values, one per category, exchanged
 * as JSON. Instances are immutable and come only from the nested Builder, which Jackson also uses
 * for deserialization. The Builder's copy constructor lets a caller take an existing count, change
 * some categories and build a new one. Equality, hash code and string form all cover every
 * category and treat two nulls as equal, so equal counts hash alike.
 */
package com.hp.sync.common.model.v3;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * Null counts are omitted from output, so a category absent from JSON reads back as null rather
 * than zero.
 */
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = FileTypeBasedAssetCount.Builder.class)
public final class FileTypeBasedAssetCount {
    private final Long audioFiles;
    private final Long videoFiles;
    private final Long microsoftOfficeFiles;
    private final Long pictureFiles;
    private final Long emailFiles;
    private final Long documentFiles;
    private final Long dataFiles;
    private final Long compressedFiles;
    private final Long financialFiles;
    private final Long otherFiles;

    /**
     * Copies each count from the builder; no sums or range checks are applied, so negative or null
     * values pass through.
     */
    private FileTypeBasedAssetCount(Builder builder) {
        this.audioFiles = builder.audioFiles;
        this.videoFiles = builder.videoFiles;
        this.microsoftOfficeFiles = builder.microsoftOfficeFiles;
        this.pictureFiles = builder.pictureFiles;
        this.emailFiles = builder.emailFiles;
        this.documentFiles = builder.documentFiles;
        this.dataFiles = builder.dataFiles;
        this.compressedFiles = builder.compressedFiles;
        this.financialFiles = builder.financialFiles;
        this.otherFiles = builder.otherFiles;
    }


    @JsonProperty
    public Long getAudioFiles() {
        return audioFiles;
    }

    @JsonProperty
    public Long getVideoFiles() {
        return videoFiles;
    }

    @JsonProperty
    public Long getMicrosoftOfficeFiles() {
        return microsoftOfficeFiles;
    }

    @JsonProperty
    public Long getPictureFiles() {
        return pictureFiles;
    }

    @JsonProperty
    public Long getEmailFiles() {
        return emailFiles;
    }

    @JsonProperty
    public Long getDocumentFiles() {
        return documentFiles;
    }

    @JsonProperty
    public Long getDataFiles() {
        return dataFiles;
    }

    @JsonProperty
    public Long getCompressedFiles() {
        return compressedFiles;
    }

    @JsonProperty
    public Long getFinancialFiles() {
        return financialFiles;
    }

    @JsonProperty
    public Long getOtherFiles() {
        return otherFiles;
    }

    /**
     * Requires the exact same class, then compares all ten counts null-safely, so a null count
     * equals only another null count and not zero.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (this.getClass() != other.getClass()) {
            return false;
        }

        FileTypeBasedAssetCount otherEntry = (FileTypeBasedAssetCount)other;
        return Objects.equal(audioFiles, otherEntry.audioFiles) &&
                Objects.equal(videoFiles, otherEntry.videoFiles) &&
                Objects.equal(microsoftOfficeFiles, otherEntry.microsoftOfficeFiles) &&
                Objects.equal(pictureFiles, otherEntry.pictureFiles) &&
                Objects.equal(emailFiles, otherEntry.emailFiles) &&
                Objects.equal(documentFiles, otherEntry.documentFiles) &&
                Objects.equal(dataFiles, otherEntry.dataFiles) &&
                Objects.equal(compressedFiles, otherEntry.compressedFiles) &&
                Objects.equal(financialFiles, otherEntry.financialFiles) &&
                Objects.equal(otherFiles, otherEntry.otherFiles);
    }

    /**
     * Hashes the same ten counts that equals compares, keeping equal instances at equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(audioFiles,
                videoFiles,
                microsoftOfficeFiles,
                pictureFiles,
                emailFiles,
                documentFiles,
                dataFiles,
                compressedFiles,
                financialFiles,
                otherFiles);
    }

    /**
     * Lists each category by name with its value, nulls included.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("audioFiles", audioFiles)
                .add("videoFiles", videoFiles)
                .add("microsoftOfficeFiles", microsoftOfficeFiles)
                .add("pictureFiles", pictureFiles)
                .add("emailFiles", emailFiles)
                .add("documentFiles", documentFiles)
                .add("dataFiles", dataFiles)
                .add("compressedFiles", compressedFiles)
                .add("financialFiles", financialFiles)
                .add("otherFiles", otherFiles)
                .toString();
    }


    /**
     * Unknown keys are skipped while Jackson fills this builder, so JSON with extra categories
     * still builds.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Long audioFiles;
        private Long videoFiles;
        private Long microsoftOfficeFiles;
        private Long pictureFiles;
        private Long emailFiles;
        private Long documentFiles;
        private Long dataFiles;
        private Long compressedFiles;
        private Long financialFiles;
        private Long otherFiles;

        /**
         * Jackson needs this no-argument constructor to start deserialization.
         */
        @SuppressWarnings("unused")
        public Builder() {
        }

        /**
         * Seeds a builder with every count of an existing instance, so one category can be changed
         * without resetting the rest.
         */
        public Builder(FileTypeBasedAssetCount assetEntry) {
            this.audioFiles = assetEntry.getAudioFiles();
            this.videoFiles = assetEntry.getVideoFiles();
            this.microsoftOfficeFiles = assetEntry.getMicrosoftOfficeFiles();
            this.pictureFiles = assetEntry.getPictureFiles();
            this.emailFiles = assetEntry.getEmailFiles();
            this.documentFiles = assetEntry.getDocumentFiles();
            this.dataFiles = assetEntry.getDataFiles();
            this.compressedFiles = assetEntry.getCompressedFiles();
            this.financialFiles = assetEntry.getFinancialFiles();
            this.otherFiles = assetEntry.getOtherFiles();
        }

        /**
         * Each setter stores the value as given, null included, and returns this for chaining.
         */
        @JsonProperty
        public Builder audioFiles(Long audioFiles) {
            this.audioFiles = audioFiles;
            return this;
        }

        @JsonProperty
        public Builder videoFiles(Long videoFiles) {
            this.videoFiles = videoFiles;
            return this;
        }

        @JsonProperty
        public Builder microsoftOfficeFiles(Long microsoftOfficeFiles) {
            this.microsoftOfficeFiles = microsoftOfficeFiles;
            return this;
        }

        @JsonProperty
        public Builder pictureFiles(Long pictureFiles) {
            this.pictureFiles = pictureFiles;
            return this;
        }

        @JsonProperty
        public Builder emailFiles(Long emailFiles) {
            this.emailFiles = emailFiles;
            return this;
        }

        @JsonProperty
        public Builder documentFiles(Long documentFiles) {
            this.documentFiles = documentFiles;
            return this;
        }

        @JsonProperty
        public Builder dataFiles(Long dataFiles) {
            this.dataFiles = dataFiles;
            return this;
        }

        @JsonProperty
        public Builder compressedFiles(Long compressedFiles) {
            this.compressedFiles = compressedFiles;
            return this;
        }

        @JsonProperty
        public Builder financialFiles(Long financialFiles) {
            this.financialFiles = financialFiles;
            return this;
        }

        @JsonProperty
        public Builder otherFiles(Long otherFiles) {
            this.otherFiles = otherFiles;
            return this;
        }

        /**
         * The new instance copies the current values and keeps no link to the builder, so the
         * builder can be changed and reused afterwards.
         */
        public FileTypeBasedAssetCount build() {
            return new FileTypeBasedAssetCount(this);
        }
    }
}
