/*
 * Immutable, JSON-mapped view of a share: its header data (name, message, owner, dates, status),
 * the shared asset's scoped ids and path, and lists of API-side files and recipients. Instances
 * come only from the nested Builder, which can be filled in four ways: by Jackson from JSON, from
 * another instance, from a ShareSummary (header fields only), or from an internal ShareDetails
 * plus locality ids. The ShareDetails route wraps asset ids with a locality, converts each file
 * and recipient, and counts the files. getShareDetails runs the reverse path and drops the
 * locality from the asset ids. Dates and lists are copied on the way in through Builder setters
 * and on the way out through getters.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.sharing.ShareDetails;
import com.hp.cmx.model.sharing.ShareEventStatus;
import com.hp.cmx.model.sharing.ShareFile;
import com.hp.cmx.model.sharing.ShareRecipient;
import com.hp.cmx.model.sharing.ShareSummary;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Null properties are left out of the JSON output, unknown input properties are ignored, and
 * reading JSON goes through Builder's annotated setters and its build method rather than a
 * constructor.
 */
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIShareDetails.Builder.class)
public final class APIShareDetails {

   private final String             name;
   private final String             message;
   private final Id                 shareId;
   private final Id                 workspaceId;
   private final Id                 ownerId;
   private final String             ownerFirstName;
   private final String             ownerLastName;
   private final Date               createdDate;
   private final Date               lastActivatedDate;
   private final Date               expirationDate;
   private final ShareEventStatus   status;

   /**
    * Carries a locality together with the asset id; getShareDetails keeps only the asset part.
    */
   private final ScopedAssetId         assetId;

   private final ScopedAssetId         parentId;

   private final String             path;

   private final String             assetName;

   /**
    * Either list stays null when the instance was built from a ShareSummary, or when files or
    * recipients was never given a non-null collection.
    */
   private final List<APIShareFile>      files;
   private final List<APIShareRecipient> recipients;

   /**
    * Kept apart from files.size(): the ShareDetails constructor of Builder counts files, and other
    * paths take whatever nFiles was set to, defaulting to 0.
    */
   private final int                nFiles;

