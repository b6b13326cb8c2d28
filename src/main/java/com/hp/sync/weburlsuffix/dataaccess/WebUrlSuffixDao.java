/*
 * Fetches one web URL suffix record through a stored procedure, either by customer permanent id or
 * by suffix within a set of realms, and maps the first returned row into a WebUrlSuffix. A NO_DATA
 * SQL state is handled differently by the two lookups: it throws ObjectNotFoundException by id and
 * gives null by suffix. Other SQL failures are wrapped in DataAccessException.
 */
package com.hp.sync.weburlsuffix.dataaccess;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.CustomerStatus;
import com.hp.sync.common.model.WebUrlSuffix;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public final class WebUrlSuffixDao {
    private WebUrlSuffixDao() {
    }

    /**
     * Both procedures must return the PERMANENT_ID, SUFFIX, STATUS and IDENTITY_PROVIDER_ID
     * columns; the integer status is mapped through CustomerStatus.fromValue.
     */
    private static WebUrlSuffix rowToObject(ResultSet rs) throws SQLException {
        return new WebUrlSuffix.Builder()
                .customerId(new Id(rs.getLong("PERMANENT_ID")))
                .suffix(rs.getString("SUFFIX"))
                .status(CustomerStatus.fromValue(rs.getInt("STATUS")))
                .identityProviderId(rs.getInt("IDENTITY_PROVIDER_ID"))
                .build();
    }

    public static WebUrlSuffix retrieveById(DbContext context, Connection con, Id customerId) {
        String spSql = "{call web_url_suffix_retrieve_by_permanent_id(?) }";

        WebUrlSuffix retrievedWebUrlSuffix = null;

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            {
                callableStatement.setLong(1, customerId.value());
                try (ResultSet rs = callableStatement.executeQuery()) {
                    // The boolean from next() is not checked, so only the first row is mapped.
                    rs.next();
                    retrievedWebUrlSuffix = rowToObject(rs);
                }
            }
        } catch (SQLException e) {
            // The SQL state string is mapped to a PostgresErrorCode constant so the switch can
            // pick the NO_DATA case.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NO_DATA:
                    // This exception case is thrown when the value passed in is invalid and there is no data found
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchWebUrlSuffix, new String[]{customerId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }

        return retrievedWebUrlSuffix;
    }

    public static WebUrlSuffix retrieveBySuffix(DbContext context, Connection con, String suffix, Set<Id> realms) {
        String spSql = "{call web_url_suffix_retrieve_by_suffix(?, ?) }";

        WebUrlSuffix retrievedWebUrlSuffix = null;

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            {
                callableStatement.setString(1, suffix);
                // The realm ids are passed to the procedure's second parameter as a bigint array,
                // so realms must not be null.
                Array array = con.createArrayOf("bigint", realms.toArray());
                callableStatement.setArray(2, array);
                try (ResultSet rs = callableStatement.executeQuery()) {
                    rs.next();
                    retrievedWebUrlSuffix = rowToObject(rs);
                }
            }
        } catch (SQLException e) {
            // NO_DATA breaks out of the switch and leaves the result null, so callers of this
            // method must handle null.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NO_DATA:
                    // No data found for the suffix: return null instead of throwing
                    break;
                case INVALID_COLUMN_REFERENCE:
                    throw new DataAccessException(e);
                default:
                    throw new DataAccessException(e);
            }
        }

        return retrievedWebUrlSuffix;
    }
}
