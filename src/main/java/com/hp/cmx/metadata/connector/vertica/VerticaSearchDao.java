/*
 * Builds and runs asset-metadata searches over a JDBC connection supplied by the caller, and
 * returns the matching rows as SearchHits. Each public search picks a base column-list query
 * (latest revision, latest as of a date, all revisions, or users and groups). It then adds realm,
 * locality, workspace or parent filters and the shared status, name, extension, modified-time and
 * size conditions to a fresh QueryBuilder, followed by sort and limit. queryUsingJDBC renders the
 * SQL, binds the builder's values in order and maps each row through a RowMapper. The connection
 * stays open; only the statements and result sets opened here are closed.
 */
package com.hp.cmx.metadata.connector.vertica;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.hp.cmx.model.metadata.AssetQueryParams;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.SearchHit;
import com.hp.cmx.model.metadata.SearchHits;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

public final class VerticaSearchDao {
    /**
     * Used only for the debug line that prints each statement and its bind values, and for the
     * plan text written by explainSql.
     */
    private static final ISyncLogger LOGGER = LogManager.getLogger(VerticaSearchDao.class);
    /**
     * Only its trace level matters: when it is enabled, every search first runs an explain of the
     * same statement.
     */
    private static final ISyncLogger PERF_LOGGER = LogManager.getLogger(VerticaSearchDao.class.getName() + ".perf");
    /**
     * Every T1 revision row is joined by assetId to T3, which holds only the highest-revId row per
     * (realmId, localityId, assetId). Each revision therefore carries the latest revision's status
     * as T3.status. The string begins at the column list and has no SELECT keyword.
     */
    private static final String SEARCH_ALL_REVISIONS_QUERY = //
    "T1.localityId,T1.realmId,T1.assetId,T1.revId,T1.workspaceId,T1.parentId,T1.name,T1.extension,T1.size,T1.modifiedWhen, T1.createdWhen, T1.status,T1.type,T1.createdBy,T3.status FROM "
            + "search.asset_metadata"
            + " T1 JOIN "
            + "(SELECT assetId,status,revId FROM "
            + "search.asset_metadata"
            + " T2 WHERE revId=(SELECT MAX(revId) from "
            + "search.asset_metadata"
            + " WHERE realmId=T2.realmId AND localityId=T2.localityId AND assetId=T2.assetId)) T3 ON T3.assetId=T1.assetId";
    /**
     * The three placeholders are bound in order: realm, locality, then asof.getTime() for
     * revId. The latest revision is therefore the largest revId at or below that millisecond count,
     * and every caller must pass the values in this order.
     */
    private static final String SEARCH_LATEST_ASOF_QUERY = //
    "T1.localityId,T1.realmId,T1.assetId,T1.revId,T1.workspaceId,T1.parentId,T1.name,T1.extension,T1.size,T1.modifiedWhen, T1.createdWhen, T1.status,T1.type,T1.createdBy FROM "
            + "search.asset_metadata"
            + " T1 WHERE revId=(SELECT MAX(revId) from "
            + "search.asset_metadata"
            + " " + "WHERE realmId=T1.realmId " + "AND localityId=T1.localityId " + "AND assetId=T1.assetId AND realmId=? AND localityId=? AND revId<=?)";
    /**
     * Has no placeholders and selects no extension column, so callers add realm and locality as
     * outer conditions. DefaultResultRowMapper checks that the extension column exists before
     * reading it.
     */
    private static final String SEARCH_LATEST_QUERY = //
    "T1.localityId, T1.realmId, T1.assetId, T1.revId, T1.workspaceId, T1.parentId, T1.name, T1.size, T1.modifiedWhen, T1.createdWhen, T1.status, T1.type, T1.createdBy FROM "
            + "search.asset_metadata"
            + " AS T1 WHERE " + "revId=(SELECT MAX(revId) from "
            + "search.asset_metadata"
            + " WHERE realmId=T1.realmId AND localityId=T1.localityId AND assetId=T1.assetId)";
    /**
     * The string ends inside an open IN list. The caller appends one "?" per locality and "))".
     * Realm is bound first, then the locality ids in array order.
     */
    private static final String SEARCH_LATEST_IN_ALL_LOCALITIES_QUERY = //
    "T1.localityId,T1.realmId,T1.assetId,T1.revId,T1.workspaceId,T1.parentId,T1.name,T1.extension,T1.size,T1.modifiedWhen, T1.createdWhen, T1.status,T1.type,T1.createdBy FROM "
            + "search.asset_metadata"
            + " T1 WHERE revId=(SELECT MAX(revId) from "
            + "search.asset_metadata"
            + " WHERE realmId=T1.realmId AND localityId=T1.localityId AND assetId=T1.assetId AND realmId=? AND localityId IN (";
    /**
     * Reads the reports schema rather than search, and keeps only BACKUP and SYNC workspaces. The
     * latest revision is chosen by MAX(revId) per assetId alone. It aliases assetName as name and
     * customerId as realmId so that the shared row-mapper labels resolve.
     */
    private static final String SEARCH_USERS_AND_GROUPS_QUERY = //
    "T1.assetName AS name, T1.workspaceId, T1.assetId, T1.parentId, T1.revId, T1.type, " +
                    "T1.size, T1.status, T1.extension, T1.createdWhen, T1.modifiedWhen, T4.emailAddress, T4.userId, T4.groupId, " +
                    "T4.customerId AS realmId, T4.localityId  " +
                    "FROM " + "reports.asset_metadata_fact" + " T1 INNER JOIN "
                    + "reports.workspace_dim" + " T4 ON T1.workspaceId=T4.workspaceId " +
                    "WHERE T4.workspacetype in ('BACKUP','SYNC') AND " +
                    "T1.revId=(SELECT MAX(Y.revId) FROM " +
                    "reports.asset_metadata_fact" + " as Y WHERE Y.assetId=T1.assetId)";

