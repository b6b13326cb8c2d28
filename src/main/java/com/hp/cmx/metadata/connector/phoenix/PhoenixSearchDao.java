/*
 * Builds and runs search queries over the "asset_metadata" table and returns the matching asset
 * rows. Each entry point starts from one of the SQL fragments below and binds the realm and
 * locality values it needs. It then adds conditions to a QueryBuilder in a steady order: scope,
 * status, workspace or parent, then name, extension, modified-time and size. Sort and usually a
 * limit come last. The builder then goes to queryUsingJDBC, which maps every row into SearchHits
 * and closes the statement, or to queryUsingJDBCStream, which hands back the open ResultSet. The
 * class keeps no mutable state; all behaviour comes from static constants, one configuration
 * lookup and the arguments.
 */
package com.hp.cmx.metadata.connector.phoenix;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.hp.cmx.metadata.connector.QueryBuilder;
import com.hp.cmx.model.metadata.AssetQueryParams;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.SearchHit;
import com.hp.cmx.model.metadata.SearchHits;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

/**
 * Provides search queries against the Metadata Service
 */
final class PhoenixSearchDao {
	private static final ISyncLogger LOGGER = LogManager.getLogger(PhoenixSearchDao.class);
	/**
	 * Separate logger whose debug level decides whether each query is first run through explainSql
	 * before it executes.
	 */
	private static final ISyncLogger PERF_LOGGER = LogManager.getLogger(PhoenixSearchDao.class.getName() + ".perf");
	/**
	 * Configuration key read on every multi-locality query build; when the property is absent it
	 * counts as true.
	 */
	private static final String USE_SORT_MERGE_HINT_PARAM = "metadata.search.allocality.useSortMerge";
	/**
	 * Prepended directly in front of the column list of SEARCH_LATEST_IN_ALL_LOCALITIES_QUERY, so
	 * the hint ends up right after whatever the builder places before the select list.
	 */
	private static final String SORT_MERGE_JOIN_HINT = "/*+ USE_SORT_MERGE_JOIN */";

	/**
	 * All revisions of each asset. T3 is the row holding the highest R for the same C, L and A,
	 * joined back on A, and T3.T is selected as an extra column. This fragment has no
	 * placeholders, so callers add locality and realm as builder conditions.
	 */
	private static final String SEARCH_ALL_REVISIONS_QUERY = 
			"T1.L,T1.C,T1.A,T1.R,T1.W,T1.P,T1.N,T1.E,T1.S,T1.M, T1.CW, T1.T,T1.Y,T1.U,T3.T FROM \"asset_metadata\" T1 JOIN (SELECT A,T,R FROM \"asset_metadata\" T2 WHERE R=(SELECT MAX(R) from \"asset_metadata\" WHERE C=T2.C AND L=T2.L AND A=T2.A)) T3 ON T3.A=T1.A";
	
	/**
	 * Latest revision no newer than a cutoff. Its three placeholders are bound in order: locality
	 * bytes, realm id, then the as-of time in milliseconds, which is compared with R.
	 */
	private static final String SEARCH_LATEST_ASOF_QUERY =
			"T1.L,T1.C,T1.A,T1.R,T1.W,T1.P,T1.N,T1.E,T1.S,T1.M, T1.CW, T1.T,T1.Y,T1.U FROM \"asset_metadata\" T1 WHERE R=(SELECT MAX(R) from \"asset_metadata\" WHERE L=T1.L AND C=T1.C AND A=T1.A AND L=? AND C=? AND R<=?)";
	
	/**
	 * Latest revision per asset. The correlated subquery keeps only the row whose R equals the
	 * maximum R for the same L, C and A. Its two placeholders take locality bytes and then realm
	 * id.
	 */
	private static final String SEARCH_LATEST_QUERY =
			"T1.L,T1.C,T1.A,T1.R,T1.W,T1.P,T1.N,T1.E,T1.S,T1.M, T1.CW, T1.T,T1.Y,T1.U FROM \"asset_metadata\" T1 WHERE R=(SELECT MAX(R) from \"asset_metadata\" WHERE L=T1.L AND C=T1.C AND A=T1.A AND L=? AND C=?)";
	
	/**
	 * Deliberately left open after "L IN (": callers append one "?" per locality and then "))" to
	 * close both the IN list and the subquery. The realm id fills the C placeholder ahead of the
	 * locality ids.
	 */
	private static final String SEARCH_LATEST_IN_ALL_LOCALITIES_QUERY =
			"T1.L,T1.C,T1.A,T1.R,T1.W,T1.P,T1.N,T1.E,T1.S,T1.M, T1.CW, T1.T,T1.Y,T1.U FROM \"asset_metadata\" T1 WHERE R=(SELECT MAX(R) from \"asset_metadata\" WHERE L=T1.L AND C=T1.C AND A=T1.A AND C=? AND L IN (";
	
	
	/**
	 * Joins each latest asset row to "user" on realm and user columns. It has two placeholders:
	 * T4.C takes an MD5 hash of the realm id and Y.C takes the plain realm id, in that order.
	 */
	private static final String SEARCH_USERS_AND_GROUPS_QUERY =
			"T1.L,T1.C,T1.A,T1.R,T1.W,T1.P,T1.N,T1.E,T1.S, T1.M, T1.CW, T1.T,T1.Y,T1.U, T4.G,T4.E,T4.P FROM \"asset_metadata\" T1 JOIN \"user\" T4 ON T4.R=T1.C AND T4.U=T1.U AND T4.C=? WHERE T1.R=(SELECT MAX(R) from \"asset_metadata\" as Y WHERE Y.L=T1.L AND Y.C=T1.C AND Y.A=T1.A AND Y.C=?) ";
	
	
	/**
	 * Column handles used to build conditions and sort keys. Their text must match the aliases in
	 * the query fragments above.
	 */
	private static final Column T1_LOCALITY_ID_FIELD = new Column("T1.L");
	private static final Column T1_REALM_ID_FIELD = new Column("T1.C");
	private static final Column T1_WORKSPACE_ID_FIELD = new Column("T1.W");
	private static final Column T1_PARENT_ID_FIELD = new Column("T1.P");
	private static final Column T1_NAME_FIELD = new Column("T1.N");
	private static final Column T1_ASSET_ID_FIELD = new Column("T1.A");
	private static final Column T1_EXT_FIELD = new Column("T1.E");
	private static final Column T1_SIZE_FIELD = new Column("T1.S");
	private static final Column T1_MODIFIED_WHEN_FIELD = new Column("T1.M");
	private static final Column T1_STATUS_FIELD = new Column("T1.T");
	/**
	 * Status of the latest revision in the all-revisions join. Filtering on it keeps or drops
	 * every revision of an asset together, based on that asset's newest status.
	 */
	private static final Column T3_STATUS_FIELD = new Column("T3.T");
	/**
	 * Group and user columns exist only in SEARCH_USERS_AND_GROUPS_QUERY, so conditions on them
	 * are valid only with that fragment.
	 */
	private static final Column T4_GROUP_FIELD = new Column("T4.G");
	private static final Column T4_USER_ID_FIELD = new Column("T4.U");
	private static final Column T1_TYPE_FIELD = new Column("T1.Y");

	
	/**
	 * Every member is static; this private constructor stops instances from being created.
	 */
	private PhoenixSearchDao() {
	}

	

