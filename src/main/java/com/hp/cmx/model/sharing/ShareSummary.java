/*
 * Immutable list-view summary of one share: its name, ids, owner, locality, three dates, status,
 * and the counts of recipients and files. Instances are created through the nested Builder, which
 * Jackson also uses when reading JSON. Each Date is copied when it enters the builder and again
 * each time a getter returns it. Identity is the shareId alone, so summaries of the same share
 * compare equal whatever their counts or dates.
 */
package com.hp.cmx.model.sharing;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.serializers.LocalityIdDeserializer;
import com.hp.cmx.model.serializers.LocalityIdSerializer;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/**
 * Share summary information.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = ShareSummary.Builder.class)
public final class ShareSummary {
    private final String name;
    private final Id shareId;
    private final Id workspaceId;
    private final LocalityId localityId;
    private final Id ownerId;
    private final Date createdDate;
    private final Date lastActivatedDate;
    private final Date expirationDate;
    private final ShareEventStatus status;
    /**
     * The counts are primitives: they default to 0 and, because they cannot be null, they are
     * always written to JSON even under the class-wide NON_NULL rule.
     */
    private final int numberOfRecipients;
    private final int numberOfFiles;

    private ShareSummary(final Builder builder) {
        this.name = builder.name;
        this.shareId = builder.shareId;
        this.workspaceId = builder.workspaceId;
        this.ownerId = builder.ownerId;
        this.createdDate = builder.createdDate;
        this.lastActivatedDate = builder.lastActivatedDate;
        this.expirationDate = builder.expirationDate;
        this.status = builder.status;
        this.numberOfRecipients = builder.numberOfRecipients;
        this.numberOfFiles = builder.numberOfFiles;
        this.localityId = builder.localityId;
    }

    /*********************************************************************
     * Share summary fields
     ********************************************************************/
    @JsonProperty
    public String getName() {
        return name;
    }

    @JsonProperty
    public Id getShareId() {
        return shareId;
    }

    @JsonProperty
    public Id getWorkspaceId() {
        return workspaceId;
    }

    @JsonProperty
    public Id getOwnerId() {
        return ownerId;
    }

    /**
     * Locality ids use a dedicated serializer and deserializer pair instead of Jackson's default
     * bean handling.
     */
    @JsonProperty
    @JsonSerialize(using = LocalityIdSerializer.class)
    @JsonDeserialize(using = LocalityIdDeserializer.class)
    public LocalityId getLocalityId() {
        return localityId;
    }

    /**
     * This NON_NULL repeats the class-level rule, so a null createdDate is left out of the output.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getCreatedDate() {
        if (null == createdDate) {
            return null;
        }

        // Returns a new Date so callers cannot change the stored one; null stays null.
        return new Date(createdDate.getTime());
    }

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getLastActivatedDate() {
        if (null == lastActivatedDate) {
            return null;
        }

        return new Date(lastActivatedDate.getTime());
    }

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getExpirationDate() {
        if (null == expirationDate) {
            return null;
        }
        return new Date(expirationDate.getTime());
    }

    @JsonProperty
    public ShareEventStatus getStatus() {
        return status;
    }

    @JsonProperty
    public int getNumberOfRecipients() {
        return numberOfRecipients;
    }

    @JsonProperty
    public int getNumberOfFiles() {
        return numberOfFiles;
    }

    @Override
    public boolean equals(Object other) {
        if (null == other) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        final ShareSummary otherShare = (ShareSummary) other;
        // Only shareId counts: two summaries for the same share with different names or file
        // counts are equal, and two with a null shareId are also equal.
        return Objects.equal(shareId, otherShare.shareId);
    }

    @Override
    public int hashCode() {
        // Guava hashes a one-element array, so a null shareId gives 31 (31 * 1 + 0), and any
        // non-null shareId gives 31 plus its own hash.
        return Objects.hashCode(shareId);
    }

    @Override
    public String toString() {
        // Prints the identity, dates, status and locality, but not the two counts.
        return Objects.toStringHelper(this)
                .add("name", name)
                .add("shareId", shareId)
                .add("workspaceId", workspaceId)
                .add("ownerId", ownerId)
                .add("createdDate", createdDate)
                .add("lastActivatedDate", lastActivatedDate)
                .add("expirationDate", expirationDate)
                .add("status", status)
                .add("localityId", localityId)
                .toString();
    }

    public static class Builder {
        private String name;
        private Id shareId;
        private Id workspaceId;
        private LocalityId localityId;
        private Id ownerId;
        private Date createdDate;
        private Date lastActivatedDate;
        private Date expirationDate;
        /**
         * status starts as UNKNOWN; passing null to status() replaces it with null, which is then
         * omitted from JSON.
         */
        private ShareEventStatus status = ShareEventStatus.UNKNOWN;
        private int numberOfRecipients;
        private int numberOfFiles;

        public Builder() {
        }

        /**
         * The dates come through the getters and are therefore already copies; localityId is read
         * straight from the field, giving the same object the getter would return.
         */
        public Builder(final ShareSummary share) {
            name = share.getName();
            shareId = share.getShareId();
            workspaceId = share.getWorkspaceId();
            ownerId = share.getOwnerId();
            createdDate = share.getCreatedDate();
            lastActivatedDate = share.getLastActivatedDate();
            expirationDate = share.getExpirationDate();
            status = share.getStatus();
            numberOfRecipients = share.getNumberOfRecipients();
            numberOfFiles = share.getNumberOfFiles();
            localityId = share.localityId;
        }

        @JsonProperty
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder shareId(Id shareId) {
            this.shareId = shareId;
            return this;
        }

        @JsonProperty
        public Builder workspaceId(Id workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        @JsonProperty
        public Builder ownerId(Id ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        @JsonProperty
        public Builder createdDate (Date createdDate) {
            // A null date is ignored, not stored, so an existing value, for instance one copied
            // from a source summary, cannot be cleared this way; a non-null date is copied by its
            // millisecond value.
            if (null != createdDate) {
                this.createdDate = new Date(createdDate.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder lastActivatedDate (Date lastActivatedDate) {
            // Same null rule as createdDate: null keeps whatever value the builder already holds.
            if (null != lastActivatedDate) {
                this.lastActivatedDate = new Date(lastActivatedDate.getTime());
            }
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder expirationDate (Date expirationDate) {
            if (null != expirationDate) {
                this.expirationDate = new Date(expirationDate.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder status (ShareEventStatus status) {
            this.status = status;
            return this;
        }

        /**
         * No range check is made, so negative counts are accepted and stored as given.
         */
        @JsonProperty
        public Builder numberOfRecipients(int numberOfRecipients) {
            this.numberOfRecipients = numberOfRecipients;
            return this;
        }

        @JsonProperty
        public Builder numberOfFiles(int numberOfFiles) {
            this.numberOfFiles = numberOfFiles;
            return this;
        }

        @JsonProperty
        public Builder localityId(LocalityId localityId) {
            this.localityId = localityId;
            return this;
        }

        /**
         * No field is required; repeated calls give independent summaries built from the current
         * values.
         */
        public ShareSummary build() {
            return new ShareSummary(this);
        }



    }


}
