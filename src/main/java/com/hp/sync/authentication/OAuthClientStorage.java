package com.hp.sync.authentication;

import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.authentication.dataaccess.OAuthClientDao;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.OAuthClient;
import com.hp.sync.common.model.OAuthClientType;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class is responsible for storing and retrieving OAuth clients from the database.
 * 
 */
public class OAuthClientStorage {
    /**
     * The logger is keyed on getClass(), so a subclass logs under its own class name.
     */
    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /**
     * Retrieve OAuth client specific to the requesting resource.
     * 
     * @param type type of client.
     * 
     * @return the OAuth client when it is found, null otherwise.
     * @throws DataAccessException if impossible to access the database.
     */
    public OAuthClient retrieveByType(final OAuthClientType type) {
        // Each call builds its own admin-database context from configuration.
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        OAuthClient oauthClient = null;
        try {
            oauthClient = DataAccessor.executeAndClose(dbContext, new DaoCommand<OAuthClient>() {
                public OAuthClient execute(DbContext dbContext, Connection connection) throws SQLException {
                    // The type goes to the DAO unchecked, so a null type is not rejected here.
                    return OAuthClientDao.retrieveByType(dbContext, connection, type);
                }
            });
        } catch (CoreException e) {
            // CoreException is unchecked and is rethrown after logging. Only SQLException is
            // wrapped in DataAccessException.
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        // This is null when no client of this type exists.
        return oauthClient;
    }

    /**
     * Retrieve OAuth client specific to the requesting client.
     * 
     * @param clientId clientId.
     * 
     * @return the OAuth client when it is found, null otherwise.
     * @throws DataAccessException if impossible to access the database.
     */
    public OAuthClient retrieveByClientId(final String clientId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        OAuthClient oauthClient = null;
        try {
            oauthClient = DataAccessor.executeAndClose(dbContext, new DaoCommand<OAuthClient>() {
                public OAuthClient execute(DbContext dbContext, Connection connection) throws SQLException {
                    // The clientId is passed through unchanged, including null.
                    return OAuthClientDao.retrieveByClientId(dbContext, connection, clientId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        // This is null when no client has this id.
        return oauthClient;
    }
}
