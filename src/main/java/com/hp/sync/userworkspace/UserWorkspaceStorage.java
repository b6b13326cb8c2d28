package com.hp.sync.userworkspace;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.User;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.UserWorkspace;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.userworkspace.dataaccess.UserWorkspaceDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Admin-database access for user/workspace records. Every method builds a fresh admin DbContext,
 * runs exactly one UserWorkspaceDao call through DataAccessor.executeAndClose and returns the DAO
 * result as it is, with no null checks of its own.
 */
public class UserWorkspaceStorage
{
    private final ISyncLogger logger = LogManager.getLogger(UserWorkspaceStorage.class);

    /**
     * This function creates a new User Workspace record.
     * 
     * @param user
     *            (required) The User for which to associate the new workspace.
     * @param aWorkspaceId
     *            (required) The ID of the workspace that we need.
     * @param aKeyStack
     *            (required) A crypto key stack associated with the user's particular workspace relationship.
     * @return The newly created UserWorkspace
     * @throws DataAccessException
     *             If some data access exception occurs.
     */
    public UserWorkspace create(final User user, final Id aWorkspaceId, final CryptoKeyStack aKeyStack) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        UserWorkspace addedUserWorkspace = null;
        try {
            addedUserWorkspace = DataAccessor.executeAndClose(dbContext, new DaoCommand<UserWorkspace>()
            {
                public UserWorkspace execute(final DbContext dbContext, final Connection connection)
                        throws SQLException
                {
                    // Only the user's id is passed on, so user must be non-null; a null user fails
                    // with NullPointerException inside the command.
                    return UserWorkspaceDao.create(dbContext, connection, user.getUserId(), aWorkspaceId, aKeyStack);
                }
            });
        }
        catch (CoreException e) {
            // CoreException is logged and rethrown unchanged. Only SQLException, which is checked
            // and not declared by this method, is wrapped into DataAccessException. Every method
            // in this class handles errors the same way.
            logger.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        // If the DAO returns null, null reaches the caller; nothing here checks it.
        return addedUserWorkspace;
    }

