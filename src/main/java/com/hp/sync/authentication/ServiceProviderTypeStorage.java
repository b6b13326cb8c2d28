/*
 * Creates, reads, updates and deletes service-provider-type records in the admin database through
 * ServiceProviderTypeDao. Each method builds a new admin DbContext, wraps a single DAO call in an
 * anonymous DaoCommand, runs it with DataAccessor.executeAndClose and passes the DAO result
 * straight back. On failure the exception is logged; a CoreException is rethrown unchanged and an
 * SQLException becomes a DataAccessException, so no method declares checked exceptions.
 */
package com.hp.sync.authentication;

import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.authentication.dataaccess.ServiceProviderTypeDao;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.ServiceProviderType;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class is responsible for storing and retrieving the Service Provider Type from the database.
 *
 */
public class ServiceProviderTypeStorage {
	
	/**
	 * The only field, used only to log exceptions in the catch blocks, so instances hold no data
	 * between calls.
	 */
	private final ISyncLogger logger = LogManager.getLogger(getClass());
	
	/**
	 * Despite its plural name, the parameter is a single ServiceProviderType forwarded as is to
	 * the DAO insert.
	 */
	public ServiceProviderType create(final ServiceProviderType serviceProviderTypes) {

		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		// Null only satisfies definite assignment; every error path ends in a throw, so this
		// default is never returned after a failure.
		ServiceProviderType addedServiceProviderType = null;
		try {
			addedServiceProviderType = DataAccessor.executeAndClose(dbContext, new DaoCommand<ServiceProviderType>() {
				public ServiceProviderType execute(DbContext dbContext, Connection connection) throws SQLException {
					return ServiceProviderTypeDao.create(dbContext, connection, serviceProviderTypes);
				}
			});
		} catch (CoreException e) {
			// The exception is logged before it is rethrown, so the failure is recorded even if a
			// caller discards it.
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			// Converting SQLException into DataAccessException keeps the signature free of checked
			// exceptions.
			throw new DataAccessException(e);
		}
		
		return addedServiceProviderType;
	}
	
	public ServiceProviderType retrieveByServiceProviderTypeId(final String serviceProviderTypeId) {

		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		ServiceProviderType returnableServiceProviderType = null;
		try {
			returnableServiceProviderType = DataAccessor.executeAndClose(dbContext, new DaoCommand<ServiceProviderType>() {
				public ServiceProviderType execute(DbContext dbContext, Connection connection) throws SQLException {
					// Lookup by the String type id; a missing record comes back as whatever the
					// DAO returns, null included.
					return ServiceProviderTypeDao.retrieveByServiceProviderTypeId(dbContext, connection, serviceProviderTypeId);
				}
			});
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
		
		return returnableServiceProviderType;
	}
	
	/**
	 * The returned object comes from the DAO, not the argument.
	 */
	public ServiceProviderType update(final ServiceProviderType serviceProviderType) {
		
		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		ServiceProviderType updatedServiceProviderType = null;

		try {
			updatedServiceProviderType = DataAccessor.executeAndClose(dbContext, new DaoCommand<ServiceProviderType>() {
				public ServiceProviderType execute(DbContext dbContext, Connection connection) throws SQLException {
					// Context and connection come from executeAndClose; the captured argument is
					// the only input supplied by this method.
					return ServiceProviderTypeDao.update(dbContext, connection, serviceProviderType);
				}
			});
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
		
		return updatedServiceProviderType;
	}
	
	public ServiceProviderType delete(final String serviceProviderTypeId) {

		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		try {
			// Declared and returned inside the try; both catch blocks throw, so the method still
			// always returns or throws.
			ServiceProviderType serviceProviderType = null;
			serviceProviderType = DataAccessor.executeAndClose(dbContext, new DaoCommand<ServiceProviderType>() {
				public ServiceProviderType execute(DbContext dbContext, Connection connection) throws SQLException {
					// Deletes by the String type id, the same key used by
					// retrieveByServiceProviderTypeId.
					return ServiceProviderTypeDao.delete(dbContext, connection, serviceProviderTypeId);
				}
			});
			return serviceProviderType;
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
	
	}

}
