/*
 * Static helpers that call stored procedures for notification templates and for a queue of failed
 * notifications to retry. Each method prepares a callable statement on the caller's connection and
 * binds parameters by position. Queue rows come back as string maps built by rowToMap, keyed by
 * NotificationId, NotificationType and NotificationInfo. An expected SQL state (NO_DATA, or
 * UNIQUE_VIOLATION when creating) is swallowed and the method's default result is kept. Any other
 * SQL state is rethrown wrapped in DataAccessException. Statements and result sets are closed
 * here, but the connection is left to the caller.
 */
package com.hp.sync.notification.dataaccess;

import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.PostgresErrorCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

public final class NotificationDao {
    static final ISyncLogger LOGGER = LogManager.getLogger(NotificationDao.class);

    /**
     * Keys of the maps handed to callers; EmailRetryJob reads rows back using these same strings.
     */
    private static String NotificationId = "NotificationId";
    private static String NotificationType = "NotificationType";
    private static String NotificationInfo = "NotificationInfo";

    /**
     * Result-set column names that rowToMap copies into the keys above.
     */
    private static String NotificationIdVal = "notification_retry_id";
    private static String NotificationTypeVal = "notification_type";
    private static String NotificationInfoVal = "notification_info";

    /**
     * Not instantiable; every member is static.
     */
    private NotificationDao() {

    }

    /**
     * Returns the body column of the first row, or null when there is no row or the procedure reports NO_DATA.
     */
    public static String retrieveTemplate(DbContext context, Connection con, String templateName) throws SQLException {
    	String template = null;

        final String spSql = "{call notification_template_retrieve_by_name(?) }";
        
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            
            callableStatement.setString(1, templateName);

            try (ResultSet rs = callableStatement.executeQuery()) {
                // Further rows after the first are ignored.
                if (!rs.next()) {
                    return null;
                }
                	
            	template = rowToObject(rs);
            }
        } catch (SQLException e) {
        	// On NO_DATA the template is still null, so null is returned.
        	PostgresErrorCode errorCode = PostgresErrorCode.fromValue(e.getSQLState());
        	switch (errorCode) {
        	case NO_DATA:
        		//pass
        		break;
        	default:
        		throw new DataAccessException(e);
        	}
        }
    	return template;
    }
    
    /**
     * Each row overwrites the previous map, so this returns the last row the procedure yields; it
     * returns null when there are no rows or NO_DATA is raised.
     */
    public static HashMap<String, String> retrieveFailedNotification(DbContext context, Connection con, String status) throws SQLException {
    	HashMap<String, String> failedNotification = null;

        final String spSql = "{call notification_retry_retrieve(?) }";
        
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            
            callableStatement.setString(1, status);

            try (ResultSet rs = callableStatement.executeQuery()) {
            	while(rs.next()) {
            		failedNotification = rowToMap(rs);
            	}
            }
        } catch (SQLException e) {
        	PostgresErrorCode errorCode = PostgresErrorCode.fromValue(e.getSQLState());
        	switch (errorCode) {
        	case NO_DATA:
        		//pass
        		break;
        	default:
        		throw new DataAccessException(e);
        	}
        }
    	return failedNotification;
    }
    
    private static String rowToObject(ResultSet rs) throws SQLException {
    	return rs.getString("body");
    }
    
    /**
     * The id column is read as an int and stored as its decimal string, for example 42 becomes
     * "42"; delete parses it back. A SQL NULL id reads as 0 and becomes "0".
     */
    private static HashMap<String,String> rowToMap(ResultSet rs) throws SQLException {
    	HashMap<String,String> failedNotification = new HashMap<String,String>();
    	failedNotification.put(NotificationId, Integer.toString(rs.getInt(NotificationIdVal)));
    	failedNotification.put(NotificationType, rs.getString(NotificationTypeVal));
    	failedNotification.put(NotificationInfo, rs.getString(NotificationInfoVal));
    	
    	return failedNotification;
    }
    
    /**
     * Values are bound in the procedure's parameter order: type, info, status, host name,
     * timestamp.
     */
    public static void createFailedNotification(DbContext context, Connection con, String notificationType, String notificationInfo, String status, String providerHostName, Timestamp timestamp) throws SQLException {

        final String spSql = "{call notification_retry_create(?,?,?,?,?) }";
        
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            
            callableStatement.setString(1, notificationType);
            callableStatement.setString(2, notificationInfo);
            callableStatement.setString(3, status);
            callableStatement.setString(4, providerHostName);
            callableStatement.setTimestamp(5, timestamp);

            callableStatement.execute();
        } catch (SQLException e) {
        	PostgresErrorCode errorCode = PostgresErrorCode.fromValue(e.getSQLState());
        	switch (errorCode) {
        	// A duplicate insert is ignored and the call returns normally; other failures are
        	// wrapped.
        	case UNIQUE_VIOLATION:
        		//pass
        		break;
        	default:
        		throw new DataAccessException(e);
        	}
        }
    }
    
    /**
     * The id must be a decimal int string as produced by rowToMap; a null or non-numeric id throws
     * NumberFormatException, which the SQLException handler does not catch.
     */
    public static void delete(DbContext context, Connection con, String notificationRetryId) {
        final String spSql = "{call notification_retry_delete(?) }";
        
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
        	callableStatement.setInt(1, Integer.parseInt(notificationRetryId));
        	callableStatement.execute();
        } catch (SQLException e) {
        	PostgresErrorCode errorCode = PostgresErrorCode.fromValue(e.getSQLState());
        	switch (errorCode) {
        	case NO_DATA:
        		//pass
        		break;
        	default:
        		throw new DataAccessException(e);
        	}
        }
    }
    
    /**
     * Binds timestamp, status and host name in that order and maps only the first returned row. A
     * null result (no row or NO_DATA) is what ends EmailRetryJob's loop.
     */
    public static HashMap<String, String> updateAndSelect(DbContext context, java.sql.Connection con, java.sql.Timestamp timestamp, String status, String providerHostName) {
        HashMap<String, String> failedNotification = null;
        final String spSql = "{call notification_retry_update_select(?,?,?) }";
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
        	callableStatement.setTimestamp(1, timestamp);
        	callableStatement.setString(2, status);
            callableStatement.setString(3, providerHostName);

        	try (ResultSet rs = callableStatement.executeQuery()) {
        		if(rs.next()) {
        			failedNotification = rowToMap(rs);
        		}
        	}
        } catch (SQLException e) {
        	PostgresErrorCode errorCode = PostgresErrorCode.fromValue(e.getSQLState());
        	switch (errorCode) {
        	case NO_DATA:
        		//pass
        		break;
        	default:
        		throw new DataAccessException(e);
        	}
        }
        return failedNotification;
    }
}
