/*
 * Runs group create, read, update, delete and search against database stored procedures through
 * JDBC callable statements on a connection the caller supplies and owns. Each method binds
 * positional parameters in the exact order of the procedure signature, runs the call and turns
 * returned rows into Group objects, object references or ids, either through rowToGroupObject or
 * with inline mapping. Most methods turn a failure's Postgres SQLState into a domain exception
 * through PostgresErrorCode; any code not handled is wrapped in DataAccessException. No state is
 * kept between calls, and transaction boundaries are left to the caller.
 */
package com.hp.sync.group.dataaccess;

import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.CustomerObjectRef;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.GroupStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.PartnerObjectRef;
import com.hp.cmx.model.metadata.ProfileSearchResults;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.sync.common.api.exceptions.ConflictException;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.Group;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.NotImplementedException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;
import com.hp.sync.exceptions.StaleObjectStateException;
import com.hp.sync.group.search.GroupQueryParams;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Data access attributes for a group
 */
public final class GroupDao {

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private GroupDao() {
		
	}

	/**
	 * Returns the first row the procedure gives back, mapped to a Group, or null when it returns
	 * no row. Only errors raised while executing or reading are translated, because that catch
	 * wraps just the inner try; a failure in prepareCall or a setter propagates as a raw
	 * SQLException.
	 */
	public static Group create(DbContext context, Connection con, Group group) throws SQLException {
		final String spSql = "{call group_create(?,?,?,?,?,?,?,?) }"; //$NON-NLS-1$
		Group addedGroup = null;

		// A group with no parent is placed under its customer: with parent null and customerId 7,
		// the value 7 is sent as the parent argument.
		Id parentId = (group.getParent() == null ? group.getCustomerId() : group.getParent().getId());

		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			// paramCount is incremented after each bind, so reordering these lines changes which
			// procedure argument receives which value.
			int paramCount = 1;
			callableStatement.setLong(paramCount++, group.getGroupId().value());
			callableStatement.setString(paramCount++, group.getName());
			callableStatement.setString(paramCount++, group.getDescription());
			callableStatement.setInt(paramCount++, group.getStatus().getValue());
			callableStatement.setLong(paramCount++, group.getCustomerId().value());
			callableStatement.setLong(paramCount++, group.getCreatedBy().getId().value());
			callableStatement.setLong(paramCount++, group.getModifiedBy().getId().value());
			callableStatement.setLong(paramCount++, parentId.value());
			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					addedGroup = rowToGroupObject(rs);
				}
			} catch (SQLException sqlException) {
				// Maps the SQLState to a PostgresErrorCode; every code without its own case here
				// is wrapped in DataAccessException.
				switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
				case UNIQUE_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.GroupNameConflict);
				case FOREIGN_KEY_VIOLATION:
					// A foreign key failure is reported as a missing customer, with the customer
					// id as the message argument.
					throw new CoreConflictException(CoreMessageCode.NoSuchCustomer, new String[] { group.getCustomerId().toString() });
				case NODE_VIOLATION: 
					throw new CoreConflictException(CoreMessageCode.UnableAddGroup); 
				case NOT_AUTHORIZED:
					// An authorization failure during create is reported as a bad request naming
					// an invalid parent, not as forbidden.
					throw new BadRequestException(CoreMessageCode.InvalidParent); 
				default: throw new DataAccessException(sqlException); 
				}
			}
		}
		return addedGroup;
	}

	/**
	 * Reads one group by permanent id, limited to the given realms and the authenticated user. It
	 * returns null when the call succeeds with no row. NOT_AUTHORIZED and NO_DATA both become the
	 * same not-found error, so a caller cannot tell a hidden group from an absent one.
	 */
	public static Group retrieveByGroupId(DbContext context, Connection con, Id groupId, Set<Id> realms, Id authUserId)
			throws SQLException {
		final String spSql = "{call group_retrieve_by_permanent_id(?,?,?) }"; //$NON-NLS-1$
		Group storedGroup = null;
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			// realms must be non-null; it is sent as a SQL bigint array.
			Array array = con.createArrayOf("bigint", realms.toArray()); //$NON-NLS-1$
			callableStatement.setLong(1, groupId.value());
			callableStatement.setArray(2, array);
			callableStatement.setLong(3, authUserId.value());
			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					storedGroup = rowToGroupObject(rs);
				}
			} catch (SQLException sqlException) {
				switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
				case NOT_AUTHORIZED: throw new ObjectNotFoundException(CoreMessageCode.NoSuchGroup, new String[] { groupId.toString() }); 
				case NO_DATA: throw new ObjectNotFoundException(CoreMessageCode.NoSuchGroup, new String[] { groupId.toString() }); 
				default: throw new DataAccessException(sqlException); 
				}
			}
		}
		return storedGroup;
	}

	/**
	 * Writes name, description, status, version, modifier and parent for an existing group and
	 * returns the row the procedure gives back, or null if there is none. Unlike create, each
	 * failure code maps to its own exception, ranging from forbidden and not-found to stale state,
	 * bad request and not implemented.
	 */
	public static Group update(DbContext context, Connection con, Group group, Set<Id> realms)
			throws SQLException {
		final String spSql = "{call group_update(?,?,?,?,?,?,?,?) }"; //$NON-NLS-1$
		Group updatedGroup = null;
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			int paramCount = 1;
			Array array = con.createArrayOf("bigint", realms.toArray()); //$NON-NLS-1$
			callableStatement.setLong(paramCount++, group.getGroupId().value());
			callableStatement.setString(paramCount++, group.getName());
			callableStatement.setString(paramCount++, group.getDescription());
			callableStatement.setInt(paramCount++, group.getStatus().getValue());
			callableStatement.setArray(paramCount++, array); // realms
			// The version held by the caller is sent with the update; an EXCLUSION_VIOLATION from
			// the call is reported below as StaleObjectStateException.
			callableStatement.setString(paramCount++, group.getVersion());
			callableStatement.setLong(paramCount++, group.getModifiedBy().getId().value());
			// A missing parent, or a parent with a null id, is sent as SQL NULL of type BIGINT
			// instead of a value.
			if (group.getParent() != null && group.getParent().getId() != null) {
				callableStatement.setLong(paramCount++, group.getParent().getId().value());
			} else {
				callableStatement.setNull(paramCount++, Types.BIGINT);
			}
			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					updatedGroup = rowToGroupObject(rs);
				}
			} catch (SQLException sqlException) {
				switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
				case UNIQUE_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.GroupNameConflict, new String[] { group.getName() }); 
				case NODE_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.UnableUpdateGroup, new String[] { group.getGroupId().toString() });
				case NOT_AUTHORIZED:
					throw new AccessForbiddenException();
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchGroup, new String[] { group.getGroupId().toString() });
				case INVALID_PARENT:
					throw new BadRequestException(CoreMessageCode.InvalidParent, new String[] { group.getParent().getId().toString() } ); 
				case EXCLUSION_VIOLATION:
					throw new StaleObjectStateException();
				case MOVING_GROUP_TO_CHILD_NOT_ALLOWED:
					throw new BadRequestException(CoreMessageCode.MovingGroupToChildNotAllowed); 
				case MOVING_GROUP_WITH_DATA_HOSTS_NOT_IMPLEMENTED:
					throw new NotImplementedException(CoreMessageCode.MovingGroupWithDataHostsNotImplemented); 
				case MOVING_GROUP_NOT_ALLOWED: 
					// Pulls the conflicting user out of the database message text. For a message
					// ending "Id= 42, Name= u1 ." the id becomes "42", taken up to the first comma
					// in the whole message, and the name becomes "u1", taken up to the first " .".
					// This requires that no comma comes before the "Id= " label.
					String errorMessage = sqlException.getMessage();
					String idLabel = "Id= "; //$NON-NLS-1$
					String nameLabel = "Name= "; //$NON-NLS-1$
					Object conflictingUserId = errorMessage.substring(errorMessage.indexOf(idLabel)+idLabel.length(), errorMessage.indexOf(",")); //$NON-NLS-1$
					String conflictingUserName = errorMessage.substring(errorMessage.indexOf(nameLabel)+nameLabel.length(), errorMessage.indexOf(" .")); //$NON-NLS-1$
					// The parsed id is passed both as a message argument and as the exception's
					// extra payload.
					throw new ConflictException(CoreMessageCode.MovingUserWithHigherRankNotAllowed, new String[] {conflictingUserId.toString(), conflictingUserName}, conflictingUserId);
				default: throw new DataAccessException(sqlException);
				}
			}
		}
		return updatedGroup;
	}

	/**
	 * Deletes a group within the given realms on behalf of the authenticated user and always
	 * returns null. Here the catch covers the whole statement, so errors from preparing and
	 * binding are translated too. NO_DATA is ignored, so deleting a group that is not found ends
	 * without an error.
	 */
	public static Group delete(DbContext context, Connection con, Id groupId, Set<Id> realms, Id authUserId)
			throws SQLException {
		final String spSql = "{call group_delete(?,?,?,?) }"; //$NON-NLS-1$
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			Array array = con.createArrayOf("bigint", realms.toArray()); //$NON-NLS-1$
			callableStatement.setLong(1, groupId.value());
			callableStatement.setArray(2, array);
			callableStatement.setLong(3, authUserId.value());
			// The fourth procedure argument is always false in this method.
			callableStatement.setBoolean(4, false);
			callableStatement.execute();
		} catch (SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
			case FOREIGN_KEY_VIOLATION:
				throw new CoreConflictException(CoreMessageCode.GroupHasUsers);
			case NODE_VIOLATION:
				throw new CoreConflictException(CoreMessageCode.UnableDeleteGroup); 
			case NOT_AUTHORIZED: throw new AccessForbiddenException();
			case NO_DATA: break; // no error
			// This second foreign key code gets its own conflict message, with the group id as the
			// argument.
			case FOREIGN_KEY_VIOLATION2: throw new CoreConflictException(CoreMessageCode.GroupCustomersDefault, new String[] { groupId.toString() }); 
			default: throw new DataAccessException(e);
			}
		}
		return null;
	}

	/**
	 * Maps the current row to a Group by column name, so every procedure whose rows pass through
	 * here must return these columns. createdBy and modifiedBy carry only ids, not names. The JDBC
	 * getLong call returns 0 for SQL NULL, so a null id column gives an Id of 0 instead of
	 * failing.
	 */
	private static Group rowToGroupObject(ResultSet rs) throws SQLException {
		// Map storedGroup returned from db to a Group object
		final UserObjectRef createdBy = new UserObjectRef.Builder().id(new Id(rs.getLong("createdBy"))).build(); //$NON-NLS-1$
		final UserObjectRef modifiedBy = new UserObjectRef.Builder().id(new Id(rs.getLong("modifiedBy"))).build(); //$NON-NLS-1$
		final EntityType parentType = EntityType.fromValue(rs.getInt("parent_type_id")); //$NON-NLS-1$
		Group.Builder group = new Group.Builder();
		group.groupId(new Id(rs.getLong("PERMANENT_ID"))).name(rs.getString("NAME")).description(rs.getString("DESCRIPTION"))
				.status(GroupStatus.fromValue(rs.getInt("STATUS"))).sysCreatedWhen(rs.getTimestamp("SYSCREATEDWHEN")).
				sysModifiedWhen(rs.getTimestamp("SYSMODIFIEDWHEN")).customerId(new Id(rs.getLong("REALM_PERMANENT_ID"))).
				version(rs.getString("VERSION")).createdBy(createdBy).modifiedBy(modifiedBy)
				.nodePath(rs.getString("NODE_PATH_ID"));
			// "path" is read only when the row has that column, which lets result sets with and
			// without it share this mapper.
			if(hasColumn(rs, "path")) { //$NON-NLS-1$
				group.path(rs.getString("path")); //$NON-NLS-1$
			}
			// The parent type code selects the reference class. PARTNER, CUSTOMER and GROUP map to
			// their own class, and any other type falls back to a customer reference built from
			// the same two columns.
			switch (parentType) {
			case PARTNER:
				BaseObjectRef parent = new PartnerObjectRef.Builder().id(new Id(rs.getLong("parent_permanent_id"))) //$NON-NLS-1$
						.name(rs.getString("parent_name")).build(); //$NON-NLS-1$
				group.parent(parent);
				break;
			case CUSTOMER:
				parent = new CustomerObjectRef.Builder().id(new Id(rs.getLong("parent_permanent_id"))) //$NON-NLS-1$
						.name(rs.getString("parent_name")).build(); //$NON-NLS-1$
				group.parent(parent);
				break;
			case GROUP:
				parent = new GroupObjectRef.Builder().id(new Id(rs.getLong("parent_permanent_id"))) //$NON-NLS-1$
						.name(rs.getString("parent_name")).build(); //$NON-NLS-1$
				group.parent(parent);
				break;
			default:
				parent = new CustomerObjectRef.Builder().id(new Id(rs.getLong("parent_permanent_id"))) //$NON-NLS-1$
						.name(rs.getString("parent_name")).build(); //$NON-NLS-1$
				group.parent(parent);
				break;
			}
		return group.build();
	}

	/**
	 * Searches groups by name and description with realm scope, sort, limit, skip, order flag and
	 * an optional parent. Rows are mapped inline instead of through rowToGroupObject because this
	 * procedure uses other column names (created_by_id, parent_id, parent_type) and also returns
	 * creator, modifier and customer names. An empty result gives an empty list.
	 */
	public static List<Group> search(DbContext context, Connection con, GroupQueryParams queryParams, Id authUserId)
			throws SQLException {
		List<Group> groups = new ArrayList<Group>();
		final String spSql = "{call group_search_by_name_description(?,?,?,?,?,?,?,?,?) }"; //$NON-NLS-1$

		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			int paramCount = 1;
			callableStatement.setString(paramCount++, queryParams.getName());
			callableStatement.setString(paramCount++, queryParams.getDescription());
			callableStatement.setLong(paramCount++, authUserId.value());
			callableStatement.setArray(paramCount++, con.createArrayOf("bigint", queryParams.getRealms().toArray())); //$NON-NLS-1$
			callableStatement.setString(paramCount++, queryParams.getSort());
			callableStatement.setInt(paramCount++, queryParams.getLimit());
			callableStatement.setInt(paramCount++, queryParams.getSkip());
			callableStatement.setBoolean(paramCount++, queryParams.getOrder());

			// The parent filter is the last argument; when absent it is bound as SQL NULL.
			if (queryParams.getParent() == null) {
				callableStatement.setNull(paramCount++, Types.NULL);
			} else {
				callableStatement.setLong(paramCount++, queryParams.getParent().value());
			}

			try (ResultSet rs = callableStatement.executeQuery()) {
				while (rs.next()) {
					final UserObjectRef createdBy = new UserObjectRef.Builder().id(new Id(rs.getLong("created_by_id"))) //$NON-NLS-1$
							.name(rs.getString("created_by_name")).build(); //$NON-NLS-1$
					final UserObjectRef modifiedBy = new UserObjectRef.Builder().id(new Id(rs.getLong("modified_by_id"))) //$NON-NLS-1$
							.name(rs.getString("modified_by_name")).build(); //$NON-NLS-1$
					final BaseObjectRef parent;
					final EntityType parentType = EntityType.fromValue(rs.getInt("parent_type")); //$NON-NLS-1$
					// Only CUSTOMER and GROUP are told apart here; every other type, PARTNER
					// included, becomes a customer reference.
					if (parentType == EntityType.CUSTOMER) {
						parent = new CustomerObjectRef.Builder().id(new Id(rs.getLong("parent_id"))) //$NON-NLS-1$
								.name(rs.getString("parent_name")).build(); //$NON-NLS-1$
					} else if (parentType == EntityType.GROUP) {
						parent = new GroupObjectRef.Builder().id(new Id(rs.getLong("parent_id"))) //$NON-NLS-1$
								.name(rs.getString("parent_name")).build(); //$NON-NLS-1$
					} else {
						parent = new CustomerObjectRef.Builder().id(new Id(rs.getLong("parent_id"))) //$NON-NLS-1$
								.name(rs.getString("parent_name")).build(); //$NON-NLS-1$
					}
					Group.Builder group = new Group.Builder();
					group.groupId(new Id(rs.getLong("PERMANENT_ID"))).name(rs.getString("NAME"))
						.description(rs.getString("DESCRIPTION")) 
						.status(GroupStatus.fromValue(rs.getInt("STATUS"))) 
						.sysCreatedWhen(rs.getTimestamp("SYSCREATEDWHEN")) 
						.sysModifiedWhen(rs.getTimestamp("SYSMODIFIEDWHEN"))
						.customerId(new Id(rs.getLong("REALM_PERMANENT_ID")));	
						
						// The customer name shown prefers the partner name: with PARTNER_NAME "P"
						// and CUSTOMER_NAME "C" the result is "P"; when PARTNER_NAME is null it is
						// "C".
						if(rs.getString("PARTNER_NAME") != null) {
							group.customerName(rs.getString("PARTNER_NAME"));  //$NON-NLS-1$
						}
						else {
							group.customerName(rs.getString("CUSTOMER_NAME")); //$NON-NLS-1$
						}						
						group.version(rs.getString("VERSION"))
						.createdBy(createdBy) 
						.modifiedBy(modifiedBy) 
						.parent(parent);
								groups.add(group.build());
				}
			}
		} catch (SQLException e) {
			// Any SQLException from the statement, including preparation and binding, comes
			// through this switch.
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
			case NOT_AUTHORIZED:
				// Authorization failure is reported as an invalid parent, quoting the parent id
				// from the query.
				throw new BadRequestException(CoreMessageCode.InvalidParent, new String[] { queryParams.getParent().toString() });
			case INVALID_COLUMN_REFERENCE: throw new DataAccessException(e);
			default: throw new DataAccessException(e);
			}
		}
		return groups;
	}

	/**
	 * Lists the groups of one realm that the authenticated user may see, with each row mapped by
	 * rowToGroupObject; no rows give an empty list. The inner try wraps both binding and
	 * execution, so errors from either are translated.
	 */
	public static List<Group> getGroupsByRealmId(DbContext context, Connection con, Id realmId, Id authUserId) throws SQLException {
		List<Group> groups = new ArrayList<Group>();
		final String spSql = "{call group_retrieve_by_realm_id(?,?) }"; //$NON-NLS-1$
		ResultSet rs = null;
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			try {
				callableStatement.setLong(1, realmId.value());
				callableStatement.setLong(2, authUserId.value());
				rs = callableStatement.executeQuery();
				while (rs.next()) {
					groups.add(rowToGroupObject(rs));
				}
			} catch (SQLException e) {
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				// Authorization failure is reported as a bad request for an unknown realm.
				case NOT_AUTHORIZED: throw new BadRequestException(CoreMessageCode.NoSuchRealm, new String[] { realmId.toString()}); 
				default: throw new DataAccessException(e);
				}
			}
		}
		return groups;
	}

	/**
	 * Returns full Group objects for the subgroups of a group, in contrast to
	 * retrieveSubGroupsByGroupId, which returns only ids from another procedure.
	 */
	public static List<Group> getSubGroupsByGroupId(DbContext context, Connection con, Id groupId, Id authUserId) throws SQLException {
		List<Group> groups = new ArrayList<Group>();
		final String spSql = "{call subgroup_retrieve_by_group_id(?,?) }"; //$NON-NLS-1$
		ResultSet rs = null;
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			try {
				callableStatement.setLong(1, groupId.value());
				callableStatement.setLong(2, authUserId.value());
				rs = callableStatement.executeQuery();
				while (rs.next()) {
					groups.add(rowToGroupObject(rs));
				}
			} catch (SQLException e) {
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				// Here authorization failure becomes a bad request for an unknown group, not a
				// not-found error.
				case NOT_AUTHORIZED: throw new BadRequestException(CoreMessageCode.NoSuchGroup, new String[] { groupId.toString()}); 
				default: throw new DataAccessException(e);
				}
			}
		}
		return groups;
	}
	
	/**
	 * Scans the result set metadata from column 1 to the column count and compares names with
	 * case-sensitive equals, so "path" does not match "PATH". rowToGroupObject calls it once per
	 * row, so the scan repeats for every row.
	 */
	private static boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
	    ResultSetMetaData rsmd = rs.getMetaData();
	    int columns = rsmd.getColumnCount();
	    for (int x = 1; x <= columns; x++) {
	        if (columnName.equals(rsmd.getColumnName(x))) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Returns the boolean in the first column of the first row, or false when the procedure
	 * returns no row. Both authorization failure and no data are reported as a not-found group.
	 */
	public static boolean isGroupDirectlyUnderCustomer(DbContext context, Connection con, Id groupId, Id authUserId)
			throws SQLException {
		final String spSql = "{call group_verify_if_directly_under_customer(?,?) }"; //$NON-NLS-1$
		boolean result = false;
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setLong(1, groupId.value());
			callableStatement.setLong(2, authUserId.value());
			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					result = rs.getBoolean(1); 
				}
			} catch (SQLException sqlException) {
				switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
				case NOT_AUTHORIZED: throw new ObjectNotFoundException(CoreMessageCode.NoSuchGroup, new String[] { groupId.toString() }); 
				case NO_DATA: throw new ObjectNotFoundException(CoreMessageCode.NoSuchGroup, new String[] { groupId.toString() }); 
				default: throw new DataAccessException(sqlException); 
				}
			}
		}
		return result;
	}

	
	/**
	 * Collects the id in the first column of each returned row. Only NO_DATA gets its own error,
	 * so an authorization failure is wrapped as DataAccessException.
	 */
	public static List<Id> retrieveSubGroupsByGroupId(DbContext context, Connection con, Id groupId, Id authUserId)
			throws SQLException {
		final String spSql = "{call group_retrieve_subgroups(?,?) }"; //$NON-NLS-1$
		List<Id> subGroupsList = new ArrayList<>();
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setLong(1, groupId.value());
			callableStatement.setLong(2, authUserId.value());
			try (ResultSet rs = callableStatement.executeQuery()) {
				while (rs.next()) {
					subGroupsList.add(new Id(rs.getLong(1)));
				}
			} catch (SQLException sqlException) {
				switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
				case NO_DATA: throw new ObjectNotFoundException(CoreMessageCode.NoSuchGroup, new String[] { groupId.toString() });
				default: throw new DataAccessException(sqlException);
				}
			}
		}
		return subGroupsList;
	}
	
	/**
	 * Same shape and error handling as retrieveSubGroupsByGroupId, but it calls the procedure for
	 * direct descendants.
	 */
	public static List<Id> retrieveGroupDirectChildrenGroupsByGroupId(DbContext context, Connection con, Id groupId, Id authUserId)
			throws SQLException {
		final String spSql = "{call group_retrieve_direct_descendants(?,?) }"; //$NON-NLS-1$
		List<Id> subGroupsList = new ArrayList<>();
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setLong(1, groupId.value());
			callableStatement.setLong(2, authUserId.value());
			try (ResultSet rs = callableStatement.executeQuery()) {
				while (rs.next()) {
					subGroupsList.add(new Id(rs.getLong(1)));
				}
			} catch (SQLException sqlException) {
				switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
				case NO_DATA: throw new ObjectNotFoundException(CoreMessageCode.NoSuchGroup, new String[] { groupId.toString() });
				default: throw new DataAccessException(sqlException);
				}
			}
		}
		return subGroupsList;
	}

	/**
	 * Sends the given id to node_path_from_id and returns the string in the first column of the
	 * first row, or null when there is no row.
	 */
	public static String retrieveNodePath(DbContext context, Connection con, Id userId) throws SQLException {
		final String spSql = "{call node_path_from_id(?) }"; //$NON-NLS-1$
		String groupNodePath = null;
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setLong(1, userId.value());
		
			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					groupNodePath = rs.getString(1);
				}
			} catch (SQLException sqlException) {
				switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
				// The switch has only a default branch, so every SQLException from execution is
				// wrapped in DataAccessException.
				default: throw new DataAccessException(sqlException); 
				}
			}
		}
		return groupNodePath;
	}

	/**
	 * Returns lightweight references holding only id, name and the GROUP type, wrapped in
	 * ProfileSearchResults. Its arguments come in the order name, realms, limit, skip, user, which
	 * differs from search, where the user comes third. Both switch branches wrap the error the
	 * same way, so every failure becomes DataAccessException.
	 */
	public static ProfileSearchResults searchDirectory(DbContext context, Connection con, GroupQueryParams queryParams, Id authUserId) throws SQLException {
		List<BaseObjectRef> groups = new ArrayList<BaseObjectRef>();
		final String spSql = "{call group_directory_search(?,?,?,?,?) }"; //$NON-NLS-1$

		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			int paramCount = 1;
			callableStatement.setString(paramCount++, queryParams.getName());
			callableStatement.setArray(paramCount++, con.createArrayOf("bigint", queryParams.getRealms().toArray())); //$NON-NLS-1$
			callableStatement.setInt(paramCount++, queryParams.getLimit());
			callableStatement.setInt(paramCount++, queryParams.getSkip());
			callableStatement.setLong(paramCount++, authUserId.value());

			try (ResultSet rs = callableStatement.executeQuery()) {
				while (rs.next()) {
					final GroupObjectRef group = new GroupObjectRef.Builder()
						.type(EntityType.GROUP)
						.id(new Id(rs.getLong("permanent_id"))) //$NON-NLS-1$
						.name(rs.getString("name"))
						.build(); //$NON-NLS-1$
					groups.add(group);
				}
			}
		} catch (SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
			case INVALID_COLUMN_REFERENCE: throw new DataAccessException(e);
			default: throw new DataAccessException(e);
			}
		}
		// The result carries only the profile list, with nothing else set on the builder.
		return new ProfileSearchResults.Builder().profiles(groups).build();
	}
	
	/**
	 * Works like retrieveByGroupId, with the same binding, null-on-no-row result and error
	 * mapping, but calls the procedure that retrieves the group within its realm.
	 */
	public static Group retrieveByGroupIdWithinRealm(DbContext context, Connection con, Id groupId, Set<Id> realms, Id authUserId)
			throws SQLException {
		final String spSql = "{call group_retrieve_by_permanent_id_within_realm(?,?,?) }"; //$NON-NLS-1$
		Group storedGroup = null;
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			Array array = con.createArrayOf("bigint", realms.toArray()); //$NON-NLS-1$
			callableStatement.setLong(1, groupId.value());
			callableStatement.setArray(2, array);
			callableStatement.setLong(3, authUserId.value());
			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					storedGroup = rowToGroupObject(rs);
				}
			} catch (SQLException sqlException) {
				switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
				case NOT_AUTHORIZED: throw new ObjectNotFoundException(CoreMessageCode.NoSuchGroup, new String[] { groupId.toString() }); 
				case NO_DATA: throw new ObjectNotFoundException(CoreMessageCode.NoSuchGroup, new String[] { groupId.toString() }); 
				default: throw new DataAccessException(sqlException); 
				}
			}
		}
		return storedGroup;
	}

}
