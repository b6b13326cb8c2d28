/*
 * Stores and reads user–locality links through stored procedures on a connection the caller
 * supplies. Each call prepares its own CallableStatement and closes it before returning. create
 * generates a fresh locality key, wraps it with the top key of the user's key stack, and stores
 * only the wrapped bytes. Every read goes through rowToObject, which rebuilds a UserLocality from
 * the user_permanent_id, locality_id and locality_key columns. SQL errors raised while executing
 * are mapped by SQLState to conflict, not-found or data-access exceptions, while errors from
 * preparing or binding propagate as SQLException.
 */
package com.hp.sync.userlocality.dataaccess;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.UserLocality;
import com.hp.sync.crypto.CryptoAlgorithm;
import com.hp.sync.crypto.CryptoKey;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds static methods only; the private constructor keeps it from being instantiated.
 */
public final class UserLocalityDao {
    private UserLocalityDao() {

    }

    @SuppressWarnings("StatementWithEmptyBody" )
    public static UserLocality create(DbContext context, Connection con, UserLocality userLocality,
                                      CryptoKeyStack userKeyStack) throws SQLException {

        // The three placeholders are bound in order: locality id, user id, then the wrapped
        // locality key bytes.
        final String spSql = "{call user_locality_create(?,?,?) }";
        final CallableStatement callableStatement = con.prepareCall(spSql);
        UserLocality addedUserLocality = null;

        try {
            // A new key is generated on every call, so calling create twice for the same pair
            // would produce two different wrapped keys.
            WrappedKey localityKey = generateLocalityKey(userKeyStack.topKey());

            int paramCount = 1;
            callableStatement.setObject(paramCount++, userLocality.getLocalityId().value());
            callableStatement.setLong(paramCount++, userLocality.getUserId().value());
            callableStatement.setBytes(paramCount++, localityKey.getKeyData());
            // Only the first returned row is mapped; if the procedure returns no row, the method
            // returns null.
            try (final ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    addedUserLocality = rowToObject(rs);
                }
            } catch (SQLException sqlException) {
                // Unique, integrity and foreign-key violations all become the same
                // CoreConflictException carrying the user id, and any other SQLState is wrapped as
                // DataAccessException; only errors from executing or reading the result reach this
                // switch.
                switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                    case UNIQUE_VIOLATION:
                        throw new CoreConflictException(
                                CoreMessageCode.DataAccessException, new String[]{userLocality.getUserId().toString()});
                    case INTEGRITY_CONSTRAINT_VIOLATION:
                        throw new CoreConflictException(
                                CoreMessageCode.DataAccessException, new String[]{userLocality.getUserId().toString()});
                    case FOREIGN_KEY_VIOLATION:
                        throw new CoreConflictException(
                                CoreMessageCode.DataAccessException, new String[]{userLocality.getUserId().toString()});
                    default:
                        throw new DataAccessException(sqlException);
                }
            }
        } finally {
            // Closed in finally because the statement was prepared outside try-with-resources, so
            // it is released on both the success and exception paths.
            callableStatement.close();
        }
        return addedUserLocality;
    }

    @SuppressWarnings("StatementWithEmptyBody" )
    public static List<UserLocality> retrieveByUserId(
            DbContext context, Connection con, Id userId) throws SQLException {

        // Returns every row for the user, mapped in the order the procedure yields them. An empty
        // result gives an empty list, whereas a NO_DATA SQLState raised by the procedure becomes
        // ObjectNotFoundException with NoSuchUser.
        final String spSql = "{call user_locality_retrieve_by_permanent_id(?) }";
        final CallableStatement callableStatement = con.prepareCall(spSql);
        List<UserLocality> retrievedUserLocalitys = new ArrayList<UserLocality>();

        try {
            int paramCount = 1;
            callableStatement.setLong(1, userId.value());

            try (final ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    UserLocality retrievedUserLocality = rowToObject(rs);
                    retrievedUserLocalitys.add(retrievedUserLocality);
                }
            } catch (SQLException sqlException) {
                switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                    case NO_DATA:
                        throw new ObjectNotFoundException(
                                CoreMessageCode.NoSuchUser,
                                new String[]{userId.toString()});
                    default:
                        throw new DataAccessException(sqlException);
                }
            }
        } finally {
            callableStatement.close();
        }
        return retrievedUserLocalitys;
    }

    private static Object[] toArray(List<Id> ids) {
        Object[] array = new Object[ids.size()];

        for (int n = 0; n < ids.size(); n++) {
            array[n] = ids.get(n).value();
        }

        return array;
    }

    @SuppressWarnings("RefusedBequest" )
    public static UserLocality delete(
            DbContext context, Connection con, Id userId, LocalityId localityId) throws SQLException {
        // User id is bound first and locality id second. The method returns null both after a
        // normal delete and when the procedure reports NO_DATA.
        final String spSql = "{call user_locality_delete(?,?) }";
        final CallableStatement callableStatement = con.prepareCall(spSql);

        try {
            callableStatement.setLong(1, userId.value());
            callableStatement.setObject(2, localityId.value());

            callableStatement.execute();
        } catch (SQLException sqlException) {
            switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                // A foreign-key violation on delete is reported as a UserHasDevices conflict for
                // the user id.
                case FOREIGN_KEY_VIOLATION:
                    throw new CoreConflictException(
                            CoreMessageCode.UserHasDevices, new String[]{userId.toString()});
                case NO_DATA:
                    return null;
                default:
                    throw new DataAccessException(sqlException);
            }
        } finally {
            callableStatement.close();
        }
        return null;
    }

    /**
     * The column names must match what every read procedure returns. locality_id is read as an
     * object and parsed through its string form, and the key bytes are kept in wrapped form.
     */
    private static UserLocality rowToObject(ResultSet rs) throws SQLException {
        return new UserLocality.Builder()
                .userId(new Id(rs.getLong("user_permanent_id")))
                .localityId(LocalityId.fromString(rs.getObject("locality_id").toString()))
                .localityKey(new WrappedKey(rs.getBytes("locality_key")))
                .build();
    }
    /**
     * Looks up the wrapped locality key for one user and locality. A missing row throws
     * DataAccessException with no cause; that exception is unchecked, so it is not an SQLException
     * and passes the catch below unchanged. Every SQL error, INVALID_COLUMN_REFERENCE included, is
     * wrapped the same way.
     */
    public static WrappedKey retrieveKeyByUserIdLocalityId(DbContext context, Connection con, Id userId, LocalityId localityId)
                                                        throws DataAccessException {
        UserLocality retrievedUserLocality = null;
        final String spSql = "{call user_locality_key(?,?) }";

        // Try-with-resources closes the statement here, unlike create, retrieveByUserId and
        // delete, which close it in finally.
        try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, userId.value());
            callableStatement.setObject(paramCount, localityId.value());
            try (final ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    retrievedUserLocality = rowToObject(rs);
                }
                else
                    throw new DataAccessException();
            }
        } catch (SQLException sqlException) {
            switch (PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                case INVALID_COLUMN_REFERENCE:
                    throw new DataAccessException(sqlException);
                default:
                    throw new DataAccessException(sqlException);
            }
        }

        return ((retrievedUserLocality != null)?retrievedUserLocality.getlocalityKey() : null);
    }
    /**
     * The argument is the top key of the caller's key stack, and the unwrapped locality key is not
     * returned from this method.
     */
    @SuppressWarnings("UseOfSunClasses" )
    private static WrappedKey generateLocalityKey(WrappedKey unwrappedUserKey) {
        // Generate the locality key and return it in wrapped form.
        CryptoKey localityKey = new CryptoKey(CryptoAlgorithm.REV1KEY);
        return localityKey.wrapWith(unwrappedUserKey);
    }
}
