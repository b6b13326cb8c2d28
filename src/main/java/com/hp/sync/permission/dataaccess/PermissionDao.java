/*
 * Reads and writes a role's access permissions through stored procedure calls on a caller-supplied
 * JDBC Connection. Every method opens its own CallableStatement and ResultSet in
 * try-with-resources, so they close even on error, while the Connection stays the caller's to
 * close. Result rows pass through rowToAccessPermission, which turns two integer columns into an
 * AccessPermission, and are gathered in a HashSet.
 */
package com.hp.sync.permission.dataaccess;

import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.cmx.model.metadata.AccessPermissionType;
import com.hp.cmx.model.metadata.AccessScopeType;
import com.hp.sync.common.model.FeatureType;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public final class PermissionDao {
    private PermissionDao() {
    }

    /**
     * Adds one permission for roleId; SQL errors raised in the try block, including from
     * prepareCall and from closing the statement, are translated below.
     */
    public static void create(DbContext context, Connection con, Id roleId, AccessPermission permission)
    throws SQLException {
        String spSql = "{call role_access_permission_add(?,?,?) }";

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            // Parameters bind in order: 1 is roleId, 2 the permission type value, 3 the scope type
            // value; the counter is not advanced after the third.
            int paramCount = 1;
            callableStatement.setLong(paramCount++, roleId.value());
            callableStatement.setInt(paramCount++, permission.getPermissionType().getValue());
            callableStatement.setInt(paramCount, permission.getScopeType().getValue());
            callableStatement.executeUpdate();
        } catch (SQLException e) {
            // A unique-violation SQLState becomes CoreConflictException with UnableAddPermission;
            // any other state is wrapped in DataAccessException carrying the original exception.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case UNIQUE_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.UnableAddPermission);
                default:
                    throw new DataAccessException(e);
            }
        }
    }


    /**
     * Runs the by-role procedure once and adds one AccessPermission per row; with no rows the set
     * stays empty.
     */
    public static Set<AccessPermission> getAccessPermissions(DbContext context, Connection con, Id roleId) throws SQLException {
        Set<AccessPermission> permissionSet = new HashSet<>();
        String spSql = "{call role_access_permission_retrieve_by_role_id(?) }";
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, roleId.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    permissionSet.add(rowToAccessPermission(rs));
                }
            }
        }
        return permissionSet;
    }


    /**
     * Starts with the rows of role_default_access_permission_retrieve_by_role_id, then calls the
     * feature-type procedure once per entry of featureTypeSet, adding everything to one set. An
     * empty featureTypeSet leaves only the first query's rows; a null one throws
     * NullPointerException at the loop.
     */
    public static Set<AccessPermission> getAccessPermissions(DbContext context, Connection con,
                                                             Id roleId, Set<FeatureType> featureTypeSet)
    throws SQLException {
        Set<AccessPermission> permissionSet = new HashSet<>();
        String spSql = "{call role_default_access_permission_retrieve_by_role_id(?) }";
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, roleId.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    permissionSet.add(rowToAccessPermission(rs));
                }
            }
        }

        spSql = "{call role_access_permission_retrieve_by_role_id_by_feature_type_id(?,?) }";
        // A fresh CallableStatement is prepared per feature type, so three types mean four
        // procedure calls in all; rows equal under AccessPermission's equals and hashCode are
        // stored once.
        for (FeatureType featureType : featureTypeSet) {
            try (CallableStatement callableStatement = con.prepareCall(spSql)) {
                callableStatement.setLong(1, roleId.value());
                callableStatement.setLong(2, featureType.getValue());
                try (ResultSet rs = callableStatement.executeQuery()) {
                    while (rs.next()) {
                        permissionSet.add(rowToAccessPermission(rs));
                    }
                }
            }
        }
        return permissionSet;
    }

    /**
     * JDBC getInt returns 0 for SQL NULL, so a null column reaches fromValue as 0.
     */
    private static AccessPermission rowToAccessPermission(ResultSet rs) throws SQLException {
        return new AccessPermission.Builder()
                                   .permissionType(AccessPermissionType.fromValue(rs.getInt("access_permission_id")))
                                   .scopeType(AccessScopeType.fromValue(rs.getInt("access_scope_id")))
                                   .build();
    }
}
