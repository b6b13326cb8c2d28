/*
 * Reads and writes identity-provider and authentication-provider records in the admin database by
 * wrapping each IdentityProviderDao call in a DaoCommand and running it through
 * DataAccessor.executeAndClose. Every public method follows the same path: build a fresh admin
 * DbContext, pass in an anonymous command that forwards the captured argument to one DAO method
 * along with the context and connection it is given, and return what the DAO returned. No state is
 * shared between calls beyond the logger, so the methods can be called in any order. On failure
 * the exception is logged, then a CoreException is rethrown as is and an SQLException is wrapped
 * in DataAccessException.
 */
package com.hp.sync.authentication;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.authentication.dataaccess.IdentityProviderDao;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.AuthenticationProvider;
import com.hp.sync.common.model.IdentityProvider;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class is responsible for storing and retrieving the Idenity Providers from the database.
 *
 */
public class IdentityProviderStorage {
    /**
     * Logger named after the runtime class, so a subclass logs under its own name; it is used only
     * in the catch blocks, to record an exception before it propagates.
     */
    private final ISyncLogger logger = LogManager.getLogger(getClass());

	/**
	 * Create Identity provider
	 * 
	 * @param identityProvider
	 * @return the Identity Provider after creation
	 * @throws DataAccessException
	 */

	public IdentityProvider create(final IdentityProvider identityProvider) {

		// The context is built on every call and never kept in a field, so each operation stands
		// alone; executeAndClose receives it and hands it back to execute together with a
		// connection.
		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		// Set to null only to satisfy definite assignment; any failure leaves the method by a
		// throw, so this default is never returned on an error path.
		IdentityProvider addedIdentityProvider = null;
		try {
			// The argument is declared final so this anonymous command can capture it; the DAO
			// gets the same context and connection that executeAndClose passes into execute.
			addedIdentityProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<IdentityProvider>() {
				public IdentityProvider execute(DbContext dbContext, Connection connection) throws SQLException {
					return IdentityProviderDao.create(dbContext, connection, identityProvider);
				}
			});
		} catch (CoreException e) {
			// Logging here records the failure even if a caller later swallows it; rethrowing
			// CoreException without a throws clause compiles only because it is unchecked.
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			// SQLException is checked and create declares no throws clause, so it is converted
			// into a DataAccessException built from the original; that type must be unchecked for
			// this to compile.
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
		
		// Returns the object produced by IdentityProviderDao.create, which need not be the same
		// instance as the argument.
		return addedIdentityProvider;
	}

	/**
	 * Retrieve Identity Provider by identityProviderId
	 * 
	 * @param identityProviderId
	 * @return identityProvider
	 */

	public IdentityProvider retrieveByIdentityProviderId(final String identityProviderId) {

		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		IdentityProvider returnableIdentityProvider = null;
		try {
			returnableIdentityProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<IdentityProvider>() {
				public IdentityProvider execute(DbContext dbContext, Connection connection) throws SQLException {
					// Lookup by the string identifier; whatever the DAO yields for an unknown id,
					// null included, is passed back unchanged.
					return IdentityProviderDao.retrieveByIdentityProviderId(dbContext, connection, identityProviderId);
				}
			});
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
		
		return returnableIdentityProvider;
	}

	/**
	 * Retrieve Identity Provider by identityProviderUrl
	 * 
	 * @param identityProviderurl
	 * @return identityProvider
	 */

	public IdentityProvider retrieveByIdentityProviderUrl(final String identityProviderurl) {

		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		IdentityProvider returnableIdentityProvider = null;
		try {
			returnableIdentityProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<IdentityProvider>() {
				public IdentityProvider execute(DbContext dbContext, Connection connection) throws SQLException {
					// Same pattern as the id lookup, keyed on the provider URL string instead.
					return IdentityProviderDao.retrieveByIdentityProviderUrl(dbContext, connection, identityProviderurl);
				}
			});
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
		
		return returnableIdentityProvider;
	}
	
