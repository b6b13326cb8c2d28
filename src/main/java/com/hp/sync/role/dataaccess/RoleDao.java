/*
 * Maps role operations onto PostgreSQL stored procedures called through JDBC CallableStatement:
 * create, delete, lookup by realm, and lookup of one role or its name by id. Each method binds Id
 * values as longs, runs the call and turns result rows into Role objects through rowToObject.
 * Statements and result sets are closed by try-with-resources. SQL errors are translated by
 * SQLSTATE through PostgresErrorCode into conflict, bad-request or not-found exceptions, and any
 * other code is wrapped in DataAccessException. Every method uses the connection it is given and
 * neither commits nor closes it.
 */
package com.hp.sync.role.dataaccess;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.RoleIncludeType;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.Role;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class RoleDao {

    final static ISyncLogger LOGGER = LogManager.getLogger(RoleDao.class);

    private RoleDao() {
    }

    /**
     * Generates the new role's permanent id here rather than in the database. Returns the first
     * row the procedure sends back, or null if it sends none.
     */
    public static Role create(DbContext context, Connection con, Role role, Id authUserId) {
        final String spSql = "{call role_create(?,?,?,?,?,?,?)}";
        Role storedRole = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            // paramCount advances after each bind, so the seven placeholders get 1 through 7 in
            // order; the final authUserId bind uses 7 without advancing. Reordering these lines
            // must keep step with the procedure's parameter order.
            int paramCount = 1;
            callableStatement.setLong(paramCount++, IdGenerator.newId().value());
            callableStatement.setString(paramCount++, role.getName());
            callableStatement.setString(paramCount++, role.getDescription());
            callableStatement.setLong(paramCount++, role.getRealmId().value());
            callableStatement.setInt(paramCount++, role.getRank());
            callableStatement.setBoolean(paramCount++, role.getCanAccessUnownedData());
            callableStatement.setLong(paramCount, authUserId.value());

            try (ResultSet rs = callableStatement.executeQuery()) {

                if (rs.next()) {
                    storedRole = rowToObject(rs);
                }
            }
        } catch (SQLException e) {
            // UNIQUE_VIOLATION means a role with that name already exists; NODE_VIOLATION and
            // NOT_AUTHORIZED become role-add and invalid-parent errors, and any other state is
            // wrapped.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case UNIQUE_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.RoleNameConflict);
                case NODE_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.UnableAddRole);
                case NOT_AUTHORIZED:
                    throw new BadRequestException(CoreMessageCode.InvalidParent);
                default:
                    throw new DataAccessException(e);
            }
        }

        return storedRole;
    }

    /**
     * If the procedure raises NO_DATA, the method returns normally with no exception.
     * NODE_VIOLATION and FOREIGN_KEY_VIOLATION both surface as UnableDeleteRole.
     */
    public static void delete(DbContext context, Connection con, Id roleId) {
        final String spSql = "{call role_delete(?) }";

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {

            callableStatement.setLong(1, roleId.value());
            callableStatement.execute();
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NODE_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.UnableDeleteRole);
                case NO_DATA:
                    break;
                case FOREIGN_KEY_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.UnableDeleteRole);
                default:
                    throw new DataAccessException(e);
            }
        }
    }

    /**
     * Returns an empty list, never null, when no rows come back. NOT_AUTHORIZED is reported as a
     * missing realm that carries realmId's text.
     */
    public static List<Role> getRolesByRealmId(DbContext context, Connection con, Id realmId, Id authUserId, RoleIncludeType include) throws SQLException {
        List<Role> roles = new ArrayList<>();

        final String spSql = "{call role_retrieve_by_realm_id(?,?,?) }";

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {

            callableStatement.setLong(1, realmId.value());
            callableStatement.setLong(2, authUserId.value());
            // Only ALL sends true as the third argument; every other include value sends false. A
            // null include throws NullPointerException at this switch.
            switch (include) {
                case ALL:
                    callableStatement.setBoolean(3, true);
                    break;
                default:
                    callableStatement.setBoolean(3, false);
                    break;
            }
            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    roles.add(rowToObject(rs));
                }
            }
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NOT_AUTHORIZED:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchRealm, new String[]{realmId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }

        return roles;
    }

    /**
     * Column names must match what each retrieval procedure returns. JDBC getLong and getInt give
     * 0 for SQL NULL, so a NULL id column becomes Id 0.
     */
    private static Role rowToObject(ResultSet rs) throws SQLException {
        return new Role.Builder()
                .roleId(new Id(rs.getLong("permanent_id")))
                .name(rs.getString("name"))
                .description(rs.getString("description"))
                .realmId(new Id(rs.getLong("realm_permanent_id")))
                .rank(rs.getInt("rank"))
                .canAccessUnownedData(rs.getBoolean("can_access_unowned_data"))
                .build();
    }

    /**
     * Reads column 1 of each row and keeps the last one. One row gives its name, several give the
     * final one's name, and none gives null.
     */
    public static String getRoleNameByRoleId(DbContext dbContext, Connection con, Id roleId) {

        final String spSql = "{call role_name_retrieve_using_roleid(?) }";
        String roleName = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, roleId.value());

            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    roleName = rs.getString(1);
                }
            }

        } catch (SQLException e) {

            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NOT_AUTHORIZED:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchRole, new String[]{roleId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }
        return roleName;
    }

    /**
     * Uses the same last-row-wins rule as getRoleNameByRoleId, with rows mapped through
     * rowToObject. Returns null when no row comes back and throws NoSuchRole on NOT_AUTHORIZED.
     */
    public static Role getRoleByRoleId(DbContext dbContext, Connection con, Id roleId) {

        final String spSql = "{call role_retrieve_using_roleid(?) }";

        Role storedRole = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {

            callableStatement.setLong(1, roleId.value());

            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    storedRole = rowToObject(rs);
                }
            }

        } catch (SQLException e) {

            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NOT_AUTHORIZED:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchRole, new String[]{roleId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }
        return storedRole;
    }
}
