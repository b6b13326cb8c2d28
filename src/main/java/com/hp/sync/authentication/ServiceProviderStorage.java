/*
 * Creates, reads, updates and deletes service-provider records in the admin database through
 * ServiceProviderDao. Each method builds a fresh admin DbContext, runs a single DAO call inside an
 * anonymous DaoCommand through DataAccessor.executeAndClose, and returns the DAO's result
 * unchanged. Failures are logged; a CoreException is rethrown as is and an SQLException is wrapped
 * in DataAccessException, so callers only ever see unchecked exceptions.
 */
package com.hp.sync.authentication;

import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.authentication.dataaccess.ServiceProviderDao;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.ServiceProvider;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class is responsible for storing and retrieving the Service Provider from the database.
 *
 */
public class ServiceProviderStorage {
	/**
	 * Used only in the catch blocks, to log an exception before it is rethrown or wrapped.
	 */
	private final ISyncLogger logger = LogManager.getLogger(getClass());
	
	/**
	 * Returns whatever ServiceProviderDao.create produces, which may be a different instance from
	 * the argument.
	 */
	public ServiceProvider create(final ServiceProvider serviceProvider) {

		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		ServiceProvider addedServiceProvider = null;
		try {
			// The parameter is final so this anonymous command can capture it.
			addedServiceProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<ServiceProvider>() {
				public ServiceProvider execute(DbContext dbContext, Connection connection) throws SQLException {
					return ServiceProviderDao.create(dbContext, connection, serviceProvider);
				}
			});
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			// SQLException is checked, and converting it lets this method leave out a throws
			// clause.
			throw new DataAccessException(e);
		}
		
		return addedServiceProvider;
	}
	
	/**
	 * Lookup by the String identifier; a null DAO result is returned as is.
	 */
	public ServiceProvider retrieveByServiceProviderId(final String serviceProviderId) {

		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		ServiceProvider returnableServiceProvider = null;
		try {
			returnableServiceProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<ServiceProvider>() {
				public ServiceProvider execute(DbContext dbContext, Connection connection) throws SQLException {
					return ServiceProviderDao.retrieveByServiceProviderId(dbContext, connection, serviceProviderId);
				}
			});
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
		
		return returnableServiceProvider;
	}
	
	/**
	 * The caller should use the returned object, because it comes from the DAO rather than from
	 * the argument.
	 */
	public ServiceProvider update(final ServiceProvider serviceProvider) {
		
		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		ServiceProvider updatedServiceProvider = null;

		try {
			updatedServiceProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<ServiceProvider>() {
				public ServiceProvider execute(DbContext dbContext, Connection connection) throws SQLException {
					return ServiceProviderDao.update(dbContext, connection, serviceProvider);
				}
			});
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
		
		return updatedServiceProvider;
	}
	
	public ServiceProvider delete(final String serviceProviderId) {

		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		try {
			// Declared inside the try and returned from it; both catch blocks throw, so no other
			// return is needed.
			ServiceProvider serviceProvider = null;
			serviceProvider = DataAccessor.executeAndClose(dbContext, new DaoCommand<ServiceProvider>() {
				public ServiceProvider execute(DbContext dbContext, Connection connection) throws SQLException {
					// The key is the String identifier, the same one used by
					// retrieveByServiceProviderId.
					return ServiceProviderDao.delete(dbContext, connection, serviceProviderId);
				}
			});
			return serviceProvider;
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
	
	}
}