	/**
	 * update IdentityProvider
	 * 
	 * @param identityProvider
	 * @return the updated version of the IdentityProvider
	 * @throws DataAccessException
	 */
	public IdentityProvider update(final IdentityProvider identityProvider) {
		
		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		IdentityProvider updatedIdentityProvider = null;

		try {
			updatedIdentityProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<IdentityProvider>() {
				public IdentityProvider execute(DbContext dbContext, Connection connection) throws SQLException {
					// The caller receives the DAO's returned object, so it should use that value
					// rather than assume its argument was modified.
					return IdentityProviderDao.update(dbContext, connection, identityProvider);
				}
			});
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
		
		return updatedIdentityProvider;
	}
	
	/**
	 * delete IdentityProvider
	 * 
	 * @param providerId
	 * @return the deleted identityProvider
	 */

	public IdentityProvider delete(final Integer providerId) {

		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		// Unlike the other methods, the result variable lives inside the try and is returned from
		// there; the behaviour is the same, because both catch blocks end in a throw.
		try {
			IdentityProvider identityProvider = null;
			identityProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<IdentityProvider>() {
				public IdentityProvider execute(DbContext dbContext, Connection connection) throws SQLException {
					// Deletes by the Integer key, not by the String identifier used in
					// retrieveByIdentityProviderId.
					return IdentityProviderDao.delete(dbContext, connection, providerId);
				}
			});
			return identityProvider;
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
	
	}
	
    /**
     * Retrieve AuthenticationProvider specific to the requesting resource.
     * 
     * @return the AuthenticationProvider when it is found, null otherwise.
     * @throws DataAccessException if impossible to access the database.
     */
    public AuthenticationProvider retrieveByProviderId(final Integer providerId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        // This method and the four retrieveBy methods after it return AuthenticationProvider
        // instead of IdentityProvider, and the DaoCommand type parameter fixes what execute must
        // return.
        AuthenticationProvider returnableOAuthProvider = null;
        try {
            returnableOAuthProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<AuthenticationProvider>() {
                @Override
                public AuthenticationProvider execute(DbContext dbContext, Connection connection) throws SQLException {
                    // The caller receives the DAO result directly; a provider id with no match
                    // reaches the caller as whatever the DAO returns for it.
                    return IdentityProviderDao.retrieveByProviderId(dbContext, connection, providerId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return returnableOAuthProvider;
    }

    /**
     * Looks up the authentication provider for a realm Id using the same build, execute, log and
     * wrap steps as retrieveByProviderId.
     */
    public AuthenticationProvider retrieveByRealmId(final Id realmId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        AuthenticationProvider returnableOAuthProvider = null;
        try {
            returnableOAuthProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<AuthenticationProvider>() {
                @Override
                public AuthenticationProvider execute(DbContext dbContext, Connection connection) throws SQLException {
                    return IdentityProviderDao.retrieveByRealmId(dbContext, connection, realmId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return returnableOAuthProvider;
    }

    /**
     * The tag argument is forwarded as the web URL suffix key; no trimming or validation happens
     * before the DAO call.
     */
    public AuthenticationProvider retrieveByWebUrlSuffix(final String tag) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        AuthenticationProvider returnableOAuthProvider = null;
        try {
            returnableOAuthProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<AuthenticationProvider>() {
                @Override
                public AuthenticationProvider execute(DbContext dbContext, Connection connection) throws SQLException {
                    return IdentityProviderDao.retrieveByWebUrlSuffix(dbContext, connection, tag);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return returnableOAuthProvider;
    }
    
    /**
     * Same lookup pattern, keyed on the customer name string.
     */
    public AuthenticationProvider retrieveByCustomerName(final String customerName) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        AuthenticationProvider returnableOAuthProvider = null;
        try {
            returnableOAuthProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<AuthenticationProvider>() {
                @Override
                public AuthenticationProvider execute(DbContext dbContext, Connection connection) throws SQLException {
                    return IdentityProviderDao.retrieveByCustomerName(dbContext, connection, customerName);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return returnableOAuthProvider;
    }
    /**
     * Same lookup pattern, keyed on the partner name string.
     */
    public AuthenticationProvider retrieveByPartnerName(final String partnerName) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        AuthenticationProvider returnableOAuthProvider = null;
        try {
            returnableOAuthProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<AuthenticationProvider>() {
                @Override
                public AuthenticationProvider execute(DbContext dbContext, Connection connection) throws SQLException {
                    return IdentityProviderDao.retrieveByPartnerName(dbContext, connection, partnerName);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return returnableOAuthProvider;
    }

}
