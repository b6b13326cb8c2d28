/*
 * Static helpers that read and write user-token and nonce records through stored procedures on a
 * connection the caller supplies. Each method prepares one CallableStatement in
 * try-with-resources, binds ids as longs via Id.value(), and wraps any SQLException in
 * DataAccessException whatever its SQLState. Lookups map the first column of the first row and
 * report a missing row as Optional.absent() or null. Create calls run executeQuery and ignore the
 * row, while deletes use execute. The caller owns the connection and its transaction, and no
 * method here commits or closes it.
 */
package com.hp.sync.usertoken.postgres;

import com.google.common.base.Optional;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class PostgresUserTokenDao {
    private PostgresUserTokenDao(){

    }
    /**
     * Returns the first column of the first row as the user id; for example, a row holding 42
     * gives Optional.of(new Id(42)). Any further rows are ignored.
     */
    public static Optional<Id> retrieveUserIdByTokenId(DbContext dbContext , Connection con , Id tokenId ){
        final String spSql = "{call user_id_retrieve_by_token_id(?)}";

        try (final CallableStatement callableStatement = con.prepareCall(spSql)) {

            callableStatement.setLong(1, tokenId.value());

            try (final ResultSet resultSet = callableStatement.executeQuery()) {
                Id retrievedId = null;
                if (resultSet.next()) {
                    retrievedId = new Id(resultSet.getLong(1));
                } else {
                    return Optional.absent();
                }
                return Optional.of(retrievedId);

            }
        } catch (SQLException sqlException) {
            // The switch has only a default branch, so unique and foreign-key violations are not
            // separated from other errors and all surface as DataAccessException.
            switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                default:
                    throw new DataAccessException(sqlException);
            }
        }
    }


    /**
     * Works the other way round from the token-to-user lookup: the user id goes in, the first
     * column of the first row comes out, and the result is absent when no row is returned.
     */
    public static Optional<Id> retrieveTokenIdByUserId(DbContext context, Connection con, Id userId) {
        final String spSql = "{call token_id_retrieve_by_user_id(?)}";

        try (final CallableStatement callableStatement = con.prepareCall(spSql)) {

            callableStatement.setLong(1, userId.value());

            try (final ResultSet resultSet = callableStatement.executeQuery()) {
                Id retrievedId = null;
                if (resultSet.next()) {
                    retrievedId = new Id(resultSet.getLong(1));
                } else {
                    return Optional.absent();
                }
                return Optional.of(retrievedId);

            }
        } catch (SQLException sqlException) {
            switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                default:
                    throw new DataAccessException(sqlException);
            }
        }
    }
    /**
     * Binds the user id, then the token id. The result row, if any, is only stepped to, and the
     * method returns normally whether or not a row came back.
     */
    @SuppressWarnings("EmptyTryBlock")
    public static void addUserIdAndTokenId(DbContext dbContext, Connection con, Id userId, Id tokenHashedId) {
        final String spSql = "{call user_token_create(?,?)}";

        try (final CallableStatement callableStatement = con.prepareCall(spSql)) {

            callableStatement.setLong(1, userId.value());
            callableStatement.setLong(2, tokenHashedId.value());

            try (ResultSet resultSet = callableStatement.executeQuery()) {
                if (resultSet.next()) {
                    return;
                }
            }
        } catch (SQLException sqlException) {
            switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                default:
                    throw new DataAccessException(sqlException);
            }
        }
    }

    /**
     * Both ids are bound, so only the token paired with that user is targeted. No row count is
     * checked, so a pair that does not exist still completes without an exception.
     */
    public static void deleteToken(DbContext context, Connection con, Id userId, Id tokenId) {
        final String spSql = "{call user_token_delete_by_user_id_token_id(?,?)}";

        try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, userId.value());
            callableStatement.setLong(2, tokenId.value());
            callableStatement.execute();

        } catch (SQLException sqlException) {
            switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                default:
                    throw new DataAccessException(sqlException);
            }
        }

    }
    /**
     * Placeholders are bound in order: the nonce record id, the user id, the nonce token id, and
     * then the identity-provider token as text.
     */
    @SuppressWarnings("EmptyTryBlock")
    public static void addUserNonce(DbContext dbContext, Connection con, Id userNonceId, Id userId, Id nonceTokenId, String identityProviderToken) {
        final String spSql = "{call user_nonce_token_create(?,?,?,?)}";

        try (final CallableStatement callableStatement = con.prepareCall(spSql)) {

            callableStatement.setLong(1, userNonceId.value());
            callableStatement.setLong(2, userId.value());
            callableStatement.setLong(3, nonceTokenId.value());
            callableStatement.setString(4, identityProviderToken);

            try (final ResultSet resultSet = callableStatement.executeQuery()) {
                if (resultSet.next()) {
                    return;
                }
            }
        } catch (SQLException sqlException) {
            switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                default:
                    throw new DataAccessException(sqlException);
            }
        }

    }
    /**
     * Returns the text in the first column of the first row, or null when the procedure returns no
     * row.
     */
    public static String getUserTokenByNonce(DbContext dbContext, Connection con, Id nonceTokenId) {
        final String spSql = "{call retrieve_user_token_by_nonce(?)}";
        String userToken = null;

        try (final CallableStatement callableStatement = con.prepareCall(spSql)) {

            callableStatement.setLong(1, nonceTokenId.value());

            try (final ResultSet resultSet = callableStatement.executeQuery()) {
                if (resultSet.next()) {
                    userToken = resultSet.getString(1);
                }
            }
        } catch (SQLException sqlException) {
            switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                default:
                    throw new DataAccessException(sqlException);
            }
        }

        return userToken;
    }


    /**
     * Uses execute rather than executeQuery because no result is read.
     */
    public static void deleteUserTokenByNonce(DbContext dbContext, Connection con, Id nonceTokenId) {
        final String spSql = "{call delete_user_token_by_nonce(?)}";

        try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, nonceTokenId.value());

            callableStatement.execute();
        } catch (SQLException sqlException) {
            switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                default:
                    throw new DataAccessException(sqlException);
            }
        }
    }

}
