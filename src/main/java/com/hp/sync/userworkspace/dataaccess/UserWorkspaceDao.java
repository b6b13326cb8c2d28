/*
 * Reads, creates and deletes rows that link users to workspaces by calling stored procedures over
 * a JDBC connection the caller supplies, and turns the result rows into UserWorkspace objects.
 * Each public method prepares one callable statement and binds its parameters in placeholder
 * order. It maps rows with rowToObject for create or fullRowToObject for the lookups, then closes
 * the statement in a finally block; the connection itself is never closed here. Postgres SQL
 * states raised during execution are turned into conflict, not-found or DataAccessException
 * errors. retrieveKeyByUserIdWorkspaceId builds on retrieveByUserId to push a user's wrapped keys
 * onto a CryptoKeyStack.
 */
package com.hp.sync.userworkspace.dataaccess;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.UserWorkspace;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for user workspace relations.
 */
public final class UserWorkspaceDao {
    /**
     * All members are static, so the class is never instantiated.
     */
    private UserWorkspaceDao() {
    }

    /**
     * Inserts the link through user_workspace_create and returns the row it yields, or null if the
     * procedure returns no row. Parameters are bound in the order user id, workspace id, key
     * bytes, matching the three placeholders. Only errors from executing the query or reading the
     * row are translated; an SQLException while binding parameters propagates unchanged.
     */
    public static UserWorkspace create(final DbContext ctx, final Connection con,
                                       final Id userId, final Id workspaceId,
                                       final CryptoKeyStack aKeyStack) throws SQLException {
        final String spSql = "{call user_workspace_create(?,?,?) }";
        UserWorkspace addedUserWorkspace = null;
        final CallableStatement callableStatement = con.prepareCall(spSql);
        try {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, userId.value());
            callableStatement.setLong(paramCount++, workspaceId.value());
            // Stores the key at the top of aKeyStack, still wrapped, as the workspace key.
            callableStatement.setBytes(paramCount++, aKeyStack.peekKey().getKeyData());
            try (final ResultSet rs = callableStatement.executeQuery();) {
                if (rs.next()) {
                    addedUserWorkspace = rowToObject(rs);
                }
            } catch (SQLException e) {
                // Unique, integrity and foreign-key violations all become the same
                // CoreConflictException carrying the user id, so the message code does not tell
                // them apart; any other state is wrapped in DataAccessException.
                switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                    case UNIQUE_VIOLATION:
                        throw new CoreConflictException(
                            CoreMessageCode.DataAccessException, new String[]{userId.toString()});
                    case INTEGRITY_CONSTRAINT_VIOLATION:
                        throw new CoreConflictException(
                            CoreMessageCode.DataAccessException, new String[]{userId.toString()});
                    case FOREIGN_KEY_VIOLATION:
                        throw new CoreConflictException(
                            CoreMessageCode.DataAccessException, new String[]{userId.toString()});
                    default:
                        throw new DataAccessException(e);
                }
            }
        } finally {
            // Runs on success and on every thrown exception, so the statement is released even
            // when the error translation above throws.
            callableStatement.close();
        }
        return addedUserWorkspace;
    }

    /**
     * Returns only the first row of user_workspace_retrieve_by_workspace_id, mapped with the full
     * column set, and ignores any later rows. An empty result gives null; only a NO_DATA SQL state
     * raised by the procedure becomes ObjectNotFoundException.
     */
    public static UserWorkspace retrieveByWorkspaceId(final DbContext ctx, final Connection con,
                                                final Id workspaceId) throws SQLException {
        final String spSql = "{call user_workspace_retrieve_by_workspace_id(?) }";
        UserWorkspace workspace = null;
        final CallableStatement callableStatement = con.prepareCall(spSql);
        try {
            int paramCount = 1;
            // There is a single placeholder, so paramCount is used without incrementing.
            callableStatement.setLong(paramCount, workspaceId.value());
            try (final ResultSet rs = callableStatement.executeQuery();) {
                if (rs.next()) {
                    workspace = fullRowToObject(rs);
                }
            } catch (SQLException e) {
                switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                    case NO_DATA:
                        throw new ObjectNotFoundException(CoreMessageCode.NoSuchWorkspace,
                                                          new String[]{workspaceId.toString()});
                    default:
                        throw new DataAccessException(e);
                }
            }
        } finally {
            callableStatement.close();
        }
        return workspace;
    }

    /**
     * Collects every row that user_workspace_retrieve_by_permanent_id returns for the user, in the
     * procedure's order. An empty result gives an empty list, while a NO_DATA SQL state raised by
     * the procedure becomes ObjectNotFoundException with NoSuchUser.
     */
    public static List<UserWorkspace> retrieveByUserId(final DbContext ctx, final Connection con, final Id userId)
        throws SQLException {
        final String spSql = "{call user_workspace_retrieve_by_permanent_id(?) }";
        final CallableStatement callableStatement = con.prepareCall(spSql);
        final List<UserWorkspace> retrievedUserWorkspaces = new ArrayList<>();
        try {
            int paramCount = 1;
            callableStatement.setLong(paramCount, userId.value());
            try (final ResultSet rs = callableStatement.executeQuery();) {
                while (rs.next()) {
                    final UserWorkspace retrievedUserWorkspace = fullRowToObject(rs);
                    retrievedUserWorkspaces.add(retrievedUserWorkspace);
                }
            } catch (SQLException e) {
                switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                    case NO_DATA:
                        throw new ObjectNotFoundException(CoreMessageCode.NoSuchUser,
                                                          new String[]{userId.toString()});
                    default:
                        throw new DataAccessException(e);
                }
            }
        } finally {
            callableStatement.close();
        }
        return retrievedUserWorkspaces;
    }

    /**
     * Looks up rows for many users within one realm at once by passing the ids as a single
     * Postgres bigint array; for ids 7 and 9 the second parameter is the array {7,9}. Every
     * SQLException from the query or row mapping becomes DataAccessException, with no NO_DATA
     * case, while errors from createArrayOf or setLong propagate as raw SQLException.
     */
    public static List<UserWorkspace> retrieveByUserIds(final DbContext ctx, final Connection con,
                                                        final Id realmId,
                                                        final List<Id> userIds) throws SQLException {
        final String spSql = "{call user_workspace_retrieve_by_user_ids(?,?) }";
        final List<UserWorkspace> retrievedUserWorkspaces = new ArrayList<>();
        // Converted before the statement is prepared, so a null element in userIds fails with
        // NullPointerException before any statement is opened.
        Object[] users = toArray(userIds);
        final CallableStatement callableStatement = con.prepareCall(spSql);
        try {
            // The bigint element type matches the long values produced by toArray; an empty id
            // list gives an empty array.
            final Array userIdArray = con.createArrayOf("bigint", users);
            int paramCount = 1;
            callableStatement.setLong(paramCount++, realmId.value());
            callableStatement.setArray(paramCount, userIdArray);
            try (final ResultSet rs = callableStatement.executeQuery();) {
                while (rs.next()) {
                    final UserWorkspace retrievedUserWorkspace = fullRowToObject(rs);
                    retrievedUserWorkspaces.add(retrievedUserWorkspace);
                }
            } catch (SQLException e) {
                throw new DataAccessException(e);
            }
        } finally {
            callableStatement.close();
        }
        return retrievedUserWorkspaces;
    }

    /**
     * Unwraps each Id to its numeric value into an Object[], as createArrayOf expects, keeping
     * list order; ids 3 and 5 give [3, 5]. A null list or element throws NullPointerException.
     */
    private static Object[] toArray(List<Id> ids) {
        Object[] array = new Object[ids.size()];
        for (int n = 0; n < ids.size(); n++) {
            array[n] = ids.get(n).value();
        }
        return array;
    }

    /**
     * Same flow as retrieveByUserIds, but binds group ids to user_workspace_retrieve_by_group_ids;
     * every row is mapped with fullRowToObject, and query errors become DataAccessException.
     */
    public static List<UserWorkspace> retrieveByGroupIds(final DbContext ctx, final Connection con,
                                                         final Id realmId,
                                                         final List<Id> groupIds) throws SQLException {
        final String spSql = "{call user_workspace_retrieve_by_group_ids(?,?) }";
        final List<UserWorkspace> retrievedUserWorkspaces = new ArrayList<>();
        Object[] groups = toArray(groupIds);
        final CallableStatement callableStatement = con.prepareCall(spSql);
        try {
            final Array groupIdArray = con.createArrayOf("bigint", groups);
            int paramCount = 1;
            callableStatement.setLong(paramCount++, realmId.value());
            callableStatement.setArray(paramCount++, groupIdArray);
            try (final ResultSet rs = callableStatement.executeQuery();) {
                while (rs.next()) {
                    final UserWorkspace retrievedUserWorkspace = fullRowToObject(rs);
                    retrievedUserWorkspaces.add(retrievedUserWorkspace);
                }
            } catch (SQLException e) {
                throw new DataAccessException(e);
            }
        } finally {
            callableStatement.close();
        }
        return retrievedUserWorkspaces;
    }

    /**
     * Removes the link through user_workspace_delete and returns null on every path that does not
     * throw, so the result carries no information. Here the catch covers binding as well as
     * execution. A foreign-key violation becomes CoreConflictException with UserHasDevices,
     * NO_DATA is treated as nothing to delete, and any other state becomes DataAccessException.
     */
    public static UserWorkspace delete(final DbContext ctx, final Connection con, final Id userId, final Id workspaceId)
        throws SQLException {
        final String spSql = "{call user_workspace_delete(?,?) }";
        final CallableStatement callableStatement = con.prepareCall(spSql);
        try {
            callableStatement.setLong(1, userId.value());
            callableStatement.setLong(2, workspaceId.value());
            callableStatement.execute();
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case FOREIGN_KEY_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.UserHasDevices,
                                                    new String[]{userId.toString()});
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
     * Maps the narrower row shape returned by the create procedure, whose user column is
     * user_permanent_id; it sets only the user id, workspace id and wrapped workspace key.
     */
    private static UserWorkspace rowToObject(final ResultSet rs) throws SQLException {
        return new UserWorkspace.Builder()
                                  .userId(new Id(rs.getLong("user_permanent_id")))
                                  .wsId(new Id(rs.getLong("ws_id")))
                                  .workspaceKey(new WrappedKey(rs.getBytes("ws_key")))
                                  .build();
    }

    /**
     * Maps the full row shape shared by the retrieve procedures, where the user column is
     * permanent_id and the user key, group and login name are also present. getLong returns 0 for
     * SQL NULL, so a row with no group gives a group Id of 0 rather than null.
     */
    private static UserWorkspace fullRowToObject(final ResultSet rs) throws SQLException {
        return new UserWorkspace.Builder()
                                  .userId(new Id(rs.getLong("permanent_id")))
                                  .wsId(new Id(rs.getLong("ws_id")))
                                  .workspaceKey(new WrappedKey(rs.getBytes("ws_key")))
                                  .userKey(new WrappedKey(rs.getBytes("user_key")))
                                  .groupId(new Id(rs.getLong("group_permanent_id")))
                                  .groupName(rs.getString("group_name"))
                                  .loginName(rs.getString("loginname"))
                                  .build();
    }

    /**
     * Pushes the user key and then the workspace key of the user's own row for the workspace, so
     * the workspace key ends up on top of the returned stack. Swapping the two pushes changes which
     * key is on top. Any SQL error becomes DataAccessException.
     */
    public static CryptoKeyStack retrieveKeyByUserIdWorkspaceId(final DbContext ctx, final Connection con,
                                                                final Id userId, final Id workspaceId,
                                                                final CryptoKeyStack aKeyStack)
        throws DataAccessException {
        // Filtering happens in memory over all of the user's rows; when several rows share the
        // workspace id, the first one in the procedure's order is used.
        try {
            final UserWorkspace retrievedUserWorkspace = retrieveByUserId(ctx, con, userId).stream()
                    .filter(userWorkspace -> userWorkspace.getWorkspaceId().equals(workspaceId))
                    .findFirst().orElse(null);
            if (retrievedUserWorkspace == null) {
                throw new ObjectNotFoundException(CoreMessageCode.NoSuchWorkspace,
                                                  new String[]{workspaceId.toString()});
            }
            final CryptoKeyStack newKeyStack = aKeyStack
                                                    .pushWrapped(retrievedUserWorkspace.getUserKey())
                                                    .pushWrapped(retrievedUserWorkspace.getWorkspaceKey());
            return newKeyStack;
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case INVALID_COLUMN_REFERENCE:
                    throw new DataAccessException(e);
                default:
                    throw new DataAccessException(e);
            }
        }
    }
}
