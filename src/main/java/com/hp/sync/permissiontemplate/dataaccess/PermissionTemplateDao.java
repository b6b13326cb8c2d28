/*
 * Fetches roleId's permissions from role_template_access_permission_retrieve_by_role_id on a
 * caller-supplied Connection and maps each row to an AccessPermission exactly as PermissionDao
 * does.
 */
package com.hp.sync.permissiontemplate.dataaccess;

import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.cmx.model.metadata.AccessPermissionType;
import com.hp.cmx.model.metadata.AccessScopeType;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.db.DbContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public final class PermissionTemplateDao {

    private PermissionTemplateDao() {
    }

    /**
     * Statement and result set close through try-with-resources; SQLExceptions propagate
     * unchanged, and an empty result gives an empty set.
     */
    public static Set<AccessPermission> getAccessPermissions(DbContext context, Connection con, Id roleId) throws SQLException {
        Set<AccessPermission> permissionSet = new HashSet<>();
        String spSql = "{call role_template_access_permission_retrieve_by_role_id(?) }";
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
     * Reads the access_permission_id and access_scope_id integer columns; SQL NULL arrives as 0
     * through getInt.
     */
    private static AccessPermission rowToAccessPermission(ResultSet rs) throws SQLException {
        return new AccessPermission.Builder()
                                   .permissionType(AccessPermissionType.fromValue(rs.getInt("access_permission_id")))
                                   .scopeType(AccessScopeType.fromValue(rs.getInt("access_scope_id")))
                                   .build();
    }

}
