package com.hp.sync.token.postgres;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.Token;
import com.hp.cmx.model.metadata.TokenType;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.crypto.CryptoMEK;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Static helpers that each run one stored procedure on a connection the caller supplies; the
 * caller opens and closes it.
 */
public final class PostgresTokenDao {
    private PostgresTokenDao() { }

    /**
     * Retrieves a token by the given token string
     *
     * @param dbContext    db context
     * @param con          db connection
     * @param tokenString  token string
     * @return token, or null if none matches
     */
    public static Token retrieveTokenByTokenString(DbContext dbContext, Connection con, String tokenString) {

        final String spSql = "{call token_retrieve_by_token_string(?)}";

        Token retrievedToken = null;

        // The lookup key is sent in the same encrypted form that createToken writes, not as plain
        // text.
        final String encryptedTokenString = CryptoMEK.encrypt(tokenString);

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setString(1, encryptedTokenString);
            try (ResultSet rs = callableStatement.executeQuery()) {
                // Only the first row is read; with no row the method returns null.
                if (rs.next()) {
                    retrievedToken = rowToToken(rs);
                }
            }
        } catch (SQLException e) {
            // Every SQL state currently ends in DataAccessException; map specific states here
            // before the default.
            final PostgresErrorCode errorCode = PostgresErrorCode.fromValue(e.getSQLState());
            switch (errorCode) {
                /* Add error mappings here if needed for some specific cases */
                default:
                    throw new DataAccessException(e);
            }
        }
        return retrievedToken;
    }

    /**
     * Retrieves a token by the given id
     *
     * @param dbContext  db context
     * @param con        db connection
     * @param tokenId    token id
     * @return token
     */
    public static Token retrieveTokenById(DbContext dbContext, Connection con, Id tokenId) {

        final String spSql = "{call token_retrieve_by_token_id(?)}";

        // Stays null when no row matches; the repository turns that into ObjectNotFoundException.
        Token retrievedToken = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, tokenId.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    retrievedToken = rowToToken(rs);
                }
            }
        } catch (SQLException e) {
            final PostgresErrorCode errorCode = PostgresErrorCode.fromValue(e.getSQLState());
            switch (errorCode) {
                /* Add error mappings here if needed for some specific cases */
                default:
                    throw new DataAccessException(e);
            }
        }
        return retrievedToken;
    }

    /**
     * Creates the specified Token
     *
     * @param dbContext  db context
     * @param con        db connection
     * @param token      token to be created
     * @return token
     */
    public static Token createToken(DbContext dbContext, Connection con, Token token) {

        final String spSql = "{call token_create(?,?,?,?)}";

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, token.getTokenId().value());
            // The token type is stored as its integer value, and rowToToken maps it back with
            // TokenType.fromValue.
            callableStatement.setInt(2, token.getTokenType().getValue());
            final String encryptedToken = CryptoMEK.encrypt(token.getTokenAsString());
            callableStatement.setString(3, encryptedToken);
            // Expiry is passed as milliseconds since the epoch, so getExpiryDate() must not be
            // null.
            callableStatement.setTimestamp(4, new Timestamp(token.getExpiryDate().getTime()));
            // The row the procedure returns is preferred over the input, so values set by the
            // database are what the caller gets.
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    return rowToToken(rs);
                }
            }

        } catch (SQLException e) {
            final PostgresErrorCode errorCode = PostgresErrorCode.fromValue(e.getSQLState());
            switch (errorCode) {
            // A duplicate token becomes a conflict error that carries the token id, never the
            // token string.
            case UNIQUE_VIOLATION:
                throw new CoreConflictException(CoreMessageCode.TokenNotUnique,
                        new String[]{String.valueOf(token.getTokenId().value())});
            default:
                throw new DataAccessException(e);
            }
        }
        // Reached only when the procedure returns no row; the caller gets back the token it passed
        // in.
        return token;
    }

    /**
     * Delete the specified token
     *
     * @param dbContext  db context
     * @param con        db connection
     * @param tokenId    token id
     */
    public static void deleteToken(DbContext dbContext, Connection con, Id tokenId) {

        final String spSql = "{call token_delete_by_token_id(?)}";

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, tokenId.value());
            callableStatement.execute();
        } catch (SQLException e) {
            final PostgresErrorCode errorCode = PostgresErrorCode.fromValue(e.getSQLState());
            switch (errorCode) {
            default:
                throw new DataAccessException(e);
            }
        }
    }

    /**
     * Removes all expired tokens in one call and returns how many were deleted, or 0 when the
     * procedure yields no row.
     */
    public static Integer deleteExpiredTokens(DbContext dbContext, Connection con) {

        final String spSql = "{call token_delete_expired()}";
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1); //Return number of records deleted
                }
            }
            return 0;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Expects columns token_string, token_expiration_date, token_id and token_type; the stored
     * token string is decrypted before it is put on the Token.
     */
    private static Token rowToToken(ResultSet rs) throws SQLException {

        final String tokenString = CryptoMEK.decrypt(rs.getString("token_string"));

        return new Token.Builder()
                .expiryDate(rs.getTimestamp("token_expiration_date"))
                .tokenId(new Id(rs.getLong("token_id")))
                .tokenString(tokenString)
                .tokenType(TokenType.fromValue(rs.getInt("token_type")))
                .build();
    }
}