    private static final String SEARCH_USERS_QUERY = //
    "T1.L,T1.C,T1.A,T1.R,T1.W,T1.P,T1.N,T1.E,T1.S, T1.M, T1.CW, T1.T,T1.Y,T1.U, T4.G,T4.E,T4.P " + "FROM "
            + "asset_metadata_search" + " T1 " + "WHERE T1.L IN "
            + "(SELECT T4.P from " + "\"user\"" + " T4 WHERE T4.C=? AND T4.U=T1.U) "
            + "AND T1.R=(SELECT MAX(R) from " + "asset_metadata_search" + " as Y WHERE "
            + "Y.C=T1.C AND Y.L=T1.L AND Y.A=T1.A) ";

    /**
     * Each Column wraps a column name qualified by its table alias, and that alias must match one
     * used in the base query it is added to. For example, T4 exists only in
     * SEARCH_USERS_AND_GROUPS_QUERY.
     */
    private static final Column T1_LOCALITY_ID_FIELD = new Column("T1.localityId");
    private static final Column T1_REALM_ID_FIELD = new Column("T1.realmId");
    private static final Column T1_WORKSPACE_ID_FIELD = new Column("T1.workspaceId");
    private static final Column T1_PARENT_ID_FIELD = new Column("T1.parentId");
    private static final Column T1_NAME_FIELD = new Column("T1.name");
    private static final Column T1_ASSET_ID_FIELD = new Column("T1.assetId");
    private static final Column T1_EXT_FIELD = new Column("T1.extension");
    private static final Column T1_SIZE_FIELD = new Column("T1.size");
    private static final Column T1_MODIFIED_WHEN_FIELD = new Column("T1.modifiedWhen");
    private static final Column T1_STATUS_FIELD = new Column("T1.status");
    /**
     * In the all-revisions join this is the status of the asset's highest revision, not of the
     * row's own revision.
     */
    private static final Column T3_STATUS_FIELD = new Column("T3.status");
    private static final Column T4_GROUP_FIELD = new Column("T4.groupId");
    private static final Column T4_USER_ID_FIELD = new Column("T4.userId");
    private static final Column T4_CUSTOMER_ID_FIELD = new Column("T4.customerId");
    private static final Column T1_TYPE_FIELD = new Column("T1.type");

    /**
     * Needed because the users-and-groups query reads the name from T1.assetName and only exposes
     * it under the alias name.
     */
    private static final Column T1_ASSET_NAME_FIELD = new Column("T1.assetName");


    private static ArrayList<SearchHit> allSearchHitsList;
    private static ArrayList<SearchHit> typeOrderSearchHitsList;

    /**
     * Every method is static, so the class is never instantiated.
     */
    private VerticaSearchDao() {
    }

    /**
     * Only queryParams.isAllRevisions() decides the route. An as-of date is honoured only on the
     * latest-revision path.
     */
    public static SearchHits searchWithinLocality(final Connection conn, Id realmId,
                                                  final LocalityId localityId, final AssetQueryParams queryParams) throws SQLException {
        if (queryParams.isAllRevisions()) {
            return searchAllRevisionsWithinLocality(conn, realmId, localityId, queryParams);
        }
        return searchLatestWithinLocality(conn, realmId, localityId, queryParams);
    }
    
    public static SearchHits searchWithinLocalities(final Connection conn, Id realmId,
            final Set<LocalityId> localities, final AssetQueryParams queryParams) throws SQLException {
        // The locality ids are bound in the set's iteration order. An empty set gives an empty
        // array.
        String[] idArray = localityIdsToStringArray(localities);
        StringBuilder queryString = new StringBuilder(SEARCH_LATEST_QUERY);
        QueryBuilder qb = new QueryBuilder();
        qb.select(queryString.toString());
        // The realm is compared as its string form here, while the other searches bind
        // realmId.value().
        qb.and(T1_REALM_ID_FIELD.eq(realmId.toString()));
        qb.and(T1_LOCALITY_ID_FIELD.in(idArray));
        addStatus(qb, queryParams, T1_STATUS_FIELD);
        addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        addSort(qb, queryParams);
        addLimit(qb, queryParams);
        return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
    }
    
