/*
 * Reads and writes service provider type records (a numeric id, a name and a description) through
 * stored procedures on a Connection the caller supplies, with one static method per create,
 * retrieve, update and delete. Each method binds parameters by position, maps at most the first
 * result row with rowToServiceProviderTypesObject, and maps the failure's SQL state through
 * PostgresErrorCode to conflict, not-found or general data access exceptions. There is no shared
 * state, and connection lifecycle and transactions are left to the caller.
 */
package com.hp.sync.authentication.dataaccess;

import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.ServiceProviderType;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class ServiceProviderTypeDao {

    private ServiceProviderTypeDao() {
    }

    public static ServiceProviderType create(DbContext dbContext, Connection con, ServiceProviderType asset)
            throws SQLException {
        // The two placeholders take the name and then the description, in the order bound below.
        String spSql = "{call fedauth_service_provider_types_create(?,?) }";
        ServiceProviderType addedServiceProviderType = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            // The index starts at 1 because JDBC parameters are 1-based, and the increments must
            // follow the procedure's argument order.
            int paramCount = 1;
            callableStatement.setString(paramCount++, asset.getName());
            callableStatement.setString(paramCount++, asset.getDescription());
            try (ResultSet rs = callableStatement.executeQuery()) {
                // An empty result leaves the return value null, so callers must check for null
                // even on a successful call.
                if (rs.next()) {
                    addedServiceProviderType = rowToServiceProviderTypesObject(rs);
                }
            }
        } catch (SQLException sqle) {
            switch (PostgresErrorCode.fromValue(sqle.getSQLState())) {
                // A duplicate key becomes a conflict without naming the clashing value, unlike
                // update, which passes the name.
                case UNIQUE_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.UnableAddAsset);
                default:
                    throw new DataAccessException(sqle);
            }
        }
        return addedServiceProviderType;
    }

    public static ServiceProviderType retrieveByServiceProviderTypeId(DbContext dbContext, Connection con,
            String serviceProviderTypeId) throws SQLException {
        String spSql = "{call provider_types_get(?) }";
        ServiceProviderType storedServiceProviderType = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            // The type id string is parsed to an int, so "4" becomes 4. A null or non-numeric
            // value throws NumberFormatException outside the SQLException handling.
            callableStatement.setInt(1, Integer.valueOf(serviceProviderTypeId));
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    storedServiceProviderType = rowToServiceProviderTypesObject(rs);
                }
            }
        } catch (SQLException sqle) {
            switch (PostgresErrorCode.fromValue(sqle.getSQLState())) {
                // NO_DATA raised by the procedure is reported with the requested id. A query that
                // just returns no row instead yields null.
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchAsset, serviceProviderTypeId);
                default:
                    throw new DataAccessException(sqle);
            }
        }
        return storedServiceProviderType;
    }

    public static ServiceProviderType update(DbContext dbContext, Connection con, ServiceProviderType asset)
            throws SQLException {
        String spSql = "{call provider_types_update(?,?,?) }";
        ServiceProviderType updatedServiceProviderType = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            // The type id comes first because the update procedure locates the row by it before
            // applying the name and description.
            callableStatement.setInt(paramCount++, Integer.valueOf(asset.getTypeId()));
            callableStatement.setString(paramCount++, asset.getName());
            callableStatement.setString(paramCount++, asset.getDescription());
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    updatedServiceProviderType = rowToServiceProviderTypesObject(rs);
                }
            }
        } catch (SQLException sqle) {
            switch (PostgresErrorCode.fromValue(sqle.getSQLState())) {
                case UNIQUE_VIOLATION:
                    // A unique violation on update is reported with the new name as the
                    // conflicting value.
                    throw new CoreConflictException(CoreMessageCode.UnableAddAsset, asset.getName());
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchAsset, asset.getTypeId());
                default:
                    throw new DataAccessException(sqle);
            }
        }
        return updatedServiceProviderType;
    }

    public static ServiceProviderType delete(DbContext dbContext, Connection con, String serviceProviderTypeId)
            throws SQLException {
        String spSql = "{call fedauth_service_provider_types_delete(?) }";
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setInt(1, Integer.valueOf(serviceProviderTypeId));
            // No result is read. Success and a NO_DATA state both end in a null return.
            callableStatement.execute();
        } catch (SQLException sqle) {
            switch (PostgresErrorCode.fromValue(sqle.getSQLState())) {
                case NO_DATA:
                    return null;
                case FOREIGN_KEY_VIOLATION:
                    // A foreign key violation means providers still reference this type, so the
                    // row cannot be removed and a conflict is raised instead.
                    throw new CoreConflictException(CoreMessageCode.AssetConflict);
                default:
                    throw new DataAccessException(sqle);
            }
        }
        return null;
    }

    private static ServiceProviderType rowToServiceProviderTypesObject(ResultSet results) throws SQLException {
        // getInt yields 0 for a SQL NULL type_id, so the model gets "0"; a value of 5 becomes "5".
        // Name and description are copied as strings.
        return new ServiceProviderType.Builder().typeId(String.valueOf(results.getInt("type_id")))
                .name(results.getString("name"))
                .description(results.getString("description"))
                .build();
    }
}
