/*
 * Looks up web URL suffix records in the admin database. Each method builds its own admin
 * DbContext, runs one WebUrlSuffixDao query through DataAccessor.executeAndClose and returns that
 * query's result. Errors are logged and rethrown, and a checked SQLException is wrapped in
 * DataAccessException.
 */
package com.hp.sync.weburlsuffix.storage;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.WebUrlSuffix;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.weburlsuffix.dataaccess.WebUrlSuffixDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

public class WebUrlSuffixStorage {

	private final ISyncLogger logger = LogManager.getLogger(this.getClass());

	/**
	 * Retrieves the web url suffix of a given customer id. If the customer id does not exist throws
	 * ObjectNotFoundException
	 * 
	 * @param customerId
	 */
	public WebUrlSuffix retrieveById(final Id customerId) {
		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		WebUrlSuffix retrievedWebUrlSuffix = null;
		try {
			// The anonymous command gets the context and a connection from DataAccessor, so the
			// DAO call here never opens a connection itself.
			retrievedWebUrlSuffix = DataAccessor.executeAndClose(dbContext, new DaoCommand<WebUrlSuffix>() {
				@Override
				public WebUrlSuffix execute(DbContext dbContext, Connection connection) throws SQLException {
					return WebUrlSuffixDao.retrieveById(dbContext, connection, customerId);
				}
			});
		} catch (ObjectNotFoundException e) {
			throw e;
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			// DataAccessException and CoreException must be unchecked, since neither method
			// declares a throws clause. That is why the checked SQLException is wrapped here
			// instead of being rethrown.
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
		return retrievedWebUrlSuffix;
	}

	/**
	 * Retrieves the customer web url suffix with given suffix and realm ids.
	 * 
	 * @param suffix
	 * @param realms
	 */
	public WebUrlSuffix retrieveBySuffix(final String suffix, final Set<Id> realms) {
		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		WebUrlSuffix retrievedWebUrlSuffix = null;
		try {
			retrievedWebUrlSuffix = DataAccessor.executeAndClose(dbContext, new DaoCommand<WebUrlSuffix>() {
				@Override
				public WebUrlSuffix execute(DbContext dbContext, Connection connection) throws SQLException {
					// The suffix and the realm set go to the DAO unchanged; neither is checked
					// here for null or emptiness.
					return WebUrlSuffixDao.retrieveBySuffix(dbContext, connection, suffix, realms);
				}
			});
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
		return retrievedWebUrlSuffix;
	}

}
