/*
 * Moves service provider records between the ServiceProvider model and database stored procedures,
 * with one static method each for create, retrieve, update and delete on a Connection the caller
 * supplies. Each method binds parameters by position, maps at most the first returned row through
 * rowToServiceProviderObject, and turns a failure's SQL state, via PostgresErrorCode, into a
 * conflict, not-found or general data access exception. The class keeps no state, and it closes
 * only its own statements and result sets, so the connection and any transaction stay with the
 * caller.
 */
package com.hp.sync.authentication.dataaccess;

import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.ServiceProvider;
import com.hp.sync.crypto.CryptoMEK;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class ServiceProviderDao {

    private ServiceProviderDao() {
    }

    public static ServiceProvider create(DbContext dbContext, Connection con, ServiceProvider asset)
            throws SQLException {
        // JDBC call escape syntax with five placeholders, which are filled in the order of the
        // setter calls below.
        String spSql = "{call fedauth_service_provider_create(?,?,?,?,?) }";
        ServiceProvider addedServiceProvider = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            // JDBC parameter indexes start at 1, and each paramCount++ moves to the next slot, so
            // reordering these setters would send values to the wrong procedure arguments.
            int paramCount = 1;
            callableStatement.setString(paramCount++, asset.getExternalBaseUrl());
            callableStatement.setString(paramCount++, asset.getInternalBaseUrl());
            // Integer.valueOf parses the string id, so "3" becomes 3. A null or non-numeric id
            // throws NumberFormatException, which the SQLException handler does not catch.
            callableStatement.setInt(paramCount++, Integer.valueOf(asset.getServiceProviderTypeId()));
            callableStatement.setString(paramCount++, asset.getSsoDirectoryServiceId());
            callableStatement.setString(paramCount++, asset.getSsoDirectoryServiceSharedSecret());
            try (ResultSet rs = callableStatement.executeQuery()) {
                // Only the first row is mapped. If the procedure returns no row, the method
                // returns null instead of throwing.
                if (rs.next()) {
                    addedServiceProvider = rowToServiceProviderObject(rs);
                }
            }
        } catch (SQLException sqle) {
            // Unique violations become a conflict exception, and every other SQL state is wrapped
            // in DataAccessException, so callers never see the raw SQLException from this block.
            switch (PostgresErrorCode.fromValue(sqle.getSQLState())) {
                case UNIQUE_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.UnableAddServiceProvider);
                default:
                    throw new DataAccessException(sqle);
            }
        }
        return addedServiceProvider;
    }

    public static ServiceProvider retrieveByServiceProviderId(DbContext dbContext, Connection con,
            String serviceProviderId) throws SQLException {
        String spSql = "{call fedauth_service_provider_retrieve_by_service_provider_id(?) }";
        ServiceProvider storedServiceProvider = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            // Same string-to-int parse as in create: "12" becomes 12, and a non-numeric id fails
            // before any database call.
            callableStatement.setInt(1, Integer.valueOf(serviceProviderId));
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    storedServiceProvider = rowToServiceProviderObject(rs);
                }
            }
        } catch (SQLException sqle) {
            // A missing provider can surface in two ways: as ObjectNotFoundException when the
            // procedure raises a NO_DATA state, or as a null return when it simply returns no row.
            switch (PostgresErrorCode.fromValue(sqle.getSQLState())) {
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchProvider, serviceProviderId);
                default:
                    throw new DataAccessException(sqle);
            }
        }
        return storedServiceProvider;
    }

    public static ServiceProvider update(DbContext dbContext, Connection con, ServiceProvider asset)
            throws SQLException {
        // Only the id, internal URL and type id are passed. The external URL and directory service
        // fields on asset do not reach this call.
        String spSql = "{call provider_update(?,?,?) }";
        ServiceProvider updatedServiceProvider = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setInt(paramCount++, Integer.valueOf(asset.getServiceProviderId()));
            callableStatement.setString(paramCount++, asset.getInternalBaseUrl());
            callableStatement.setInt(paramCount++, Integer.valueOf(asset.getServiceProviderTypeId()));
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    updatedServiceProvider = rowToServiceProviderObject(rs);
                }
            }
        } catch (SQLException sqle) {
            switch (PostgresErrorCode.fromValue(sqle.getSQLState())) {
                case UNIQUE_VIOLATION:
                    // The internal URL is added to the conflict message as the value that clashed.
                    throw new CoreConflictException(CoreMessageCode.UnableAddAsset, asset.getInternalBaseUrl());
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchAsset, asset.getServiceProviderId());
                default:
                    throw new DataAccessException(sqle);
            }
        }
        return updatedServiceProvider;
    }

    public static ServiceProvider delete(DbContext dbContext, Connection con, String serviceProviderId)
            throws SQLException {
        String spSql = "{call fedauth_service_provider_delete(?) }";
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setInt(1, Integer.valueOf(serviceProviderId));
            // execute is used because no result row is read back from the delete procedure.
            callableStatement.execute();
        } catch (SQLException sqle) {
            switch (PostgresErrorCode.fromValue(sqle.getSQLState())) {
                case NO_DATA:
                    // NO_DATA returns null, the same value as a successful delete, so callers
                    // cannot tell a missing id from a removed one.
                    return null;
                case FOREIGN_KEY_VIOLATION:
                    // A foreign key violation means other rows still reference this provider, and
                    // it is reported as a conflict.
                    throw new CoreConflictException(CoreMessageCode.AssetConflict);
                default:
                    throw new DataAccessException(sqle);
            }
        }
        return null;
    }

    private static ServiceProvider rowToServiceProviderObject(ResultSet results) throws SQLException {
        // getInt returns 0 for SQL NULL, so a null id column becomes "0", while 7 becomes "7". The
        // stored shared secret is passed through CryptoMEK.decrypt before it reaches the model.
        return new ServiceProvider.Builder().serviceProviderId(String.valueOf(results.getInt("provider_id")))
                .externalBaseUrl(results.getString("external_base_url"))
                .internalBaseUrl(results.getString("internal_base_url"))
                .serviceProviderTypeId(String.valueOf(results.getInt("type_id")))
                .ssoDirectoryServiceId(results.getString("sso_directory_service_id"))
                .ssoDirectoryServiceSharedSecret(CryptoMEK.decrypt(results.getString("sso_directory_service_shared_secret")))
                .build();
    }

}
