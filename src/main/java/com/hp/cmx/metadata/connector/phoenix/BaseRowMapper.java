package com.hp.cmx.metadata.connector.phoenix;

import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the key columns of a row (realm as a long, locality, asset and parent ids as 16 bytes)
 * into the ids a subclass puts into its SearchHit.
 */
abstract class BaseRowMapper implements RowMapper {
    protected LocalityId localityId;
    protected ScopedAssetId scopedAssetId;
    /**
     * null when the row has no parent.
     */
    protected ScopedAssetId scopedParentId;

    protected void init(ResultSet rs, Column realmIdColumn, Column localityIdColumn, Column assetIdColumn,
            Column parentIdColumn) throws SQLException {
        Id realmId = new Id(rs.getLong(realmIdColumn.getName()));
        localityId = LocalityId.fromByteArray(rs.getBytes(localityIdColumn.getName()));
        scopedAssetId = ScopedAssetId.fromParts(realmId, localityId, AssetId.fromByteArray(rs.getBytes(assetIdColumn.getName())));
        byte[] parentId = rs.getBytes(parentIdColumn.getName());
        scopedParentId = parentId == null ? null : ScopedAssetId.fromParts(realmId, localityId, AssetId.fromByteArray(parentId));
    }
}
