/*
 * Reads roles from the admin database by realm or by role id, sitting between callers and RoleDao.
 * Each method builds a fresh admin DbContext, wraps one RoleDao call in an anonymous DaoCommand
 * and runs it through DataAccessor.executeAndClose. Failures follow one pattern: a CoreException
 * is logged and rethrown unchanged, while an SQLException is logged and rethrown wrapped in
 * DataAccessException. Callers therefore never handle a checked SQL exception.
 */
package com.hp.sync.role;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RoleIncludeType;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.Role;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.role.dataaccess.RoleDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class RoleStorage {

    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /**
     * Returns the DAO's list as is; include ALL makes the stored procedure's third argument true,
     * and any other value makes it false.
     */
    public List<Role> getRolesByRealmId(final Id realmId, final Id authUserId, final RoleIncludeType include) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<Role> roles = null;

        try {
            roles = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Role>>() {
                @Override
                public List<Role> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return RoleDao.getRolesByRealmId(dbContext, connection, realmId, authUserId, include);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return roles;
    }

    /**
     * Returns null when the stored procedure yields no row for roleId.
     */
    public String getRoleName(final Id roleId) {
        String roleName = null;
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            roleName = DataAccessor.executeAndClose(dbContext, new DaoCommand<String>() {
                @Override
                public String execute(DbContext dbContext, Connection connection) throws SQLException {
                    return RoleDao.getRoleNameByRoleId(dbContext, connection, roleId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return roleName;
    }

    /**
     * Returns null when no row matches roleId; if several rows come back, the DAO keeps the last
     * one.
     */
    public Role getRoleByRoleId(final Id roleId) {
        Role storedRole = null;
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            storedRole = DataAccessor.executeAndClose(dbContext, new DaoCommand<Role>() {
                @Override
                public Role execute(DbContext dbContext, Connection connection) throws SQLException {
                    return RoleDao.getRoleByRoleId(dbContext, connection, roleId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return storedRole;
    }
}
