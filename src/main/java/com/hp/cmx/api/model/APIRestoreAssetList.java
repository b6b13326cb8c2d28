/*
 * Holds one page of restore browse results: a list of restorable assets, a list of browse ids and
 * a page tag, built through the nested Builder and read from JSON the same way. The Builder copies
 * incoming lists and the getters hand back new lists, so callers never hold the instance's own
 * lists. getCount reports the combined size of both lists and is written to JSON as a derived
 * field with no Builder setter; because ignoreUnknown is set, a count field read back from JSON is
 * skipped.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=APIRestoreAssetList.Builder.class)
public final class APIRestoreAssetList
{
	private final List<APIRestoreAsset> assets;
	private final String pageTag;
	private final List<String> browseIds;
	
	private APIRestoreAssetList(APIRestoreAssetList.Builder builder)
	{
		this.assets = builder.assets;
		this.pageTag = builder.pageTag;
		this.browseIds = builder.browseIds;
	}

	@JsonProperty
	public List<APIRestoreAsset> getAssets()
	{
		// A missing list comes back as a new empty list, so callers need no null check.
		if( null == assets )
            return new ArrayList<APIRestoreAsset>();
        
            return new ArrayList<APIRestoreAsset>(assets); 
	}

	@JsonProperty
	public List<String> getBrowseIds()
	{
		if( null == browseIds )
            return new ArrayList<String>();
        
            return new ArrayList<String>(browseIds); 
	}
	
	@JsonProperty
	public int getCount()
	{
		// Sums the sizes of both lists, counting a missing list as 0; for example, 3 assets and 2
		// browse ids give 5.
		int assetSize = 0, browseIdsSize = 0;
		
		if( null == assets )
			assetSize = 0;
        else
        	assetSize = assets.size();
		
		if( null == browseIds )
			browseIdsSize = 0;
        else
        	browseIdsSize = browseIds.size();
        
            return (assetSize + browseIdsSize);
	}
	
	@JsonProperty
	public String getPageTag()
	{
		return pageTag;
	}

	
	/**
	 * Check if APIRestoreAssetList objects are equal. Returns true if <tt>other</tt>
	 * is of the same class and has equal assets and browse ids, and returns false
	 * otherwise. The page tag is ignored in this method.
	 *
	 * @param other an object to be compared with this one for equality.
	 * @return true if the objects are equal and false otherwise
	 */
	@Override
	public boolean equals(Object other)
	{
		if(null == other)
		{
			return false;
		}

		if(getClass() != other.getClass())
		{
			return false;
		}
		APIRestoreAssetList otherAssets = (APIRestoreAssetList)other;
		// Compares the stored lists, so a list built without assets (null) differs from one built
		// with an empty assets list, even though both getters return an empty list.
		return Objects.equal(this.assets,otherAssets.assets)  && Objects.equal(this.browseIds,otherAssets.browseIds);
	}

	/**
	 * Generate a hashCode allowing for nulls
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(assets, browseIds);
	}

	@Override
	public String toString()
	{
		// pageTag is left out of the text, matching its absence from equals.
		return Objects.toStringHelper(this)
				.add("assets", assets)
				.add("browseIds", browseIds)
				.toString();
	}
	
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder
	{
		private List<APIRestoreAsset> assets = null;
		private String pageTag = null;
		private List<String> browseIds = null;

		@JsonProperty 
		public APIRestoreAssetList.Builder assets(List<APIRestoreAsset> assets)
		{
			// A null argument is ignored, leaving any list that was set earlier.
			if( null != assets )
				this.assets = new ArrayList<APIRestoreAsset>(assets);
		
		return this;
		}

		@JsonProperty
		public APIRestoreAssetList.Builder browseIds(List<String> browseIds)
		{
			if( null != browseIds )
				this.browseIds = new ArrayList<String>(browseIds);
		
		return this;
		}
		
		@JsonProperty 
		public APIRestoreAssetList.Builder pageTag(String pageTag)
		{
			this.pageTag = pageTag;
			return this;
		}
	
		public APIRestoreAssetList build()
		{
			return new APIRestoreAssetList(this);
		}
	}
	

}
