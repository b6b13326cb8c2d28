/*
 * Wraps four notification operations on the admin database: reading a template by name, recording
 * a failed notification, deleting a retry entry, and a combined update and select keyed by
 * timestamp, status and provider host. Every method follows the same shape. It builds a fresh
 * DbContext, passes an anonymous DaoCommand that forwards the captured final arguments to the
 * matching static NotificationDao method, and returns that command's result through
 * DataAccessor.executeAndClose. CoreException is logged and rethrown unchanged, while SQLException
 * is logged and wrapped in DataAccessException, so callers only ever see unchecked exceptions.
 */
package com.hp.sync.notification.storage;

import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.notification.dataaccess.NotificationDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

public class NotificationStorage {

    private final ISyncLogger logger = LogManager.getLogger(getClass());

    public String retrieveNotificationTemplate(final String templateName)  {
        // Each call builds its own context instead of sharing one across methods or calls.
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        String retrievedEmailTemplate = null;
        try {
             // The anonymous command captures templateName, which is why the parameter is final;
             // the DAO's result passes straight through executeAndClose.
             retrievedEmailTemplate = DataAccessor.executeAndClose(dbContext, new DaoCommand<String>() {
                @Override
                public String execute(DbContext dbContext, Connection connection) throws SQLException {
                    return NotificationDao.retrieveTemplate(dbContext, connection, templateName);
                }
            });
        }  catch (CoreException e) {
             logger.error(e, e.getMessage());
             throw e;
        } catch (SQLException e) {
             logger.error(e, e.getMessage());
             // Wrapping turns the checked SQLException into the unchecked DataAccessException,
             // keeping the method signature free of throws clauses.
             throw new DataAccessException(e);
        }
        // This is null when the DAO returned null, and EmailTemplateEngine treats that as a
        // template that does not exist.
        return retrievedEmailTemplate;
    }

    /**
     * The five arguments reach NotificationDao.createFailedNotification in the same order,
     * captured as finals by the command.
     */
    public void insertFailedNotification(final String notificationType,
                                         final String notificationInfo,
                                         final String status,
                                         final String providerHostName,
                                         final Timestamp timestamp) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
             DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>() {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {
                    NotificationDao.createFailedNotification(dbContext, connection,
                            notificationType, notificationInfo, status, providerHostName, timestamp);
                    // A DaoCommand<Void> must still return something, and null is the only value
                    // of type Void.
                    return null;
                }
            });
         }  catch (CoreException e) {
             logger.error(e, e.getMessage());
             throw e;
        } catch (SQLException e) {
              logger.error(e, e.getMessage());
              throw new DataAccessException(e);
        }
    }

    /**
     * Any result of NotificationDao.delete is discarded, so the caller cannot tell whether an
     * entry with this id existed.
     */
    public void delete(final String notificationRetryId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
             DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>() {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {
                    NotificationDao.delete(dbContext, connection, notificationRetryId);
                    return null;
                }
            });

         } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
              logger.error(e, e.getMessage());
              throw new DataAccessException(e);
        }
    }

    /**
     * The map is built entirely by NotificationDao.updateAndSelect and handed back as is, so the
     * DAO alone defines what its keys and values mean.
     */
    public HashMap<String, String> updateAndSelect(final Timestamp timestamp,
                                                   final String status,
                                                   final String providerHostName ) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        HashMap<String, String> notifications = null;
        try {
             notifications = DataAccessor.executeAndClose(dbContext, new DaoCommand<HashMap<String, String>>() {
                @Override
                public HashMap<String, String> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return NotificationDao.updateAndSelect(dbContext, connection, timestamp, status, providerHostName);
                }
            });

         } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
             logger.error(e, e.getMessage());
             throw new DataAccessException(e);
        }
        return notifications;
    }
}