    /**
     * This function deletes a User Workspace record.
     * 
     * @param userId
     *            (required) The User Id of the workspace to delete.
     * @param workspaceId
     *            (required) The Id of the workspace that we need to delete.
     * @return The UserWorkspace returned by the delete.
     * @throws DataAccessException
     *             If some data access exception occurs.
     */
    public UserWorkspace delete(final Id userId, final Id workspaceId) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        UserWorkspace returnedUserWorkspace = null;
        try {
            returnedUserWorkspace = DataAccessor.executeAndClose(dbContext, new DaoCommand<UserWorkspace>()
            {
                public UserWorkspace execute(final DbContext dbContext, final Connection connection)
                        throws SQLException
                {
                    // The record handed back comes from the DAO. Delete is a single call, so no
                    // transaction is opened.
                    return UserWorkspaceDao.delete(dbContext, connection, userId, workspaceId);
                }

            });
        }
        catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return returnedUserWorkspace;

    }

    /**
     * This function selects all User Workspace records that match the given User ID.
     * 
     * @param userId
     *            (required) The User ID of the workspace list to return.
     * @return A list of UserWorkspace records that match the given User ID.
     * @throws DataAccessException
     *             If some data access exception occurs.
     */
    public List<UserWorkspace> retrieveByUserId(final Id userId) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<UserWorkspace> retrievedUserWorkspaceList = null;
        try {
            retrievedUserWorkspaceList = DataAccessor.executeAndClose(dbContext,
                    new DaoCommand<List<UserWorkspace>>()
                    {

                        public List<UserWorkspace> execute(final DbContext dbContext, final Connection connection)
                                throws SQLException
                        {

                            // Whatever list the DAO builds, empty or not, is returned without
                            // change.
                            return UserWorkspaceDao.retrieveByUserId(dbContext, connection, userId);
                        }
                    });
        }
        catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return retrievedUserWorkspaceList;
    }

    /**
     * This function selects a User Workspace record that matches the given workspace ID.
     * 
     * @param workspaceId
     *            (required) The workspace ID of the UserWorkspace to return.
     * @return The UserWorkspace record that match the given workspace ID.
     * @throws DataAccessException
     *             If some data access exception occurs.
     */
    public UserWorkspace retrieveByWorkspaceId(final Id workspaceId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        UserWorkspace retrievedUserWorkspace = null;
        try {
            retrievedUserWorkspace = DataAccessor.executeAndClose(dbContext, new DaoCommand<UserWorkspace>()
            {

                @Override
                public UserWorkspace execute(DbContext dbContext, Connection connection) throws SQLException
                {
                    // Only the workspace id is given, with no user id to narrow it, and a single
                    // record comes back.
                    return UserWorkspaceDao.retrieveByWorkspaceId(dbContext, connection, workspaceId);
                }
            });
        }
        catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return retrievedUserWorkspace;
    }

    /**
     * Retrieves the crypto key stack stored for the given user and workspace, using the supplied key stack.
     */
    public CryptoKeyStack retrieveKeyByUserIdWorkspaceId(final Id userId, final Id workspaceId,
            final CryptoKeyStack aKeyStack)
    {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        CryptoKeyStack newKeyStack = null;
        try {
            newKeyStack = DataAccessor.executeAndClose(dbContext, new DaoCommand<CryptoKeyStack>()
            {
                public CryptoKeyStack execute(final DbContext dbContext, final Connection connection)
                        throws SQLException
                {
                    return UserWorkspaceDao.retrieveKeyByUserIdWorkspaceId(dbContext, connection, userId,
                                                                           workspaceId, aKeyStack);
                }
            });
        }
        catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return newKeyStack;
    }

    /**
     * This function selects all User Workspace records that match the given User IDs.
     * 
     * @param realmId
     *            (required) The Realm ID to filter on.
     * @param userIds
     *            (required) The User Ids of the workspace list to return.
     * @return A list of UserWorkspace records that match the given User IDs.
     * @throws DataAccessException
     *             If some data access exception occurs.
     */
    public List<UserWorkspace> retrieveByUserIds(final Id realmId, final List<Id> userIds)
    {

        // realmId and the whole userIds list go to one DAO call. The list is neither split nor
        // checked for empty here, so an empty list reaches the DAO unchanged.
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<UserWorkspace> retrievedUserWorkspaceList = null;
        try {
            retrievedUserWorkspaceList = DataAccessor.executeAndClose(dbContext,
                    new DaoCommand<List<UserWorkspace>>()
                    {

                        public List<UserWorkspace> execute(final DbContext dbContext, final Connection connection)
                                throws SQLException
                        {

                            return UserWorkspaceDao.retrieveByUserIds(dbContext, connection, realmId, userIds);
                        }
                    });
        }
        catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return retrievedUserWorkspaceList;
    }
    
    /**
     * This function selects all User Workspace records that match the given Group IDs.
     * 
     * @param realmId
     *            (required) The Realm ID to filter on.
     * @param groupIds
     *            (required) The Group Ids of the workspace list to return.
     * @return A list of UserWorkspace records that match the given Group IDs.
     * @throws DataAccessException
     *             If some data access exception occurs.
     */
    public List<UserWorkspace> retrieveByGroupIds(final Id realmId, final List<Id> groupIds)
    {

        // Same shape as retrieveByUserIds, keyed by group ids within the realm. An empty groupIds
        // list is passed to the DAO unchanged.
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<UserWorkspace> retrievedUserWorkspaceList = null;
        try {
            retrievedUserWorkspaceList = DataAccessor.executeAndClose(dbContext,
                    new DaoCommand<List<UserWorkspace>>()
                    {

                        public List<UserWorkspace> execute(final DbContext dbContext, final Connection connection)
                                throws SQLException
                        {

                            return UserWorkspaceDao.retrieveByGroupIds(dbContext, connection, realmId, groupIds);
                        }
                    });
        }
        catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return retrievedUserWorkspaceList;
    }
}