   /**
    * The fields are taken from the builder as they are; the builder setters have already made the
    * defensive copies of dates and lists.
    */
   private APIShareDetails(final Builder b) {
      this.name = b.name;
      this.message = b.message;
      this.shareId = b.shareId;

      this.workspaceId = b.workspaceId;
      this.ownerId = b.ownerId;
      this.ownerFirstName = b.ownerFirstName;
      this.ownerLastName = b.ownerLastName;

      this.createdDate = b.createdDate;
      this.lastActivatedDate = b.lastActivatedDate;
      this.expirationDate = b.expirationDate;
      this.status = b.status;

      this.assetId = b.assetId;
      this.parentId = b.parentId;
      this.path = b.path;
      this.assetName = b.assetName;

      this.files = b.files;
      this.recipients = b.recipients;
      this.nFiles = b.nFiles;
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
   public Id getWorkspaceId() {
      return workspaceId;
   }

   @JsonProperty
   public Id getOwnerId() {
      return ownerId;
   }

   @JsonProperty
   public String getOwnerFirstName() {
      return ownerFirstName;
   }

   @JsonProperty
   public String getOwnerLastName() {
      return ownerLastName;
   }

   @JsonProperty
   @JsonInclude(Include.NON_NULL)
   @JsonSerialize(using=JsonDateSerializer.class)
   @JsonDeserialize(using=JsonDateDeserializer.class)
   public Date getCreatedDate() {
      // A fresh Date is returned so a caller mutating it cannot change this instance; a missing
      // date stays null, and NON_NULL then omits it from the JSON.
      if (null == createdDate) return null;
      return new Date(createdDate.getTime());
   }

   @JsonProperty
   @JsonInclude(Include.NON_NULL)
   @JsonSerialize(using=JsonDateSerializer.class)
   @JsonDeserialize(using=JsonDateDeserializer.class)
   public Date getLastActivatedDate() {
      if (null == lastActivatedDate) return null;
      return new Date(lastActivatedDate.getTime());
   }

   @JsonProperty
   @JsonInclude(Include.NON_NULL)
   @JsonSerialize(using=JsonDateSerializer.class)
   @JsonDeserialize(using=JsonDateDeserializer.class)
   public Date getExpirationDate() {
      if (null == expirationDate) return null;
      return new Date(expirationDate.getTime());
   }

   @JsonProperty
   public ShareEventStatus getStatus() {
      return status;
   }

   @JsonProperty
   public ScopedAssetId getAssetId() {
      return assetId;
   }

   @JsonProperty
   public ScopedAssetId getParentId() {
      return parentId;
   }

   @JsonProperty
   public String getPath() {
      return path;
   }

   @JsonProperty
   public String getAssetName() {
      return assetName;
   }

   /**
    * The explicit name keeps the JSON key as "nFiles", matching the Builder method; Jackson's
    * default naming for getNFiles would lowercase the leading capitals to "nfiles".
    */
   @JsonProperty(value="nFiles")
   public int getNFiles() {
      return nFiles;
   }

   @JsonProperty
   public List<APIShareFile> getFiles() {
      if (null == files) {
         return null;
      }
      // This is a shallow copy: callers can add or remove entries without affecting this object,
      // but the APIShareFile elements are shared.
      return new ArrayList<APIShareFile>(files);
   }

   @JsonProperty
   public List<APIShareRecipient> getRecipients() {
      if (null == recipients) {
         return null;
      }
      return new ArrayList<APIShareRecipient>(recipients);
   }

   /**
    * Converts back to the internal model. Instances built from a ShareSummary or an empty Builder
    * leave files and recipients null; a null list converts to an empty one.
    */
   @JsonIgnore
   public ShareDetails getShareDetails() {
      final ShareDetails.Builder builder = new ShareDetails.Builder();

      // Each APIShareFile converts itself through getShareFile; a null list yields an empty list
      // rather than a null one.
      List<ShareFile> shareFiles = new ArrayList<ShareFile>();
      for (APIShareFile f : null == this.files ? new ArrayList<APIShareFile>() : this.files) {
         shareFiles.add(f.getShareFile());
      }

      List<ShareRecipient> shareRecipients = new ArrayList<ShareRecipient>();
      for (APIShareRecipient r : null == this.recipients ? new ArrayList<APIShareRecipient>() : this.recipients) {
         shareRecipients.add(r.getShareRecipient());
      }

      // Asset and parent ids lose their locality here; for example, a ScopedAssetId built from
      // locality L and asset A passes on only A, and a null id passes on null.
      builder.createdDate(this.createdDate)
             .expirationDate(this.expirationDate)
             .files(shareFiles)
             .lastActivatedDate(this.lastActivatedDate)
             .message(this.message)
             .name(this.name)
             .ownerFirstName(this.ownerFirstName)
             .ownerId(this.ownerId)
             .ownerLastName(this.ownerLastName)
             .recipients(shareRecipients)
             .shareId(this.shareId)
             .status(this.status)
             .assetId(this.assetId == null ? null : this.assetId.getAssetId())
             .parentId(this.parentId == null ? null : this.parentId.getAssetId())
             .path(this.path)
             .assetName(this.assetName)
             .workspaceId(workspaceId);

      return builder.build();
   }

   @Override
   public boolean equals(final Object other) {
      // Identity rests on shareId alone, so two instances with the same shareId are equal even
      // when their names, dates or lists differ, and two with null shareIds are equal to each
      // other.
      if (other == null) return false;
      if (this.getClass() != other.getClass()) return false;
      final APIShareDetails otherShare = (APIShareDetails)other;
      return Objects.equal(shareId, otherShare.shareId);
   }

   @Override
   public int hashCode() {
      // Hashes the same single field that equals compares, so equal instances share a hash code.
      return Objects.hashCode(shareId);
   }

   @Override
   public String toString() {
      return Objects.toStringHelper(this)
                    .add("name", name)
                    .add("message", message)
                    .add("shareId", shareId)
                    .add("workspaceId", workspaceId)
                    .add("ownerId", ownerId)
                    .add("ownerFirstName", ownerFirstName)
                    .add("ownerLastName", ownerLastName)
                    .add("createdDate", createdDate)
                    .add("lastActivatedDate", lastActivatedDate)
                    .add("expirationDate", expirationDate)
                    .add("status", status)
                    .add("files", files)
                    .add("recipients", recipients)
                    .toString();
   }

   @JsonInclude(Include.NON_NULL)
   @JsonIgnoreProperties(ignoreUnknown = true)
   public static class Builder {

      private String               name;
      private String               message;
      private Id                   shareId;
      private Id                   workspaceId;
      private Id                   ownerId;
      private String               ownerFirstName;
      private String               ownerLastName;
      private Date                 createdDate;
      private Date                 lastActivatedDate;
      private Date                 expirationDate;
      /**
       * A Builder that never has status set yields UNKNOWN rather than null.
       */
      private ShareEventStatus     status = ShareEventStatus.UNKNOWN;

      private ScopedAssetId        assetId;
      private ScopedAssetId        parentId;
      private String               path;
      private String               assetName;

      private List<APIShareFile>      files;
      private List<APIShareRecipient> recipients;

      private int                  nFiles;
      private int                  nFolders;

      public Builder() {

      }

      /**
       * Reads through the getters, so dates and lists arrive as fresh copies and the new builder
       * does not share them with share.
       */
      public Builder(final APIShareDetails share) {
         this.name = share.getName();
         this.message = share.getMessage();
         this.shareId = share.getShareId();

         this.workspaceId = share.getWorkspaceId();;
         this.ownerId = share.getOwnerId();
         this.ownerFirstName = share.getOwnerFirstName();
         this.ownerLastName = share.getOwnerLastName();

         this.createdDate = share.getCreatedDate();
         this.lastActivatedDate = share.getLastActivatedDate();
         this.expirationDate = share.getExpirationDate();
         this.status = share.getStatus();

         this.assetId = share.getAssetId();
         this.parentId = share.getParentId();
         this.path = share.getPath();
         this.assetName = share.getAssetName();

         this.files = share.getFiles();
         this.recipients = share.getRecipients();
         this.nFiles = share.getNFiles();
      }

      /**
       * Converts an internal share for the API: asset and parent ids are scoped with
       * shareAssetLocalityId, files get both locality ids, and recipients get the share locality.
       */
      public Builder(final ShareDetails sharedetails, final LocalityId originalAssetLocalityId, final LocalityId shareAssetLocalityId) {
         this.name = sharedetails.getName();
         this.message = sharedetails.getMessage();
         this.shareId = sharedetails.getShareId();

         this.workspaceId = sharedetails.getWorkspaceId();
         this.ownerId = sharedetails.getOwnerId();
         this.ownerFirstName = sharedetails.getOwnerFirstName();
         this.ownerLastName = sharedetails.getOwnerLastName();

         this.createdDate = sharedetails.getCreatedDate();
         this.lastActivatedDate = sharedetails.getLastActivatedDate();
         this.expirationDate = sharedetails.getExpirationDate();
         this.status = sharedetails.getStatus();

         // The id is scoped only when both the id and shareAssetLocalityId are present; otherwise
         // assetId, and likewise parentId below, stays null.
         if (null != sharedetails.getAssetId() && null != shareAssetLocalityId)
            this.assetId = ScopedAssetId.fromParts(shareAssetLocalityId, sharedetails.getAssetId());
         if (null != sharedetails.getParentId() && null != shareAssetLocalityId)
            this.parentId = ScopedAssetId.fromParts(shareAssetLocalityId, sharedetails.getParentId());

         this.path = sharedetails.getPath();
         this.assetName = sharedetails.getAssetName();

         // The counter is reset and then incremented once per converted file; for example, a share
         // with three files ends with nFiles equal to 3.
         this.nFiles = 0;
         this.nFolders = 0;

         final List<APIShareFile> apiSharefiles = new ArrayList<APIShareFile>();
         for (final ShareFile file : sharedetails.getFiles()) {
            // Each file is built with both the original and the share locality, so APIShareFile
            // can scope its own ids.
            apiSharefiles.add(new APIShareFile.Builder(file, originalAssetLocalityId, shareAssetLocalityId).build());
            this.nFiles++;
         }
         this.files = apiSharefiles;

         final List<ShareRecipient> shareRecipients = sharedetails.getRecipients();
         final List<APIShareRecipient> apiShareRecipients = new ArrayList<APIShareRecipient>();
         // Null recipients produce an empty list, so an instance built this way never has null
         // recipients.
         if (shareRecipients != null) {
           for (final ShareRecipient shareRecipient : shareRecipients) {
              apiShareRecipients.add(new APIShareRecipient.Builder(shareRecipient, shareAssetLocalityId).build());
           }
        }
        this.recipients = apiShareRecipients;
      }

      /**
       * Only the header fields are copied; message, owner names, asset fields and both lists
       * remain null, nFiles stays 0, and status is overwritten with the summary's value.
       */
      public Builder(final ShareSummary share) {
         this.name = share.getName();
         this.shareId = share.getShareId();

         this.workspaceId = share.getWorkspaceId();
         this.ownerId = share.getOwnerId();

         this.createdDate = share.getCreatedDate();
         this.lastActivatedDate = share.getLastActivatedDate();
         this.expirationDate = share.getExpirationDate();
         this.status = share.getStatus();
      }

      @JsonProperty
      public Builder name(final String name) {
         this.name = name;
         return this;
      }

      @JsonProperty
      public Builder message(final String message) {
         this.message = message;
         return this;
      }

      @JsonProperty
      public Builder shareId(final Id shareId) {
         this.shareId = shareId;
         return this;
      }

      @JsonProperty
      public Builder workspaceId(final Id workspaceId) {
         this.workspaceId = workspaceId;
         return this;
      }

      @JsonProperty
      public Builder ownerId(final Id ownerId) {
         this.ownerId = ownerId;
         return this;
      }

      @JsonProperty
      public Builder ownerFirstName(final String ownerFirstName) {
         this.ownerFirstName = ownerFirstName;
         return this;
      }

      @JsonProperty
      public Builder ownerLastName(final String ownerLastName) {
         this.ownerLastName = ownerLastName;
         return this;
      }

      @JsonProperty
      public Builder createdDate(final Date createdDate) {
         // A null argument is ignored, so a date that is already set cannot be cleared through
         // this setter; a non-null date is stored as a copy.
         if (null != createdDate )
            this.createdDate = new Date(createdDate.getTime());
         return this;
      }

      @JsonProperty
      public Builder lastActivatedDate(final Date lastActivatedDate) {
         if (null != lastActivatedDate )
            this.lastActivatedDate = new Date(lastActivatedDate.getTime());
         return this;
      }

      /**
       * This setter names JsonDateSerializer and JsonDateDeserializer for the expirationDate value
       * it receives from JSON.
       */
      @JsonInclude(Include.NON_NULL)
      @JsonSerialize(using=JsonDateSerializer.class)
      @JsonDeserialize(using=JsonDateDeserializer.class)
      @JsonProperty
      public Builder expirationDate(final Date expirationDate) {
         if (null != expirationDate )
            this.expirationDate = new Date(expirationDate.getTime());
         return this;
      }

      @JsonProperty
      public Builder status(final ShareEventStatus status) {
         this.status = status;
         return this;
      }

      @JsonProperty
      public Builder assetId(final ScopedAssetId assetId) {
         this.assetId = assetId;
         return this;
      }

      @JsonProperty
      public Builder parentId(final ScopedAssetId assetId) {
         this.parentId = assetId;
         return this;
      }

      @JsonProperty
      public Builder path(final String path) {
         this.path = path;
         return this;
      }

      @JsonProperty
      public Builder assetName(final String assetName) {
         this.assetName = assetName;
         return this;
      }

      @JsonProperty
      public Builder files(final Collection<APIShareFile> files) {
         // Null leaves any earlier list in place; a non-null collection is copied, so later
         // changes to the caller's collection do not reach the builder or the built object.
         if (null != files) {
            this.files = new ArrayList<>(files);
         }
         return this;
      }

      @JsonProperty
      public Builder recipients(final Collection<APIShareRecipient> recipients) {
         // Same rule as files: null keeps the earlier value, and anything else is copied into a
         // new ArrayList.
         if (null != recipients) {
            this.recipients = new ArrayList<>(recipients);
         }
         return this;
      }

      @JsonProperty
      public Builder nFiles(final int nFiles) {
         // The value is stored as given and is not checked against the size of files.
         this.nFiles = nFiles;
         return this;
      }

      @JsonProperty
      public Builder nFolders(final int nFolders) {
         this.nFolders = nFolders;
         return this;
      }

      /**
       * Each call creates a new instance from the builder's current state, so the builder can be
       * changed and built again.
       */
      public APIShareDetails build() {
         return new APIShareDetails(this);
      }
   }
}
