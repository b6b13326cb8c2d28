/*
 * Runs the stored procedure retrieve_subordinate_realms_by_realm_id for one realm id and collects
 * the first column of each returned row into a set of Ids. The caller supplies the open Connection
 * and keeps ownership of it; only the CallableStatement created here is closed.
 */
package com.hp.sync.security.dataaccess;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.DataAccessException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public final class AuthenticatedUserDao  {

    private AuthenticatedUserDao() {
    }

    public static Set<Id> retrieveSubordinateRealmsByRealmId(DbContext context, Connection con, Id id) throws SQLException  {

        String spSql = "{call retrieve_subordinate_realms_by_realm_id(?) }";
        CallableStatement callableStatement = con
                .prepareCall(spSql);
        Set<Id> retrievedUserSubrealms = new HashSet<>();
        try {
            int paramCount = 1;
            // Binds the realm id as a long to the single placeholder; the procedure takes no other
            // parameters.
            callableStatement.setLong(paramCount++, id.value());

            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    // paramCount is reset for each row so that column 1 is read every time.
                    paramCount = 1;
                    Id subrealmId = new Id(rs.getLong(paramCount++));
                    retrievedUserSubrealms.add(subrealmId);
                }
            } catch (SQLException e) {
                // SQL errors raised while executing or reading rows leave wrapped in
                // DataAccessException, while an SQLException from prepareCall itself propagates
                // unwrapped through the throws clause.
                throw new DataAccessException(e);
            }
        } finally {
            // The finally block closes the statement whether the query returns normally or throws.
            callableStatement.close();
        }
        return retrievedUserSubrealms;
    }
}
