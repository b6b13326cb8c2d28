/*
 * Describes one recipient of a share as an immutable value that Jackson reads and writes through
 * the nested Builder, and converts it to and from the sharing model's ShareRecipient. Received
 * files are held as ScopedAssetId values that tie an AssetId to a locality.
 * Builder(ShareRecipient, LocalityId) adds the locality to each asset, and getShareRecipient
 * removes it again. Duration and token take part in that conversion but are kept out of JSON in
 * both directions by @JsonIgnore on the getters and builder setters. Equality and hashing use only
 * the recipient id and email.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.Token;
import com.hp.cmx.model.metadata.UserType;
import com.hp.cmx.model.sharing.ShareRecipient;
import com.hp.cmx.model.sharing.ShareRecipientStatus;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A recipient of a share.
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = APIShareRecipient.Builder.class)
public final class APIShareRecipient {
    private final Id recipientId;
    private final Id userId;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final UserType userType;
    private final ShareRecipientStatus status;
    private final Date expirationDate;
    private final List<ScopedAssetId> receivedFiles;
    private final Integer duration;
    private final Token token;

    /**
     * Stores the builder's values as they are; the builder has already copied the date and file
     * list it received through its setters.
     */
    private APIShareRecipient(final Builder b) {
        this.recipientId = b.recipientId;
        this.userId = b.userId;
        this.firstName = b.firstName;
        this.lastName = b.lastName;
        this.email = b.email;
        this.userType = b.userType;
        this.status = b.status;
        this.expirationDate = b.expirationDate;
        this.receivedFiles = b.receivedFiles;
        this.duration = b.duration;
        this.token = b.token;
    }

    /**
     * the unique identifier of this recipient
     */
    @JsonProperty
    public Id getRecipientId() {
        return recipientId;
    }
    
    /**
     * the unique identifier of the user occupying this recipient.
     */
    @JsonProperty
    public Id getUserId() {
        return userId;
    }

    /**
     * the recipient's first name
     */
    @JsonProperty
    public String getFirstName() {
        return firstName;
    }
    
    /**
     * the recipient's last name
     */
    @JsonProperty
    public String getLastName() {
        return lastName;
    }
    
    /**
     * the recipient's email address
     */
    @JsonProperty
    public String getEmail() {
        return email;
    }
    
    /**
     * the user type
     */
    @JsonProperty
    public UserType getUserType() {
        return userType;
    }
    
    /**
     * the current status of this recipient
     */
    @JsonProperty
    public ShareRecipientStatus getStatus() {
        return status;
    }
    
    /**
     * the last date this share is available
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getExpirationDate() {
        // Returns a new Date each time, because Date is mutable and a caller changing the returned
        // value would otherwise change this recipient.
        if (expirationDate == null) {
            return null;
        } else {
            return new Date(expirationDate.getTime());
        }
    }
    
    /**
     * a list of the assets already received by this recipient.
     */
    @JsonProperty
    public List<ScopedAssetId> getReceivedFiles() {
        // Returns null when no files were set and otherwise a new list, so callers cannot add to
        // or remove from the stored files.
        if (receivedFiles == null) {
            return null;
        } else {
            return new ArrayList<>(receivedFiles);
        }
    }
    
    /**
     * Duration is not part of the JSON view and is only carried so getShareRecipient can pass it
     * on.
     */
    @JsonIgnore
    public Integer getDuration() {
        return duration;
    }
    
    /**
     * Token is excluded from JSON like duration and is carried only for conversion to
     * ShareRecipient.
     */
    @JsonIgnore
    public Token getToken() {
        return token;
    }
    
    /**
     * Strips the locality from each ScopedAssetId, keeping only its AssetId, and copies every
     * other field across unchanged. Because getReceivedFiles is iterated directly, received files
     * must be set; instances from Builder(ShareRecipient, LocalityId) always have a list, possibly
     * empty.
     */
    @JsonIgnore
    public ShareRecipient getShareRecipient() {
        List<AssetId> files = new ArrayList<>();
        for (ScopedAssetId scopedAssetId : getReceivedFiles()) {
            files.add(scopedAssetId.getAssetId());
        }
        return new ShareRecipient.Builder()
        .duration(duration)
        .email(email)
        .expirationDate(expirationDate)
        .firstName(firstName)
        .lastName(lastName)
        .receivedFiles(files)
        .recipientId(recipientId)
        .status(status)
        .token(token)
        .userId(userId)
        .userType(userType)
        .build();
        
    }
        
    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        
        if (this.getClass() != other.getClass()) {
            return false;
        }
        
        final APIShareRecipient otherRecipient = (APIShareRecipient) other;
        // Only recipientId and email are compared, so two recipients with the same id and email
        // are equal even if their status, names or received files differ.
        return Objects.equal(this.recipientId, otherRecipient.recipientId) &&
               Objects.equal(this.email, otherRecipient.email);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, which keeps hashing consistent with
        // equality.
        return Objects.hashCode(this.recipientId,
                                this.email);
    }
    
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("recipientId", recipientId)
                .add("userId", userId)
                .add("firstName", firstName)
                .add("lastName", lastName)
                .add("email", email)
                .add("userType", userType)
                .add("shareStatus", status)
                .add("expirationDate", expirationDate)
                .add("receivedFiles", receivedFiles)
                .add("duration", duration)
                .add("token", token)
                .toString();
    }
    
    public static class Builder {
        private Id recipientId;
        private Id userId;
        private String firstName;
        private String lastName;
        private String email;
        /**
         * User type and status start as UNKNOWN rather than null, so a recipient built without
         * them still reports a value; passing null to userType or status replaces that default
         * with null.
         */
        private UserType userType = UserType.UNKNOWN;
        private ShareRecipientStatus status = ShareRecipientStatus.UNKNOWN;
        private Date expirationDate;
        private List<ScopedAssetId> receivedFiles;
        private Integer duration;
        private Token token;
        
        public Builder() {
        }
        
        /**
         * Copies an existing recipient through its getters, so the date and file list the builder
         * starts with are fresh copies.
         */
        public Builder(APIShareRecipient shareRecipient) {
            this.recipientId = shareRecipient.getRecipientId();
            this.userId = shareRecipient.getUserId();
            this.firstName = shareRecipient.getFirstName();
            this.lastName = shareRecipient.getLastName();
            this.email = shareRecipient.getEmail();
            this.userType = shareRecipient.getUserType();
            this.status = shareRecipient.getStatus();
            this.expirationDate = shareRecipient.getExpirationDate();
            this.receivedFiles = shareRecipient.getReceivedFiles();
            this.duration = shareRecipient.getDuration();
            this.token = shareRecipient.getToken();
        }
        
        /**
         * Converts the sharing model's recipient into the API form by pairing each AssetId with
         * localityId. A null asset list yields an empty list, not null.
         */
        public Builder(ShareRecipient shareRecipient, LocalityId localityId) {
            this.recipientId = shareRecipient.getRecipientId();
            this.userId = shareRecipient.getUserId();
            this.firstName = shareRecipient.getFirstName();
            this.lastName = shareRecipient.getLastName();
            this.email = shareRecipient.getEmail();
            this.userType = shareRecipient.getUserType();
            this.status = shareRecipient.getStatus();
            this.expirationDate = shareRecipient.getExpirationDate();
            this.duration = shareRecipient.getDuration();
            this.token = shareRecipient.getToken();
            List<AssetId> assets = shareRecipient.getReceivedFiles();
            List<ScopedAssetId> apiAssets = new ArrayList<>();
            if (assets != null) {
                for (AssetId assetId : assets) {
                    // Entries are skipped when localityId or the asset is null, so three assets
                    // with one null give two scoped ids, and a null localityId gives an empty
                    // list.
                    if (localityId != null && assetId != null) {
                        apiAssets.add(ScopedAssetId.fromParts(localityId, assetId));
                    }
                }
            }
            this.receivedFiles = apiAssets;
        }
        
        @JsonProperty
        public Builder recipientId(final Id val) {
            this.recipientId = val;
            return this;
        }
        
        @JsonProperty
        public Builder userId(final Id val) {
            this.userId = val;
            return this;
        }
        
        @JsonProperty
        public Builder firstName(final String val) {
            this.firstName = val;
            return this;
        }
        
        @JsonProperty
        public Builder lastName(final String val) {
            this.lastName = val;
            return this;
        }
        
        @JsonProperty
        public Builder email(final String val) {
            this.email = val;
            return this;
        }
        
        @JsonProperty
        public Builder userType(final UserType val) {
            this.userType = val;
            return this;
        }
        
        @JsonProperty
        public Builder status(final ShareRecipientStatus val) {
            this.status = val;
            return this;
        }
        
        @JsonInclude(value = JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder expirationDate(final Date val) {
            // A null date is ignored and keeps any earlier value, while a non-null one is copied
            // so the caller can go on changing its own Date.
            if (val != null) {
                this.expirationDate = new Date(val.getTime());
            }
            return this;
        }
        
        @JsonProperty
        public Builder receivedFiles(final Collection<ScopedAssetId> val) {
            // A null collection leaves the current list unchanged; otherwise the values are copied
            // into a new list.
            if (val != null) {
                this.receivedFiles = new ArrayList<>(val);
            }
            return this;
        }
        
        @JsonIgnore
        public Builder duration(Integer duration) {
            this.duration = duration;
            return this;
        }
        
        @JsonIgnore
        public Builder token(Token token) {
            this.token = token;
            return this;
        }
        
        public APIShareRecipient build() {
            return new APIShareRecipient(this);
        }
    }
}
