/*
 * Serves a role's access permissions to callers outside the data layer. Each public method builds
 * an admin DbContext, wraps one PermissionDao lookup in an anonymous DaoCommand and passes both to
 * DataAccessor.executeAndClose, returning its result. Errors are logged and then surface as
 * unchecked exceptions, so callers never handle SQLException.
 */
package com.hp.sync.permission;

import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.sync.common.model.FeatureType;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.permission.dataaccess.PermissionDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

public class PermissionStorage {
    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /**
     * Delegates to the DAO's single-role query; the DAO starts from an empty HashSet, so a role
     * without rows yields an empty set.
     */
    public Set<AccessPermission> getAccessPermissions(Id roleId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<Set<AccessPermission>>() {
                @Override
                public Set<AccessPermission> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PermissionDao.getAccessPermissions(dbContext, connection, roleId);
                }
            });
        } catch (CoreException e) {
            // CoreException is logged and rethrown unchanged, so its specific type reaches the
            // caller.
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            // The checked SQLException is logged and wrapped in DataAccessException because this
            // method declares no checked exceptions.
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    /**
     * Same flow as the one-argument form, but uses the DAO overload that merges results across
     * featureTypeSet.
     */
    public Set<AccessPermission> getAccessPermissions(Id roleId, Set<FeatureType> featureTypeSet) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<Set<AccessPermission>>() {
                @Override
                public Set<AccessPermission> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PermissionDao.getAccessPermissions(dbContext, connection, roleId, featureTypeSet);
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
