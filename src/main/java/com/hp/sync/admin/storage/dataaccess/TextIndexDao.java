/*
 * Wraps three Postgres stored procedures that create, update and list text index records, each
 * called on a connection the caller supplies. Every method binds its parameters by position, runs
 * the call as a query and turns result rows into TextIndex objects through the shared rowToObject
 * mapper. SQL errors are sorted by SQL state: a cancelled query becomes a BadRequestException in
 * the two single-row methods, and any other state is wrapped in a DataAccessException. The class
 * keeps no state of its own.
 */
package com.hp.sync.admin.storage.dataaccess;

import com.google.common.collect.Lists;
import com.hp.cmx.model.indexer.TextIndex;
import com.hp.cmx.model.indexer.TextIndexStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.PostgresErrorCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Data access for text indexes via stored procedures.
 */
public final class TextIndexDao {

    private static final ISyncLogger LOGGER = LogManager.getLogger(TextIndexDao.class);

    private TextIndexDao() {

    }

    /**
     * Provisions a text index for a customer and returns the first row the procedure yields, or
     * null when it yields none. The grace period is bound as a long, and the creation date becomes
     * a SQL timestamp that keeps millisecond precision.
     */
    public static TextIndex provisionTextIndexByCustomerId(Connection con,
                                                            Id customerId,
                                                            Id permanentId,
                                                            int gracePeriodSeconds,
                                                            Date sysCreatedWhen,
                                                            TextIndexStatus textIndexStatus) throws SQLException {
        String sql = "{call text_index_provision_by_customer_id(?,?,?,?,?)}";

        try(CallableStatement callableStatement = con.prepareCall(sql)) {
            // paramCount is post-incremented so the setters fill placeholders 1 to 5 in order; the
            // last setter uses it without incrementing.
            int paramCount = 1;
            callableStatement.setLong(paramCount++, customerId.value());
            callableStatement.setLong(paramCount++, permanentId.value());
            callableStatement.setLong(paramCount++, gracePeriodSeconds);
            callableStatement.setTimestamp(paramCount++, new Timestamp(sysCreatedWhen.getTime()));
            callableStatement.setInt(paramCount, textIndexStatus.getValue());

            try(ResultSet rs = callableStatement.executeQuery()) {
                if(rs.next()) {
                    return rowToObject(rs);
                }
            }
        } catch(SQLException sqlException) {
            // The SQLException from preparing, executing or mapping is classified by its SQL
            // state. QUERY_CANCELLED is reported as a bad request carrying the requested status,
            // and every other state as a data access failure.
            switch(PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                case QUERY_CANCELLED:
                    throw new BadRequestException(CoreMessageCode.QueryTextIndexFailed,
                                                  new String[]{textIndexStatus.toString(), "Query rejected."});
                default:
                    throw new DataAccessException(sqlException);
            }
        }

        return null;
    }

    /**
     * Changes the status of the index with the given permanent ID and returns the updated row, or
     * null if the procedure returns no row. A cancelled query is reported as the permanent ID not
     * existing.
     */
    public static TextIndex setTextIndexStatusByPermanentId(Connection con,
                                                            Id permanentId,
                                                            TextIndexStatus textIndexStatus) {
        String sql = "{call text_index_set_status_by_permanent_id(?,?)}";

        try(CallableStatement callableStatement = con.prepareCall(sql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, permanentId.value());
            callableStatement.setInt(paramCount, textIndexStatus.getValue());

            try(ResultSet rs = callableStatement.executeQuery()) {
                if(rs.next()) {
                    return rowToObject(rs);
                }
            }
        } catch(SQLException sqlException) {
            switch(PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                case QUERY_CANCELLED:
                    throw new BadRequestException(CoreMessageCode.QueryTextIndexFailed,
                                                  new String[]{permanentId.toString(), "Permanent ID does not exist"});
                default:
                    throw new DataAccessException(sqlException);
            }
        }

        return null;
    }

    /**
     * Collects every row the procedure returns, so an empty list, not null, means the customer has
     * no active indexes. All SQL errors are wrapped in DataAccessException.
     */
    public static List<TextIndex> retrieveActiveTextIndexesByCustomerId(Connection con, Id customerId) {
        String sql = "{call text_index_retrieve_active_by_customer_id(?)}";
        List<TextIndex> result = Lists.newArrayList();

        try(CallableStatement callableStatement = con.prepareCall(sql)) {
            int paramCount = 1;
            callableStatement.setLong(1, customerId.value());

            try(ResultSet rs = callableStatement.executeQuery()) {
                while(rs.next()) {
                    result.add(rowToObject(rs));
                }
            }
        } catch(SQLException sqlException) {
            switch(PostgresErrorCode.fromValue(sqlException.getSQLState())) {
                default:
                    throw new DataAccessException(sqlException);
            }
        }

        return result;
    }

    /**
     * Maps the current row to a TextIndex. The caller must already have advanced the cursor with
     * next().
     */
    private static TextIndex rowToObject(ResultSet rs) throws SQLException {
        // The customer ID column is read as a generic object and parsed from its string form,
        // while the permanent ID is read directly as a long.
        Id customerId = Id.fromString(rs.getObject("CUSTOMER_ID").toString());

        return new TextIndex.Builder()
                .permanentId(new Id(rs.getLong("PERMANENT_ID")))
                .customerId(customerId)
                .indexStatus(TextIndexStatus.fromValue(rs.getInt("INDEX_STATE")))
                .sysCreatedWhen(rs.getTimestamp("SYS_CREATED_WHEN"))
                .build();

    }
}
