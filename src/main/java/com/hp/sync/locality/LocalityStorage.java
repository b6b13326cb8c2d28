package com.hp.sync.locality;

import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.Locality;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.locality.dataaccess.LocalityDao;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A class that implements the CRUD methods to the locality repository
 * All the persistent operations regarding
 * the locality.
 */
public class LocalityStorage {

    /** logger */
    private final ISyncLogger logger = LogManager.getLogger(LocalityStorage.class);

    /**
     * method for persist a locality object info in the DB
     * @param aLocality
     * @return {@link Locality} method return a locality object that persisted
     */
    public Locality create(final Locality aLocality)  {

        // Each operation builds its own admin DbContext and passes it to executeAndClose rather
        // than keeping one open across calls.
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Locality addedLocality = null;
        try {
            addedLocality = DataAccessor.executeAndClose(dbContext, new DaoCommand<Locality>() {
                @Override
                public Locality execute(final DbContext dbContext, final Connection connection) throws SQLException {
                    return LocalityDao.create(dbContext, connection, aLocality);
                }
            });
            return addedLocality;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw (e);
        } catch (final SQLException e) {
            logger.error(e, e.getMessage());
            // Callers see DataAccessException in place of the checked SQLException, so none of
            // these methods declares SQLException.
            throw (new DataAccessException(e));
        }

    }

    /**
     * method for delete a locality object info from DB
     * @param localityId - The locality id of the deleted locality
     * @return {@link Locality} the deleted locality
     */
    public Locality delete(final LocalityId localityId) {

        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Locality returnedLocality = null;
        try {
            returnedLocality = DataAccessor.executeAndClose(dbContext, new DaoCommand<Locality>() {
                @Override
                public Locality execute(final DbContext dbContext, final Connection connection) throws SQLException {
                    // Returns whatever the DAO reports as deleted; this class does not check
                    // whether a row existed.
                    return LocalityDao.delete(dbContext, connection, localityId);
                }
            });
            return returnedLocality;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw (e);
        } catch (final SQLException e) {
            logger.error(e, e.getMessage());
            throw (new DataAccessException(e));
        }
    }

    /**
     * method to get Locality information  from DB
     * @param localityId of the object
     * @return {@link Locality} method return object NULL or non-NULL
     */
    public Locality retrieveByLocalityId(final LocalityId localityId) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Locality retrievedLocality = null;
        try {
            // Null comes back when no locality has this id, as the method's own documentation
            // notes.
            retrievedLocality = DataAccessor.executeAndClose(dbContext, new DaoCommand<Locality>() {
                @Override
                public Locality execute(final DbContext dbContext, final Connection connection) throws SQLException {
                    return LocalityDao.retrieveByLocalityId(dbContext, connection, localityId);
                }
            });
            return retrievedLocality;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw (e);
        } catch (final SQLException e) {
            logger.error(e, e.getMessage());
            throw(new DataAccessException(e));
        }
    }
}
