/*
 * Exposes group persistence operations as plain method calls over GroupDao: create, fetch, update,
 * delete, searches and hierarchy lookups. Every method has the same shape. It builds a fresh
 * DbContext from AdminDbContextBuilder, wraps exactly one GroupDao call in an anonymous
 * DaoCommand, and hands that command to DataAccessor.executeAndClose, which supplies the
 * Connection the DAO runs on. No state is shared between calls beyond the logger, so the methods
 * can be called in any order. Failures surface as unchecked exceptions: SQLException is logged and
 * wrapped in DataAccessException, CoreException is logged and rethrown, and
 * ObjectNotFoundException, where it has its own clause, is rethrown without logging.
 */
package com.hp.sync.group;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.ProfileSearchResults;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.Group;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.group.dataaccess.GroupDao;
import com.hp.sync.group.search.GroupQueryParams;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class GroupStorage {
    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /**
     * Returns the object that GroupDao.create gives back, not the argument, so callers should use
     * the return value.
     */
    public Group create(final Group group) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        Group addedGroup = null;
        try {
            // The execute parameter named dbContext shadows the local variable; the DAO receives
            // whichever context DataAccessor passes in.
            addedGroup = DataAccessor.executeAndClose(dbContext, new DaoCommand<Group>() {
                @Override public Group execute(DbContext dbContext, Connection connection) throws SQLException {
                    return GroupDao.create(dbContext, connection, group);
                }
            });
        } catch (CoreException e) {
            // CoreException is rethrown without a throws clause, so it is unchecked; it is logged
            // and propagated unchanged, keeping its specific type for callers.
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            // SQLException is checked and cannot leave this method as is, so after logging it is
            // wrapped in the unchecked DataAccessException.
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return addedGroup;
    }

    /**
     * Passes realms and authUserId through untouched; any filtering by realm or user happens
     * inside GroupDao.retrieveByGroupId.
     */
    public Group retrieveByGroupId(final Id groupId, final Set<Id> realms, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        Group returnableGroup = null;
        try {
            returnableGroup = DataAccessor.executeAndClose(dbContext, new DaoCommand<Group>() {
                @Override public Group execute(DbContext dbContext, Connection connection) throws SQLException {
                    return GroupDao.retrieveByGroupId(dbContext, connection, groupId, realms, authUserId);
                }
            });
        } catch (ObjectNotFoundException e) {
            // This clause is matched first and rethrows without logging, so a missing group leaves
            // no error entry in the log.
            throw e;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return returnableGroup;
    }

    /**
     * Unlike retrieve and delete, update passes realms but no authUserId to the DAO.
     */
    public Group update(final Group group, final Set<Id> realms) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        Group updatedGroup = null;
        try {
            updatedGroup = DataAccessor.executeAndClose(dbContext, new DaoCommand<Group>() {
                @Override public Group execute(DbContext dbContext, Connection connection) throws SQLException {
                    return GroupDao.update(dbContext, connection, group, realms);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return updatedGroup;
    }

    /**
     * The Group returned by GroupDao.delete is discarded; the caller learns of a failed delete
     * only through an exception.
     */
    public void delete(final Id groupId, final Set<Id> realms, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Group>() {
                @Override public Group execute(DbContext dbContext, Connection connection) throws SQLException {
                    return GroupDao.delete(dbContext, connection, groupId, realms, authUserId);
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
     * Returns the DAO's list as is, with no copying or filtering here.
     */
    public List<Group> search(final GroupQueryParams queryParams, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        List<Group> groups = null;
        try {
            groups = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Group>>() {
                @Override public List<Group> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return GroupDao.search(dbContext, connection, queryParams, authUserId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return groups;
    }

    /**
     * Takes a single realm id rather than a set, alongside the acting user id.
     */
    public List<Group> getGroupsByRealmId(final Id realmId, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        List<Group> groups = null;
        try {
            groups = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Group>>() {
                @Override public List<Group> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return GroupDao.getGroupsByRealmId(dbContext, connection, realmId, authUserId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return groups;
    }

    /**
     * This method has no CoreException handler. Any CoreException other than
     * ObjectNotFoundException therefore propagates without being logged; only SQLException is
     * logged here.
     */
    public List<Id> retrieveSubGroupsByGroupId(final Id groupId, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        List<Id> subGroups = null;
        try {
            subGroups = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Id>>() {
                @Override public List<Id> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return GroupDao.retrieveSubGroupsByGroupId(dbContext, connection, groupId, authUserId);
                }
            });
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return subGroups;
    }

    /**
     * Same exception handling as retrieveSubGroupsByGroupId, so a CoreException again escapes
     * unlogged.
     */
    public List<Id> retrieveGroupDirectChildrenGroupsByGroupId(final Id groupId, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        List<Id> subGroups = null;
        try {
            subGroups = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Id>>() {
                @Override public List<Id> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return GroupDao.retrieveGroupDirectChildrenGroupsByGroupId(dbContext, connection, groupId,
                            authUserId);
                }
            });
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return subGroups;
    }

    /**
     * Takes a user id, not a group id, and returns the String that GroupDao.retrieveNodePath
     * produces.
     */
    public String retrieveNodePath(final Id userId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        String nodePath = null;
        try {
            nodePath = DataAccessor.executeAndClose(dbContext, new DaoCommand<String>() {
                @Override public String execute(DbContext dbContext, Connection connection) throws SQLException {
                    return GroupDao.retrieveNodePath(dbContext, connection, userId);
                }
            });
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return nodePath;
    }

    /**
     * Returns the DAO's ProfileSearchResults object directly instead of a List of groups.
     */
    public ProfileSearchResults searchDirectory(final GroupQueryParams queryParams, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        ProfileSearchResults groups = null;
        try {
            groups = DataAccessor.executeAndClose(dbContext, new DaoCommand<ProfileSearchResults>() {
                @Override
                public ProfileSearchResults execute(DbContext dbContext, Connection connection) throws SQLException {
                    return GroupDao.searchDirectory(dbContext, connection, queryParams, authUserId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return groups;
    }

    /**
     * Exception handling matches retrieveByGroupId; only the DAO method called differs.
     */
    public Group retrieveByGroupIdWithinRealm(final Id groupId, final Set<Id> realms, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        Group returnableGroup = null;
        try {
            returnableGroup = DataAccessor.executeAndClose(dbContext, new DaoCommand<Group>() {
                @Override
                public Group execute(DbContext dbContext, Connection connection) throws SQLException {
                    return GroupDao.retrieveByGroupIdWithinRealm(dbContext, connection, groupId, realms, authUserId);
                }
            });
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return returnableGroup;
    }
}
