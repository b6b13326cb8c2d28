/*
 * Supplies Quartz with JDBC connections from a pool. The constructor reads the scheduler database
 * settings and builds a URL into pool properties named "quartz". Each getConnection call then asks
 * the single DataSourceFactory instance for the data source matching those properties.
 */
package com.hp.sync.common.db;

import com.hp.sync.admin.storage.dataaccess.SchedulerDbContextBuilder;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;

import org.quartz.SchedulerException;
import org.quartz.utils.ConnectionProvider;

public class QuartzConnectionProvider implements ConnectionProvider {

	private static final ISyncLogger LOGGER = LogManager
			.getLogger(QuartzConnectionProvider.class);
	private final DataSourcePoolProperties props = new DataSourcePoolProperties(
			"quartz");

	public QuartzConnectionProvider() throws SQLException, SchedulerException {
		DbContext dbContext = SchedulerDbContextBuilder.buildDbContext();

		String url = DataSourcePoolProperties.getUrl(dbContext.getDbHost(),
				dbContext.getDbPort(), dbContext.getDbName(),
				dbContext.getDbUser(), dbContext.getDbPassword());

		// getConnection passes these properties to the factory, so the URL must be set before
		// Quartz asks for a connection.
		props.setUrl(url);
	}

	@Override
	public Connection getConnection() throws SQLException {
		try {
			return DataSourceFactory.onlyInstance().getDataSource(props)
					.getConnection();
		} catch (SQLException e) {
			// Any connection failure reaches the caller wrapped in DataAccessException.
			throw new DataAccessException(e);
		}
	}

	/**
	 * Neither lifecycle hook does any work; connections are reached only through
	 * DataSourceFactory.
	 */
	@Override
	public void shutdown() throws SQLException {

	}

	@Override
	public void initialize() throws SQLException {

	}

}
