/*
 * Answers asset metadata searches against Phoenix through a connection factory owned by each
 * repository instance. Every search method follows the same path: reject null arguments with
 * IllegalArgumentException, take a connection, delegate to the matching PhoenixSearchDao method,
 * and close the connection in finally whether the query succeeds or fails. A SQLException from the
 * DAO is logged with the asset-search-failed message and rethrown as MetadataException carrying
 * the query parameters' text. The set-based searches choose a single- or multi-locality DAO call
 * by the size of the locality set.
 */
package com.hp.cmx.metadata.connector.phoenix;

import static com.google.common.base.Preconditions.checkArgument;

import com.hp.cmx.metadata.connector.MetadataSearchRepository;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.AssetQueryParams;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.SearchHits;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.MetadataException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.util.MessageCodeManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

public class PhoenixMetadataSearchRepository implements MetadataSearchRepository {

    private static final ISyncLogger LOGGER = LogManager.getLogger(PhoenixMetadataSearchRepository.class);

    /**
     * Created along with the repository, so constructing a repository reads the Phoenix and HBase
     * settings and registers the factory with Phoenix.
     */
    private final PhoenixConnectionFactory connectionFactory = new PhoenixConnectionFactory();


    @Override
    public long insert(AssetMetadata assetMetadata) {
        return 0L;
    }

    @Override
    public long insert(List<AssetMetadata> assetMetadataList) {
        return 0L;
    }

    @Override
    public SearchHits searchWithinLocality(Id realmId, LocalityId localityId, AssetQueryParams queryParams) {
        // The argument checks run before any connection is taken, so a rejected call never opens
        // one.
        checkArgument(realmId != null, "realmId cannot be null.");
        checkArgument(localityId != null, "localityId cannot be null.");
        checkArgument(queryParams != null, "queryParams cannot be null.");
        // Declared outside the try so finally can close it; it stays null until getConnection
        // returns.
        Connection connection = null;
        try {
            // If obtaining the connection fails, the factory throws DataAccessException, which the
            // SQLException catch does not handle; connection is still null and the finally block
            // has nothing to close.
            connection = connectionFactory.getConnection();
            return PhoenixSearchDao.searchWithinLocality(connection, realmId, localityId, queryParams);
        } catch (SQLException e) {
            // The DAO exception is both logged and attached as the cause, and
            // queryParams.toString() supplies the message argument in each.
            LOGGER.error(e, MessageCodeManager.getString(CoreMessageCode.AssetSearchFailed), queryParams.toString());
            throw new MetadataException(CoreMessageCode.AssetSearchFailed, new String[] { queryParams.toString() }, e);
        } finally {
            // DbUtils.closeQuietly skips a null connection and swallows any SQLException from
            // close, so a close failure never replaces the result or the MetadataException.
            DbUtils.closeQuietly(connection);
        }
    }