    /**
     * Differs from the overload above by binding realm and localities inside the max-revId
     * subquery, and by dropping rows in any excluded workspace.
     */
    public static SearchHits searchWithinLocalities(final Connection conn, Id realmId,
            final Set<LocalityId> localities, final AssetQueryParams queryParams, Set<Id> toExcludeWorkSpaceId) throws SQLException {
        String[] idArray = localityIdsToStringArray(localities);
        StringBuilder queryString = new StringBuilder(SEARCH_LATEST_IN_ALL_LOCALITIES_QUERY);
        List<Object> bindValues = new ArrayList<Object>();
        // The loop writes one placeholder per locality, comma-separated. For example, three
        // localities give "?,?,?" followed by "))".
        for(int x = 0, y = idArray.length; x < y; x++) {
            if(x > 0) {
                queryString.append(",");
            }
            queryString.append("?");
        }
        queryString.append("))");
        
        QueryBuilder qb = new QueryBuilder();
        // The locality ids go into bindValues only after the placeholder string is complete, so
        // that their count matches the "?" marks just written.
        Collections.addAll(bindValues, idArray);
        qb.select(queryString.toString(), realmId.value(), bindValues);
        // The localities are limited twice: inside the subquery through the placeholders, and
        // again on the outer row through this IN condition.
        qb.and(T1_LOCALITY_ID_FIELD.in(idArray));
        Long [] workSpaceIdArray = toLongArray(toExcludeWorkSpaceId);
        // Workspace ids are converted to their numeric values, so the exclusion compares against
        // workspaceId as a number.
        qb.and(T1_WORKSPACE_ID_FIELD.notin(workSpaceIdArray));
        addStatus(qb, queryParams, T1_STATUS_FIELD);
        addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        addSort(qb, queryParams);
        addLimit(qb, queryParams);
        return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
    }

    public static SearchHits searchLatestWithinLocality(final Connection conn, Id realmId, final LocalityId localityId,
                                                        final AssetQueryParams queryParams) throws SQLException {
        QueryBuilder qb = new QueryBuilder();
        Date asof = queryParams.getAsOf();
        if (asof != null) {
            // The three values must follow the placeholder order of SEARCH_LATEST_ASOF_QUERY. For
            // example, an as-of time of 1000 ms binds revId<=1000.
            qb.select(SEARCH_LATEST_ASOF_QUERY, realmId.value(), localityId.toString(), asof.getTime());
        } else {
            qb.select(SEARCH_LATEST_QUERY);
        }
        
        // Added on both paths, so the as-of query also filters realm and locality on the outer
        // row, not only inside its subquery.
        qb.and(T1_REALM_ID_FIELD.eq(realmId.toString()));
        qb.and(T1_LOCALITY_ID_FIELD.eq(localityId.toString()));
        addStatus(qb, queryParams, T1_STATUS_FIELD);
        addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        addSort(qb, queryParams);
        addLimit(qb, queryParams);
        return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
    }

    public static SearchHits searchAllRevisionsWithinLocality(final Connection conn, Id realmId,
                                                              final LocalityId localityId, final AssetQueryParams queryParams) throws SQLException {
        QueryBuilder qb = new QueryBuilder();
        qb.select(SEARCH_ALL_REVISIONS_QUERY);
        qb.and(T1_LOCALITY_ID_FIELD.eq(localityId.toString()));
        qb.and(T1_REALM_ID_FIELD.eq(realmId.value()));
        // Status is tested on T3, so each revision is kept or dropped by the latest revision's
        // status rather than its own.
        addStatus(qb, queryParams, T3_STATUS_FIELD);
        addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        addSort(qb, queryParams);
        addLimit(qb, queryParams);
        return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
    }

    /**
     * Has the same routing as the single-locality overload, but results are further limited to the
     * given workspace ids.
     */
    public static SearchHits searchWithinLocality(final Connection conn, Id realmId,
                                                  final LocalityId localityId, final Set<Id> workspaceIds, final AssetQueryParams queryParams)
            throws SQLException {
        if (queryParams.isAllRevisions()) {
            return searchAllRevisionsWithinWorkspaces(conn, realmId, localityId, workspaceIds, queryParams);
        }
        return searchLatestRevisionsWithinWorkspaces(conn, realmId, localityId, workspaceIds, queryParams);
    }

