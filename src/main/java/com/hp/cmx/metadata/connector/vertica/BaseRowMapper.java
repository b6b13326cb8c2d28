package com.hp.cmx.metadata.connector.vertica;

import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the key columns of a row (realm as a number, locality, asset and parent ids as their
 * string forms) into the ids a subclass puts into its SearchHit. Columns are read by their label
 * without the table alias, e.g. "realmId" for T1.realmId.
 */
abstract class BaseRowMapper implements RowMapper {
    protected LocalityId localityId;
    protected ScopedAssetId scopedAssetId;
    /**
     * null when the row has no parent or the query selects none.
     */
    protected ScopedAssetId scopedParentId;

    protected void init(ResultSet rs, Column realmIdColumn, Column localityIdColumn, Column assetIdColumn,
            Column parentIdColumn) throws SQLException {
        Id realmId = new Id(rs.getLong(label(realmIdColumn)));
        localityId = LocalityId.fromString(rs.getString(label(localityIdColumn)));
        scopedAssetId = ScopedAssetId.fromParts(realmId, localityId, AssetId.fromString(rs.getString(label(assetIdColumn))));
        String parentId = null;
        try {
            parentId = rs.getString(label(parentIdColumn));
        } catch (SQLException e) {
            // The query selects no parent.
        }
        scopedParentId = parentId == null ? null : ScopedAssetId.fromParts(realmId, localityId, AssetId.fromString(parentId));
    }

    private static String label(Column column) {
        return column.getName().substring(column.getName().lastIndexOf('.') + 1);
    }
}
