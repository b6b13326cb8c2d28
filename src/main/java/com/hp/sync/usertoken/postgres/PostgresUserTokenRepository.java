/*
 * Stores and looks up user tokens and nonces in the admin database by passing calls to
 * PostgresUserTokenDao and PostgresTokenDao through DataAccessor. Each public method builds its
 * own DbContext and wraps its DAO calls in an anonymous DaoCommand, so no connection or context is
 * kept between calls. Methods that make one DAO call use executeAndClose, while addUserToken and
 * addNonce, which chain several writes on one connection, use transaction. Every method logs a
 * failure first, then rethrows CoreException unchanged and wraps SQLException in
 * DataAccessException, so no checked exception reaches callers.
 */
package com.hp.sync.usertoken.postgres;

import com.google.common.base.Optional;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.Token;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.token.postgres.PostgresTokenDao;
import com.hp.sync.usertoken.UserTokenRepository;

import java.sql.Connection;
import java.sql.SQLException;

public class PostgresUserTokenRepository implements UserTokenRepository {
    /**
     * Static and shared by all instances; every catch block below logs through it before
     * rethrowing.
     */
    private static ISyncLogger LOGGER = LogManager.getLogger(PostgresUserTokenRepository.class);

    @Override
    public Optional<Id> getUserIdByTokenId(final Id tokenId) {
        LOGGER.debug("Retrieving user token byid {0}", tokenId);
        // A fresh context is built on each call rather than stored in a field, which leaves the
        // repository itself stateless.
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            // The anonymous command can read tokenId only because the parameter is final;
            // DataAccessor supplies the context and connection, and the DAO's Optional is returned
            // unchanged.
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<Optional<Id>>() {
                @Override
                public Optional<Id> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PostgresUserTokenDao.retrieveUserIdByTokenId(dbContext, connection, tokenId);
                }
            });
        }
        catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    @Override
    public Optional<Id> getTokenIdByUserId(final Id userId) {
        LOGGER.debug("Retrieving user token byid {0}", userId);
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<Optional<Id>>() {
                @Override
                public Optional<Id> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PostgresUserTokenDao.retrieveTokenIdByUserId(dbContext, connection, userId);
                }
            });
        }
        catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    @Override
    public void addUserToken(final Id userId, final Token token) {
        LOGGER.debug("Retrieving user token byid {0}", token.getTokenId());
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            // Uses transaction instead of executeAndClose because the lookup, delete, create and
            // link below must run together on the same connection.
            DataAccessor.transaction(dbContext, new DaoCommand<Void>() {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {
                    // The lookup runs on the same connection as the writes that follow, so it sees
                    // the user's current token before anything is changed.
                    Optional<Id> optionalExistingTokenId = PostgresUserTokenDao.retrieveTokenIdByUserId(dbContext, connection, userId);
                    if (optionalExistingTokenId.isPresent()) {
                        // Deleting the old token before creating the new one replaces it. For
                        // example, if user U holds token T1 and the call passes T2, T1 is deleted,
                        // T2 is created and U is linked to T2.
                        PostgresTokenDao.deleteToken(dbContext, connection, optionalExistingTokenId.get());
                    }
                    Token returnedToken = PostgresTokenDao.createToken(dbContext, connection, token);
                    // Links the id of the token returned by createToken, not the id on the
                    // argument, so the link matches whatever row createToken produced.
                    PostgresUserTokenDao.addUserIdAndTokenId(dbContext, connection, userId, returnedToken.getTokenId());
                    return null;
                }
            });
        }
        catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    @Override
    public void deleteToken(final Id tokenId) {
        LOGGER.debug("Deleting token with id {0}", tokenId);
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>() {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {
                    PostgresTokenDao.deleteToken(dbContext, connection, tokenId);
                    return null;
                }
            });
        }
        catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    @Override
    public void addNonce(final Id userNonceId, final Id authenticatedUserId, final Token nonceToken,
            final String identityProviderToken) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            // The nonce token is created first because addUserNonce needs the id that createToken
            // returns.
            DataAccessor.transaction(dbContext, new DaoCommand<Void>() {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {
                    Token returnedNonceToken = PostgresTokenDao.createToken(dbContext, connection, nonceToken);
                    // Stores the nonce id, the authenticated user, the new token's id and the
                    // identity provider string together in one call.
                    PostgresUserTokenDao.addUserNonce(dbContext, connection, userNonceId, authenticatedUserId,
                            returnedNonceToken.getTokenId(), identityProviderToken);
                    return null;
                }
            });
        }
        catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    @Override
    public String getUserTokenByNonce(final Id nonceTokenId) {
        LOGGER.debug("Retrieving user token by nonce {0}", nonceTokenId);
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            // Whatever string the DAO returns is passed straight back, with no null or empty check
            // here.
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<String>() {
                @Override
                public String execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PostgresUserTokenDao.getUserTokenByNonce(dbContext, connection, nonceTokenId);
                }
            });
        }
        catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    @Override
    public void deleteUserTokenByNonce(final Id nonceTokenId) {
        LOGGER.debug("Deleting nonce with id {0}", nonceTokenId);
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            // Only the nonce record is deleted through PostgresUserTokenDao; unlike deleteToken,
            // PostgresTokenDao is not called.
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>() {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {
                    PostgresUserTokenDao.deleteUserTokenByNonce(dbContext, connection, nonceTokenId);
                    return null;
                }
            });
        }
        catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    @Override
    public Optional<Token> getTokenByTokenString(final String tokenString) {
        // the token string is a credential and must not be written to the log
        LOGGER.debug("Retrieving token by token string");
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Token retrievedToken = null;
        try {
            // The DAO signals "not found" by returning null rather than an Optional, so the result
            // is held in a local and checked below.
            retrievedToken = DataAccessor.executeAndClose(dbContext, new DaoCommand<Token>() {
                @Override
                public Token execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PostgresTokenDao.retrieveTokenByTokenString(dbContext, connection, tokenString);
                }
            });
            // Guava's Optional.of rejects null, so a missing token must become absent here before
            // the final return.
            if (retrievedToken == null) {
                return Optional.absent();
            }
        }
        catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        // Reached only when the DAO returned a non-null token, because a null result has already
        // returned absent above.
        return Optional.of(retrievedToken);
    }
}
