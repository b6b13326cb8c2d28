/*
 * Holds one share as an immutable value: its identifiers, name and description, created, modified
 * and expiration dates, creator and modifier, locality, workspace, root folder, wrapped key, file
 * list, recipient list and status. Both callers and Jackson deserialization fill a
 * ShareEvent.Builder and call build(), which copies the builder's fields into the final fields.
 * Builder(ShareEvent) starts a new builder from an existing event so that a changed copy can be
 * made. Dates and lists are copied on the way into the builder and again on the way out of their
 * getters. Equality and hashing depend on shareId alone.
 */
package com.hp.cmx.model.sharing;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Immutable description of a share: its files, recipients, key, dates and status.
 * Instances are created through {@link Builder}, which Jackson also uses for deserialization.
 *
 * Related concepts: <code>ShareFile</code>, <code>ShareEventStatus</code>
 *
 * Usage:
 * <code>
 *     ShareEvent shareEvent = new ShareEvent
 *         .Builder()
 *         .realmId(realmId)
 *         .shareId(shareId)
 *         .build();
 * </code>
 */
@SuppressWarnings("UnusedDeclaration")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ShareEvent.Builder.class)
public final class ShareEvent {

    /**
     * The Id, AssetId, LocalityId, UserObjectRef and WrappedKey values are stored as given, with
     * no copy, unlike the dates and lists, which the builder copies.
     */
    private final Id realmId;
    private final Id shareId;
    private final String name;
    private final String description;
    private final Date createdDate;
    private final Date modifiedDate;
    private final Date expirationDate;
    private final UserObjectRef createdBy;
    private final UserObjectRef modifiedBy;
    private final LocalityId localityId;
    private final Id workspaceId;
    private final AssetId shareRootFolder;
    private final WrappedKey shareKey;
    private final List<ShareFile> shareFiles;
    private final List<String> shareRecipients;
    private final ShareEventStatus shareEventStatus;


    /**
     * Private constructor used by the builder.
     *
     * @param builder builder object from which to derive attribute fields
     */
    private ShareEvent(final Builder builder) {
        this.realmId = builder.realmId;
        this.shareId = builder.shareId;
        this.name = builder.name;
        this.description = builder.description;
        this.createdDate = builder.createdDate;
        this.modifiedDate = builder.modifiedDate;
        this.expirationDate = builder.expirationDate;
        this.createdBy = builder.createdBy;
        this.modifiedBy = builder.modifiedBy;
        this.localityId = builder.localityId;
        this.workspaceId = builder.workspaceId;
        this.shareRootFolder = builder.shareRootFolder;
        this.shareKey = builder.shareKey;
        // The list is shared with the builder rather than copied. This holds only because Builder
        // setters replace the list reference instead of adding to the existing list, so calling
        // shareFiles() again after build() leaves this event unchanged.
        this.shareFiles = builder.shareFiles;
        this.shareRecipients = builder.shareRecipients;
        this.shareEventStatus = builder.shareEventStatus;
    }

    /**
     * Getters
     *
     * -------------------------------------------------------------------------------------------------------------------------------
     */


    @JsonProperty
    public Id getRealmId() {
        return realmId;
    }


    @JsonProperty
    public Id getShareId() {
        return shareId;
    }


    /**
     * The validation constraints sit on the getters, so a Bean Validation check of a built event
     * requires a non-empty name of at most 50 characters.
     */
    @NotEmpty
    @Size(min = 0, max = 50)
    @JsonProperty
    public String getName() {
        return name;
    }


    /**
     * The description may be null or empty; only its length is constrained, to at most 255
     * characters.
     */
    @Size(min = 0, max = 255)
    @JsonProperty
    public String getDescription() {
        return description;
    }


    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getCreatedDate() {
        // A null date stays null, so NON_NULL inclusion omits it from the JSON. Otherwise a new
        // Date with the same millisecond value is returned, so a caller's setTime cannot change
        // the stored date.
        if (createdDate == null) {
            return null;
        }
        return new Date(createdDate.getTime());
    }


    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getModifiedDate() {
        if (modifiedDate == null) {
            return null;
        }
        return new Date(modifiedDate.getTime());
    }


    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getExpirationDate() {
        if (expirationDate == null) {
            return null;
        }
        return new Date(expirationDate.getTime());
    }


