package com.hp.sync.roletemplate.dataaccess;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.Role;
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

/**
 * The data access layer for role templates.
 */
public final class RoleTemplateDao {

    static final ISyncLogger LOGGER = LogManager.getLogger(RoleTemplateDao.class);

    private RoleTemplateDao() {
    }

    /**
     * Utility to call the stored procedure {@code role_template_retrieve} with
     * the realm id, the template type and the id of the requesting user.
     *
     * @param ctx          The application domain context.
     * @param con          The database connection.
     * @param realmId      The realm whose role templates are retrieved.
     * @param templateType The type of role templates to query.
     * @param authUserId   The id of the user making this request.
     * @return a list of the roles of the matching role templates
     * @throws DataAccessException if a data access error occurs.
     * @throws ObjectNotFoundException if the requesting user isn't authorized
     * for the realm.
     */
    public static List<Role> retrieveRoles(final DbContext ctx, final Connection con,
            final Id realmId, final int templateType, final Id authUserId) throws SQLException {

        // Rows are added in the order the procedure returns them. No matching rows gives an empty
        // list, never null.
        List<Role> roles = new ArrayList<>();
        String spSql = "{call role_template_retrieve(?,?,?) }";
        try {
            // Parameter positions must match the procedure's signature: realm id, then template
            // type, then requesting user id.
            try (CallableStatement cs = con.prepareCall(spSql)) {
                cs.setLong(1, realmId.value());
                cs.setInt(2, templateType);
                cs.setLong(3, authUserId.value());
                try (ResultSet rs = cs.executeQuery()) {
                    while (rs.next()) {
                        roles.add(rowToObject(rs));
                    }
                }
            }
        } catch (SQLException e) {
            // Only the SQL state decides the mapping. NOT_AUTHORIZED is reported as a missing
            // realm, with the realm id as the message argument.
            PostgresErrorCode errorCode = PostgresErrorCode.fromValue(e.getSQLState());
            switch (errorCode) {
                case NOT_AUTHORIZED:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchRealm, new String[]{realmId.toString()});
                default:
                    // Every other SQL failure, including a failed row mapping, is wrapped
                    // unchanged.
                    throw new DataAccessException(e);
            }
        }

        return roles;
    }

    /**
     * Columns are read by name. A SQL NULL id reads as 0 and becomes an Id of 0. A NULL
     * can_access_unowned_data reads as false.
     */
    private static Role rowToObject(final ResultSet rs) throws SQLException {
        return new Role.Builder()
                .roleId(new Id(rs.getLong("permanent_id")))
                .name(rs.getString("name"))
                .description(rs.getString("description"))
                .realmId(new Id(rs.getLong("realm_permanent_id")))
                .rank(rs.getInt("rank"))
                .canAccessUnownedData(rs.getBoolean("can_access_unowned_data"))
                .build();
    }

}
