package com.hp.sync.metadata.connector;

import com.hp.cmx.model.metadata.AssetMetadata;

import java.util.List;

/**
 * This is a stateful batch cursor. Call getFirstAsset once, then getNextAsset for each later
 * batch, oldest assets first.
 */
public interface AssetMetadataLocalityWalker {
	
	/**
	 * getFirstAsset that is in the locality. these should be sorted with earliest in the list.
	 * returns assets in batches.
	 */
	List<AssetMetadata> getFirstAsset();
	
	/**
	 * getNextAsset after the first one. these should be sorted with earliest in the list.
	 * returns assets in batches.
	 */
	List<AssetMetadata> getNextAsset();
}