    private static SearchHits searchLatestRevisionsWithinWorkspaces(final Connection conn, Id realmId,
                                                                    final LocalityId localityId, final Set<Id> workspaceIds, final AssetQueryParams queryParams)
            throws SQLException {
        QueryBuilder qb = new QueryBuilder();
        Date asof = queryParams.getAsOf();
        if (asof != null) {
            qb.select(SEARCH_LATEST_ASOF_QUERY, realmId.value(), localityId.toString(), asof.getTime());
        } else {
            // Without an as-of date the base query carries no realm or locality, so both are
            // chained on here. With an as-of date they arrive only as subquery binds.
            qb.select(SEARCH_LATEST_QUERY).and(T1_REALM_ID_FIELD.eq(realmId.value())).and(T1_LOCALITY_ID_FIELD.eq(localityId.toString()));
        }
        addStatus(qb, queryParams, T1_STATUS_FIELD);
        // The workspace ids become numbers and are matched with IN against T1.workspaceId.
        Long[] idArray = toLongArray(workspaceIds);
        qb.and(T1_WORKSPACE_ID_FIELD.in(idArray));
        addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        addSort(qb, queryParams);
        addLimit(qb, queryParams);
        return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
    }

    private static SearchHits searchAllRevisionsWithinWorkspaces(final Connection conn, Id realmId,
                                                                 final LocalityId localityId, final Set<Id> workspaceIds, final AssetQueryParams queryParams)
            throws SQLException {
        QueryBuilder qb = new QueryBuilder();
        qb.select(SEARCH_ALL_REVISIONS_QUERY);
        qb.and(T1_LOCALITY_ID_FIELD.eq(localityId.toString()));
        qb.and(T1_REALM_ID_FIELD.eq(realmId.value()));
        addStatus(qb, queryParams, T3_STATUS_FIELD);
        Long[] idArray = toLongArray(workspaceIds);
        qb.and(T1_WORKSPACE_ID_FIELD.in(idArray));
        addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        addSort(qb, queryParams);
        addLimit(qb, queryParams);
        return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
    }

    /**
     * Searches the latest revisions, optionally as of a date, inside exactly one workspace,
     * matched by its numeric id.
     */
    public static SearchHits searchWithinWorkspace(final Connection conn, Id realmId, LocalityId localityId,
                                                   Id workspaceId, final AssetQueryParams queryParams) throws SQLException {
        QueryBuilder qb = new QueryBuilder();
        Date asof = queryParams.getAsOf();
        if (asof != null) {
            qb.select(SEARCH_LATEST_ASOF_QUERY, realmId.value(), localityId.toString(), asof.getTime());
        } else {
            qb.select(SEARCH_LATEST_QUERY).and(T1_REALM_ID_FIELD.eq(realmId.value())).and(T1_LOCALITY_ID_FIELD.eq(localityId.toString()));
        }
        addStatus(qb, queryParams, T1_STATUS_FIELD);
        qb.and(T1_WORKSPACE_ID_FIELD.eq(workspaceId.value()));
        addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        addSort(qb, queryParams);
        addLimit(qb, queryParams);
        return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
    }

