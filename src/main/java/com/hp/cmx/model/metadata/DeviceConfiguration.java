/*
 * Holds a device's backup and sync settings, with its product, feature, workspace, key-stack and
 * cmkConfig data, as an immutable value that Jackson builds through the nested Builder. Each
 * builder setter stores one field, and build() hands the builder to the private constructor, which
 * copies the fields across. The scalar getters replace a null field with a default from
 * EffectiveBackupPolicy or EffectiveSyncPolicy. The concurrency getters map a stored thread count
 * back to STANDARD or EXPRESS. Equality, hashing and toString read the raw fields, so an unset
 * field and a field set to its default are not equal.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.policy.ThreadConcurrencyType;
import com.hp.cmx.model.policy.backup.EffectiveBackupPolicy;
import com.hp.cmx.model.policy.sync.EffectiveSyncPolicy;
import com.hp.sync.crypto.CryptoKeyStack;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = DeviceConfiguration.Builder.class )
public final class DeviceConfiguration
{
      
  /**
   * A null in any of these scalar fields means "not set"; the matching getter substitutes a policy
   * default instead of returning null.
   */
  private final Integer backupIntervalMinutes;
  private final Boolean backupOverMetered;
  private final Boolean backupEnabledSmartScan;
  private final Boolean backupEnabledDownload;
  private final Boolean backupEnabledPreview;

  private final Boolean syncOverMetered;
  private final Integer syncUploadThreadCount;
  
  private final Integer backupUploadThreadCount;
  /**
   * The constructor keeps the list references it gets from the builder; the getters hand out a
   * fresh ArrayList each time, so callers cannot change these lists through a getter.
   */
  private final List<ProductType> products;
  private final List<Feature> features;
  private final List<Workspace> workspaces;
  private final CryptoKeyStack keyStack;

  private final CMKServiceProperties cmkConfig;
  
  @JsonIgnoreProperties( ignoreUnknown = true )
  public static class Builder
  {
    private Integer backupIntervalMinutes;
    private Boolean backupOverMetered;
    private Boolean backupEnabledSmartScan;
    private Boolean backupEnabledDownload;
    private Boolean backupEnabledPreview;
    private Integer backupUploadThreadCount;
    private Boolean syncOverMetered;
    private Integer syncUploadThreadCount;
  	private List<ProductType> products;
    private List<Feature> features;
    private List<Workspace> workspaces;
    private CryptoKeyStack keyStack;
    private CMKServiceProperties cmkConfig;

    public Builder()
    {    
    }

    /**
     * Starts a builder from an existing configuration by copying the scalar backup and sync
     * fields, the key stack and the workspaces list reference.
     */
    public Builder( DeviceConfiguration config )
    {
        this.backupIntervalMinutes = config.backupIntervalMinutes;
        this.backupOverMetered = config.backupOverMetered;
        this.backupEnabledSmartScan = config.backupEnabledSmartScan;
        this.backupEnabledDownload = config.backupEnabledDownload;
        this.backupEnabledPreview = config.backupEnabledPreview;
        this.backupUploadThreadCount = config.backupUploadThreadCount;
        this.syncOverMetered = config.syncOverMetered;
        this.syncUploadThreadCount = config.syncUploadThreadCount;
        this.keyStack = config.keyStack;
        this.workspaces = config.workspaces;
    }
      
    @JsonProperty
    public Builder backupIntervalMinutes(Integer backupIntervalMinutes)
    {
        this.backupIntervalMinutes = backupIntervalMinutes;

        return this;
    }

    @JsonProperty
    public Builder backupOverMetered(Boolean backupOverMetered)
    {
        this.backupOverMetered = backupOverMetered;

        return this;
    }

    @JsonProperty
    public Builder backupEnabledSmartScan(Boolean backupEnabledSmartScan)
    {
        this.backupEnabledSmartScan = backupEnabledSmartScan;

        return this;
    }

    @JsonProperty
    public Builder backupEnabledDownload(Boolean backupEnabledDownload)
    {
        this.backupEnabledDownload = backupEnabledDownload;

        return this;
    }
    
    @JsonProperty
    public Builder backupEnabledPreview(Boolean backupEnabledPreview)
    {
        this.backupEnabledPreview = backupEnabledPreview;

        return this;
    }

    // maps a concurrency setting onto the matching backup upload thread count
    @JsonProperty
    public Builder backupUploadThreadConcurrency(ThreadConcurrencyType backupUploadThreadConcurrency)
    {
        // A null concurrency falls into the STANDARD branch, and any non-STANDARD value selects
        // the express count. This setter and backupUploadThreadCount write the same field, so when
        // JSON carries both keys, the one Jackson applies last wins.
        if(null == backupUploadThreadConcurrency ||
            backupUploadThreadConcurrency.equals(ThreadConcurrencyType.STANDARD))
        {
            this.backupUploadThreadCount = EffectiveBackupPolicy.NUM_UPLOAD_THREADS_STANDARD;
        }
        else
        {
            this.backupUploadThreadCount = EffectiveBackupPolicy.NUM_UPLOAD_THREADS_EXPRESS;
        }

        return this;
    }
    
    /**
     * Stores the count exactly as given, with no range check. A value other than the standard
     * count later reads back as EXPRESS concurrency.
     */
    @JsonProperty
    public Builder backupUploadThreadCount(Integer backupUploadThreadCount)
    {
        this.backupUploadThreadCount = backupUploadThreadCount;

        return this;
    }

    @JsonProperty
    public Builder syncOverMetered(Boolean syncOverMetered)
    {
        this.syncOverMetered = syncOverMetered;

        return this;
    }

    // maps a concurrency setting onto the matching sync upload thread count
    @JsonProperty
    public Builder syncUploadThreadConcurrency(ThreadConcurrencyType syncUploadThreadConcurrency)
    {
        // Same mapping as the backup variant, but with the EffectiveSyncPolicy counts. It shares
        // the syncUploadThreadCount field with the setter below, so the last of the two calls
        // decides the value.
        if(null == syncUploadThreadConcurrency ||
           syncUploadThreadConcurrency.equals(ThreadConcurrencyType.STANDARD))
        {
            this.syncUploadThreadCount = EffectiveSyncPolicy.NUM_UPLOAD_THREADS_STANDARD;
        }
        else
        {
            this.syncUploadThreadCount = EffectiveSyncPolicy.NUM_UPLOAD_THREADS_EXPRESS;
        }

        return this;
    }

    @JsonProperty
    public Builder syncUploadThreadCount(Integer syncUploadThreadCount)
    {
        this.syncUploadThreadCount = syncUploadThreadCount;

        return this;
    }
        
    @JsonProperty
    public Builder products( List<ProductType> products )
    {
      // Keeps the caller's list reference; later changes to that list before build() show up in
      // the built object.
      this.products = products;
      
      return this;
    }
		
    @JsonProperty
    public Builder features( List<Feature> features )
    {
      this.features = features;

      return this;
    }

    @JsonProperty
    public Builder workspaces( List<Workspace> workspaces )
    {
      this.workspaces = workspaces;

      return this;
    }
        
    @JsonProperty
    public Builder keyStack( CryptoKeyStack keyStack )
    {
      this.keyStack = keyStack;
      
      return this;
    }

    @JsonProperty
    public Builder cmkConfig( CMKServiceProperties cmkConfig )
    {
      this.cmkConfig = cmkConfig;

      return this;
    }
    
    /**
     * Each call makes a new instance from the builder's current fields, so one builder can produce
     * several configurations.
     */
    public DeviceConfiguration build()
    {
        return new DeviceConfiguration( this );
    }
    
  }
  
  /**
   * Private, so instances come only from Builder.build(), either directly or through Jackson's
   * builder-based deserialization.
   */
  private DeviceConfiguration(Builder builder)
  {
    this.backupIntervalMinutes = builder.backupIntervalMinutes;
    this.backupOverMetered = builder.backupOverMetered;
    this.backupEnabledSmartScan = builder.backupEnabledSmartScan;
    this.backupEnabledDownload = builder.backupEnabledDownload;
    this.backupEnabledPreview = builder.backupEnabledPreview;
    this.syncOverMetered = builder.syncOverMetered;
    this.syncUploadThreadCount = builder.syncUploadThreadCount;
    this.backupUploadThreadCount = builder.backupUploadThreadCount;
    this.products = builder.products;
    this.features = builder.features;
    this.keyStack = builder.keyStack;
    this.workspaces = builder.workspaces;
    this.cmkConfig = builder.cmkConfig;
  }

  /**
   * Return BackupInterval (in minutes).
   */
  @JsonProperty
  public Integer getBackupIntervalMinutes()
  {
	  // Because the getter fills in the default, serialization writes the default interval even
	  // when the field was never set.
	  if(null == this.backupIntervalMinutes)
	  {
		  return EffectiveBackupPolicy.DEFAULT_BACKUP_INTERVAL_MINUTES;  
	  }
	  
	  return this.backupIntervalMinutes;
  }
  
  /**
   * Return backupOverMetered
   */
  @JsonProperty
  public Boolean getBackupOverMetered()
  {
	  if(null == this.backupOverMetered)
	  {
	      return EffectiveBackupPolicy.DEFAULT_BACKUP_OVER_METERED;
	  }
	  
	  return this.backupOverMetered;
  }
  
  /**
   * Return backupEnabledSmartScan.
   */
  @JsonProperty
  public Boolean getBackupEnabledSmartScan()
  {
	  if(null == this.backupEnabledSmartScan)
	  {
	      return EffectiveBackupPolicy.DEFAULT_BACKUP_ENABLED_SMARTSCAN;
	  }
	  
	  return this.backupEnabledSmartScan;
  }
  
  /**
   * Return backupEnabledDownload.
   */
  @JsonProperty
  public Boolean getBackupEnabledDownload()
  {
	  if(null == this.backupEnabledDownload)
	  {
	      return EffectiveBackupPolicy.DEFAULT_BACKUP_ENABLED_DOWNLOAD;
	  }
	  
	  return this.backupEnabledDownload;
  }
  
  /**
   * Return backupEnabledPreview.
   */
  @JsonProperty
  public Boolean getBackupEnabledPreview()
  {
	  if(null == this.backupEnabledPreview)
	  {
	      return EffectiveBackupPolicy.DEFAULT_BACKUP_ENABLED_PREVIEW;
	  }
	  
	  return this.backupEnabledPreview;
  }
  

  /**
   * Return BackupUploadThreadCount.
   */
  @JsonProperty
  public Integer getBackupUploadThreadCount()
  {
	  // Null maps to the standard count, which matches how the concurrency setter treats a null
	  // concurrency.
	  if(null == this.backupUploadThreadCount)
	  {
	      return EffectiveBackupPolicy.NUM_UPLOAD_THREADS_STANDARD;
	  }
	  
	  return this.backupUploadThreadCount;
  }

  /**
   * Return BackupUploadThreadConcurrency (STANDARD or EXPRESS).
   */
  @JsonIgnore
  public ThreadConcurrencyType getBackupUploadThreadConcurrency()
  {
      // Only a non-null count that differs from the standard count reports EXPRESS; for example, a
      // count set directly to some custom number is EXPRESS even if it is not the express
      // constant, while null reports STANDARD. The @JsonIgnore keeps this out of the output, so
      // only the count is written.
      if(null != this.backupUploadThreadCount &&
         !this.backupUploadThreadCount.equals(EffectiveBackupPolicy.NUM_UPLOAD_THREADS_STANDARD))
      {
          return ThreadConcurrencyType.EXPRESS;
      }
      
      return ThreadConcurrencyType.STANDARD;
  }
  
  /**
   * Return syncOverMetered
   */
  @JsonProperty
  public Boolean getSyncOverMetered()
  {
	  if(null == this.syncOverMetered)
	  {
	      return EffectiveSyncPolicy.DEFAULT_SYNC_OVER_METERED;
	  }
	  
	  return this.syncOverMetered;
  }

  /**
   * Return SyncUploadThreadCount.
   */
  @JsonProperty
  public Integer getSyncUploadThreadCount()
  {
	  if(null == this.syncUploadThreadCount)
	  {
	      return EffectiveSyncPolicy.NUM_UPLOAD_THREADS_STANDARD;
	  }
	  
	  return this.syncUploadThreadCount;
  }

  /**
   * Return SyncUploadThreadConcurrency (STANDARD or EXPRESS).
   */
  @JsonIgnore
  public ThreadConcurrencyType getSyncUploadThreadConcurrency()
  {
      // Same rule as the backup concurrency getter, compared against EffectiveSyncPolicy's
      // standard count.
      if(null != this.syncUploadThreadCount &&
              !this.syncUploadThreadCount.equals(EffectiveSyncPolicy.NUM_UPLOAD_THREADS_STANDARD))
      {
          return ThreadConcurrencyType.EXPRESS;
      }
      
      return ThreadConcurrencyType.STANDARD;
  }
  
  @JsonProperty
  public List<ProductType> getProducts()
  {
    // Returns a shallow copy, so the elements are shared with the stored list but the list itself
    // cannot be altered by the caller.
    if ( null == products ) return null;

	return new ArrayList<>( products );
  }
  
  @JsonProperty
  public List<Feature> getFeatures()
  {
    if ( null == features ) return null;

	  return new ArrayList<>( features );
  }
  @JsonProperty
  public List<Workspace> getWorkspaces()
  {
    if ( null == workspaces ) return null;

    return new ArrayList<>( workspaces );
  }

  @JsonProperty
  public CryptoKeyStack getKeyStack()
  {
    if ( null == keyStack ) return null;
    
    // Returns a new CryptoKeyStack built from the stored one rather than the stored instance
    // itself.
    return new CryptoKeyStack( keyStack );
  }

  @JsonProperty
  public CMKServiceProperties getCmkConfig()
  {
    if ( null == cmkConfig ) return null;

    // Unlike the list and key-stack getters, this returns the stored instance.
    return cmkConfig;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == null)
      return false;

    if (getClass() != other.getClass())
      return false;

    final DeviceConfiguration otherConfig = (DeviceConfiguration) other;
    // Compares only the eight scalar settings and the key stack, using raw field values; products,
    // features, workspaces and cmkConfig do not take part.
    if (!Objects.equal(backupIntervalMinutes, otherConfig.backupIntervalMinutes) ||
        !Objects.equal(backupOverMetered, otherConfig.backupOverMetered) ||
        !Objects.equal(backupEnabledSmartScan, otherConfig.backupEnabledSmartScan) ||
        !Objects.equal(backupEnabledDownload, otherConfig.backupEnabledDownload) ||
        !Objects.equal(backupEnabledPreview, otherConfig.backupEnabledPreview) ||
        !Objects.equal(backupUploadThreadCount, otherConfig.backupUploadThreadCount) ||
        !Objects.equal(syncOverMetered, otherConfig.syncOverMetered) ||
        !Objects.equal(syncUploadThreadCount, otherConfig.syncUploadThreadCount)||
        !Objects.equal(keyStack, otherConfig.keyStack))
    {
      return false;
    }
    
    return true;
  }

  @Override
  public int hashCode()
  {
      // Hashes the same nine fields that equals compares; the two must change together to keep the
      // equals/hashCode contract.
      return Objects.hashCode( backupIntervalMinutes, backupOverMetered, backupEnabledSmartScan,
                               backupEnabledDownload, backupEnabledPreview, backupUploadThreadCount, 
                               syncOverMetered, syncUploadThreadCount, keyStack );
  }

  @Override
  public String toString()
  {
    // Prints raw fields, so unset settings show as null rather than their defaults; workspaces is
    // included here although equals ignores it.
    return Objects.toStringHelper( this )
                  .add( "backupIntervalMinutes", this.backupIntervalMinutes )
                  .add( "backupOverMetered", this.backupOverMetered )
                  .add( "backupEnabledSmartScan", this.backupEnabledSmartScan )
                  .add( "backupEnabledDownload", this.backupEnabledDownload )
                  .add( "backupEnabledPreview", this.backupEnabledPreview )
                  .add( "backupUploadThreadCount", this.backupUploadThreadCount )
                  .add( "syncOverMetered", this.syncOverMetered )
                  .add( "syncUploadThreadCount", this.syncUploadThreadCount )
                  .add( "keyStack", keyStack )
                  .add( "workspaces", workspaces )
                  .toString();
  }

}
