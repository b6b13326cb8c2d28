/*
 * Models one asset change, carrying its change id, change type and asset details, and serializes
 * those three to JSON. The device id and ordered change id have @JsonIgnore on both their getters
 * and their Builder setters, so they exist only in memory. Jackson and callers build instances
 * through the Builder. equals and hashCode still cover all five fields.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * ChangeEntry is the wrapper object for information about a single change 
 * i.e. ASSET_CREATED, ASSET_MODIFIED, ASSET_DELETED, ASSET_MOVED
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect()
@JsonDeserialize(builder=ChangeEntry.Builder.class)
public final class ChangeEntry
{
    /**
     * The fields aren't final, but only the Builder constructor assigns them, so an entry doesn't
     * change after build().
     */
    private Id              deviceId;
    private ChangeId        changeId;
    private ChangeId        orderedChangeId;
    private ChangeType      changeType;
    private AssetChangeInfo asset;
    
    private ChangeEntry(Builder builder)
    {
        this.changeId = builder.changeId;
        this.orderedChangeId = builder.orderedChangeId;
        this.changeType= builder.changeType;
        this.asset = builder.asset;
        this.deviceId = builder.deviceId;
    }
    
    private ChangeEntry() {}
    
    @JsonProperty
    public ChangeId getChangeId()
    {
        return changeId;
    }
    
    /**
     * Left out of JSON, so an entry read from JSON always has a null ordered change id.
     */
    @JsonIgnore
    public ChangeId getOrderedChangeId()
    {
        return orderedChangeId;
    }
    
    @JsonProperty
    public ChangeType getChangeType()
    {
        return changeType;
    }
    
    @JsonProperty
    public AssetChangeInfo getAsset()
    {
        return asset;
    }
    
    /**
     * Left out of JSON like the ordered change id; it survives only when the entry is built in
     * code.
     */
    @JsonIgnore
    public Id getDeviceId()
    {
        return deviceId;
    }
    
    @Override
    public boolean equals(Object other)
    {
        if (other==null) {
            return false;
        }
        if (getClass()!=other.getClass()) {
            return false;
        }
        ChangeEntry otherChangeEntry = (ChangeEntry)other;
        // Compares the two JSON-ignored fields too, so two entries that serialize to identical
        // JSON can still be unequal.
        return Objects.equal(this.changeId, otherChangeEntry.changeId)&& 
               Objects.equal(this.orderedChangeId, otherChangeEntry.orderedChangeId)&& 
               Objects.equal(this.changeType, otherChangeEntry.changeType)&&  
               Objects.equal(this.asset, otherChangeEntry.asset)&&
               Objects.equal(this.deviceId, otherChangeEntry.deviceId);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same five fields that equals compares, keeping the two consistent.
        return Objects.hashCode(this.changeId, this.orderedChangeId, this.changeType, this.asset, this.deviceId);
    }
    
    @Override
    public String toString()
    {
        return Objects.toStringHelper(this)
                      .add("Change Id", this.changeId)
                      .add("Ordered Change Id", this.orderedChangeId)
                      .add("Change Type", this.changeType)
                      .add("Asset", this.asset)
                      .add("Device Id", this.deviceId)
                      .toString();
    }
    
    /**
     * Builder for change entries
     */
    public static class Builder
    {        
        private ChangeId        changeId;
        private ChangeId        orderedChangeId;
        private ChangeType      changeType;
        private AssetChangeInfo asset;
        private Id              deviceId;
        
        @JsonIgnore
        public Builder orderedChangeId(ChangeId orderedChangeId)
        {
            this.orderedChangeId = orderedChangeId;
            return this;
        }
        
        @JsonProperty
        public Builder changeId(ChangeId changeId)
        {
            this.changeId = changeId;
            return this;
        }

        @JsonProperty
        public Builder changeType(ChangeType changeType)
        {
            this.changeType = changeType;
            return this;
        }
        
        @JsonIgnore
        public Builder deviceId(Id deviceId)
        {
            this.deviceId = deviceId;
            return this;
        }

        @JsonProperty
        public Builder asset(AssetChangeInfo asset)
        {
            this.asset = asset;
            return this;
        }
        
        /**
         * Does no checks; any field not set stays null in the entry.
         */
        public ChangeEntry build()
        {
            return new ChangeEntry(this);
        }
    }
}