    @Override
    public SearchHits searchWithinLocalities(Id realmId, Set<LocalityId> localityIdSet, AssetQueryParams queryParams) {
        checkArgument(realmId != null, "realmId cannot be null.");
        checkArgument(localityIdSet != null, "localityIdSet cannot be null.");
        checkArgument(queryParams != null, "queryParams cannot be null.");
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            // Exactly one locality takes the single-locality query. An empty set also reaches the
            // else branch, where iterator().next() throws NoSuchElementException, which escapes
            // uncaught while finally still closes the connection.
            if (localityIdSet.size() > 1) {
                return PhoenixSearchDao.searchWithinLocalities(connection, realmId, localityIdSet, queryParams);
            } else {
                return PhoenixSearchDao.searchWithinLocality(connection, realmId, localityIdSet.iterator().next(), queryParams);
            }
        } catch (SQLException e) {
            LOGGER.error(e, MessageCodeManager.getString(CoreMessageCode.AssetSearchFailed), queryParams.toString());
            throw new MetadataException(CoreMessageCode.AssetSearchFailed, new String[] { queryParams.toString() }, e);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    @Override
    public ResultSet searchWithinLocalitiesStream(Id realmId, Set<LocalityId> localityIdSet, AssetQueryParams queryParams, Set<Id> toBeExcludedWorkSpaceId) {
        checkArgument(realmId != null, "realmId cannot be null.");
        checkArgument(localityIdSet != null, "localityIdSet cannot be null.");
        checkArgument(queryParams != null, "queryParams cannot be null.");
        checkArgument(toBeExcludedWorkSpaceId != null, "toBeExcludedWorkSpaceId cannot be null.");
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            // Unlike the stream variant without exclusions, both branches call the multi-locality
            // stream; a one-element set is rewrapped in a singleton set before the call, e.g. {L1}
            // becomes singleton(L1).
            if (localityIdSet.size() > 1) {
                return PhoenixSearchDao.searchWithinLocalitiesStream(connection, realmId, localityIdSet, queryParams, toBeExcludedWorkSpaceId);
            } else {
                // A single locality also uses the multi-locality stream, which applies the exclusion set.
                return PhoenixSearchDao.searchWithinLocalitiesStream(connection, realmId, Collections.singleton(localityIdSet.iterator().next()), queryParams, toBeExcludedWorkSpaceId);
            }
        } catch (SQLException e) {
            LOGGER.error(e, MessageCodeManager.getString(CoreMessageCode.AssetSearchFailed), queryParams.toString());
            throw new MetadataException(CoreMessageCode.AssetSearchFailed, new String[] { queryParams.toString() }, e);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    @Override
    public ResultSet searchWithinLocalitiesStream(Id realmId, Set<LocalityId> localityIdSet, AssetQueryParams queryParams) {
        checkArgument(realmId != null, "realmId cannot be null.");
        checkArgument(localityIdSet != null, "localityIdSet cannot be null.");
        checkArgument(queryParams != null, "queryParams cannot be null.");
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            // With several localities the multi-locality stream runs; a single locality uses the
            // dedicated single-locality stream, and an empty set throws NoSuchElementException
            // from next().
            if (localityIdSet.size() > 1) {
                return PhoenixSearchDao.searchWithinLocalitiesStream(connection, realmId, localityIdSet, queryParams);
            } else {
                return PhoenixSearchDao.searchWithinLocalityStream(connection, realmId, localityIdSet.iterator().next(), queryParams);
            }
        } catch (SQLException e) {
            LOGGER.error(e, MessageCodeManager.getString(CoreMessageCode.AssetSearchFailed), queryParams.toString());
            throw new MetadataException(CoreMessageCode.AssetSearchFailed, new String[] { queryParams.toString() }, e);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    @Override
    public SearchHits searchWithinLocalities(Id realmId, Set<LocalityId> localityIdSet, AssetQueryParams queryParams, Set<Id> toExcludeWorkSpaceId) {
        checkArgument(realmId != null, "realmId cannot be null.");
        checkArgument(localityIdSet != null, "localityIdSet cannot be null.");
        checkArgument(queryParams != null, "queryParams cannot be null.");
        checkArgument(toExcludeWorkSpaceId != null, "toBeExcludedWorkSpaceId cannot be null.");
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            // An empty locality set throws NoSuchElementException at iterator().next() in the else
            // branch after the connection is opened; finally still closes it.
            if (localityIdSet.size() > 1) {
                return PhoenixSearchDao.searchWithinLocalities(connection, realmId, localityIdSet, queryParams, toExcludeWorkSpaceId);
            } else {
                // A single locality also uses the multi-locality query, which applies the exclusion set.
                return PhoenixSearchDao.searchWithinLocalities(connection, realmId, Collections.singleton(localityIdSet.iterator().next()), queryParams, toExcludeWorkSpaceId);            }
        } catch (SQLException e) {
            LOGGER.error(e, MessageCodeManager.getString(CoreMessageCode.AssetSearchFailed), queryParams.toString());
            throw new MetadataException(CoreMessageCode.AssetSearchFailed, new String[] { queryParams.toString() }, e);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    @Override
    public SearchHits searchWithinLocality(Id realmId, LocalityId localityId, Set<Id> workspaceIds, AssetQueryParams queryParams) {
        checkArgument(realmId != null, "realmId cannot be null.");
        checkArgument(localityId != null, "localityId cannot be null.");
        // Only null is rejected; an empty workspace set is passed to the DAO unchanged.
        checkArgument(workspaceIds != null, "workspaceIds cannot be null.");
        checkArgument(queryParams != null, "queryParams cannot be null.");
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            return PhoenixSearchDao.searchWithinLocality(connection, realmId, localityId, workspaceIds, queryParams);
        } catch (SQLException e) {
            LOGGER.error(e, MessageCodeManager.getString(CoreMessageCode.AssetSearchFailed), queryParams.toString());
            throw new MetadataException(CoreMessageCode.AssetSearchFailed, new String[] { queryParams.toString() }, e);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    @Override
    public SearchHits searchWithinAsset(Id realmId, LocalityId localityId, Set<ScopedAssetId> parentIds, AssetQueryParams queryParams) {
        checkArgument(realmId != null, "realmId cannot be null.");
        checkArgument(localityId != null, "localityId cannot be null.");
        // parentIds may be empty; only null is rejected, and the set goes to the DAO as given.
        checkArgument(parentIds != null, "parentIds cannot be null.");
        checkArgument(queryParams != null, "queryParams cannot be null.");

        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            return PhoenixSearchDao.searchWithinAsset(connection, realmId, localityId, parentIds, queryParams);
        } catch (SQLException e) {
            LOGGER.error(e, MessageCodeManager.getString(CoreMessageCode.AssetSearchFailed), queryParams.toString());
            throw new MetadataException(CoreMessageCode.AssetSearchFailed, new String[] { queryParams.toString() }, e);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    @Override
    public SearchHits searchWithinUsersAndOrGroups(Id realmId, AssetQueryParams queryParams) {
        checkArgument(realmId != null, "realmId cannot be null.");
        checkArgument(queryParams != null, "queryParams cannot be null.");
        // When neither users nor groups are given, the shared NO_HITS result is returned without
        // opening a connection; one non-empty list is enough to run the query.
        if (queryParams.getUserValues().isEmpty() && queryParams.getGroupValues().isEmpty()) {
            return SearchHits.NO_HITS;
        }
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            // The DAO receives only the realm and query parameters, so no locality bounds this
            // search, unlike the other methods.
            return PhoenixSearchDao.searchWithinUsersAndOrGroups(connection, realmId, queryParams);
        } catch (SQLException e) {
            LOGGER.error(e, MessageCodeManager.getString(CoreMessageCode.AssetSearchFailed), queryParams.toString());
            throw new MetadataException(CoreMessageCode.AssetSearchFailed, new String[] { queryParams.toString() }, e);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    @Override
    public SearchHits searchWithinWorkspace(Id realmId, LocalityId localityId, Id workspaceId, AssetQueryParams queryParams) {
        checkArgument(realmId != null, "realmId cannot be null.");
        checkArgument(localityId != null, "localityId cannot be null.");
        checkArgument(workspaceId != null, "workspaceId cannot be null.");
        checkArgument(queryParams != null, "queryParams cannot be null.");
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            return PhoenixSearchDao.searchWithinWorkspace(connection, realmId, localityId, workspaceId, queryParams);
        } catch (SQLException e) {
            LOGGER.error(e, MessageCodeManager.getString(CoreMessageCode.AssetSearchFailed), queryParams.toString());
            throw new MetadataException(CoreMessageCode.AssetSearchFailed, new String[] { queryParams.toString() }, e);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    @Override
    public SearchHits searchWithinAssetOneLevelAsOfDate(Id realmId, LocalityId localityId, ScopedAssetId parentId, AssetQueryParams queryParams, String typeFilter) {
        checkArgument(realmId != null, "realmId cannot be null.");
        checkArgument(localityId != null, "localityId cannot be null.");
        checkArgument(parentId != null, "parentId cannot be null.");
        // typeFilter is not checked and is passed to the DAO as received, null included.
        checkArgument(queryParams != null, "queryParams cannot be null.");
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            return PhoenixSearchDao.searchWithinAssetOneLevelAsOfDate(connection,realmId,localityId, parentId, queryParams, typeFilter);
        } catch (SQLException e) {
            LOGGER.error(e, MessageCodeManager.getString(CoreMessageCode.AssetSearchFailed), queryParams.toString());
            throw new MetadataException(CoreMessageCode.AssetSearchFailed, new String[] { queryParams.toString() }, e);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }
}