    @JsonProperty
    public UserObjectRef getCreatedBy() {
        return createdBy;
    }


    @JsonProperty
    public UserObjectRef getModifiedBy() {
        return modifiedBy;
    }


    @JsonProperty
    public LocalityId getLocalityId() {
        return localityId;
    }


    public Id getWorkspaceId() {
        return workspaceId;
    }


    @JsonProperty
    public AssetId getShareRootFolder() {
        return shareRootFolder;
    }


    @JsonProperty
    public WrappedKey getShareKey() {
        return shareKey;
    }


    @JsonProperty
    public List<ShareFile> getShareFiles() {
        // A null list stays null rather than becoming empty, so the JSON omits it and a round trip
        // through the builder keeps it null.
        if (shareFiles == null) {
            return null;
        }
        return new ArrayList<>(shareFiles);
    }


    @JsonProperty
    public List<String> getShareRecipients() {
        if (shareRecipients == null) {
            return null;
        }
        return new ArrayList<>(shareRecipients);
    }


    @JsonProperty
    public ShareEventStatus getShareEventStatus() {
        return shareEventStatus;
    }

    /**
     * Public methods
     *
     * ---------------------------------------------------------------------------------------------------------------------------------
     */

    /**
     * Provides a string representation of this object.
     *
     * @return string value of selected attribute fields
     */
    @Override
    public String toString() {
        // Only six fields are printed: shareId, localityId, shareRootFolder, name, description and
        // status. Dates, users, realm, workspace, key, files and recipients do not appear in the
        // string.
        return Objects.toStringHelper(this)
                .add("shareId", getShareId())
                .add("localityId", localityId)
                .add("shareRootFolder", shareRootFolder)
                .add("name", getName())
                .add("description", getDescription())
                .add("shareEventStatus", getShareEventStatus())
                .toString();
    }


