/*
 * Immutable description of one person a share is sent to: identity and contact fields, user type,
 * status, expiry, the assets they received, plus duration and token values that exist only on the
 * Java side. Instances come from the nested Builder, which Jackson uses to read JSON. The expiry
 * date and received-file list are copied by their getters and by the matching builder setters.
 * Equality and hashing look only at recipientId and email, so recipients can be deduplicated in
 * sets even when their other fields differ.
 */
package com.hp.cmx.model.sharing;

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
import com.hp.cmx.model.metadata.Token;
import com.hp.cmx.model.metadata.UserType;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Information about recipients.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = ShareRecipient.Builder.class)
public final class ShareRecipient {
    private final Id recipientId;
    private final Id userId;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final UserType userType;
    private final ShareRecipientStatus status;
    private final Date expirationDate;
    /**
     * Kept private to the instance; callers only ever receive copies through getReceivedFiles.
     */
    private final List<AssetId> receivedFiles;
    /**
     * duration and token are ignored by JSON in both directions, so they are lost when a recipient
     * is serialized and read back.
     */
    private final Integer duration;
    private final Token token;

    private ShareRecipient(final Builder builder) {
        this.recipientId = builder.recipientId;
        this.userId = builder.userId;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.email = builder.email;
        this.userType = builder.userType;
        this.status = builder.status;
        this.expirationDate = builder.expirationDate;
        this.receivedFiles = builder.receivedFiles;
        this.duration = builder.duration;
        this.token = builder.token;
    }

    /*********************************************************************
     * Share recipient fields
     ********************************************************************/
    @JsonProperty
    public Id getRecipientId() {
        return recipientId;
    }

    @JsonProperty
    public Id getUserId() {
        return userId;
    }

    @JsonProperty
    public String getFirstName() {
        return firstName;
    }

    @JsonProperty
    public String getLastName() {
        return lastName;
    }

    @JsonProperty
    public String getEmail() {
        return email;
    }

    @JsonProperty
    public UserType getUserType() {
        return userType;
    }

    @JsonProperty
    public ShareRecipientStatus getStatus() { return status; }

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getExpirationDate() {
        // Null is returned as null; otherwise a new Date with the same millisecond value is
        // returned, so callers cannot alter the stored expiry.
        if (null == expirationDate) {
            return null;
        }
        return new Date(expirationDate.getTime());
    }

    @JsonProperty
    public List<AssetId> getReceivedFiles() {
        if (null == receivedFiles) {
            return null;
        }
        // A new ArrayList on each call: edits to the returned list do not reach this recipient,
        // though the AssetId elements themselves are shared.
        return new ArrayList<AssetId>(receivedFiles);
    }

    @JsonIgnore
    public Integer getDuration() {
        return duration;
    }

    @JsonIgnore
    public Token getToken() {
        return token;
    }

    @Override
    public boolean equals(Object other) {
        if (null == other) {
            return false;
        }

        // Requires an exact class match; because the class is final, this behaves like an
        // instanceof check apart from null.
        if (getClass() != other.getClass()) {
            return false;
        }

        // Two recipients with the same recipientId and email are equal even if one is ACTIVE and
        // the other DELETED; null matches null, so two recipients with both fields null are also
        // equal.
        final ShareRecipient otherRecipient = (ShareRecipient) other;
        return Objects.equal(recipientId, otherRecipient.recipientId) &&
                Objects.equal(email, otherRecipient.email);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, which keeps the equals/hashCode contract for
        // hash-based collections.
        return Objects.hashCode(recipientId, email);
    }

    @Override
    public String toString() {
        // Unlike equals, this prints every field, including the token and duration that JSON
        // omits.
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


    /**
     * userType and status start as UNKNOWN rather than null, so a recipient built without them
     * still serializes those properties; all other fields start null.
     */
    public static class Builder {
        private Id recipientId;
        private Id userId;
        private String firstName;
        private String lastName;
        private String email;
        private UserType userType = UserType.UNKNOWN;
        private ShareRecipientStatus status = ShareRecipientStatus.UNKNOWN;
        private Date expirationDate;
        private List<AssetId> receivedFiles;
        private Integer duration;
        private Token token;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing recipient; the date and list arrive as copies through
         * the getters, so the builder never shares them with the source.
         */
        public Builder(ShareRecipient shareRecipient) {
            recipientId = shareRecipient.getRecipientId();
            userId = shareRecipient.getUserId();
            firstName = shareRecipient.getFirstName();
            lastName = shareRecipient.getLastName();
            email = shareRecipient.getEmail();
            userType = shareRecipient.getUserType();
            status = shareRecipient.getStatus();
            expirationDate = shareRecipient.getExpirationDate();
            receivedFiles = shareRecipient.getReceivedFiles();
            duration = shareRecipient.getDuration();
            token = shareRecipient.getToken();
        }

        @JsonProperty
        public Builder recipientId(Id recipientId) {
            this.recipientId = recipientId;
            return this;
        }

        @JsonProperty
        public Builder userId(Id userId) {
            this.userId = userId;
            return this;
        }

        @JsonProperty
        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        @JsonProperty
        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        @JsonProperty
        public Builder email(String email) {
            this.email = email;
            return this;
        }

        @JsonProperty
        public Builder userType(UserType userType) {
            this.userType = userType;
            return this;
        }

        @JsonProperty
        public Builder status(ShareRecipientStatus status) {
            this.status = status;
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder expirationDate(Date expirationDate) {
            // A null argument is ignored rather than stored, so an expiry cannot be cleared
            // through this builder; a builder seeded from a recipient that has an expiry keeps it.
            if (null != expirationDate) {
                this.expirationDate = new Date(expirationDate.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder receivedFiles(Collection<AssetId> receivedFiles) {
            // Same null rule as the expiry: null leaves the previous list in place. Otherwise the
            // elements are copied into a new list in the collection's iteration order, so later
            // changes to the caller's collection are not seen.
            if (null != receivedFiles) {
                this.receivedFiles = new ArrayList<AssetId>(receivedFiles);
            }
            return this;
        }

        @JsonIgnore
        public Builder duration(final Integer duration) {
            this.duration = duration;
            return this;
        }

        @JsonIgnore
        public Builder token(final Token token) {
            this.token = token;
            return this;
        }

        /**
         * No validation is done; recipientId, email and the other fields may all be null.
         */
        public ShareRecipient build() {
            return new ShareRecipient(this);
        }
    }
}
