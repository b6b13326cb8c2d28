package com.hp.cmx.metadata.connector.vertica;

import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.Id;
import com.vertica.jdbc.VerticaConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * Writes asset metadata rows into search.asset_metadata, the table VerticaSearchDao reads. Ids
 * are stored in the forms the searches bind: locality, asset and parent ids as strings, realm,
 * revision, workspace and creator as numbers, status by name.
 */
final class VerticaAssetMetadataSearchDao {

    private static final String INSERT_SQL = "INSERT INTO search.asset_metadata (localityId, realmId, assetId, revId, "
            + "workspaceId, parentId, name, extension, size, modifiedWhen, createdWhen, status, type, createdBy) "
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private VerticaAssetMetadataSearchDao() {
    }

    static int insert(VerticaConnection conn, AssetMetadata assetMetadata) throws SQLException {
        return insert(conn, Collections.singletonList(assetMetadata));
    }

    /**
     * Inserts all rows in one batch and returns the number of rows written.
     */
    static int insert(VerticaConnection conn, List<AssetMetadata> assetMetadataList) throws SQLException {
        PreparedStatement s = conn.prepareStatement(INSERT_SQL);
        try {
            for (AssetMetadata am : assetMetadataList) {
                Object[] values = { am.getScopedAssetId().getLocalityId().toString(),
                        am.getScopedAssetId().getCustomerId().value(), am.getScopedAssetId().getAssetId().toString(),
                        am.getRevId().value(), am.getWorkspaceId(),
                        am.getScopedParentId() == null ? null : am.getScopedParentId().getAssetId().toString(),
                        am.getName(), am.getExtension(), am.getSize(), toTimestamp(am.getModifiedWhen()),
                        toTimestamp(am.getCreatedWhen()), am.getStatus() == null ? null : am.getStatus().name(),
                        am.getType(), toValue(am.getCreatedBy()) };
                for (int n = 0; n < values.length; n++) {
                    s.setObject(n + 1, values[n]);
                }
                s.addBatch();
            }
            int count = 0;
            for (int rows : s.executeBatch()) {
                count += rows;
            }
            return count;
        } finally {
            DbUtils.closeQuietly(s);
        }
    }

    private static Timestamp toTimestamp(Date date) {
        return date == null ? null : new Timestamp(date.getTime());
    }

    private static Long toValue(Id id) {
        return id == null ? null : id.value();
    }
}