    public static SearchHits searchWithinUsersAndOrGroups(final Connection conn, Id realmId,
                                                          final AssetQueryParams queryParams) throws SQLException {
        Condition userCondition = null;
        // Copying into a HashSet collapses duplicate user ids before they become IN values. The
        // same is done for groups below.
        Set<Id> userIds = Sets.newHashSet(queryParams.getUserValues());
        if (!userIds.isEmpty()) {
            Long[] userIdArray = toLongArray(userIds);
            userCondition = T4_USER_ID_FIELD.in(userIdArray);
        }

        Condition groupCondition = null;
        Set<Id> groupIds = Sets.newHashSet(queryParams.getGroupValues());
        if (!groupIds.isEmpty()) {
            Long[] groupIdArray = toLongArray(groupIds);
            groupCondition = T4_GROUP_FIELD.in(groupIdArray);
        }

        RowMapper rowMapper = new DataAdminResultRowMapper();
        QueryBuilder qb = new QueryBuilder();
        // Every branch starts from the same base query and realm filter. They differ only in how
        // the user and group conditions are attached: both through nested, or one through and.
        if (userCondition != null && groupCondition != null) {
            qb.select(SEARCH_USERS_AND_GROUPS_QUERY);
            // The realm is matched on T4.customerId because the reports tables key the realm that
            // way. The query aliases it back to realmId for the mapper.
            qb.and(T4_CUSTOMER_ID_FIELD.eq(realmId.value()));
            addStatus(qb, queryParams, T1_STATUS_FIELD);
            qb.nested(userCondition, groupCondition);
            addConditionals(qb, queryParams, T1_ASSET_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        } else if (userCondition != null) {
            qb.select(SEARCH_USERS_AND_GROUPS_QUERY);
            qb.and(T4_CUSTOMER_ID_FIELD.eq(realmId.value()));
            addStatus(qb, queryParams, T1_STATUS_FIELD);
            qb.and(userCondition);
            addConditionals(qb, queryParams, T1_ASSET_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        } else {
            qb.select(SEARCH_USERS_AND_GROUPS_QUERY);
            qb.and(T4_CUSTOMER_ID_FIELD.eq(realmId.value()));
            addStatus(qb, queryParams, T1_STATUS_FIELD);
            qb.and(groupCondition);
            addConditionals(qb, queryParams, T1_ASSET_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        }

        // addUsersAndGroupsSort is used because this query exposes the name as T1.assetName, so
        // its default sort column differs from addSort.
        addUsersAndGroupsSort(qb, queryParams);
        addLimit(qb, queryParams);
        return queryUsingJDBC(conn, qb, rowMapper);
    }

    public static SearchHits searchWithinAsset(final Connection conn, Id realmId, final LocalityId localityId,
                                               final Set<ScopedAssetId> parentIds, final AssetQueryParams queryParams) throws SQLException {
        if (queryParams.isAllRevisions()) {
            return searchAllRevisionsWithinAsset(conn, realmId, localityId, parentIds, queryParams);
        }
        return searchLatestWithinAsset(conn, realmId, localityId, parentIds, queryParams);
    }

    /**
     * Lists the direct children of a single parent asset, optionally as of a date, and optionally
     * only of one type.
     */
    public static SearchHits searchWithinAssetOneLevelAsOfDate(final Connection conn, Id realmId, LocalityId localityId,
                                                               ScopedAssetId parentId, final AssetQueryParams queryParams, String type_filter) throws SQLException {
        QueryBuilder qb = new QueryBuilder();
        Date asof = queryParams.getAsOf();
        Column type_field = T1_TYPE_FIELD;
        if (asof != null) {
            qb.select(SEARCH_LATEST_ASOF_QUERY, realmId.value(), localityId.toString(), asof.getTime());
        } else {
            qb.select(SEARCH_LATEST_QUERY).and(T1_REALM_ID_FIELD.eq(realmId.value())).and(T1_LOCALITY_ID_FIELD.eq(localityId.toString()));
        }
        addStatus(qb, queryParams, T1_STATUS_FIELD);

        // Only the parent's asset id is compared. Its locality comes from the localityId argument.
        qb.and(T1_PARENT_ID_FIELD.eq(parentId.getAssetId().toString()));
        addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        addSort(qb, queryParams);
        addLimit(qb, queryParams);
        // The type condition is added only for a non-null, non-empty filter, and it is compared
        // for equality against T1.type.
        if (type_filter != null && !type_filter.isEmpty()) {
            qb.and(type_field.eq(type_filter));
        }
        return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
    }

    private static SearchHits searchAllRevisionsWithinAsset(final Connection conn, Id realmId,
                                                            final LocalityId localityId, final Set<ScopedAssetId> parentIds, final AssetQueryParams queryParams)
            throws SQLException {
        QueryBuilder qb = new QueryBuilder();
        qb.select(SEARCH_ALL_REVISIONS_QUERY);
        qb.and(T1_LOCALITY_ID_FIELD.eq(localityId.toString()));
        qb.and(T1_REALM_ID_FIELD.eq(realmId.value()));
        addStatus(qb, queryParams, T3_STATUS_FIELD);
        // Each scoped parent contributes only its asset id string, so parents are matched by id
        // within the given locality.
        String[] idArray = parentAssetIdsToStringArray(parentIds);
        qb.where(T1_LOCALITY_ID_FIELD.eq(localityId.toString())).and(T1_PARENT_ID_FIELD.in(idArray));
        addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        addSort(qb, queryParams);
        addLimit(qb, queryParams);
        return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
    }

    private static SearchHits searchLatestWithinAsset(final Connection conn, Id realmId, final LocalityId localityId,
                                                      final Set<ScopedAssetId> parentIds, final AssetQueryParams queryParams) throws SQLException {
        QueryBuilder qb = new QueryBuilder();
        Date asof = queryParams.getAsOf();
        if (asof != null) {
            qb.select(SEARCH_LATEST_ASOF_QUERY, realmId.value(), localityId.toString(), asof.getTime());
        } else {
            qb.select(SEARCH_LATEST_QUERY).and(T1_REALM_ID_FIELD.eq(realmId.value())).and(T1_LOCALITY_ID_FIELD.eq(localityId.toString()));
        }
        addStatus(qb, queryParams, T1_STATUS_FIELD);
        String[] idArray = parentAssetIdsToStringArray(parentIds);
        qb.and(T1_PARENT_ID_FIELD.in(idArray));
        addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
        addSort(qb, queryParams);
        addLimit(qb, queryParams);
        return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
    }

    private static void addLimit(QueryBuilder qb, final AssetQueryParams queryParams) {
        // The limit value from queryParams is passed through unchanged. How a null or zero limit
        // is rendered is up to QueryBuilder.
        qb.limit(queryParams.getLimit());
    }

    private static void addConditionals(QueryBuilder qb, final AssetQueryParams queryParams, final Column nameField,
                                        final Column modifiedWhenField, final Column sizeField) {
        // A null list or an empty list adds no name condition. One value gives a single ilike;
        // several values give one ilike over the whole array.
        if (queryParams.getNameValues() != null) {
            int size = queryParams.getNameValues().size();
            if (queryParams.getNameValues().size() == 1) {
                qb.and(nameField.ilike(queryParams.getNameValues().get(0)));
            } else if (size > 1) {
                qb.and(nameField.ilike(toStringArray(queryParams.getNameValues())));
            }
        }

        addExtensionCondition(qb, queryParams);

        // Dates are converted to Timestamp strings. Both bounds give between, and a single bound
        // gives ge or le. For example, a start with no end gives modifiedWhen >= start.
        if (queryParams.getModifiedWhenStart() != null && queryParams.getModifiedWhenEnd() != null) {
            qb.and(modifiedWhenField.between(new Timestamp(queryParams.getModifiedWhenStart().getTime()).toString(),
                    new Timestamp(queryParams.getModifiedWhenEnd().getTime()).toString()));
        } else if (queryParams.getModifiedWhenStart() != null) {
            qb.and(modifiedWhenField.ge(new Timestamp(queryParams.getModifiedWhenStart().getTime()).toString()));
        } else if (queryParams.getModifiedWhenEnd() != null) {
            qb.and(modifiedWhenField.le(new Timestamp(queryParams.getModifiedWhenEnd().getTime()).toString()));
        }

        // Sizes follow the same rule as dates. For example, sizeEnd 500 alone gives size <= 500,
        // and start 100 with end 500 gives between 100 and 500.
        if (queryParams.getSizeStart() != null && queryParams.getSizeEnd() != null) {
            qb.and(sizeField.between(queryParams.getSizeStart().longValue(), queryParams.getSizeEnd().longValue()));
        } else if (queryParams.getSizeStart() != null) {
            qb.and(sizeField.ge(queryParams.getSizeStart().longValue()));
        } else if (queryParams.getSizeEnd() != null) {
            qb.and(sizeField.le(queryParams.getSizeEnd().longValue()));
        }
    }

    private static void addStatus(QueryBuilder qb, final AssetQueryParams queryParams, final Column statusField) {
        // Values are upper-cased before comparison. For example, ["a"] gives status = 'A', and
        // ["a","b"] gives status IN ('A','B'). A null or empty list adds nothing.
        if (queryParams.getStatusValues() != null) {
            int size = queryParams.getStatusValues().size();
            if (size == 1) {
                qb.and(statusField.eq(queryParams.getStatusValues().get(0).toUpperCase()));
            } else if (size > 1) {
                String[] statuses = toStringArray(queryParams.getStatusValues());
                for (int i = 0; i < statuses.length; i++) {
                    statuses[i] = statuses[i].toUpperCase();
                }
                qb.and(statusField.in(statuses));
            }
        }
    }

    /**
     * A lone "%" means any extension and adds no condition. A lone "." means no extension and
     * becomes an IS NULL test. With several values, a like condition over those other than "." is
     * added, and it is joined through nested with IS NULL when "." is among them.
     */
    private static void addExtensionCondition(QueryBuilder qb, final AssetQueryParams queryParams) {
        if (queryParams == null || queryParams.getExtensionValues() == null) {
            return;
        }
        Column extensionColumn = T1_EXT_FIELD;
        int size = queryParams.getExtensionValues().size();
        // An empty list filters nothing, just as a null list does.
        if (size == 0) {
            return;
        }

        if (size == 1) {
            String ext = queryParams.getExtensionValues().get(0);
            if ("%".equals(ext)) {
                return;
            } else if (".".equals(ext)) {
                qb.and(extensionColumn.isNull());
                return;
            }
        }

        // dot is null, others are like

        List<String> filteredExtensionValues = Lists.newArrayList();
        Condition extIsNullCondition = null;
        boolean dotSpecified = false;
        // The values are split into "." entries, which mean no extension, and all other patterns,
        // which go to ilike.
        for (String e : queryParams.getExtensionValues()) {
            if (".".equals(e)) {
                dotSpecified = true;
            } else {
                filteredExtensionValues.add(e);
            }
        }

        if (dotSpecified) {
            extIsNullCondition = extensionColumn.isNull();
        }

        // A single value that reaches this point is neither "%" nor ".", because both returned
        // above, so it becomes one ilike condition.
        if (size == 1) {
            String ext = queryParams.getExtensionValues().get(0);
            if (!"%".equals(ext)) {
                qb.and(extensionColumn.ilike(ext));
                return;
            }
        }
        // For example, [".","txt","pdf"] gives ilike over ["txt","pdf"] nested with IS NULL.
        // [".","."] leaves the list empty, so only IS NULL is added.
        Condition extLikeCondition = filteredExtensionValues.isEmpty() ? null : extensionColumn.ilike(toStringArray(filteredExtensionValues));
        if (extIsNullCondition != null && extLikeCondition != null) {
            qb.nested(extLikeCondition, extIsNullCondition);
        } else if (extIsNullCondition != null) {
            qb.and(extIsNullCondition);
        } else if (extLikeCondition != null) {
            qb.and(extLikeCondition);
        }
    }

    private static void addSort(QueryBuilder qb, final AssetQueryParams queryParams) {
        // Sort direction comes from getOrderAscending(). The column comes from the sort name, with
        // name as the fallback.
        Column sortField = mapSortFields(queryParams);
        if (queryParams.getOrderAscending()) {
            qb.orderBy(sortField, "asc");
        } else {
            qb.orderBy(sortField, "desc");
        }
    }

    private static void addUsersAndGroupsSort(QueryBuilder qb, final AssetQueryParams queryParams) {
        // Identical to addSort except for the fallback column, which is T1.assetName.
        Column sortField = mapUsersAndGroupsSortFields(queryParams);
        if (queryParams.getOrderAscending()) {
            qb.orderBy(sortField, "asc");
        } else {
            qb.orderBy(sortField, "desc");
        }
    }

    private static SearchHits queryUsingJDBC(final Connection conn, QueryBuilder qb, RowMapper rowMapper)
            throws SQLException {
        // Bind values are taken in the order the builder recorded them. JDBC positions start at 1,
        // so pos starts at 1.
        List<Object> params = qb.getBindValues();
        List<SearchHit> hits = Lists.newArrayList();
        String sql = qb.toSql();
        int pos = 1;

        ResultSet rs = null;
        LOGGER.debug("executing SQL {0} with parameter values {1}", sql, params);

        if (PERF_LOGGER.isTraceEnabled()) {
            // Runs before the real statement and reuses the same SQL and binds. Any failure is
            // only logged, so the search itself is never stopped by it.
            explainSql(conn, qb);
        }

        // The statement is prepared outside the try, so a prepare failure surfaces as a plain
        // SQLException rather than a DataAccessException.
        PreparedStatement s = conn.prepareStatement(sql);
        try {
            for (Object p : params) {
                s.setObject(pos++, p);
            }
            rs = s.executeQuery();
            while (rs.next()) {
                SearchHit hit = rowMapper.rowToObject(rs);
                hits.add(hit);
            }
            // An empty result set still yields a SearchHits with an empty hit list.
            return new SearchHits.Builder().hits(hits).build();
        } catch (Exception se) {
            // Every failure during binding, execution or mapping, including mapper exceptions, is
            // rethrown wrapped as DataAccessException.
            throw new DataAccessException(se);
        } finally {
            // The result set is closed before its statement. The caller's connection is left open.
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(s);
        }
    }

    private static void explainSql(final Connection conn, QueryBuilder qb) {
        List<Object> params = qb.getBindValues();
        // The explain prefix is placed before the same rendered SQL, so the bind positions match
        // those of the real query.
        String sql = "explain " + qb.toSql();
        PreparedStatement s = null;
        ResultSet rs = null;
        try {
            s = conn.prepareStatement(sql);
            int pos = 1;
            for (Object p : params) {
                s.setObject(pos++, p);
            }
            rs = s.executeQuery();
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                // Each plan line is taken from column 1 and joined with "|" into one log entry.
                sb.append(rs.getString(1)).append("|");
            }
            LOGGER.trace("Execution plan for sql={0}, plan={1}", sql, sb.toString());
        } catch (SQLException e) {
            LOGGER.warn(e, "Could not determine query execution plan, skipping");
        } finally {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(s);
        }
    }

    /**
     * Returns null when the column cannot be read, for example when the label is absent. A SQL
     * NULL reads as 0 under JDBC getLong.
     */
    private static Id getGroupId(ResultSet rs, String columnLabel) {
        try {
            return new Id(rs.getLong(columnLabel));
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Returns null both for a SQL NULL and for a label that cannot be read, so callers cannot tell
     * the two apart.
     */
    private static String getOptionalString(ResultSet rs, String columnLabel) {
        try {
            return rs.getString(columnLabel);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * The match ignores case, and null or unknown sort names fall back to T1.name. For example,
     * "SIZE" gives T1.size.
     */
    private static Column mapSortFields(AssetQueryParams queryParams) {
        String sortField = queryParams.getSort();
        if ("extension".equalsIgnoreCase(sortField)) {
            return T1_EXT_FIELD;
        } else if ("size".equalsIgnoreCase(sortField)) {
            return T1_SIZE_FIELD;
        } else if ("modifiedWhen".equalsIgnoreCase(sortField)) {
            return T1_MODIFIED_WHEN_FIELD;
        } else {
            return T1_NAME_FIELD;
        }
    }

    private static Column mapUsersAndGroupsSortFields(AssetQueryParams queryParams) {
        String sortField = queryParams.getSort();
        if ("extension".equalsIgnoreCase(sortField)) {
            return T1_EXT_FIELD;
        } else if ("size".equalsIgnoreCase(sortField)) {
            return T1_SIZE_FIELD;
        } else if ("modifiedWhen".equalsIgnoreCase(sortField)) {
            return T1_MODIFIED_WHEN_FIELD;
        } else {
            return T1_ASSET_NAME_FIELD;
        }
    }

    /**
     * Array order follows the set's iterator. Each Id contributes value().
     */
    private static Long[] toLongArray(Set<Id> ids) {
        Long[] array = new Long[ids.size()];
        Iterator<Id> it = ids.iterator();
        int n = 0;
        while (it.hasNext()) {
            array[n++] = it.next().value();
        }
        return array;
    }

    private static String[] parentAssetIdsToStringArray(Set<ScopedAssetId> ids) {
        String[] array = new String[ids.size()];
        Iterator<ScopedAssetId> it = ids.iterator();
        int pos = 0;
        while (it.hasNext()) {
            array[pos++] = it.next().getAssetId().toString();
        }
        return array;
    }

    private static String[] localityIdsToStringArray(Set<LocalityId> ids) {
        String[] array = new String[ids.size()];
        Iterator<LocalityId> it = ids.iterator();
        int pos = 0;
        while (it.hasNext()) {
            array[pos++] = it.next().toString();
        }
        return array;
    }

    /**
     * Turns a status name into its numeric code through AssetStatus.valueOf and getValue.
     */
    private static int toStatusValue(String name) {
        return AssetStatus.valueOf(name).getValue();
    }

    /**
     * Same conversion as toStatusValue, applied to every name in list order.
     */
    private static Integer[] toIntegerArray(List<String> statusValues) {
        Integer[] array = new Integer[statusValues.size()];
        int n = 0;
        for (String statusName : statusValues) {
            AssetStatus status = AssetStatus.valueOf(statusName);
            array[n++] = status.getValue();
        }
        return array;
    }

    /**
     * Copies the list in order into a new array, as the array-taking Column methods require.
     */
    private static String[] toStringArray(List<String> values) {
        String[] array = new String[values.size()];
        int n = 0;
        for (String s : values) {
            array[n++] = s;
        }
        return array;
    }

    /**
     * Maps rows from the search.asset_metadata queries. parentId and extension are optional
     * because some base queries omit them.
     */
    private static class DefaultResultRowMapper extends BaseRowMapper {
        @Override
        public SearchHit rowToObject(final ResultSet rs) throws SQLException {
            // init must run first, because the builder reads localityId, scopedAssetId and
            // scopedParentId from the base mapper after it.
            init(rs, T1_REALM_ID_FIELD, T1_LOCALITY_ID_FIELD, T1_ASSET_ID_FIELD, T1_PARENT_ID_FIELD);
            SearchHit.Builder builder = new SearchHit.Builder().localityId(localityId)
                    .workspaceId(new Id(rs.getLong("workspaceId")))
                    .revId(new RevId(rs.getLong("revId")))
                    .assetId(scopedAssetId)
                    .name(rs.getString("name"))
                    .modifiedWhen(rs.getTimestamp("modifiedWhen"))
                    .createdWhen(rs.getTimestamp("createdWhen"))
                    .size(rs.getLong("size"))
                    .status(AssetStatus.valueOf(rs.getString("status")))
                    .type(rs.getString("type"))
                    .user(new Id(rs.getLong("createdBy")));

            // SEARCH_LATEST_QUERY selects no extension column, so each optional column is checked
            // first to avoid a read failure.
            if (doesColumnExist(rs, "parentId")) {
                builder.parentId(scopedParentId);
            }

            if (doesColumnExist(rs, "extension")) {
                builder.extension(rs.getString("extension"));
            }

            return builder.build();
        }
    }

    /**
     * Relies on findColumn throwing SQLException for an unknown label. The exception is caught and
     * becomes false.
     */
    private static boolean doesColumnExist(final ResultSet rs, final String columnName) {
        try {
            rs.findColumn(columnName);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Maps rows from SEARCH_USERS_AND_GROUPS_QUERY, adding the group, the user and the user's
     * email address as userName.
     */
    private static class DataAdminResultRowMapper extends BaseRowMapper {
        @Override
        public SearchHit rowToObject(final ResultSet rs) throws SQLException {
            init(rs, T1_REALM_ID_FIELD, T1_LOCALITY_ID_FIELD, T1_ASSET_ID_FIELD, T1_PARENT_ID_FIELD);
            Id groupId = getGroupId(rs, "groupId");
            String userName = getOptionalString(rs, "emailAddress");
            // The status name is turned into its numeric value and back through fromValue, so the
            // hit carries the enum matched by code.
            int status = AssetStatus.valueOf(rs.getString("status")).getValue();

            return new SearchHit.Builder().localityId(localityId)
                    .workspaceId(new Id(rs.getLong("workspaceId")))
                    .revId(new RevId(rs.getLong("revId")))
                    .parentId(scopedParentId)
                    .assetId(scopedAssetId)
                    .name(rs.getString("name"))
                    .extension(rs.getString("extension"))
                    .createdWhen(new Date(rs.getTimestamp("createdWhen").getTime()))
                    .modifiedWhen(new Date(rs.getTimestamp("modifiedWhen").getTime()))
                    .size(rs.getLong("size"))
                    .status(AssetStatus.fromValue(status))
                    .type(rs.getString("type"))
                    .group(groupId)
                    .user(new Id(rs.getLong("userId")))
                    .userName(userName)
                    .build();
        }
    }
}
