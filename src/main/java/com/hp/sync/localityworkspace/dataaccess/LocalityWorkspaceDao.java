/*
 * Static data access for locality workspace records, using stored procedures called over a JDBC
 * Connection that the caller supplies. Each method binds its parameters in the order the procedure
 * expects, runs it, and turns result rows into model objects through the private row converters at
 * the bottom. Postgres SQLSTATE codes raised while executing or reading are translated into the
 * service's own exceptions (conflict, not found, bad request), with DataAccessException for
 * anything else. The caller owns the connection and any transaction around these calls, and each
 * method closes its own statement before returning.
 */
package com.hp.sync.localityworkspace.dataaccess;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.ConflictDetectionType;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.LocalityUserKey;
import com.hp.sync.common.model.LocalityWorkspace;
import com.hp.sync.common.model.WorkspaceKeysMapping;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class LocalityWorkspaceDao {

	/**
	 * Private constructor so the class cannot be instantiated; every member is static.
	 */
	private LocalityWorkspaceDao() {
		// do nothing
	}

	/**
	 * Inserts a workspace and returns the first row the procedure sends back, mapped by
	 * rowToObject, or null if it returns no row. Constraint violations become
	 * CoreConflictException tagged with the locality id, and other SQL failures while executing
	 * become DataAccessException.
	 */
	public static LocalityWorkspace create(final DbContext context, final Connection con, final LocalityWorkspace localityWorkspace) throws SQLException {
		final String spSql = "{call locality_workspace_create(?,?,?,?,?,?,?,?) }";

		final CallableStatement callableStatement = con.prepareCall(spSql);
		LocalityWorkspace addedLocalityWorkspace = null;
		try {
			// Parameter order must match the eight placeholders: locality id, workspace type,
			// workspace id, device id, root asset id, wrapped key bytes, conflict detection type
			// value, customer id.
			int paramCount = 1;
			callableStatement.setObject(paramCount++, localityWorkspace.getLocalityId().value());
			callableStatement.setString(paramCount++, localityWorkspace.getWorkspaceType());
			callableStatement.setLong(paramCount++, localityWorkspace.getWorkspaceId().value());
			callableStatement.setLong(paramCount++, localityWorkspace.getDeviceId().value());
			callableStatement.setObject(paramCount++, localityWorkspace.getRootAssetId().value());
			// A workspace without a wrapped key is stored with a SQL NULL key instead of
			// dereferencing the missing key object.
			if (localityWorkspace.getWrappedWorkspaceKey() != null) {
				callableStatement.setBytes(paramCount++, localityWorkspace.getWrappedWorkspaceKey().getKeyData());
			} else {
				callableStatement.setBytes(paramCount++, null);
			}
			callableStatement.setInt(paramCount++, localityWorkspace.getConflictDetectionType().getValue());
			callableStatement.setLong(paramCount++, localityWorkspace.getCustomerId().value());

			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					addedLocalityWorkspace = rowToObject(rs);
				}
			} catch (final SQLException e) {
				// Unique, integrity and foreign key violations all produce the same conflict
				// exception, so callers cannot tell them apart by type.
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case UNIQUE_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.DataAccessException, new String[] {localityWorkspace.getLocalityId().toString()});
				case INTEGRITY_CONSTRAINT_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.DataAccessException, new String[] {localityWorkspace.getLocalityId().toString()});
				case FOREIGN_KEY_VIOLATION:
					// Parent data missing
					throw new CoreConflictException(CoreMessageCode.DataAccessException, new String[] {localityWorkspace.getLocalityId().toString()});
				default:
					throw new DataAccessException(e);
				}
			}
		} finally {
			callableStatement.close();
		}
		return addedLocalityWorkspace;
	}

	/**
	 * Returns every workspace of the given type in the locality, in the order the procedure yields
	 * them; if no rows come back the list is empty. A NO_DATA SQLSTATE raised by the procedure is
	 * reported as BadRequestException naming the type and locality.
	 */
	public static List<LocalityWorkspace> retrieveByLocalityIdAndType(final DbContext context, final Connection con, final LocalityId localityId, final String workspaceType)
			throws SQLException {
		final String spSql = "{call locality_workspace_retrieve_by_type(?,?) }";
		final List<LocalityWorkspace> localityWorkspaces = new ArrayList<>();
		final CallableStatement callableStatement = con.prepareCall(spSql);

		try {
			int paramCount = 1;
			callableStatement.setObject(paramCount++, localityId.value());
			// The counter is not advanced here because this is the last placeholder.
			callableStatement.setString(paramCount, workspaceType);
			try (ResultSet rs = callableStatement.executeQuery()) {
				while (rs.next()) {
					localityWorkspaces.add(rowToObject(rs));
				}
			} catch (final SQLException e) {
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new BadRequestException(CoreMessageCode.LocalityWorkspaceNotFound, new String[] {workspaceType, localityId.toString()});
				default:
					throw new DataAccessException(e);
				}
			}
		} finally {
			callableStatement.close();
		}
		return localityWorkspaces;
	}

	/**
	 * Collects the workspace ids the procedure returns for the locality, one per row, through
	 * rowToWorkspaceId. Every SQL failure during execution or reading is wrapped without
	 * inspecting its SQLSTATE.
	 */
	public static List<Long> retrieveExpiredStoppedShareWorkspaces(final DbContext context, final Connection con, final LocalityId localityId) throws SQLException {
		final String spSql = "{call retrieve_expired_stopped_share_workspaces(?) }";
		final List<Long> workspaceIds = new ArrayList<>();
		final CallableStatement callableStatement = con.prepareCall(spSql);

		try {
			int paramCount = 1;
			callableStatement.setObject(paramCount++, localityId.value());
			try (ResultSet rs = callableStatement.executeQuery()) {
				while (rs.next()) {
					workspaceIds.add(rowToWorkspaceId(rs));
				}
			} catch (final SQLException e) {
				throw new DataAccessException(e);
			}
		} finally {
			callableStatement.close();
		}
		return workspaceIds;
	}

	/**
	 * Lists all workspaces linked to the user id. The method declares no checked exception:
	 * SQLExceptions from preparing, binding or closing the statement are caught by the outer
	 * handler and rethrown as DataAccessException.
	 */
	public static List<LocalityWorkspace> retrieveByUserId(final DbContext dbContext, final Connection connection, final Id userId) {
		final String spSql = "{call locality_workspace_retrieve_by_user_id(?) }";
		final List<LocalityWorkspace> result = Lists.newArrayList();
		try {
			final CallableStatement callableStatement = connection.prepareCall(spSql);
			callableStatement.setLong(1, userId.value());
			try (ResultSet rs = callableStatement.executeQuery()) {
				while (rs.next()) {
					result.add(rowToObject(rs));
				}
			} catch (final SQLException e) {
				// A NO_DATA SQLSTATE becomes ObjectNotFoundException carrying only the user id.
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.LocalityWorkspaceNotFound, new String[] {userId.toString()});
				default:
					throw new DataAccessException(e);
				}
			} finally {
				callableStatement.close();
			}
			return result;
		} catch (final SQLException e1) {
			throw new DataAccessException(e1);
		}
	}

	/**
	 * Returns the workspace ids for the user whose device status is one of the given status codes.
	 * Results go into a HashSet, so an id returned on several rows appears once and no order is
	 * kept.
	 */
	public static Set<Id> retrieveWorkspaceIdsByDeviceStatus(final DbContext dbContext, final Connection connection, final Id userId, final List<Integer> deviceStatusTypes) {
		final String spSql = "{call retrieve_pending_delete_workspaceIds(?, ?) }";
		final Set<Id> result = Sets.newHashSet();
		try {
			final CallableStatement callableStatement = connection.prepareCall(spSql);
			callableStatement.setLong(1, userId.value());
			// The Integer list is sent as a Postgres bigint array; for example statuses [2, 3] are
			// passed as the array {2,3}.
			callableStatement.setArray(2, connection.createArrayOf("bigint", deviceStatusTypes.toArray()));
			try (ResultSet rs = callableStatement.executeQuery()) {
				while (rs.next()) {
					// Reads the id by column position 1, not by name, so the procedure's first
					// output column must be the workspace id.
					final Id workspaceId = new Id(rs.getLong(1));
					result.add(workspaceId);
				}
			} catch (final SQLException e) {
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				default:
					throw new DataAccessException(e);
				}
			} finally {
				callableStatement.close();
			}
			return result;
		} catch (final SQLException e1) {
			throw new DataAccessException(e1);
		}
	}

	/**
	 * Looks up the workspace bound to one device in a locality and returns the first matching row,
	 * or null if the query returns no rows.
	 */
	public static LocalityWorkspace retrieveByLocalityIdAndDeviceId(final DbContext dbContext, final Connection connection, final LocalityId localityId, final Id deviceId) {
		final String spSql = "{call locality_workspace_by_device_id(?,?) }";
		LocalityWorkspace localityWorkspace = null;
		// A null device id is rejected before any database work, with the locality id in the
		// message.
		if (deviceId == null) {
			throw new BadRequestException(CoreMessageCode.DeviceIdMissing, new String[] {localityId.toString()});
		}
		try {
			final CallableStatement callableStatement = connection.prepareCall(spSql);
			int paramCount = 1;
			callableStatement.setObject(paramCount++, localityId.value());
			callableStatement.setLong(paramCount, deviceId.value());
			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					localityWorkspace = rowToObject(rs);
				}
			} catch (final SQLException e) {
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				// A NO_DATA SQLSTATE is reported with the BackupWorkspaceNotFound code, naming
				// both the locality and the device.
				case NO_DATA:
					throw new BadRequestException(CoreMessageCode.BackupWorkspaceNotFound, new String[] {localityId.toString(), deviceId.toString()});
				default:
					throw new DataAccessException(e);
				}
			} finally {
				callableStatement.close();
			}
			return localityWorkspace;
		} catch (final SQLException e1) {
			throw new DataAccessException(e1);
		}
	}

	/**
	 * Fetches a workspace by its id and returns the first row, or null when the result set is
	 * empty. A NO_DATA SQLSTATE from the procedure becomes ObjectNotFoundException with
	 * NoSuchWorkspace.
	 */
	public static LocalityWorkspace retrieveByWorkspaceId(final DbContext dbContext, final Connection connection, final Id workspaceId) {
		final String spSql = "{call locality_workspace_retrieve_by_workspace_id(?) }";
		LocalityWorkspace localityWorkspace = null;
		try {
			final CallableStatement callableStatement = connection.prepareCall(spSql);
			int paramCount = 1;
			callableStatement.setLong(paramCount++, workspaceId.value());;
			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					localityWorkspace = rowToObject(rs);
				}
			} catch (final SQLException e) {
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchWorkspace, new String[] {workspaceId.toString()});
				default:
					throw new DataAccessException(e);
				}
			} finally {
				callableStatement.close();
			}
			return localityWorkspace;
		} catch (final SQLException e1) {
			throw new DataAccessException(e1);
		}
	}

	/**
	 * Deletes a workspace by id and returns null on every path that does not throw. A NO_DATA
	 * SQLSTATE is treated as success, so deleting an id that does not exist is not reported.
	 */
	public static LocalityWorkspace delete(final DbContext context, final Connection con, final Id workspaceId) throws SQLException {
		final String spSql = "{call locality_workspace_delete(?) }";
		final CallableStatement callableStatement = con.prepareCall(spSql);
		try {
			callableStatement.setLong(1, workspaceId.value());
			callableStatement.execute();
		} catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
			case NO_DATA:
				return null;
			default:
				throw new DataAccessException(e);
			}
		} finally {
			callableStatement.close();
		}
		return null;
	}

	/**
	 * Moves a workspace from its current device to toDeviceId. The row is identified by the
	 * locality, type and current device id taken from fromLocalityWorkspace; the returned object
	 * is the updated row from the procedure, or null if none came back.
	 */
	public static LocalityWorkspace updateDeviceId(final DbContext context, final Connection con, final LocalityWorkspace fromLocalityWorkspace, final Id toDeviceId)
			throws SQLException {
		final String spSql = "{call locality_workspace_update_deviceId(?,?,?,?) }";
		final CallableStatement callableStatement = con.prepareCall(spSql);

		LocalityWorkspace updatedLocalityWorkspace = null;
		try {
			int paramCount = 1;
			callableStatement.setObject(paramCount++, fromLocalityWorkspace.getLocalityId().value());
			callableStatement.setString(paramCount++, fromLocalityWorkspace.getWorkspaceType());
			callableStatement.setLong(paramCount++, fromLocalityWorkspace.getDeviceId().value());
			callableStatement.setLong(paramCount++, toDeviceId.value());

			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					updatedLocalityWorkspace = rowToObject(rs);
				}
			} catch (final SQLException e) {
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case UNIQUE_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.DataAccessException, new String[] {fromLocalityWorkspace.getLocalityId().toString()});
				case FOREIGN_KEY_VIOLATION:
					// Parent data missing
					throw new CoreConflictException(CoreMessageCode.DataAccessException, new String[] {fromLocalityWorkspace.getLocalityId().toString()});
				// A NO_DATA SQLSTATE here is reported as NoSuchDevice, keyed by the locality id.
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] {fromLocalityWorkspace.getLocalityId().toString()});
				default:
					throw new DataAccessException(e);
				}
			}
		} finally {
			callableStatement.close();
		}
		return updatedLocalityWorkspace;
	}

	/**
	 * Sets the numeric status of one workspace. workspaceId must not be null, since setLong
	 * unboxes it. A NO_DATA SQLSTATE becomes ObjectNotFoundException with NoSuchWorkspace.
	 */
	public static void updateStatus(final DbContext context, final Connection con, final Long workspaceId, final int status) throws SQLException {
		final String sql = "{call locality_workspace_update_status(?,?) }";
		final CallableStatement callableStatement = con.prepareCall(sql);
		try {
			int paramCount = 1;
			callableStatement.setLong(paramCount++, workspaceId);
			callableStatement.setInt(paramCount++, status);

			callableStatement.execute();

		} catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
			case NO_DATA:
				throw new ObjectNotFoundException(CoreMessageCode.NoSuchWorkspace, new String[] {workspaceId.toString()});
			default:
				throw new DataAccessException(e);
			}
		} finally {
			callableStatement.close();
		}
	}

	/**
	 * Reads the locality to user key mapping for all rows the procedure returns, building one
	 * LocalityUserKey per row. The procedure takes no parameters.
	 */
	public static List<LocalityUserKey> getLocalityUserKeyMapping(final DbContext context, final Connection con) throws SQLException {
		final String sql = "{call locality_id_user_key_mapping() }";
		final CallableStatement callableStatement = con.prepareCall(sql);
		final List<LocalityUserKey> localityUserKeyList = new ArrayList<>();
		// Only execution and reading sit inside the handler; a failure in prepareCall leaves the
		// method as a plain SQLException.
		try (ResultSet rs = callableStatement.executeQuery()) {
			while (rs.next()) {
				final LocalityUserKey localityUserKey = rowToLocalityUserKey(rs);
				localityUserKeyList.add(localityUserKey);
			}
		} catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
			default:
				throw new DataAccessException(e);
			}
		} finally {
			callableStatement.close();
		}
		return localityUserKeyList;
	}

	/**
	 * Reads workspace key mapping rows, one WorkspaceKeysMapping per row, with the same error
	 * handling as getLocalityUserKeyMapping.
	 */
	public static List<WorkspaceKeysMapping> getWorkspaceKeysMapping(final DbContext context, final Connection con) throws SQLException {
		final List<WorkspaceKeysMapping> workspaceKeysMappingList = new ArrayList<>();
		final String sql = "{call locality_workspace_mapping() }";
		final CallableStatement callableStatement = con.prepareCall(sql);
		try (ResultSet rs = callableStatement.executeQuery()) {
			while (rs.next()) {
				final WorkspaceKeysMapping workspaceKeysMapping = rowToWorkspaceKeysMapping(rs);
				workspaceKeysMappingList.add(workspaceKeysMapping);
			}
		} catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
			default:
				throw new DataAccessException(e);
			}
		} finally {
			callableStatement.close();
		}
		return workspaceKeysMappingList;
	}

	/**
	 * Replaces the stored key of one workspace with the given wrapped key bytes; workspaceKey must
	 * not be null. The procedure is run as a query, and its result set is opened and closed
	 * without being read.
	 */
	public static void updateWorkspaceKey(final DbContext context, final Connection con, final Id workspaceId, final WrappedKey workspaceKey) throws SQLException {
		final List<WorkspaceKeysMapping> workspaceKeysMappingList = new ArrayList<>();
		final String sql = "{call workspace_key_update_for_upgrade(? , ?) }";

		final CallableStatement callableStatement = con.prepareCall(sql);
		try {
			int paramCount = 1;
			callableStatement.setLong(paramCount++, workspaceId.value());
			callableStatement.setBytes(paramCount++, workspaceKey.getKeyData());
			try (ResultSet rs = callableStatement.executeQuery()) {
				// nothing to return.
			} catch (final SQLException e) {
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				default:
					throw new DataAccessException(e);
				}
			}
		} finally {
			callableStatement.close();
		}
		return;
	}

	/**
	 * Maps the current row to a LocalityWorkspace. locality_id and root_asset_id are read as
	 * objects and parsed from their string form, so a SQL NULL in either column throws
	 * NullPointerException. ws_key is wrapped as read, so a NULL column yields a WrappedKey over
	 * null bytes rather than a null key. The customer id comes from the realm_id column.
	 */
	private static LocalityWorkspace rowToObject(final ResultSet rs) throws SQLException {
		return new LocalityWorkspace.Builder().localityId(LocalityId.fromString(rs.getObject("locality_id").toString()))
				.workspaceType(rs.getString("workspace_type")).workspaceId(new Id(rs.getLong("workspace_id")))
				.deviceId(new Id(rs.getLong("device_id"))).rootAssetId(AssetId.fromString(rs.getObject("root_asset_id").toString()))
				.wrappedWorkspaceKey(new WrappedKey(rs.getBytes("ws_key"))).customerId(new Id(rs.getLong("realm_id")))
				.conflictDetectionType(ConflictDetectionType.fromValue(rs.getInt("conflict_detection_type_id"))).build();
	}

	/**
	 * Builds a LocalityUserKey from a row holding the user key, the customer key and the locality
	 * id.
	 */
	private static LocalityUserKey rowToLocalityUserKey(final ResultSet rs) throws SQLException {
		final CryptoKeyStack keyStack = new CryptoKeyStack();
		final WrappedKey userKey = new WrappedKey(rs.getBytes("permanent_id_key"));
		final WrappedKey customerKey = new WrappedKey(rs.getBytes("customer_key"));
		// The customer key is pushed before the user key, and getUnwrapped is then called with the
		// index of the last key, size() minus one. Its return value is discarded, so only the
		// call's effects or exceptions matter, and a failure there stops this row from being
		// mapped.
		keyStack.pushWrapped(customerKey);
		keyStack.pushWrapped(userKey);
		keyStack.getUnwrapped(keyStack.getKeys().size() - 1);
		return new LocalityUserKey.Builder().userKey(userKey).customerKey(customerKey).localityId(LocalityId.fromString(rs.getObject("locality_id").toString())).build();
	}

	/**
	 * Maps one row to a WorkspaceKeysMapping. The user id is read from the permanent_id column and
	 * the entity type from node_type_id.
	 */
	private static WorkspaceKeysMapping rowToWorkspaceKeysMapping(final ResultSet rs) throws SQLException {
		return new WorkspaceKeysMapping.Builder().workspaceId(new Id(rs.getLong("workspace_id"))).customerKey(new WrappedKey(rs.getBytes("customer_key")))
				.userKey(new WrappedKey(rs.getBytes("permanent_id_key"))).workSpaceKey(new WrappedKey(rs.getBytes("ws_key"))).userId(new Id(rs.getLong("permanent_id")))
				.entityType(EntityType.fromValue(rs.getInt("node_type_id"))).build();
	}

	/**
	 * A SQL NULL workspace_id is returned as 0, because getLong returns 0 for NULL.
	 */
	private static Long rowToWorkspaceId(final ResultSet rs) throws SQLException {
		return rs.getLong("workspace_id");
	}
}
