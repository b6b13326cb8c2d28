/*
 * Holds one search result describing an asset revision: identifiers, name, extension, path, size,
 * dates, status, owner, group, workspace and locality. Every value is set through the Builder,
 * which Jackson also uses when deserializing, and passes into final fields in the private
 * constructor. Builder(SearchHit) copies an existing hit so a few fields can be changed and
 * rebuilt. Identity rests only on assetId and revId: equals and hashCode ignore every other field.
 * Dates go through JsonDateSerializer and JsonDateDeserializer instead of Jackson's default date
 * handling.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonDeserialize(builder = SearchHit.Builder.class)
public final class SearchHit
{
    /**
     * Every field starts null, and build checks nothing, so any field a caller or the JSON leaves
     * out stays null in the hit.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder
    {
        private ScopedAssetId assetId;
        private RevId revId;
        private ScopedAssetId parentId;
        private String type;
        private String name;
        private String extension;
        private String path;
        private Long size;
        private Date modifiedWhen;
        private Date createdWhen;
        private AssetStatus status;
        private Id user;
        private String userName;
        private Id group;
        private LocalityId localityId;
        private Id workspaceId;

        /**
         * Copies every field, including workspaceId and localityId. The Date objects are shared,
         * not cloned.
         */
        public Builder(SearchHit hit)
        {
            this.assetId = hit.assetId;
            this.revId = hit.revId;
            this.parentId = hit.parentId;
            this.type = hit.type;
            this.name = hit.name;
            this.extension = hit.extension;
            this.path = hit.path;
            this.size = hit.size;
            this.modifiedWhen = hit.modifiedWhen;
            this.createdWhen = hit.createdWhen;
            this.status = hit.status;
            this.user = hit.user;
            this.userName = hit.userName;
            this.group = hit.group;
            this.workspaceId = hit.workspaceId;
            this.localityId = hit.localityId;
        }

        public Builder()
        {
        }

        @JsonProperty
        public Builder assetId(ScopedAssetId assetId)
        {
            this.assetId = assetId;
            return this;
        }

        @JsonProperty
        public Builder revId(RevId revId)
        {
            this.revId = revId;
            return this;
        }

        @JsonProperty
        public Builder parentId(ScopedAssetId parentId)
        {
            this.parentId = parentId;
            return this;
        }

        /**
         * Sets the field that appears in JSON as "type", whatever the parameter name.
         */
        @JsonProperty
        public Builder type(String assetType)
        {
            this.type = assetType;
            return this;
        }
        
        @JsonProperty
        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder extension(String extension)
        {
            this.extension = extension;
            return this;
        }

        @JsonProperty
        public Builder path(String path)
        {
            this.path = path;
            return this;
        }

        /**
         * A Long rather than a long, so a missing size stays null and NON_NULL leaves it out of
         * the JSON, instead of reading as 0.
         */
        @JsonProperty
        public Builder size(Long size)
        {
            this.size = size;
            return this;
        }

        /**
         * The Date is stored by reference, so changing it later also changes any hit built from
         * this builder.
         */
        @JsonProperty
        public Builder modifiedWhen(Date modifiedWhen)
        {
            this.modifiedWhen = modifiedWhen;
            return this;
        }

        @JsonProperty
        public Builder createdWhen(Date createdWhen)
        {
            this.createdWhen = createdWhen;
            return this;
        }

        @JsonProperty
        public Builder status(AssetStatus status)
        {
            this.status = status;
            return this;
        }
        
        @JsonProperty
        public Builder user(Id user)
        {
        	this.user = user;
        	return this;
        }
        
        @JsonProperty
        public Builder userName(String userName)
        {
        	this.userName = userName;
        	return this;
        }
        
        @JsonProperty
        public Builder group(Id group)
        {
        	this.group = group;
        	return this;
        }

        @JsonProperty
        public Builder localityId(LocalityId localityId)
        {
            this.localityId = localityId;
            return this;
        }

        @JsonProperty
        public Builder workspaceId(Id workspaceId)
        {
            this.workspaceId = workspaceId;
            return this;
        }

        
        /**
         * Each call makes a new hit from the current values. Later setter calls do not change hits
         * already built.
         */
        public SearchHit build()
        {
            return new SearchHit(this);
        }
    }

    private final ScopedAssetId assetId;
    private final RevId revId;
    private final ScopedAssetId parentId;
    private final String type;
    private final String name;
    private final String extension;
    private final String path;
    private final Long size;
    private final Date modifiedWhen;
    private final Date createdWhen;
    private final AssetStatus status;
    private final Id user;
    private final String userName;
    private final Id group;
    private final Id workspaceId; 
    private final LocalityId localityId;

    /**
     * Copies each builder field once, so the hit keeps the values present at build time.
     */
    private SearchHit(Builder builder)
    {
        this.assetId = builder.assetId;
        this.revId = builder.revId;
        this.parentId = builder.parentId;
        this.type = builder.type;
        this.name = builder.name;
        this.extension = builder.extension;
        this.path = builder.path;
        this.size = builder.size;
        this.modifiedWhen = builder.modifiedWhen;
        this.createdWhen = builder.createdWhen;
        this.status = builder.status;
        this.user = builder.user;
    	this.userName = builder.userName;
    	this.group = builder.group;
    	this.workspaceId = builder.workspaceId;
        this.localityId = builder.localityId;
    }

    @JsonProperty
    public ScopedAssetId getAssetId()
    {
        return assetId;
    }

    @JsonProperty
    public RevId getRevId()
    {
        return revId;
    }

    @JsonProperty
    public ScopedAssetId getParentId()
    {
        return parentId;
    }

    @JsonProperty
    public String getType()
    {
        return type;
    }

    @JsonProperty
    public String getName()
    {
        return name;
    }

    @JsonProperty
    public String getExtension()
    {
        return extension;
    }

    @JsonProperty
    public String getPath()
    {
        return path;
    }

    @JsonProperty
    public Long getSize()
    {
        return size;
    }
    /**
     * Unlike most getters here, these three carry no JsonProperty annotation.
     */
    public Id getUser() {
  		return user;
  	}

  	public String getUserName() {
  		return userName;
  	}
  	public Id getGroup() {
  		return group;
  	}

    @JsonProperty
    public Id getWorkspaceId() {
        return workspaceId;
    }

    @JsonProperty
    public LocalityId getLocalityId() {
        return localityId;
    }

    /**
     * The date form in JSON comes from the serializer and deserializer named here. The returned
     * Date is the stored, mutable object.
     */
    @JsonProperty
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getModifiedWhen()
    {
        return modifiedWhen;
    }

    @JsonProperty
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getCreatedWhen()
    {
        return createdWhen;
    }

    @JsonProperty
    public AssetStatus getStatus()
    {
        return status;
    }

    /**
     * Two hits for the same asset revision are equal even if name, path, size or dates differ. A
     * hash set therefore keeps one hit per revision.
     */
    @Override
    public boolean equals(final Object other)    {
        if (other == null){return false;}
        if (getClass() != other.getClass())  {
            return false;
        }
        final SearchHit otherSearchHit = (SearchHit)other;
        return
                Objects.equal(this.assetId, otherSearchHit.assetId)
             && Objects.equal(this.revId, otherSearchHit.revId)
        ;
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(assetId, revId);
    }

    @Override
    public String toString()
    {
       // omitNullValues drops unset fields from the text. The labels here, such as "Asset
       // Identifier", differ from the JSON property names.
       return Objects.toStringHelper(this)
       .omitNullValues()
       .add("Asset Identifier", getAssetId())
       .add("Revision Identifier", getRevId())
       .add("Parent Identifier", getParentId())
       .add("Name", getName())
       .add("Extension", getExtension())
       .add("Size", getSize())
       .add("Path", getPath())
       .add("ModifiedWhen", getModifiedWhen())
       .add("CreatedWhen", getCreatedWhen())
       .add("Status", status)
       .add("type", getType())
       .add("user", user)
       .add("userName", userName)
       .add("group", group)
       .add("workspaceId", workspaceId)
       .add("localityId", localityId)
       .toString();
    }
}
