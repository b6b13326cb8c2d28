/*
 * Implements token storage on PostgreSQL by wrapping each PostgresTokenDao call in a DaoCommand,
 * which DataAccessor.executeAndClose runs against a DbContext that each method builds fresh from
 * AdminDbContextBuilder. No state besides the class logger is kept between calls, so no call order
 * is needed. Every method handles failures the same way: a CoreException is logged and rethrown
 * unchanged, and a SQLException is logged and wrapped in a DataAccessException.
 */
package com.hp.sync.token.postgres;

import com.google.common.base.Optional;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.Token;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.token.TokenRepository;

import java.sql.Connection;
import java.sql.SQLException;

public class PostgresTokenRepository implements TokenRepository {

    private static ISyncLogger LOGGER = LogManager.getLogger(PostgresTokenRepository.class);

    @Override
    public Token createToken(final Token token) {

        // Logs only the id; the token string is not written to the log here.
        LOGGER.debug("Adding token with id {0}", token.getTokenId());
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Token createdToken = null;
        try {
            // The DAO returns the row written by token_create, or the given token when the
            // procedure yields no row, and it turns a unique-key violation into a
            // CoreConflictException that carries only the id.
            createdToken = DataAccessor.executeAndClose(dbContext, new DaoCommand<Token>() {

                @Override
                public Token execute(DbContext dbContext, Connection connection) throws SQLException {

                    return PostgresTokenDao.createToken(dbContext, connection, token);
                }
            });
            return createdToken;
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    @Override
    public Optional<Token> getTokenByTokenString(final String tokenString) {

        // The string itself is not logged; the DAO encrypts it before querying, because stored
        // token strings are encrypted, and it decrypts the matched row.
        LOGGER.debug("Retrieving token by token string");
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Token retrievedToken = null;
        try {
            retrievedToken = DataAccessor.executeAndClose(dbContext, new DaoCommand<Token>() {

                @Override
                public Token execute(DbContext dbContext, Connection connection) throws SQLException {

                    return PostgresTokenDao.retrieveTokenByTokenString(dbContext, connection, tokenString);
                }
            });
            // The DAO returns null when no row matches, for example an unknown or already deleted
            // string, and that maps to Optional.absent() rather than an error.
            if (retrievedToken == null) {
                return Optional.absent();
            }
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return Optional.of(retrievedToken);
    }

    @Override
    public Token getTokenById(final Id tokenId) {

        LOGGER.debug("Retrieving token with id {0}", tokenId);
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Token retrievedToken = null;
        try {
            retrievedToken = DataAccessor.executeAndClose(dbContext, new DaoCommand<Token>() {

                @Override
                public Token execute(DbContext dbContext, Connection connection) throws SQLException {

                    return PostgresTokenDao.retrieveTokenById(dbContext, connection, tokenId);
                }
            });
            // The DAO gives the same null as in the string lookup, but here a missing id is an
            // error, with the id as its message argument.
            if (retrievedToken == null) {
                throw new ObjectNotFoundException(CoreMessageCode.TokenNotFound, new String[]{tokenId.toString()});
            }
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return retrievedToken;
    }

    @Override
    public void deleteToken(final Id tokenId) {

        LOGGER.debug("Deleting token with id {0}", tokenId);
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>() {

                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {

                    PostgresTokenDao.deleteToken(dbContext, connection, tokenId);

                    // DaoCommand<Void> still needs a return value, and null is the only value a
                    // Void can hold.
                    return null;

                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    @Override
    public int deleteExpiredTokens() {
        LOGGER.debug("Deleting expired tokens");
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            // The DAO reads the count from the first column of the procedure's first row and gives
            // 0 when there is no row; intValue() unboxes it for the int return type.
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<Integer>() {

                @Override
                public Integer execute(DbContext dbContext, Connection connection) throws SQLException {

                    return PostgresTokenDao.deleteExpiredTokens(dbContext, connection);
                }
            }).intValue();
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }
}
