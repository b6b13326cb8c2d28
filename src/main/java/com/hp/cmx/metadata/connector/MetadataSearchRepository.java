package com.hp.cmx.metadata.connector;

import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.AssetQueryParams;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.SearchHits;

import java.sql.ResultSet;
import java.util.List;
import java.util.Set;

/**
 * Searches asset metadata of a realm (customer) in a search store, and feeds that store.
 */
public interface MetadataSearchRepository {

    /**
     * Adds the asset metadata to the search store and returns the number of rows written.
     */
    long insert(AssetMetadata assetMetadata);

    long insert(List<AssetMetadata> assetMetadataList);

    SearchHits searchWithinLocality(Id realmId, LocalityId localityId, AssetQueryParams queryParams);

    SearchHits searchWithinLocality(Id realmId, LocalityId localityId, Set<Id> workspaceIds, AssetQueryParams queryParams);

    SearchHits searchWithinLocalities(Id realmId, Set<LocalityId> localityIdSet, AssetQueryParams queryParams);

    SearchHits searchWithinLocalities(Id realmId, Set<LocalityId> localityIdSet, AssetQueryParams queryParams, Set<Id> toExcludeWorkSpaceId);

    /**
     * Returns the open result set; the caller closes it.
     */
    ResultSet searchWithinLocalitiesStream(Id realmId, Set<LocalityId> localityIdSet, AssetQueryParams queryParams);

    ResultSet searchWithinLocalitiesStream(Id realmId, Set<LocalityId> localityIdSet, AssetQueryParams queryParams, Set<Id> toBeExcludedWorkSpaceId);

    SearchHits searchWithinAsset(Id realmId, LocalityId localityId, Set<ScopedAssetId> parentIds, AssetQueryParams queryParams);

    SearchHits searchWithinUsersAndOrGroups(Id realmId, AssetQueryParams queryParams);

    SearchHits searchWithinWorkspace(Id realmId, LocalityId localityId, Id workspaceId, AssetQueryParams queryParams);

    SearchHits searchWithinAssetOneLevelAsOfDate(Id realmId, LocalityId localityId, ScopedAssetId parentId, AssetQueryParams queryParams, String typeFilter);
}