	// ---------------------------------------------------------------------------------------------
	/**
	 * Returns matching assets, either all revisions or only the latest one
	 */
	public static SearchHits searchWithinLocality(Connection conn, Id realmId, LocalityId localityId, AssetQueryParams queryParams) throws SQLException {
		
		// Only the latest-revision path looks at the as-of date; the all-revisions path ignores
		// it.
		if (queryParams.isAllRevisions()) {
			return searchAllRevisionsWithinLocality(conn, realmId, localityId, queryParams);
		}
		return searchLatestWithinLocality(conn, realmId, localityId, queryParams);
	}

	
	private static String getSearchLatestInLocalitiesQuery() {
		// The configuration is read on each call, so a changed property affects the next query
		// built, not queries already running.
		boolean useSortMerge = Configuration.getBooleanProperty(USE_SORT_MERGE_HINT_PARAM, true);//Default to true
		if (useSortMerge) {
			return SORT_MERGE_JOIN_HINT + SEARCH_LATEST_IN_ALL_LOCALITIES_QUERY;
		} else {
			return SEARCH_LATEST_IN_ALL_LOCALITIES_QUERY;
		}
	}
	
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * Returns the latest version of matching assets within the specified localities
	 */
	static SearchHits searchWithinLocalities(Connection conn, Id realmId, Set<LocalityId> localities, AssetQueryParams queryParams) throws SQLException {
		// The order of these byte arrays follows the set's iteration order, and the placeholders
		// and bind values below keep that same order.
		byte[][] idArray = localityIdsToByteArray(localities);
		
		// The first constructor argument may carry the sort-merge hint, depending on
		// configuration.
		StringBuilder queryString = new StringBuilder(getSearchLatestInLocalitiesQuery());
		List<Object> bindValues = Lists.newArrayList();
		for (int x = 0; x < idArray.length; x++) {
			if (x > 0) {
				queryString.append(",");
			}
			queryString.append("?");
		}
		// With three localities the fragment ends "L IN (?,?,?))". One parenthesis closes the IN
		// list and the other closes the MAX(R) subquery.
		queryString.append("))");
		
		QueryBuilder qb = new QueryBuilder();
		Collections.addAll(bindValues, idArray);
		qb.select(queryString.toString(), realmId.value(), bindValues);
		// The subquery restricts by locality but the outer row does not, so the same locality list
		// is applied again to T1.
		qb.and(T1_LOCALITY_ID_FIELD.in(idArray));
		
		addStatus(qb, queryParams, T1_STATUS_FIELD);
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);

		addSort(qb, queryParams);
		// Here a limit is applied only when it is positive; the other finite searches call
		// addLimit unconditionally.
		if (queryParams.getLimit() > 0) {
			addLimit(qb, queryParams);
		}
		
