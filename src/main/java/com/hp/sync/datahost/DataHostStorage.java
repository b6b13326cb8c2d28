/*
 * Runs data host operations by wrapping each in an anonymous DaoCommand that calls a static
 * DataHostDao method. The command is passed to DataAccessor.executeAndClose together with a new
 * DbContext from AdminDbContextBuilder. Every method handles errors the same way: a CoreException
 * is logged and rethrown unchanged, and an SQLException is logged and wrapped in
 * DataAccessException. Both therefore reach callers as unchecked exceptions.
 * retrieveDataHostDetails combines two of the other reads, and each of those uses its own context.
 */
package com.hp.sync.datahost;

import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.policy.serverbackup.ServerBackupPolicy;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.DataHost;
import com.hp.sync.common.model.DataHostDetails;
import com.hp.sync.datahost.dataaccess.DataHostDao;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class DataHostStorage {

	private final ISyncLogger logger = LogManager.getLogger(getClass());

	/**
	 * Inserts dataHost under groupId for authUserId and returns what the DAO reports as the added
	 * host; this is the only command here that also hands the DbContext to the DAO.
	 */
	public DataHost create(final DataHost dataHost, final Id groupId, final Id authUserId) {
		final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		DataHost addedDataHost = null;
		try {
			addedDataHost = DataAccessor.executeAndClose(dbContext,
					new DaoCommand<DataHost>() {
						public DataHost execute(DbContext ctx, Connection connection) throws SQLException {
							return DataHostDao.create(ctx, connection, dataHost, groupId, authUserId);
						}
					});
		} catch (CoreException e) {
			// CoreException is caught and rethrown as it is, so its message code survives; no
			// throws clause is needed because it is unchecked.
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			// SQL failures are converted to DataAccessException, with the SQLException passed in
			// as its argument.
			throw new DataAccessException(e);
		}
		return addedDataHost;
	}

	/**
	 * Filtering by queryParams, such as ancestor, recursion, search and ordering, is left entirely
	 * to the DAO, which also receives authUserId.
	 */
	public List<DataHost> retrieveDataHostListByParentId(final Id authUserId, final DataHostQueryParams queryParams) {
		final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		try {
			final List<DataHost> protectServers = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<DataHost>>() {
				public List<DataHost> execute(DbContext ctx, Connection connection)	throws SQLException {
					return DataHostDao.retrieveDataHostListByParentId(connection, queryParams, authUserId);
				}
			});
			return protectServers;
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
	}
	
	/**
	 * Loads the host details by hostId, then loads the group hierarchy only when groupId is given,
	 * and copies dataHost, device and collectorUserId into a new DataHostDetails with that
	 * hierarchy. A null groupId yields a null hierarchyList, and the two reads run on separate
	 * contexts.
	 */
	public DataHostDetails retrieveDataHostDetails(final Id authUserId, final Id groupId, final Id hostId) {
		DataHostDetails serverDetails = retrieveDataHostDetailsById(authUserId, hostId);
		List<BaseObjectRef> hierarchyList = null;

		if (groupId != null) {
			hierarchyList = retrieveDataHostHierarchy(authUserId, groupId);
		}

		return new DataHostDetails.Builder()
				.dataHost(serverDetails.getDataHost())
				.device(serverDetails.getDevice())
				.collectorUserId(serverDetails.getCollectorUserId())
				.hierarchyList(hierarchyList).build();
	}

	/**
	 * Reads the host, device and collector user details for hostId in a single command, with
	 * authUserId passed through to the DAO.
	 */
	public DataHostDetails retrieveDataHostDetailsById(final Id authUserId, final Id hostId) {
		DataHostDetails dataHostDetails = null;
		DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		try {
			dataHostDetails = DataAccessor.executeAndClose(dbContext, new DaoCommand<DataHostDetails>() {
				@Override
				public DataHostDetails execute(DbContext ctx, Connection connection)	throws SQLException {
					return DataHostDao.retrieveDataHostDetailsById(connection, authUserId, hostId);
				}
			});
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}

		return dataHostDetails;
	}

	/**
	 * Returns the list of object references the DAO builds for groupId, with authUserId passed
	 * through.
	 */
	public List<BaseObjectRef> retrieveDataHostHierarchy(final Id authUserId, final Id groupId) {
		DbContext dbContext = AdminDbContextBuilder.buildDbContext();

		try {
			List<BaseObjectRef> hierarchyList = DataAccessor.executeAndClose(
					dbContext, new DaoCommand<List<BaseObjectRef>>() {
						@Override
						public List<BaseObjectRef> execute(DbContext ctx, Connection connection) throws SQLException {
							return DataHostDao.retrieveDataHostHierarchyByGroupId(connection, authUserId, groupId);
						}
					});

			return hierarchyList;
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}

	}

	/**
	 * Returns the server backup policies the DAO finds for hostId, exactly as the DAO returns
	 * them.
	 */
	public List<ServerBackupPolicy> retrieveDataHostBackupPolicies(final Id authUserId, final Id hostId) {
		final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
		List<ServerBackupPolicy> serverBackupPolicies = null;
		try {
			serverBackupPolicies = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<ServerBackupPolicy>>() {
				public List<ServerBackupPolicy> execute(DbContext ctx, Connection connection) throws SQLException {
					return DataHostDao.retrieveDataHostBackUpPoliciesByDataHostId(connection, authUserId, hostId);
				}
			});
		} catch (CoreException e) {
			logger.error(e, e.getMessage());
			throw e;
		} catch (SQLException e) {
			logger.error(e, e.getMessage());
			throw new DataAccessException(e);
		}
		return serverBackupPolicies;
	}
}