    /**
     * Returns true if the input object is a ShareEvent with the same share ID.
     * @param other object (must be ShareEvent type) to compare.
     * @return true if the objects are equal.
     */
    @Override
    public boolean equals(final Object other) {
        // Returns false for null and for any object of another runtime class; because ShareEvent
        // is final, the getClass test rejects exactly the non-ShareEvent objects.
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final ShareEvent otherShare = (ShareEvent) other;
        // Identity is the share ID alone. Two events with the same shareId but different names,
        // files or status are equal. Two events whose shareIds are both null are also equal, since
        // Objects.equal treats two nulls as equal.
        return Objects.equal(shareId, otherShare.shareId);
    }


    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal events get equal hash codes;
        // a null shareId hashes to a constant.
        return Objects.hashCode(shareId);
    }


    /**
     * Builder for <code>ShareEvent</code> object.
     */
    public static class Builder {

        private Id realmId;
        private Id shareId;
        private String name;
        private String description;
        private Date createdDate;
        private Date modifiedDate;
        private Date expirationDate;
        private UserObjectRef createdBy;
        private UserObjectRef modifiedBy;
        private LocalityId localityId;
        private Id workspaceId;
        private AssetId shareRootFolder;
        private WrappedKey shareKey;
        private List<ShareFile> shareFiles;
        private List<String> shareRecipients;
        /**
         * New builders start ACTIVE, so an event built without calling shareEventStatus is ACTIVE,
         * including one deserialized from JSON with no status property.
         */
        private ShareEventStatus shareEventStatus = ShareEventStatus.ACTIVE;


        public Builder() {
            // intentionally blank constructor
        }


        /**
         * Reads the source event through its getters, so dates and lists arrive as fresh copies
         * and later builder changes cannot reach the source event. For example, new
         * Builder(event).shareEventStatus(ShareEventStatus.STOPPED).build() yields a second event
         * with the same shareId, which therefore equals the first.
         */
        public Builder(final ShareEvent share) {
            this.realmId = share.getRealmId();
            this.shareId = share.getShareId();
            this.name = share.getName();
            this.description = share.getDescription();
            this.createdDate = share.getCreatedDate();
            this.modifiedDate = share.getModifiedDate();
            this.expirationDate = share.getExpirationDate();
            this.createdBy = share.getCreatedBy();
            this.modifiedBy = share.getModifiedBy();
            this.localityId = share.getLocalityId();
            this.workspaceId = share.getWorkspaceId();
            this.shareRootFolder = share.getShareRootFolder();
            this.shareKey = share.getShareKey();
            this.shareFiles = share.getShareFiles();
            this.shareRecipients = share.getShareRecipients();
            this.shareEventStatus = share.getShareEventStatus();
        }


        @JsonProperty
        public Builder realmId(final Id realmId) {
            this.realmId = realmId;
            return this;
        }


        @JsonProperty
        public Builder shareId(final Id shareId) {
            this.shareId = shareId;
            return this;
        }


        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 50)
        public Builder name(final String name) {
            this.name = name;
            return this;
        }


        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 255)
        public Builder description(final String description) {
            this.description = description;
            return this;
        }


        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder createdDate(final Date createdDate) {
            // A null argument is ignored rather than clearing the field, so once a date is set on
            // a builder it cannot be reset to null; the other date setters and shareFiles and
            // shareRecipients behave the same way. Non-null dates are copied, so later changes to
            // the caller's Date do not reach the event.
            if (createdDate != null) {
                this.createdDate = new Date(createdDate.getTime());
            }
            return this;
        }


        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder modifiedDate(final Date modifiedDate) {
            if (modifiedDate != null) {
                this.modifiedDate = new Date(modifiedDate.getTime());
            }
            return this;
        }


        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder expirationDate(final Date expirationDate) {
            if (expirationDate != null) {
                this.expirationDate = new Date(expirationDate.getTime());
            }
            return this;
        }


        @JsonProperty
        public Builder createdBy(final UserObjectRef createdBy) {
            this.createdBy = createdBy;
            return this;
        }


        @JsonProperty
        public Builder modifiedBy(final UserObjectRef modifiedBy) {
            this.modifiedBy = modifiedBy;
            return this;
        }


        @JsonProperty
        public Builder localityId(final LocalityId localityId) {
            this.localityId = localityId;
            return this;
        }


        @JsonProperty
        public Builder workspaceId(final Id workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }


        @JsonProperty
        public Builder shareRootFolder(final AssetId shareRootFolder) {
            this.shareRootFolder = shareRootFolder;
            return this;
        }


        @JsonProperty
        public Builder shareKey(final WrappedKey shareKey) {
            this.shareKey = shareKey;
            return this;
        }


        /**
         * Accepts any Collection and stores an ArrayList copy in its iteration order. A Set passed
         * here becomes a list ordered by the set's iterator, and duplicates in a list argument are
         * kept.
         */
        @JsonProperty
        public Builder shareFiles(final Collection<ShareFile> shareFiles) {
            if (shareFiles != null) {
                this.shareFiles = new ArrayList<>(shareFiles);
            }
            return this;
        }


        @JsonProperty
        public Builder shareRecipients(final Collection<String> shareRecipients) {
            if (shareRecipients != null) {
                this.shareRecipients = new ArrayList<>(shareRecipients);
            }
            return this;
        }


        /**
         * Unlike the date and list setters, this one stores null as given, replacing the ACTIVE
         * default.
         */
        @JsonProperty
        public Builder shareEventStatus(final ShareEventStatus shareEventStatus) {
            this.shareEventStatus = shareEventStatus;
            return this;
        }


        /**
         * Each call creates a new event from the builder's current values, so the same builder can
         * be changed and built again without altering events already built.
         */
        public ShareEvent build() {
            return new ShareEvent(this);
        }

    }
}