		return queryUsingJDBC(conn, qb,  new DefaultResultRowMapper());
	}

	// ---------------------------------------------------------------------------------------------
	 // Excludes results from the given workspaces
	 
	static SearchHits searchWithinLocalities(Connection conn, Id realmId, Set<LocalityId> localities, AssetQueryParams queryParams, Set<Id> toExcludeWorkSpaceId) throws SQLException {
		byte[][] idArray = localityIdsToByteArray(localities);
		
		// This variant uses the fragment without the sort-merge hint, whatever the configuration
		// says.
		StringBuilder queryString = new StringBuilder(SEARCH_LATEST_IN_ALL_LOCALITIES_QUERY);
		List<Object> bindValues = Lists.newArrayList();
		for (int x = 0; x < idArray.length; x++) {
			if (x > 0) {
				queryString.append(",");
			}
			queryString.append("?");
		}
		queryString.append("))");
		
		QueryBuilder qb = new QueryBuilder();
		Collections.addAll(bindValues, idArray);
		qb.select(queryString.toString(), realmId.value(), bindValues);
		qb.and(T1_LOCALITY_ID_FIELD.in(idArray));

		// An empty exclusion set adds no condition. Otherwise rows whose workspace id is in the
		// set are dropped with a NOT IN condition.
		if (!toExcludeWorkSpaceId.isEmpty()) {
			Long[] workSpaceIdArray = toLongArray(toExcludeWorkSpaceId);
			qb.and(T1_WORKSPACE_ID_FIELD.notin(workSpaceIdArray));	
		}
		
		addStatus(qb, queryParams, T1_STATUS_FIELD);
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);

		addSort(qb, queryParams);
		addLimit(qb, queryParams);
		
		return queryUsingJDBC(conn, qb,  new DefaultResultRowMapper());
	}	
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * Returns the open result set of the query, without a limit, excluding the given workspaces.
	 * The caller is responsible for closing the result set and the connection.
	 */
	static ResultSet searchWithinLocalitiesStream(Connection conn, Id realmId, Set<LocalityId> localities, AssetQueryParams queryParams, Set<Id> toExcludeWorkSpaceId) throws SQLException {
		byte[][] idArray = localityIdsToByteArray(localities);
		
		// Builds the same query as searchWithinLocalities with exclusions, except that this one
		// includes the configured hint and never adds a limit, because the caller reads rows from
		// the open result set.
		StringBuilder queryString = new StringBuilder(getSearchLatestInLocalitiesQuery());
		List<Object> bindValues = Lists.newArrayList();
		for (int x = 0; x < idArray.length; x++) {
			if (x > 0) {
				queryString.append(",");
			}
			queryString.append("?");
		}
		queryString.append("))");
		
		QueryBuilder qb = new QueryBuilder();
		Collections.addAll(bindValues, idArray);
		qb.select(queryString.toString(), realmId.value(), bindValues);
		qb.and(T1_LOCALITY_ID_FIELD.in(idArray));

		if (!toExcludeWorkSpaceId.isEmpty()) {
			Long[] workSpaceIdArray = toLongArray(toExcludeWorkSpaceId);
			qb.and(T1_WORKSPACE_ID_FIELD.notin(workSpaceIdArray));	
		}
		
		addStatus(qb, queryParams, T1_STATUS_FIELD);
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);

		addSort(qb, queryParams);
		// no limit
		
		return queryUsingJDBCStream(conn, qb, new DefaultResultRowMapper());
	}	
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * Returns the open result set of the query within a locality, without a limit.
	 * The caller is responsible for closing the result set and the connection.
	 */
	static ResultSet searchWithinLocalityStream(Connection conn, Id realmId, LocalityId localityId, AssetQueryParams queryParams) throws SQLException {
		QueryBuilder qb = new QueryBuilder();
		// Binding order matches SEARCH_LATEST_QUERY: locality bytes for L=? and then the realm id
		// for C=?.
		qb.select(SEARCH_LATEST_QUERY, localityId.toByteArray(), realmId.value());
		addStatus(qb, queryParams, T1_STATUS_FIELD);
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
		
		addSort(qb, queryParams);
		// no limit
		
		return queryUsingJDBCStream(conn, qb, new DefaultResultRowMapper());
	}

	// ---------------------------------------------------------------------------------------------
	/**
	 * Same as above, restricted to the given workspaces when any are specified.
	 * The caller is responsible for closing the result set and the connection.
	 */
	static ResultSet searchWithinLocalityStream(Connection conn, Id realmId, LocalityId localityId, AssetQueryParams queryParams, Set<Id>workspaceIds) throws SQLException {
		QueryBuilder qb = new QueryBuilder();
		qb.select(SEARCH_LATEST_QUERY, localityId.toByteArray(), realmId.value());

		// An empty workspace set means no workspace restriction rather than no results.
		if (!workspaceIds.isEmpty()) {
			Long[] idArray = toLongArray(workspaceIds);
			qb.and(T1_WORKSPACE_ID_FIELD.in(idArray));
		}		
		
		addStatus(qb, queryParams, T1_STATUS_FIELD);
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
		
		addSort(qb, queryParams);
		// no limit
		
		return queryUsingJDBCStream(conn, qb, new DefaultResultRowMapper());
	}	
	
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * Returns the open result set of the query within the specified localities, without a limit.
	 * The caller is responsible for closing the result set and the connection.
	 */
	static ResultSet searchWithinLocalitiesStream(Connection conn, Id realmId, Set<LocalityId> localities, AssetQueryParams queryParams) throws SQLException {
		// Same construction as searchWithinLocalities without exclusions. It returns the open
		// result set and applies no limit, so the caller must close it.
		byte[][] idArray = localityIdsToByteArray(localities);
		
		StringBuilder queryString = new StringBuilder(getSearchLatestInLocalitiesQuery());
		List<Object> bindValues = Lists.newArrayList();
		for (int x = 0; x < idArray.length; x++) {
			if (x > 0) {
				queryString.append(",");
			}
			queryString.append("?");
		}
		queryString.append("))");
		
		QueryBuilder qb = new QueryBuilder();
		Collections.addAll(bindValues, idArray);
		qb.select(queryString.toString(), realmId.value(), bindValues);
		qb.and(T1_LOCALITY_ID_FIELD.in(idArray));
		
		addStatus(qb, queryParams, T1_STATUS_FIELD);
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);

		addSort(qb, queryParams);
		// no limit
		
		return queryUsingJDBCStream(conn, qb, new DefaultResultRowMapper());
	}	
	
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * Search within locality for the latest revisions of assets
	 */
	private static SearchHits searchLatestWithinLocality(Connection conn, Id realmId, LocalityId localityId, AssetQueryParams queryParams) throws SQLException {
		QueryBuilder qb = new QueryBuilder();
		
		Date asof = queryParams.getAsOf();
		// A non-null as-of date switches to the fragment with the extra R<=? placeholder. For
		// example, a date at 1,500,000 ms binds 1500000 as the third value.
		if (asof != null) {
			qb.select(SEARCH_LATEST_ASOF_QUERY, localityId.toByteArray(), realmId.value(), asof.getTime());
		} else {
			qb.select(SEARCH_LATEST_QUERY, localityId.toByteArray(), realmId.value());
		}

		addStatus(qb, queryParams, T1_STATUS_FIELD);
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);

		addSort(qb, queryParams);
		addLimit(qb, queryParams);
		
		return queryUsingJDBC(conn, qb,  new DefaultResultRowMapper());
	}	
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * Search within locality for all revisions of assets
	 */
	private static SearchHits searchAllRevisionsWithinLocality(Connection conn, Id realmId, LocalityId localityId, AssetQueryParams queryParams) throws SQLException {
		QueryBuilder qb = new QueryBuilder();
		// The all-revisions fragment binds nothing itself; locality and realm become ordinary
		// builder conditions on T1.
		qb.select(SEARCH_ALL_REVISIONS_QUERY);
		qb.and(T1_LOCALITY_ID_FIELD.eq(localityId.toByteArray()));
		qb.and(T1_REALM_ID_FIELD.eq(realmId.value()));
		
		// The status filter checks the latest revision (T3) instead of each returned revision, so
		// a deleted asset's older revisions are filtered out along with it.
		addStatus(qb, queryParams, T3_STATUS_FIELD);
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);

		addSort(qb, queryParams);
		addLimit(qb, queryParams);
		
		return queryUsingJDBC(conn, qb,  new DefaultResultRowMapper());
	}



	// ---------------------------------------------------------------------------------------------
	/**
	 * Same as above, restricted to the given workspaces when any are specified.
	 */
	public static SearchHits searchWithinLocality(Connection conn, Id realmId, LocalityId localityId, Set<Id> workspaceIds, AssetQueryParams queryParams) throws SQLException {
		
		// Dispatches exactly like the unrestricted searchWithinLocality; the workspace set is
		// passed through to whichever variant is chosen.
		if (queryParams.isAllRevisions()) {
			return searchAllRevisionsWithinWorkspaces(conn, realmId, localityId, workspaceIds, queryParams);
		}
		return searchLatestRevisionsWithinWorkspaces(conn, realmId, localityId, workspaceIds, queryParams);
	}



	// ---------------------------------------------------------------------------------------------
	/**
	 * Search within locality for the latest revisions of assets
	 */
	private static SearchHits searchLatestRevisionsWithinWorkspaces(Connection conn, Id realmId, LocalityId localityId, Set<Id> workspaceIds, AssetQueryParams queryParams) throws SQLException {
		QueryBuilder qb = new QueryBuilder();
		Date asof = queryParams.getAsOf();
		if (asof != null) {
			qb.select(SEARCH_LATEST_ASOF_QUERY, localityId.toByteArray(), realmId.value(), asof.getTime());
		} else {
			qb.select(SEARCH_LATEST_QUERY, localityId.toByteArray(), realmId.value());
		}
		
		addStatus(qb, queryParams, T1_STATUS_FIELD);
		// Workspace filtering is optional: an empty set leaves the search covering the whole
		// locality.
		if (!workspaceIds.isEmpty()) {
			Long[] idArray = toLongArray(workspaceIds);
			qb.and(T1_WORKSPACE_ID_FIELD.in(idArray));
		}		
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);

		addSort(qb, queryParams);
		addLimit(qb, queryParams);
		
		return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
	}
	
	

	// ---------------------------------------------------------------------------------------------
	/**
	 * Search within locality for all revisions of assets 
	 */
	private static SearchHits searchAllRevisionsWithinWorkspaces(Connection conn, Id realmId, LocalityId localityId, Set<Id> workspaceIds, AssetQueryParams queryParams) throws SQLException {
		QueryBuilder qb = new QueryBuilder();
		qb.select(SEARCH_ALL_REVISIONS_QUERY);
		
		qb.and(T1_LOCALITY_ID_FIELD.eq(localityId.toByteArray()));
		qb.and(T1_REALM_ID_FIELD.eq(realmId.value()));
		
		// As in the other all-revisions search, status is taken from the joined latest-revision
		// row.
		addStatus(qb, queryParams, T3_STATUS_FIELD);
		
		if (!workspaceIds.isEmpty()) {
			Long[] idArray = toLongArray(workspaceIds);
			qb.and(T1_WORKSPACE_ID_FIELD.in(idArray));
		}		
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
		
		addSort(qb, queryParams);
		addLimit(qb, queryParams);
		
		return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
	}

	
	// ---------------------------------------------------------------------------------------------
	/**
	 * Search within workspace for the latest revisions of assets
	 */
	static SearchHits searchWithinWorkspace(Connection conn, Id realmId, LocalityId localityId, Id workspaceId, AssetQueryParams queryParams) throws SQLException {
		QueryBuilder qb = new QueryBuilder();
		Date asof = queryParams.getAsOf();
		if (asof != null) {
			qb.select(SEARCH_LATEST_ASOF_QUERY, localityId.toByteArray(), realmId.value(), asof.getTime());
		} else {
			qb.select(SEARCH_LATEST_QUERY, localityId.toByteArray(), realmId.value());
		}
		
		addStatus(qb, queryParams, T1_STATUS_FIELD);

		// Unlike the multi-workspace search, a single workspace id is always required and compared
		// with equality.
		qb.and(T1_WORKSPACE_ID_FIELD.eq(workspaceId.value()));
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);

		addSort(qb, queryParams);
		addLimit(qb, queryParams);
		
		return queryUsingJDBC(conn, qb,  new DefaultResultRowMapper());
	}




	//----------------------------------------------------------------------------------------------
	/**
	 * Returns the latest version of matching assets of the given users and/or groups.
	 */
	public static SearchHits searchWithinUsersAndOrGroups(Connection conn, Id realmId, AssetQueryParams queryParams) throws SQLException {

		Condition userCondition = null;
		// Copying into a HashSet removes duplicate ids before they become IN-list values.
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
		// Guava's MD5 of the realm id as a long. Its bytes fill the T4.C placeholder, so that
		// column has to hold the same hash of the realm for the join to match.
		HashCode realmIdHash = Hashing.md5().hashLong(realmId.value());
		
		// When both user and group ids are supplied, the two IN conditions are handed to nested
		// together instead of being added as two separate conditions.
		if ((userCondition != null) && (groupCondition != null)) {
			qb.select(SEARCH_USERS_AND_GROUPS_QUERY, realmIdHash.asBytes(),
					realmId.value());
			qb.and(T1_REALM_ID_FIELD.eq(realmId.value()));
			addStatus(qb, queryParams, T1_STATUS_FIELD);
			qb.nested(userCondition , groupCondition);	

			addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);


		} else {
			// The three branches build the same query and differ only in which user or group
			// condition is added after the status filter.
			if (userCondition != null) {
				qb.select(SEARCH_USERS_AND_GROUPS_QUERY, realmIdHash.asBytes(),
						realmId.value());
				qb.and(T1_REALM_ID_FIELD.eq(realmId.value()));
				addStatus(qb, queryParams, T1_STATUS_FIELD);
				qb.and(userCondition);		

				addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);

			} else {
				// This branch is reached whenever no user ids were given, and uses the group
				// condition.
				qb.select(SEARCH_USERS_AND_GROUPS_QUERY, realmIdHash.asBytes(),
						realmId.value());
				qb.and(T1_REALM_ID_FIELD.eq(realmId.value()));
				addStatus(qb, queryParams, T1_STATUS_FIELD);
				qb.and(groupCondition);	

				addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
					

			}
		}
		// Sort and limit apply to all three branches, and rows go through the mapper that also
		// reads the group and user-name columns.
		addSort(qb, queryParams);
		addLimit(qb, queryParams);
		return queryUsingJDBC(conn, qb, rowMapper);
	}

	
	// ---------------------------------------------------------------------------------------------
	/**
	 * Returns matching assets within the specified parents, either all revisions or only the latest one
	 */
	public static SearchHits searchWithinAsset(Connection conn, Id realmId, LocalityId localityId, Set<ScopedAssetId> parentIds, AssetQueryParams queryParams) throws SQLException {
		
		if (queryParams.isAllRevisions()) {
			return searchAllRevisionsWithinAsset(conn, realmId, localityId, parentIds, queryParams);
		}
		return searchLatestWithinAsset(conn, realmId, localityId, parentIds, queryParams);
	}


	/**
	 * Returns the latest version of matching assets directly below the specified parent,
	 * optionally as of a date and restricted to a type.
	 */
	static SearchHits searchWithinAssetOneLevelAsOfDate(Connection conn, Id realmId, 
			LocalityId localityId, ScopedAssetId parentId, AssetQueryParams queryParams, String typeFilter) throws SQLException{
		
		QueryBuilder qb = new QueryBuilder();
		
		Date asof = queryParams.getAsOf();
		// The type column only exists in the T1 fragments; this alias is what the optional type
		// filter below compares against.
		Column typeField = T1_TYPE_FIELD;
		if (asof != null) {
			qb.select(SEARCH_LATEST_ASOF_QUERY, localityId.toByteArray(), realmId.value(), asof.getTime());
		} else {
			qb.select(SEARCH_LATEST_QUERY, localityId.toByteArray(), realmId.value());
		}

		addStatus(qb, queryParams, T1_STATUS_FIELD);
		// Direct children only: the parent column must equal the single given parent's asset id
		// bytes.
		qb.and(T1_PARENT_ID_FIELD.eq(parentId.getAssetId().toByteArray()));	
		
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
		addSort(qb, queryParams);		
		addLimit(qb, queryParams);
		// A null or empty filter means any type. The condition is added after sort and limit have
		// been set on the builder.
		if (typeFilter != null && !typeFilter.isEmpty()) {
			qb.and(typeField.eq(typeFilter));
		}		

		return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
	}

	// ---------------------------------------------------------------------------------------------
	/**
	 * Search within asset for all revisions of assets
	 */
	private static SearchHits searchAllRevisionsWithinAsset(Connection conn, Id realmId, LocalityId localityId, Set<ScopedAssetId> parentIds, AssetQueryParams queryParams)  throws SQLException {
		QueryBuilder qb = new QueryBuilder();
		qb.select(SEARCH_ALL_REVISIONS_QUERY);
		
		qb.and(T1_LOCALITY_ID_FIELD.eq(localityId.toByteArray()));
		qb.and(T1_REALM_ID_FIELD.eq(realmId.value()));
		addStatus(qb, queryParams, T3_STATUS_FIELD);
		
		// Each scoped parent contributes only its asset id bytes, so parents that differ only in
		// scope collapse to the same IN value.
		byte[][] idArray = parentAssetIdsToByteArray(parentIds);

		// The chained call adds the locality equality again, followed by the parent IN condition.
		qb.where(T1_LOCALITY_ID_FIELD.eq(localityId.toByteArray())).
				and(T1_PARENT_ID_FIELD.in(idArray));
		
		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);

		addSort(qb, queryParams);
		addLimit(qb, queryParams);

		return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
	}
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * Searches for the latest version of matching assets
	 */
	private static SearchHits searchLatestWithinAsset(Connection conn, Id realmId, LocalityId localityId, Set<ScopedAssetId> parentIds, AssetQueryParams queryParams)  throws SQLException {
		QueryBuilder qb = new QueryBuilder();
		
		Date asof = queryParams.getAsOf();
		if (asof != null) {
			qb.select(SEARCH_LATEST_ASOF_QUERY, localityId.toByteArray(), realmId.value(), asof.getTime());
		} else {
			qb.select(SEARCH_LATEST_QUERY, localityId.toByteArray(), realmId.value());
		}

		addStatus(qb, queryParams, T1_STATUS_FIELD);
		
		// Matches assets whose parent is any of the given ids, so children of several parents come
		// back in one result list.
		byte[][] idArray = parentAssetIdsToByteArray(parentIds);
		qb.and(T1_PARENT_ID_FIELD.in(idArray));

		addConditionals(qb, queryParams, T1_NAME_FIELD, T1_MODIFIED_WHEN_FIELD, T1_SIZE_FIELD);
		addSort(qb, queryParams);		
		addLimit(qb, queryParams);
		

		return queryUsingJDBC(conn, qb, new DefaultResultRowMapper());
	}




	 private static void addLimit(QueryBuilder qb, AssetQueryParams queryParams) {
		 // The value goes to the builder unchanged. Callers decide whether a zero or non-positive
		 // limit reaches it.
		 qb.limit(queryParams.getLimit());
	}




    private static void addConditionals(QueryBuilder qb, AssetQueryParams queryParams, Column nameField, Column modifiedWhenField, Column sizeField) {
        // A null or empty name list adds no name condition. One name uses a single
        // case-insensitive pattern, and several names pass the whole list to ilike as an array.
        if (queryParams.getNameValues() != null) {
        	int size = queryParams.getNameValues().size();
        	if (queryParams.getNameValues().size() == 1) {
        		qb.and(nameField.ilike(queryParams.getNameValues().get(0))); 
        	} else if (size > 1) {
        		qb.and(nameField.ilike(toStringArray(queryParams.getNameValues())));  
        		
        	}
        }
        addExtensionCondition(qb, queryParams);
        // Dates are compared as epoch milliseconds. With both bounds the condition is BETWEEN; a
        // start alone gives >= and an end alone gives <=.
        if (queryParams.getModifiedWhenStart() != null && queryParams.getModifiedWhenEnd() != null) {
        	qb.and(modifiedWhenField.between(queryParams.getModifiedWhenStart().getTime(), queryParams.getModifiedWhenEnd().getTime()));
        } else if (queryParams.getModifiedWhenStart() != null) {
        	qb.and(modifiedWhenField.ge(queryParams.getModifiedWhenStart().getTime()));
        } else if (queryParams.getModifiedWhenEnd() != null) {
        	qb.and(modifiedWhenField.le(queryParams.getModifiedWhenEnd().getTime()));
        }
    	// Size follows the same scheme. For example, sizeStart 100 with no sizeEnd adds size >=
    	// 100, and both bounds 100 and 500 add BETWEEN 100 AND 500.
    	if (queryParams.getSizeStart() != null && queryParams.getSizeEnd() != null) {
    		qb.and(sizeField.between(queryParams.getSizeStart().longValue(), queryParams.getSizeEnd().longValue()));
    	} else if (queryParams.getSizeStart() != null) {
    		qb.and(sizeField.ge(queryParams.getSizeStart().longValue()));
    	} else if (queryParams.getSizeEnd() != null) {
    		qb.and(sizeField.le(queryParams.getSizeEnd().longValue()));
    	}
	}

    private static void addStatus(QueryBuilder qb, AssetQueryParams queryParams, Column statusField) {
        // Status names are turned into the integers stored in the table. A null or empty list adds
        // no status condition.
        if (queryParams.getStatusValues() != null) {
        	int size = queryParams.getStatusValues().size();
        	if (size == 1) {
        		// A single status uses equality rather than a one-element IN list.
        		qb.and(statusField.eq(toStatusValue(queryParams.getStatusValues().get(0))));       		
        	} else if (size > 1) {
        		qb.and(statusField.in(toIntegerArray(queryParams.getStatusValues())));        		
        	}
        }
	}
    
	// ---------------------------------------------------------------------------------------------
    /**
     * Special handling for extensions since they can include the '.' and '%' characters.
     */
    private  static void addExtensionCondition(QueryBuilder qb, AssetQueryParams queryParams) {
    	
    	// A null parameter object or a null extension list adds no condition at all.
    	if (queryParams != null &&
        		queryParams.getExtensionValues() != null) {
    		final Column extensionColumn = T1_EXT_FIELD;

    		int size = queryParams.getExtensionValues().size();
    		// With one value, "%" adds nothing because it would match any extension, and "."
    		// matches only assets whose extension is null. Any other single value falls through to
    		// the plain ilike below.
    		if (size == 0) {
    			// We have an empty list so do nothing
    			return;
    		} else if (size == 1) {
    			String ext = queryParams.getExtensionValues().get(0);
    			if ("%".equals(ext)) {
    				// This would match any extensions so there is no need to
    				// add this to the where clause. The field still can be
    				// null and would match the '%'.
    				return;
    			} else if (".".equals(ext)) {
    				qb.and(extensionColumn.isNull());
    				return;
    			}
    		} 
    		// Splits the list: "." entries become a null-extension check, and every other entry is
    		// kept as a pattern.
    		List<String> filteredExtensionValues = Lists.newArrayList();
    		Condition extIsNullCondition = null;
    		boolean dotSpecified = false;
    		for (String e : queryParams.getExtensionValues()) {
    			if (".".equals(e)) {
    				dotSpecified = true;
    			} else {
    				filteredExtensionValues.add(e);
    			}
    		}
    		// A '.' in the list also matches assets without an extension
    		if (dotSpecified) {
    			extIsNullCondition = extensionColumn.isNull();
    		}
    		
    		// For a single value other than "%" and ".", this path adds one ilike and returns, so
    		// the list-based handling below only runs for two or more values.
    		if (size == 1) {
    			String ext = queryParams.getExtensionValues().get(0);
    			if (!"%".equals(ext)) {
    				qb.and(extensionColumn.ilike(ext));
    				return;
    			}
    		}
    		
    		// Examples: [".", "jpg", "png"] gives ilike on both patterns nested with isNull; [".",
    		// "."] gives only isNull; ["jpg", "png"] gives only the ilike.
    		Condition extLikeCondition = filteredExtensionValues.isEmpty() ? null : extensionColumn.ilike(toStringArray(filteredExtensionValues));  

    		// Both parts together are passed to nested, so an asset can qualify either by matching
    		// a pattern or by having no extension.
    		if (extIsNullCondition != null && extLikeCondition != null) {
    			qb.nested(extLikeCondition, extIsNullCondition);
    		} else if (extIsNullCondition != null) {
    			qb.and(extIsNullCondition);
    		} else if (extLikeCondition != null) {
    			qb.and(extLikeCondition);
    		}
    	}
    }	
    
	
	// ---------------------------------------------------------------------------------------------
    private static void addSort(QueryBuilder qb, AssetQueryParams queryParams) {
		// An unrecognised or null sort name falls back to the name column.
		Column sortField = mapSortFields(queryParams);
		// Ascending order puts rows with a null sort value first, and descending order puts them
		// last.
		if (queryParams.getOrderAscending()) {
			qb.orderBy(sortField, "asc nulls first");
		} else {
			qb.orderBy(sortField, "desc nulls last");
		}
	}

	// ---------------------------------------------------------------------------------------------
	/**
	 * Executes the query 
	 */
	private static SearchHits queryUsingJDBC(Connection conn, QueryBuilder qb, RowMapper rowMapper) throws SQLException {
		
		// Values are bound 1-based, in the order the builder collected them, which has to match
		// the order of "?" in the generated SQL.
		List<Object> params = qb.getBindValues();
		List<SearchHit> hits = Lists.newArrayList();
		
    	String sql = qb.toSql();
    	int pos = 1;
    	LOGGER.debug("executing SQL {0}", sql);

		// The plan is fetched with a separate statement before the real query runs, only when the
		// perf logger has debug enabled.
		if (PERF_LOGGER.isDebugEnabled()) {
			explainSql(conn, qb);
		}
    	
    	// prepareStatement sits outside the try, so a failure here reaches the caller as a raw
    	// SQLException and not as DataAccessException.
    	PreparedStatement s = conn.prepareStatement(sql);
    	
    	ResultSet rs = null;
		try {
	    	for (Object p : params) {
	    		s.setObject(pos++, p);
	    	}
	    	rs = s.executeQuery();
	    	// Every row is mapped eagerly, so memory use grows with the result size. That is why
	    	// the other searches use the stream variant or set a limit.
	    	while (rs.next()) {
	    		SearchHit hit = rowMapper.rowToObject(rs);
	    		hits.add(hit);
	    	}
	        
        	return new SearchHits.Builder().hits(hits).build();

		} catch(Exception se) {
        	// Any failure from binding, execution or row mapping, including runtime exceptions, is
        	// wrapped in DataAccessException.
        	throw new DataAccessException(se);
        
		} finally {
			// Closing the result set and statement here is why the returned SearchHits must not
			// depend on the ResultSet. The connection is left open for the caller.
			DbUtils.closeQuietly(rs);
			DbUtils.closeQuietly(s);

		}

	}

    // ---------------------------------------------------------------------------------------------
    /*
     * Executes the query and returns the result set without closing it. The caller is
     * responsible for closing the result set and the connection.
     */
	private static ResultSet queryUsingJDBCStream(Connection conn, QueryBuilder qb, RowMapper rowMapper) throws SQLException {
		
		// Binds and executes like queryUsingJDBC but reads no rows and does not use the row
		// mapper.
		List<Object> params = qb.getBindValues();
		
    	String sql = qb.toSql();
    	int pos = 1;
    	LOGGER.debug("executing SQL {0}", sql);

		if (PERF_LOGGER.isDebugEnabled()) {
			explainSql(conn, qb);
		}
    	
    	// On success the statement stays open, because under JDBC closing a statement also closes
    	// its result set. It is released only when the caller closes them.
    	PreparedStatement s = conn.prepareStatement(sql);
    	
		try {
			ResultSet rs = null;
			
	    	for (Object p : params) {
	    		s.setObject(pos++, p);
	    	}
	    	
	    	rs = s.executeQuery();
	    	    	
        	// The caller must iterate and close this result set and its statement, and also manage
        	// the connection.
        	return rs;

		} catch(Exception se) {
			// Only on failure does this method close the statement itself before wrapping the
			// exception.
			DbUtils.closeQuietly(s);
        	throw new DataAccessException(se);
        
		} 
	}
    
    // ---------------------------------------------------------------------------------------------
	private static void explainSql(Connection conn, QueryBuilder qb) {
		List<Object> params = qb.getBindValues();
		// Prefixing "explain" keeps the same placeholders, so the same bind values are reused in
		// the same order.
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
			// Only the first column of each plan row is kept. Two plan rows "A" and "B" are logged
			// as "A|B|".
			while (rs.next()) {
				sb.append(rs.getString(1)).append("|");
			}
			LOGGER.debug("Execution plan for sql={0}, plan={1}", sql, sb.toString());
		} catch (SQLException e) {
			// Plan failures are logged and swallowed, so the real query still runs.
			LOGGER.warn(e, "Could not determine query execution plan, skipping");
		} finally {
			DbUtils.closeQuietly(rs);
			DbUtils.closeQuietly(s);

		}
		
	}
		
	// ---------------------------------------------------------------------------------------------
	private static Id getGroupId(ResultSet rs, String columnLabel) {
		// Returns null when the column cannot be read. Under JDBC a SQL NULL in a readable column
		// comes back as 0, giving an Id of 0.
		try {
			return new Id(rs.getLong(columnLabel));
		} catch (SQLException e) {
			return null;
		}
	}	
	
	// ---------------------------------------------------------------------------------------------
	private static String getOptionalString(ResultSet rs, String columnLabel) {
		// Returns null both for SQL NULL and when reading the labelled column fails.
		try {
			return rs.getString(columnLabel);
		} catch (SQLException e) {
			return null;
		}
	}	
	
   	// ---------------------------------------------------------------------------------------------
	private static Column mapSortFields(AssetQueryParams queryParams) {
		// Matching ignores case, so "SIZE" and "size" both sort by the size column.
		String sortField = queryParams.getSort();
		if ("extension".equalsIgnoreCase(sortField)) {
			return T1_EXT_FIELD;
		} else if ("size".equalsIgnoreCase(sortField)) {
			return T1_SIZE_FIELD;
		} else if ("modifiedWhen".equalsIgnoreCase(sortField)) {
			return T1_MODIFIED_WHEN_FIELD;
		}
		return T1_NAME_FIELD;
	}	
	
	// ---------------------------------------------------------------------------------------------
	private static Long[] toLongArray(Set<Id> ids) {
		// The array order follows the set's iteration order; each Id contributes its value().
		Long[] array = new Long[ids.size()];
		int n = 0;
		Iterator<Id> it = ids.iterator();
		while (it.hasNext()) {
			array[n++] = it.next().value();
		}
		return array;
	}
	
	// ---------------------------------------------------------------------------------------------
	private static byte[][] parentAssetIdsToByteArray(Set<ScopedAssetId> ids) {
		// Only the asset id part of each scoped id is converted to bytes, in the set's iteration
		// order.
		byte[][] array = new byte[ids.size()][];
		Iterator<ScopedAssetId> it = ids.iterator();
		int pos = 0;
		while (it.hasNext()) {
			array[pos++] = it.next().getAssetId().toByteArray();
		}
		return array;
	}	
	
	// ---------------------------------------------------------------------------------------------
	private static byte[][] localityIdsToByteArray(Set<LocalityId> ids) {
		// The array length equals the set size, which decides how many IN placeholders the
		// multi-locality queries get.
		byte[][] array = new byte[ids.size()][];
		Iterator<LocalityId> it = ids.iterator();
		int pos = 0;
		while (it.hasNext()) {
			array[pos++] = it.next().toByteArray();
		}
		return array;
	}

	// ---------------------------------------------------------------------------------------------
	private static int toStatusValue(String name) {
		// Converts a status name to the integer stored in the status column, through
		// AssetStatus.valueOf.
		return AssetStatus.valueOf(name).getValue();
	}

	// ---------------------------------------------------------------------------------------------
	private static Integer[] toIntegerArray(List<String> statusValues) {
		// Same conversion as toStatusValue, applied to each name and kept in list order, for use
		// in a status IN condition.
		Integer[] array = new Integer[statusValues.size()];
		int n = 0;
		for (String statusName : statusValues) {
			AssetStatus status = AssetStatus.valueOf(statusName);
			array[n++] = status.getValue();
		}
		return array;
	}		
	
	// ---------------------------------------------------------------------------------------------
	private static String[] toStringArray(List<String> values) {
		// Copies the list in order into an array so it can be passed to the multi-pattern ilike.
		String[] array = new String[values.size()];
		int n = 0;
		for (String s : values) {
			array[n++] = s;
		}
		return array;
	}
	
	// ---------------------------------------------------------------------------------------------
	private static class DefaultResultRowMapper extends BaseRowMapper {
	
		/**
		 * Maps a row of the plain asset queries. The base-class init receives the realm, locality,
		 * asset and parent columns before the inherited localityId, scopedParentId and
		 * scopedAssetId are read. The status comes from T1.T, so in all-revisions results each hit
		 * carries its own revision's status.
		 */
		@Override
		public SearchHit rowToObject(ResultSet rs) throws SQLException {
			init(rs, T1_REALM_ID_FIELD, T1_LOCALITY_ID_FIELD, T1_ASSET_ID_FIELD, T1_PARENT_ID_FIELD);
			
		    // Columns are read by their aliased label, such as "T1.W", so the query text must keep
		    // these aliases. Times are stored as epoch milliseconds and wrapped in Date.
		    return ((new SearchHit.Builder())
		    		.localityId(localityId)
		    		.workspaceId(new Id(rs.getLong("T1.W")))
		    		.revId(new RevId(rs.getLong("T1.R")))
		    		.parentId(scopedParentId)
		    		.assetId(scopedAssetId)
		    		.name(rs.getString("T1.N"))
		    		.extension(rs.getString("T1.E"))
		    		.modifiedWhen(new Date(rs.getLong("T1.M")))
		    		.createdWhen(new Date(rs.getLong("T1.CW")))
		    		.size(rs.getLong("T1.S"))
		    		.status(AssetStatus.fromValue(rs.getInt("T1.T")))
		    		.type(rs.getString("T1.Y"))
		    		.user(new Id(rs.getLong("T1.U")))
		    		)
		    .build();
		}
		
	}
	
	// ---------------------------------------------------------------------------------------------
	private static class DataAdminResultRowMapper extends BaseRowMapper {
	
		/**
		 * Maps rows of the users-and-groups query. It adds group and user-name values to the
		 * fields the default mapper reads.
		 */
		@Override
		public SearchHit rowToObject(ResultSet rs) throws SQLException {
			init(rs, T1_REALM_ID_FIELD, T1_LOCALITY_ID_FIELD, T1_ASSET_ID_FIELD, T1_PARENT_ID_FIELD);
			
			// These two reads use the tolerant helpers, so a column that cannot be read gives null
			// instead of aborting the whole result.
			Id groupId = getGroupId(rs,"T4.G");
			String userName = getOptionalString(rs,"T4.E");
			
		    return ((new SearchHit.Builder())
		    		.localityId(localityId)
		    		.workspaceId(new Id(rs.getLong("T1.W")))
		    		.revId(new RevId(rs.getLong("T1.R")))
		    		.parentId(scopedParentId)
		    		.assetId(scopedAssetId)
		    		.name(rs.getString("T1.N"))
		    		.extension(rs.getString("T1.E"))
		    		.modifiedWhen(new Date(rs.getLong("T1.M")))
		    		.createdWhen(new Date(rs.getLong("T1.CW")))
		    		.size(rs.getLong("T1.S"))
		    		.status(AssetStatus.fromValue(rs.getInt("T1.T")))
		    		.type(rs.getString("T1.Y"))
		    		.group(groupId)
		    		.user(new Id(rs.getLong("T1.U")))
		    		.userName(userName)
		    		)
		    		
		    .build();
		}
		
	}
}
