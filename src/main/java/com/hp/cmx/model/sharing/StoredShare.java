/*
 * Describes one stored share as an immutable JSON value: its name and message, owner, workspace,
 * locality, dates, file totals, recipients, assets and event status. Jackson reads it through the
 * nested Builder and writes it through the annotated getters, skipping nulls and unknown
 * properties, while the asset list is ignored in both directions. The date getters and the
 * builder's date setters copy their values, and the collection getters return copies. Two shares
 * are equal when their share ids match.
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
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.serializers.LocalityIdDeserializer;
import com.hp.cmx.model.serializers.LocalityIdSerializer;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder=StoredShare.Builder.class)
public final class StoredShare {
    
    private final String name;
    private final String message;
    private final Id shareId;
    private final Id ownerId;
    private final Id workspaceId;
    private final LocalityId localityId;
    private final Date createdDate;
    private final Date expirationDate;
    private final Date lastActivatedDate;
    /**
     * Boxed so that an unknown count can be null and left out of the JSON.
     */
    private final Long sharedFileCount;    
    private final Long totalFileSize; 
    private final Set<ShareRecipient> sharedWithUsers;
    private final List<ShareAsset> shareAssetList;
    private final ShareEventStatus shareEventStatus;

  /**
   * Takes the builder's set and list as they are; every builder setter replaces them with a fresh
   * copy rather than editing them, so later builder calls do not reach a share that was already
   * built.
   */
  private StoredShare(Builder builder) {
        this.name = builder.name;
        this.message = builder.message;
        this.shareId = builder.shareId;
        this.ownerId = builder.ownerId;
        this.workspaceId = builder.workspaceId;
        this.createdDate = builder.createdDate;
        this.expirationDate = builder.expirationDate;
        this.lastActivatedDate = builder.lastActivatedDate;
        this.sharedFileCount = builder.sharedFileCount;
        this.totalFileSize = builder.totalFileSize;
        this.sharedWithUsers = builder.sharedWithUsers;
        this.shareAssetList = builder.shareAssetList;
        this.shareEventStatus = builder.shareEventStatus;
        this.localityId = builder.localityId;
    }

    @JsonProperty
    public String getName() {
        return name;
    }

    @JsonProperty
    public String getMessage() {
        return message;
    }

    @JsonProperty
    public Id getShareId() {
        return shareId;
    }

    @JsonProperty
    public Id getOwnerId() {
        return ownerId;
    }

    @JsonProperty
    public Id getWorkspaceId() {
        return workspaceId;
    }

    @JsonProperty
    @JsonSerialize(using = LocalityIdSerializer.class)
    @JsonDeserialize(using = LocalityIdDeserializer.class)
    public LocalityId getLocalityId() {
        return localityId;
    }

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using=JsonDateSerializer.class)
    @JsonDeserialize(using=JsonDateDeserializer.class)
    public Date getExpirationDate() {
        // Returns a copy so callers cannot change the stored expiry; a missing date stays null and
        // is then left out of the JSON.
        if (expirationDate == null) {
            return null;
        }
        return new Date(expirationDate.getTime());
    }

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getCreatedDate() {
        if (createdDate == null) {
            return null;
        }
        return new Date(createdDate.getTime());
    }

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getLastActivatedDate() {
        if (lastActivatedDate == null) {
            return null;
        }
        return new Date(lastActivatedDate.getTime());
    }

    @JsonProperty
    public Long getSharedFileCount() {
        return sharedFileCount;
    }

    @JsonProperty
    public Long getTotalFileSize() {
        return totalFileSize;
    }

    /**
     * Computed from the recipient set rather than stored, and reported as 0 when there is no set,
     * so it is always present in the JSON output.
     */
    @JsonProperty
    public Integer getSharedWithCount() {
        return (sharedWithUsers == null) ? 0 : sharedWithUsers.size();
    }

    @JsonProperty
    public Set<ShareRecipient> getSharedWithUsers() {
        // A missing set becomes an empty set, and an existing one is copied into a new HashSet, so
        // changes to the result never touch this share.
        return (sharedWithUsers == null) ? Collections.<ShareRecipient>emptySet() : new HashSet<>(sharedWithUsers);
        
    }

    /**
     * Kept out of JSON in both directions; unlike the recipients, a missing list comes back as
     * null rather than empty.
     */
    @JsonIgnore
    public List<ShareAsset> getShareAssetList() {
        if (this.shareAssetList == null) {
            return null;
        }
        return new ArrayList<>(shareAssetList);
    }

    @JsonProperty
    public ShareEventStatus getShareEventStatus() {
        return shareEventStatus;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass())
            return false;
        final StoredShare otherShare = (StoredShare)other;
        // Compares only share ids, so two shares with the same id but different names or
        // recipients are equal, and two shares without an id are equal to each other.
        return Objects.equal(this.shareId, otherShare.shareId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent in
        // sets and map keys.
        return Objects.hashCode(shareId);
    }

    @Override
    public String toString() {
        // Prints the raw fields, so the sharedWithCount shown here matches getSharedWithCount
        // without copying the set.
        return Objects.toStringHelper(this)
                .add("shareId", shareId)
                .add("name", name)
                .add("message", message)
                .add("sharedFileCount", getSharedFileCount())
                .add("sharedWithUsers", sharedWithUsers)
                .add("ownerId", ownerId)
                .add("workspaceId", workspaceId)
                .add("sharedWithCount", (sharedWithUsers == null)? 0 : sharedWithUsers.size())
                .add("createdDate", createdDate)
                .add("expirationDate", expirationDate)
                .add("lastActivatedDate", lastActivatedDate)
                .add("localityId", localityId)
                .toString();
    }

    //========================================
    // Builder
    //========================================
    public static class Builder {
        private String name;
        private String message;
        private Id shareId;
        private Id ownerId;
        private Id workspaceId;
        private LocalityId localityId;
        private Date createdDate;
        private Date expirationDate;
        private Date lastActivatedDate;
        private Long sharedFileCount;
        private Long totalFileSize;
        private Set<ShareRecipient> sharedWithUsers;
        private List<ShareAsset> shareAssetList;
        private ShareEventStatus shareEventStatus;

        public Builder() {
        }

        /**
         * Seeds a builder from an existing share through its getters, so dates and collections
         * arrive as copies; a share with no recipients yields an empty set here rather than null.
         */
        public Builder(StoredShare share) {
            this.name = share.getName();
            this.message = share.getMessage();
            this.shareId = share.getShareId();
            this.ownerId = share.getOwnerId();
            this.workspaceId = share.getWorkspaceId();
            this.createdDate = share.getCreatedDate();
            this.expirationDate = share.getExpirationDate();
            this.lastActivatedDate = share.getLastActivatedDate();
            this.sharedFileCount = share.getSharedFileCount();
            this.totalFileSize = share.getTotalFileSize();
            this.sharedWithUsers = share.getSharedWithUsers();
            this.shareAssetList = share.getShareAssetList();
            this.shareEventStatus = share.getShareEventStatus();
            this.localityId = share.getLocalityId();
        }

        /**
         * Takes only the fields a ShareSummary offers: message, total size, recipients and assets
         * stay null, and the summary's file count is cast to long for sharedFileCount.
         */
        public Builder(ShareSummary share) {
            this.name = share.getName();
            this.shareId = share.getShareId();
            this.ownerId = share.getOwnerId();
            this.workspaceId = share.getWorkspaceId();
            this.createdDate = share.getCreatedDate();
            this.expirationDate = share.getExpirationDate();
            this.lastActivatedDate = share.getLastActivatedDate();
            this.sharedFileCount = (long) share.getNumberOfFiles();
            this.shareEventStatus = share.getStatus();
            this.localityId = share.getLocalityId();
        }

        @JsonProperty
        public Builder localityId(LocalityId localityId) {
            this.localityId = localityId;
            return this;
        }

        @JsonProperty
        public Builder name(String name) {
            this.name = name;
            return this;
        }

         @JsonProperty
        public Builder message(String message) {
            this.message = message;
            return this;
        }

        @JsonProperty
        public Builder shareId(Id shareId) {
            this.shareId = shareId;
            return this;
        }

        @JsonProperty
        public Builder ownerId(Id ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        @JsonProperty
        public Builder workspaceId(Id workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        @JsonProperty
        public Builder createdDate(Date createdDate) {
            // A null date is ignored and leaves any earlier value in place, so these date setters
            // cannot clear a date once it is set.
            if (createdDate != null) {
                this.createdDate = new Date(createdDate.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder expirationDate(Date expirationDate) {
            if (expirationDate != null) {
                this.expirationDate = new Date(expirationDate.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder lastActivatedDate(Date lastActivatedDate) {
            if (lastActivatedDate != null) {
                this.lastActivatedDate = new Date(lastActivatedDate.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder sharedFileCount(Long sharedFileCount) {
            this.sharedFileCount = sharedFileCount;
            return this;
        }

        @JsonProperty
        public Builder totalFileSize(Long totalFileSize) {
            this.totalFileSize = totalFileSize;
            return this;
        }

        @JsonProperty
        public Builder sharedWithUsers(Collection<ShareRecipient> users) {
            // Copies the given collection into a new HashSet, which also drops recipients that
            // ShareRecipient equality treats as duplicates.
            this.sharedWithUsers = new HashSet<>(users);
            return this;
        }

        /**
         * Reads the sharedWithCount property that getSharedWithCount writes and stores nothing;
         * the built share always recomputes the count from its recipient set.
         */
        @JsonProperty
        public Builder sharedWithCount(Integer count) {
            return this;
        }
        
        @JsonProperty
        public Builder shareEventStatus(ShareEventStatus shareEventStatus) {
            this.shareEventStatus = shareEventStatus;
            return this;
        }

        @JsonIgnore
        public Builder shareAssetList(List<ShareAsset> shareAssetList) {
            // A null list is ignored and leaves the assets, count and total as they were.
            if (shareAssetList == null) {
                return this;
            }

            // Stores a copy, so later changes to the caller's list do not alter the builder.
            this.shareAssetList = new ArrayList<>(shareAssetList);

            // derive the file count and total size from the assets
            this.sharedFileCount = (long) shareAssetList.size();
            // Overwrites any sharedFileCount or totalFileSize set earlier; for example, assets
            // with sizes 100, 250 and 50 give a count of 3 and a total of 400. Calling
            // sharedFileCount or totalFileSize after this replaces the derived values again, so
            // call order decides which value is kept.
            Long sum = 0L;
            for (ShareAsset shareAsset : this.shareAssetList) {
                sum += shareAsset.getOriginalFileSize();
            }
            this.totalFileSize = sum;

            return this;
        }

        public StoredShare build() {
            // Each call creates a new share from the current builder state with no validation, so
            // any field may be null.
            return new StoredShare(this);
        }

	}     
}
