/*
 * Gives callers a connection-free facade over LocalityWorkspaceDao, for locality-to-workspace
 * mappings and their workspace keys. Each public method builds an admin DbContext and wraps one
 * DAO call in an anonymous DaoCommand. It then hands that command to DataAccessor: executeAndClose
 * for single calls, and transaction for migrate, which chains a delete and an update. Errors are
 * handled the same way everywhere: CoreException is logged and rethrown unchanged, and
 * SQLException is logged and wrapped in DataAccessException. Both exception types are thrown
 * without a throws clause, so they are unchecked. No state is shared between calls apart from the
 * logger.
 */
package com.hp.sync.localityworkspace;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.LocalityUserKey;
import com.hp.sync.common.model.LocalityWorkspace;
import com.hp.sync.common.model.WorkspaceKeysMapping;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.localityworkspace.dataaccess.LocalityWorkspaceDao;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class LocalityWorkspaceStorage {

    /**
     * One logger per instance; it is used only in the catch blocks to record the failure before it
     * propagates.
     */
    private final ISyncLogger logger = LogManager.getLogger(LocalityWorkspaceStorage.class);

    public LocalityWorkspaceStorage() {
        // Do Nothing.
    }

    /**
     * Returns whatever LocalityWorkspaceDao.create yields for the given workspace, with no further
     * checks here.
     */
    public LocalityWorkspace create(LocalityWorkspace localityWorkspace) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        LocalityWorkspace addedLocalityWorkspace = null;
        try {
            // The anonymous command captures localityWorkspace, which works because the parameter
            // is effectively final.
            addedLocalityWorkspace = DataAccessor.executeAndClose(dbContext, new DaoCommand<LocalityWorkspace>() {
                @Override
                public LocalityWorkspace execute(DbContext dbContext, Connection connection) throws SQLException {
                    return LocalityWorkspaceDao.create(dbContext, connection, localityWorkspace);
                }
            });
        } catch (CoreException e) {
            // Logged and rethrown as is, so DAO-raised conflicts and not-found errors reach the
            // caller with their original type.
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            // Wraps checked SQL failures so that callers only ever deal with unchecked exceptions.
            throw new DataAccessException(e);
        }
        return addedLocalityWorkspace;
    }

    /**
     * The row is chosen by workspaceId alone; the DAO receives no locality id.
     */
    public LocalityWorkspace delete(LocalityId localityId, Id workspaceId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        LocalityWorkspace returnedLocalityWorkspace = null;
        try {
            returnedLocalityWorkspace = DataAccessor.executeAndClose(dbContext, new DaoCommand<LocalityWorkspace>() {
                @Override
                public LocalityWorkspace execute(DbContext dbContext, Connection connection) throws SQLException {
                    return LocalityWorkspaceDao.delete(dbContext, connection, workspaceId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return returnedLocalityWorkspace;
    }

    /**
     * Returns the DAO's list for the locality and workspace type string; its behaviour on no match
     * is up to the DAO.
     */
    public List<LocalityWorkspace> retrieveByLocalityIdAndType(LocalityId localityId, String workspaceType) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<LocalityWorkspace> retrievedLocalityWorkspaceList = null;
        try {
            retrievedLocalityWorkspaceList = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<LocalityWorkspace>>() {
                @Override
                public List<LocalityWorkspace> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return LocalityWorkspaceDao.retrieveByLocalityIdAndType(dbContext, connection, localityId, workspaceType);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return retrievedLocalityWorkspaceList;
    }

    /**
     * Returns bare workspace ids as Longs rather than full LocalityWorkspace objects.
     */
    public List<Long> retrieveExpiredStoppedShareWorkspaces(LocalityId localityId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<Long> retrievedLocalityWorkspaceList = null;
        try {
            retrievedLocalityWorkspaceList = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Long>>() {
                @Override
                public List<Long> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return LocalityWorkspaceDao.retrieveExpiredStoppedShareWorkspaces(dbContext, connection, localityId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return retrievedLocalityWorkspaceList;
    }

    /**
     * Looks up the single workspace linked to this device within the locality.
     */
    public LocalityWorkspace retrieveByLocalityIdAndDeviceId(LocalityId localityId, Id deviceId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        LocalityWorkspace retrievedLocalityWorkspace = null;
        try {
            retrievedLocalityWorkspace = DataAccessor.executeAndClose(dbContext, new DaoCommand<LocalityWorkspace>() {
                @Override
                public LocalityWorkspace execute(DbContext dbContext, Connection connection) throws SQLException {
                    return LocalityWorkspaceDao.retrieveByLocalityIdAndDeviceId(dbContext, connection, localityId, deviceId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return retrievedLocalityWorkspace;
    }

    /**
     * Returns the DAO result directly instead of going through a local variable; error handling is
     * the same.
     */
    public List<LocalityWorkspace> retrieveByUserId(Id userId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<List<LocalityWorkspace>>() {
                @Override
                public List<LocalityWorkspace> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return LocalityWorkspaceDao.retrieveByUserId(dbContext, connection, userId);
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
     * Delegates to the DAO's retrieveWorkspaceIdsByDeviceStatus; the result is a Set, so an id
     * matched through several devices appears once.
     */
    public Set<Id> lookupWorkspaceIdsByDeviceStatus(Id userId, List<Integer> deviceStatusTypes) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<Set<Id>>() {
                @Override
                public Set<Id> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return LocalityWorkspaceDao.retrieveWorkspaceIdsByDeviceStatus(dbContext, connection, userId, deviceStatusTypes);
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
     * Single-row lookup by workspace id, returning the DAO's result unchanged.
     */
    public LocalityWorkspace retrieveByWorkspaceId(Id workspaceId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        LocalityWorkspace retrievedLocalityWorkspace = null;
        try {
            retrievedLocalityWorkspace = DataAccessor.executeAndClose(dbContext, new DaoCommand<LocalityWorkspace>() {
                @Override
                public LocalityWorkspace execute(DbContext dbContext, Connection connection) throws SQLException {
                    return LocalityWorkspaceDao.retrieveByWorkspaceId(dbContext, connection, workspaceId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return retrievedLocalityWorkspace;
    }

    /**
     * Moves the target's device onto the source workspace: the target row is deleted and the
     * source row is then given the target's device id.
     */
    public LocalityWorkspace migrate(final LocalityWorkspace migrateFromLocalityWorkspace, final LocalityWorkspace migrateToLocalityWorkspace) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        LocalityWorkspace updatedLocalityWorkspace = null;

        try {
            // Uses DataAccessor.transaction rather than executeAndClose, so both DAO calls run
            // inside one command on the same connection.
            updatedLocalityWorkspace = DataAccessor.transaction(dbContext, new DaoCommand<LocalityWorkspace>() {
                @Override
                public LocalityWorkspace execute(DbContext dbContext, Connection connection) throws SQLException {
                    // The delete comes first, so the target row is gone before the source row
                    // takes its device id.
                    LocalityWorkspaceDao.delete(dbContext, connection, migrateToLocalityWorkspace.getWorkspaceId());
                    // The method's result is the DAO's updateDeviceId result; the delete's return
                    // value is ignored.
                    return LocalityWorkspaceDao.updateDeviceId(dbContext, connection, migrateFromLocalityWorkspace, migrateToLocalityWorkspace.getDeviceId());
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return updatedLocalityWorkspace;
    }

    /**
     * Takes primitive ids, so a null id cannot be passed; the command returns null only to satisfy
     * the DaoCommand generic type.
     */
    public void updateStatus(final long workspaceId, final int status) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Long>() {
                @Override
                public Long execute(DbContext dbContext, Connection connection) throws SQLException {
                    LocalityWorkspaceDao.updateStatus(dbContext, connection, workspaceId, status);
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
     * Reads the full locality-to-user-key mapping with no filter argument.
     */
    public List<LocalityUserKey> retrieveLocalityUserKeyMapping() {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<LocalityUserKey> localityUserKeyList = null;
        try {
            localityUserKeyList = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<LocalityUserKey>>() {
                @Override
                public List<LocalityUserKey> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return LocalityWorkspaceDao.getLocalityUserKeyMapping(dbContext, connection);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return localityUserKeyList;
    }

    /**
     * Reads every workspace key mapping; no filter is applied here.
     */
    public List<WorkspaceKeysMapping> retrieveWorkspaceKeysMapping() {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<WorkspaceKeysMapping> workspaceKeysMapping = null;
        try {
            workspaceKeysMapping = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<WorkspaceKeysMapping>>() {
                @Override
                public List<WorkspaceKeysMapping> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return LocalityWorkspaceDao.getWorkspaceKeysMapping(dbContext, connection);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return workspaceKeysMapping;
    }
    
    /**
     * Stores the wrapped key for one workspace and returns nothing; the Void command returns null.
     */
    public void updateWorkspaceKey(final Id workspaceId, final WrappedKey workspaceKey) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>() {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {
                    LocalityWorkspaceDao.updateWorkspaceKey(dbContext, connection, workspaceId, workspaceKey);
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
}
