package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.hp.cmx.model.annotations.BlockSize;
import com.hp.cmx.model.annotations.MetadataSignature;
import com.hp.cmx.model.annotations.RevIdAnnotation;
import com.hp.cmx.model.serializers.RevIdDeserializer;
import com.hp.cmx.model.serializers.RevIdSerializer;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.crypto.exceptions.CryptoException;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.util.DateTimeSupport;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Map;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.codec.binary.Base64;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Base class for Asset Metadata.
 * <p>
 * All attributes are stored in a single map and accessed through
 * {@link #setAttribute(String, Object)} and {@link #getAttribute(String)}.
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseAssetMetadata {
   /**
    * Property name for default block size.
    */
   public static final String DEFAULT_BLOCK_SIZE = "api.defaultBlockSize";

   /**
    * Map used for all attribute storage.
    */
   protected final Map<String, Object> baseAttribs = Maps.newHashMap();

   /**
    * Constructor.
    */
   @JsonCreator
   protected BaseAssetMetadata() {
      // Seeds blockSize from the "api.defaultBlockSize" property, falling back to 1024 * 1024 =
      // 1,048,576 bytes. Only this constructor does so; the copy constructor takes whatever the
      // source holds, including a null block size.
      setAttribute("blockSize", Configuration.getIntProperty(DEFAULT_BLOCK_SIZE, (1024 * 1024)));
   }

   /**
    * Copy Constructor.
    * 
    * @param anAssetMetadata Source BaseAssetMetadata reference.
    */
   protected BaseAssetMetadata(BaseAssetMetadata anAssetMetadata) {
      // Only the map is new; the attribute values are shared with the source. The Date values are
      // themselves private clones, but any other mutable value stored here is seen by both
      // objects.
      baseAttribs.putAll(anAssetMetadata.baseAttribs);
   }

   @JsonProperty(value = "assetId")
   public ScopedAssetId getScopedAssetId() {
      // The map key "scopedAssetId" differs from the JSON name "assetId" and must match the key
      // used by the setter. A value of another type stored under this key through setAttribute
      // fails the cast here.
      return (ScopedAssetId) this.baseAttribs.get("scopedAssetId");
   }

   public void setScopedAssetId(final ScopedAssetId anAssetId) {
      this.baseAttribs.put("scopedAssetId", anAssetId);
   }

   @JsonProperty(value = "parentId")
   public ScopedAssetId getScopedParentId() {
      // The map key "scopedParentAssetId" differs from the JSON name "parentId"; the getter and
      // setter must use the same key.
      return (ScopedAssetId) this.baseAttribs.get("scopedParentAssetId");
   }

   public void setScopedParentId(final ScopedAssetId aParentId) {
      this.baseAttribs.put("scopedParentAssetId", aParentId);
   }

   @JsonProperty(value = "compoundRootId")
   public ScopedAssetId getScopedCompoundRootId() {
      // The map key "scopedCompoundRootAssetId" differs from the JSON name "compoundRootId"; the
      // getter and setter must use the same key.
      return (ScopedAssetId) this.baseAttribs.get("scopedCompoundRootAssetId");
   }

   public void setScopedCompoundRootId(final ScopedAssetId aRootCompoundId) {
      this.baseAttribs.put("scopedCompoundRootAssetId", aRootCompoundId);
   }

   /**
    * Get RevId value for this asset.
    * 
    * @return RevId
    */
   @JsonProperty(value = "revId")
   @RevIdAnnotation
   @JsonSerialize(using = RevIdSerializer.class)
   @JsonDeserialize(using = RevIdDeserializer.class)
   public RevId getRevId() {
      // The generic getAttribute casts unchecked, so a value of the wrong type stored under
      // "revId" only fails with ClassCastException at the caller's assignment.
      return getAttribute("revId");
   }

   /**
    * Set RevId value for this asset.
    * 
    * @param aRevId RevId
    */
   public void setRevId(final RevId aRevId) {
      setAttribute("revId", aRevId);
   }

   /**
    * Get RevId that this object is dependent upon for consistency...
    * 
    * @return RevId
    */
   @JsonProperty(value = "dependentRevId")
   @RevIdAnnotation
   @JsonSerialize(using = RevIdSerializer.class)
   @JsonDeserialize(using = RevIdDeserializer.class)
   public RevId getDependentRevId() {
      return getAttribute("dependentRevId");
   }

   /**
    * Set the RevId for required consistency of this asset...
    * 
    * @param aRevId RevId
    */
   public void setDependentRevId(final RevId aRevId) {
      setAttribute("dependentRevId", aRevId);
   }

   /**
    * Get sessionId associated with this asset.
    * 
    * @return sessionId
    */
   public Long getSessionId() {
      return getAttribute("sessionId");
   }

   /**
    * Set the associated sessionId for this asset.
    * 
    * @param aSessionId New sessionId to be associated with asset.
    */
   public void setSessionId(final Long aSessionId) {
      setAttribute("sessionId", aSessionId);
   }

   /**
    * Get LocalityId for this asset.
    * 
    * @return LocalityId
    */
   public LocalityId getLocalityId() {
      return getAttribute("localityId");
   }

   /**
    * Set a new LocalityId for this asset.
    * 
    * @param aLocalityId LocalityId new locality assigned to this asset.
    */
   public void setLocalityId(final LocalityId aLocalityId) {
      setAttribute("localityId", aLocalityId);
   }

   @JsonProperty(value = "workspaceType")
   public WorkspaceType getWorkspaceType() {
      return getAttribute("workspaceType");
   }

   /**
    * Sets the WorkspaceType for this asset.
    * 
    */
   @JsonProperty(value = "workspaceType")
   public void setWorkspaceType(WorkspaceType aType) {
      setAttribute("workspaceType", aType);
   }

   /**
    * Get name for asset.
    * 
    * @return String
    */
   @NotEmpty
   @Size(min = 0, max = 255)
   public final String getName() {
      return getAttribute("name");
   }

   /**
    * Set name for asset.
    * 
    * @param name Name to be associated with asset.
    */
   public void setName(final String name) {
      setAttribute("name", name);
   }

   /**
    * Get type for asset.
    * 
    * @return String type
    */
   @NotEmpty
   @Size(min = 0, max = 255)
   @JsonProperty(value = "type")
   public String getType() {
      return getAttribute("type");
   }

   /**
    * Set type for asset.
    * 
    */
   @JsonProperty(value = "type")
   public void setType(String aType) {
      setAttribute("type", aType);
   }
   
   /**
    * Get the compound asset type for asset.
    * 
    * @return CompoundAssetType type
    */
   @JsonProperty(value = "compoundType")
   public CompoundAssetType getCompoundType() {
      return getAttribute("compoundType");
   }         
   
   /**
    * Set compound asset type for asset.
    * 
    */
   @JsonProperty(value = "compoundType")
   public void setCompoundType(CompoundAssetType aType) {
      setAttribute("compoundType", aType);
   }             

   /**
    * Get extension for asset.
    * 
    * @return String extension
    */
   @Size(min = 0, max = 255)
   public String getExtension() {
      return getAttribute("extension");
   }

   /**
    * Set type extension for asset.
    * 
    * @param anExtension Extension to be associated with asset.
    */
   public void setExtension(final String anExtension) {
      setAttribute("extension", anExtension);
   }

   /**
    * Get size of asset.
    * 
    * @return Asset size
    */
   @NotNull
   @Min(value=0)
   @Max(value=Long.MAX_VALUE)
   @JsonProperty(value = "size")
   public Long getSize() {
      return getAttribute("size");
   }

   @JsonProperty(value = "size")
   public void setSize(final Long aSize) {
      setAttribute("size", aSize);
   }

   /**
    * Get blocksize of asset content. Size is in bytes.
    * 
    * @return Asset blocksize
    */
   @BlockSize
   @JsonProperty(value = "blockSize")
   public Integer getBlockSize() {
      return getAttribute("blockSize");
   }

   /**
    * Set blocksize of asset content.
    * 
    * @param aBlockSize The blocksize that will be used for this asset. Size is in bytes.
    */
   @JsonProperty(value = "blockSize")
   public void setBlockSize(final Integer aBlockSize) {
      setAttribute("blockSize", aBlockSize);
   }

   /**
    * Gets content signature of asset.
    * 
    * @return String
    */
   public String getContentSignature() {
      return getAttribute("contentSignature");
   }

   /**
    * Sets the Content signature of asset.
    * 
    * @param aContentSignature String
    */
   public void setContentSignature(final String aContentSignature) {
      setAttribute("contentSignature", aContentSignature);
   }
   
   /**
    * Get the content signature type for the asset being stored with this metadata.
    * 
    * @return ContentSignatureType content signature type
    */
   public ContentSignatureType getContentSignatureType() {
      return getAttribute("contentSignatureType");
   }
   
   /**
    * Set the content signature type for this new asset
    * 
    * @param aContentSignatureType
    */
   public void setContentSignatureType(final ContentSignatureType aContentSignatureType) {
      setAttribute("contentSignatureType", aContentSignatureType);
   }

   /**
    * Gets metadata signature of asset.
    * 
    * @return String
    */
   @NotNull
   @MetadataSignature
   public String getMetadataSignature() {
      return getAttribute("metadataSignature");
   }

   /**
    * Sets the metadata signature of asset.
    * 
    * @param aMetadataSignature String
    */
   public void setMetadataSignature(final String aMetadataSignature) {
      setAttribute("metadataSignature", aMetadataSignature);
   }
   
   /**
    * Gets metadata signature type of asset.
    * 
    * @return MetadataSignatureType
    */
   @NotNull
   public MetadataSignatureType getMetadataSignatureType() {
      return getAttribute("metadataSignatureType");
   }

   /**
    * Sets the metadata signature type of asset.
    * 
    * @param aMetadataSignatureType MetadataSignatureType
    */
   public void setMetadataSignatureType(final MetadataSignatureType aMetadataSignatureType) {
      setAttribute("metadataSignatureType", aMetadataSignatureType);
   }


   /**
    * Get createdWhen date for asset.
    * 
    * @return createdWhen
    */
   @NotNull
   @JsonInclude(JsonInclude.Include.NON_NULL)
   @JsonSerialize(using = JsonDateSerializer.class)
   @JsonDeserialize(using = JsonDateDeserializer.class)
   public Date getCreatedWhen() {
      // Stored dates are private copies, so each read returns a fresh clone. Callers cannot mutate
      // the stored value, and an absent or null entry reads as null.
      final Date createdWhen = getAttribute("createdWhen");
      if (createdWhen == null) {
         return null;
      }

      return (Date) createdWhen.clone();
   }

   /**
    * Set time of creation for asset.
    * 
    * @param aCreatedWhen createdWhen
    */
   public void setCreatedWhen(final Date aCreatedWhen) {
      // Clones on the way in, so later changes to the caller's Date do not alter this metadata. A
      // null is stored as a null entry, and the key stays in the map.
      if (aCreatedWhen != null) {
         setAttribute("createdWhen", aCreatedWhen.clone());
      } else {
         setAttribute("createdWhen", null);
      }
   }

   /**
    * Get modifiedWhen date for asset.
    * 
    * @return modifiedWhen
    */
   @NotNull
   @JsonInclude(JsonInclude.Include.NON_NULL)
   @JsonSerialize(using = JsonDateSerializer.class)
   @JsonDeserialize(using = JsonDateDeserializer.class)
   public Date getModifiedWhen() {
      final Date modifiedWhen = getAttribute("modifiedWhen");
      if (modifiedWhen == null) {
         return null;
      }

      return (Date) modifiedWhen.clone();
   }

   /**
    * Set modified date for asset.
    * 
    * @param aDate Date
    */
   public void setModifiedWhen(final Date aDate) {
      if (aDate != null) {
         setAttribute("modifiedWhen", aDate.clone());
      } else {
         setAttribute("modifiedWhen", null);
      }
   }

   /**
    * Get deletedWhen date for asset.
    * 
    * @return deletedWhen
    */
   @JsonInclude(JsonInclude.Include.NON_NULL)
   @JsonSerialize(using = JsonDateSerializer.class)
   @JsonDeserialize(using = JsonDateDeserializer.class)
   public Date getDeletedWhen() {
      final Date deletedWhen = getAttribute("deletedWhen");
      if (deletedWhen == null) {
         return null;
      }

      return (Date) deletedWhen.clone();
   }

   /**
    * Set deleted date for asset.
    * 
    * @param aDeletedWhen Date
    */
   public void setDeletedWhen(final Date aDeletedWhen) {
      if (aDeletedWhen != null) {
         setAttribute("deletedWhen", aDeletedWhen.clone());
      } else {
         setAttribute("deletedWhen", null);
      }
   }

   /**
    * Get description for asset.
    * 
    * @return description
    */
   @Size(min = 0, max = 255)
   public String getDescription() {
      return getAttribute("description");
   }

   /**
    * Set description for asset.
    * 
    * @param aDescription New user defined description to be associated with this asset.
    */
   public void setDescription(final String aDescription) {
      setAttribute("description", aDescription);
   }

   /**
    * get wrapped content key.
    * 
    * @return WrappedKey for asset content.
    */
   @JsonProperty(value = "contentKey")
   public WrappedKey getContentKey() {
      return getAttribute("contentKey");

   }

   /**
    * Set wrapped content key.
    * 
    * @param aKey WrappedKey for content.
    */
   @JsonProperty(value = "contentKey")
   public void setContentKey(final WrappedKey aKey) {
      setAttribute("contentKey", aKey);
   }

   /**
    * get wrapped ea key.
    * 
    * @return WrappedKey for asset EA data.
    */
   @JsonProperty(value = "eaKey")
   public WrappedKey getEaKey() {
      return getAttribute("eaKey");

   }

   /**
    * Set wrapped EA key.
    * 
    * @param aKey WrappedKey for asset EA data.
    */
   @JsonProperty(value = "eaKey")
   public void setEaKey(final WrappedKey aKey) {
      setAttribute("eaKey", aKey);
   }

   /**
    * Get status of asset.
    * 
    * @return AssetStatus
    */
   @JsonProperty(value = "status")
   public AssetStatus getStatus() {
      return getAttribute("status");
   }

   /**
    * Set status of the asset.
    * 
    * @param aStatus The new status that should be assigned to asset.
    */
   public void setStatus(final AssetStatus aStatus) {
      setAttribute("status", aStatus);
   }

   /**
    * Get Id of the user who created the asset.
    * 
    * @return Id of the user who created the asset.
    */
   public Id getCreatedBy() {
      return getAttribute("createdBy");
   }

   /**
    * Set the Id of the user who created the AssetNode.
    * 
    * @param aCreatedBy Id of the user who created the asset.
    */
   public void setCreatedBy(final Id aCreatedBy) {
      setAttribute("createdBy", aCreatedBy);
   }

   /**
    * Get Id of the user who last modified the asset.
    * 
    * @return Id of the user who last modified the asset.
    */
   public Id getModifiedBy() {
      return getAttribute("modifiedBy");
   }

   /**
    * Set the Id of the user who last modified the AssetNode.
    * 
    * @param aModifiedBy Id of the user who last modified the asset.
    */
   public void setModifiedBy(final Id aModifiedBy) {
      setAttribute("modifiedBy", aModifiedBy);
   }

   /**
    * Get number of blocks associated with this asset.
    * 
    * @return Integer
    */
   @JsonProperty(value = "numBlocks")
   public final Integer getNumberOfBlocks() {
      // The map key is "numBlocks", matching the JSON name rather than the method name.
      return getAttribute("numBlocks");
   }

   /**
    * Set the number of blocks for this asset.
    * 
    * @param numberOfBlocks Integer
    */
   public void setNumberOfBlocks(final Integer numberOfBlocks) {
      setAttribute("numBlocks", numberOfBlocks);
   }

   /**
    * Get indicator of whether or not this asset has revisions.
    * 
    * @return Boolean
    */
   public Boolean getHasRevisions() {
      return getAttribute("hasRevisions");
   }

   /**
    * Set flag on this asset indicating whether or not it has revisions.
    * 
    * @param hasRevs flag indicating presence/absence of revisions for this asset.
    */
   public void setHasRevisions(final Boolean hasRevs) {
      setAttribute("hasRevisions", hasRevs);
   }

   /**
    * Set a named attribute.
    * 
    * @param <T> Type of attribute value.
    * @param name Name of attribute.
    * @param value Value of attribute.
    */
   @JsonIgnore
   public <T> void setAttribute(final String name, final T value) {
      // Overwrites any earlier value and does no type check. A null value leaves the key present
      // with a null entry rather than removing it.
      baseAttribs.put(name, value);
   }

   /**
    * Get the named attribute.
    * 
    * @param <T> Type of attribute value.
    * @param name Name of attribute.
    * @return Value of attribute.
    */
   @SuppressWarnings("unchecked")
   @JsonIgnore
   public <T> T getAttribute(final String name) {
      // Returns null both when the name is absent and when null was stored. The cast is unchecked
      // and only fails where the result is assigned.
      return (T) baseAttribs.get(name);
   }

   @Override
   public boolean equals(final Object other) {
      if (other == null) {
         return false;
      }

      // Fast-fail on class types
      if (getClass() != other.getClass()) {
         return false;
      }

      final BaseAssetMetadata otherBaseAssetMetadata = (BaseAssetMetadata) other;

      // Identity is the scoped asset id alone, so two metadata objects with the same id but
      // different revision, name or size are equal. Two objects with null ids are also equal. The
      // exact-class check above keeps a subclass instance from equalling a base instance.
      return Objects.equal(getScopedAssetId(), otherBaseAssetMetadata.getScopedAssetId());
   }

   @Override
   public int hashCode() {
      // Uses the same single field as equals, which keeps equal objects on equal hash codes.
      return Objects.hashCode(getScopedAssetId());
   }

   @Override
   public String toString() {
      // Null attributes are left out of the output instead of being printed as "null".
      return Objects.toStringHelper(this)
            .omitNullValues()
            .add("Asset Identifier", getScopedAssetId())
            .add("Revision Identifier", getRevId())
            .add("Name", getName())
            .add("Extension", getExtension())
            .add("Parent Asset", getScopedParentId())
            .add("Type", getType())
            .toString();
   }
   
   /*
    * Compute the metadata signature of the given metadata text using the digest
    * algorithm named by the signature type.
    */
   public String computeMetadataSignature(final MetadataSignatureType signatureType, final String metadataText) {
      MessageDigest digester;

      try {
         // The digest algorithm is named by the signature type. An unknown algorithm is reported
         // as a CryptoException rather than a checked exception.
         digester = MessageDigest.getInstance(MetadataSignatureType.getSignatureString(signatureType));
      } catch (NoSuchAlgorithmException e) {
         throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e);
      }
      byte[] metadataBytes;
      try {
         // Encodes with a fixed UTF-8 charset so the same text yields the same digest on any
         // platform's default encoding.
         metadataBytes = metadataText.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new CoreException(CoreMessageCode.UTF8undefined, e);
      }
      digester.update(metadataBytes, 0, metadataBytes.length);
      // The raw digest bytes are returned as Base64 text, which is the form compared against the
      // stored metadata signature.
      byte[] metadataSignatureBytes = digester.digest();
      // Encoded as Base64.
      return Base64.encodeBase64String(metadataSignatureBytes);
   }
   /*
    * Recompute the metadata signature from the metadata text, using the algorithm
    * given by the metadata signature type. If the stored signature doesn't match
    * the computed value, throw a BadRequestException (MetadataSignatureMismatch).
    */
   public final void validateMetadataSignature() {
      // Recomputes over name, size and dates only. A null stored signature never equals the
      // computed value, so it is rejected with MetadataSignatureMismatch like any other mismatch.
      final String computed = computeMetadataSignature(this.getMetadataSignatureType(), this.getMetadataText());

      if (!computed.equals(this.getMetadataSignature())) {
         throw new BadRequestException(CoreMessageCode.MetadataSignatureMismatch);
      }

   }

   /**
    * Get metadata text which is the primary input to the metadata signature.
    * 
    * @return metadata text.
    */
   @JsonIgnore
   public String getMetadataText() {

      // The text joins name, size, modified date and created date with no separators, in that
      // order; both signing sides must use this same order and formatting. A null name or date
      // contributes "", while a null size is appended as "null". For example, name "a" with size 5
      // and no dates gives "a5".
      final String modDate = getModifiedWhen() == null ? "" : DateTimeSupport.formatIsoNoMillis(getModifiedWhen());
      // Dates are formatted without milliseconds, so two timestamps in the same second give the
      // same signature.
      final String createDate = getCreatedWhen() == null ? "" : DateTimeSupport.formatIsoNoMillis(getCreatedWhen());
      final StringBuilder metadataText =
            new StringBuilder(getName() == null ? "" : getName()).append(getSize()).append(modDate).append(createDate);

      return metadataText.toString();
   }

}
