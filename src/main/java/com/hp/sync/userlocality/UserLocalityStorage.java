package com.hp.sync.userlocality;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.User;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.UserLocality;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.userlocality.dataaccess.UserLocalityDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * This class provides a facade for all userlocality repository access to the sync database.
 * Command pattern is used to simplify interaction with the data access layer and encapsulate
 * database connections and exceptions from the calling module.
 *
 */
public class UserLocalityStorage {

    /**
     * The logger used by this class.
     */
    private final ISyncLogger logger = LogManager.getLogger(UserLocalityStorage.class);

    /**
     * Create a new UserLocality entity for the passed user and localityId in the sync database.
     * @param user is the user to be added to the localitymember
     * @param localityId is the localityId of the localitymember
     * @param userKeyStack is the user's key stack passed to the data access layer
     * @return the created UserLocality entity. Throws CoreException on error
     */
    public UserLocality create(User user, LocalityId localityId, final CryptoKeyStack userKeyStack) {
        // A new context is built for every call and handed to executeAndClose.
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        // Built before the command because the anonymous class can only capture final locals. The
        // final parameters are final for the same reason.
        final UserLocality newUserLocality = new UserLocality.Builder().localityId(localityId).userId(user.getUserId()).build();
        UserLocality addedUserLocality = null;
        try {
            addedUserLocality = DataAccessor.executeAndClose(dbContext, new DaoCommand<UserLocality>() {
                @Override
                public UserLocality execute(DbContext dbContext,
                        Connection connection) throws SQLException {
                    // The key stack is passed straight through to the DAO; it is not used here.
                    return UserLocalityDao.create(dbContext, connection, newUserLocality, userKeyStack);
                }
            });
        }
        catch (CoreException e){
            // CoreException is logged and rethrown as it is, while SQLException is logged and
            // wrapped. Either way callers never see a checked SQLException.
            logger.error(e,e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            logger.error(e,e.getMessage());
            throw new DataAccessException(e);
        }
        // The DAO result is returned unchanged; on any failure control never reaches this line.
        return addedUserLocality;
    }

    /**
     * Delete the associated UserLocality for the passed localityId and userId from the sync database.
     * @param userId is the userId of the localitymember to delete
     * @param localityId is the localityId of the localitymember to delete
     * @return UserLocality entity being deleted using the Command pattern for internal. Throws CoreException on error.
     */
    public UserLocality delete(final Id userId, final LocalityId localityId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        UserLocality returnedUserLocality = null;
        try {
            returnedUserLocality = DataAccessor.executeAndClose(dbContext, new DaoCommand<UserLocality>() {
                @Override
                public UserLocality execute(DbContext dbContext, Connection connection) throws SQLException {
                    // Returns whatever entity the DAO reports for the removed pairing.
                    return UserLocalityDao.delete(dbContext, connection, userId, localityId);
                }
            });
        }
        catch (CoreException e){
            logger.error(e,e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            logger.error(e,e.getMessage());
            throw new DataAccessException(e);
        }
        return returnedUserLocality;
    }

    /**
     * Retrieve list of Userlocalitys for the passed userId.
     * @param userId is the userId whose UserLocality entities are retrieved
     * @return list of UserLocality entities for the user
     */
    public List<UserLocality> retrieveByUserId(final Id userId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<UserLocality> retrievedUserLocalityList = null;
        try {
            retrievedUserLocalityList = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<UserLocality>>() {
                @Override
                public List<UserLocality> execute(DbContext dbContext, Connection connection) throws SQLException {
                    // Whether no matches come back as an empty list or as null is left to the DAO.
                    return UserLocalityDao.retrieveByUserId(dbContext, connection, userId);
                }
            });
        }
        catch (CoreException e) {
            logger.error(e,e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            logger.error(e,e.getMessage());
            throw new DataAccessException(e);
        }
        return retrievedUserLocalityList;
    }

    /**
     * Retrieve the wrapped locality key for the passed userId and localityId.
     * @param userId is the userId of the localitymember
     * @param localityId is the localityId of the localitymember
     * @return the wrapped locality key
     */
    public WrappedKey retrieveKeyByUserIdLocalityId(final Id userId, final LocalityId localityId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        WrappedKey wrappedlocalityKey = null;
        try {
            wrappedlocalityKey = DataAccessor.executeAndClose(dbContext, new DaoCommand<WrappedKey>() {
                @Override
                public WrappedKey execute(DbContext dbContext, Connection connection) throws SQLException {
                    // The key is returned still wrapped; nothing here unwraps it.
                    return UserLocalityDao.retrieveKeyByUserIdLocalityId(dbContext, connection, userId, localityId);
                }
            });
        }
        catch (CoreException e) {
            logger.error(e,e.getMessage());
            throw e;
        }
        catch (SQLException e) {
            logger.error(e,e.getMessage());
            throw new DataAccessException(e);
        }
        return wrappedlocalityKey;
    }
}
