package com.hp.sync.device;

import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.DeviceConfiguration;
import com.hp.cmx.model.metadata.DeviceStatus;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.device.dataaccess.DeviceDao;
import com.hp.sync.device.search.DeviceQueryParams;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Thin wrapper over DeviceDao. Each public method builds a fresh admin DbContext, runs one DAO
 * call through DataAccessor.executeAndClose and handles failures the same way. A CoreException is
 * logged and rethrown unchanged. A SQLException is logged and wrapped in DataAccessException. No
 * method declares throws, so both exception types must be unchecked, and callers never face a
 * checked exception.
 */
public class DeviceStorage {
    private static final ISyncLogger LOGGER = LogManager.getLogger(DeviceStorage.class);
    /**
     * Fallback when the retention property is not set. The unit is days, as the field name
     * gracePeriodDays implies.
     */
    public static final int DEFAULT_DELETION_GRACE_PERIOD = 30;
    private int gracePeriodDays;
    
    
    public DeviceStorage() {
        // Read once per instance. A later change to the property is not seen by an existing
        // DeviceStorage, because pendingDeleteDevice keeps using the value captured here.
        gracePeriodDays = Configuration.getIntProperty("retention.device.deletion.gracePeriod", DEFAULT_DELETION_GRACE_PERIOD);
    }

    /**
     * Executes DeviceDao.create in a transaction context. In case of an
     * exception, errors are logged and you receive a notification about ocurring exception.
     * @param device {@link Device} to be persisted
     * @param userId {@link Id}
     * @param authUserId {@link Id}
     * @return {@link Device}
     * 
     * @throw {@link CoreException} 
     */
    public Device create(final Device device, final Id userId, final Id authUserId) {
        // The parameters are final because the anonymous DaoCommand captures them. Reassigning any
        // of them inside the method would stop this class from compiling.
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        
        Device addedDevice = null;
        try {
            // The dbContext parameter of execute shadows this local, so the DAO receives whatever
            // context executeAndClose passes in.
            addedDevice = DataAccessor.executeAndClose(dbContext, new DaoCommand<Device>() {
                @Override
                public Device execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.create(dbContext, connection, device, userId, authUserId);
                }
            });
        } catch (CoreException e) {
            // Rethrown as is so the caller sees the original type. Only SQLException gets wrapped.
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return addedDevice;
    }

    public Device retrieveByDeviceId(final Id authUserId, final Id deviceId, final Set<Id> realms) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        
        Device returnedDevice = null;
        try {
            returnedDevice = DataAccessor.executeAndClose(dbContext, new DaoCommand<Device>() {
                @Override
                public Device execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.retrieveByDeviceId(dbContext, connection, authUserId, deviceId, realms);
                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return returnedDevice;
    }
    
    /**
     * Retrieves the device via retrieveByDeviceIdUserIdAndUserStatus, searching
     * only for user status 1.
     * @param deviceId {@link Id}
     * @param userId {@link Id}
     * @param realms {@link Set<Id>}
     * @return {@link Device}
     * @throws CoreException if any exception is thrown
     */
    public Device retrieveByDeviceIdAndUserId(final Id deviceId, final Id userId, final Set<Id> realms) {
        // Only user status 1 is searched. To search other statuses, call
        // retrieveByDeviceIdUserIdAndUserStatus with the list you need.
        final List<Integer> userStatusesToSearch = new ArrayList<Integer>();
        userStatusesToSearch.add(Integer.valueOf(1));
        return retrieveByDeviceIdUserIdAndUserStatus(deviceId, userId, realms, userStatusesToSearch);
    }

    /**
     * Executes DeviceDao.retrieveDevicesByUserId in a transactional context,
     * without the first backup time fields.
     * Errors are logged and you receive a notification about ocurring exception.
     * 
     * @param userId {@link Id}
     * @param realms {@link Set}<Id>
     * @param deviceType {@link DeviceType}
     * @param deviceStatus {@link DeviceStatus}
     * @param authUserId {@link Id}
     * @param deviceStatusTypes device statuses to search for
     * @return {@link List<Device>}
     * @throws CoreException if any exception occurs
     */
    public List<Device> retrieveDevicesByUserId(final Id userId, final Set<Id> realms, final DeviceType deviceType,
            final DeviceStatus deviceStatus, final Id authUserId, final List<Integer> deviceStatusTypes) {
        // This overload always passes false for includeFirstBackupTimeFields. Use the longer
        // overload to get those fields.
        return retrieveDevicesByUserId(userId, realms, deviceType, deviceStatus, authUserId, false, deviceStatusTypes);
    }

    public List<Device> retrieveDevicesByUserId(final Id userId, final Set<Id> realms, final DeviceType deviceType,
            final DeviceStatus deviceStatus, final Id authUserId, final boolean includeFirstBackupTimeFields,
            final List<Integer> deviceStatusTypes) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        List<Device> returnedDevice = null;
        try {
            returnedDevice = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Device>>() {
                @Override
                public List<Device> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.retrieveDevicesByUserId(dbContext, connection, userId, realms, deviceType, deviceStatus, authUserId,
                            includeFirstBackupTimeFields, deviceStatusTypes);
                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return returnedDevice;
    }
    
    /**
     * Executes DeviceDao.update in a transactional context. Errors are logged
     * and you receive a notification about ocurring exception.
     * @param device {@link Device}
     * @param userId {@link Id}
     * @param realms {@link Set<Id>}
     * @return {@link Device}
     * @throws CoreException if any exception occurs
     */
    public Device update(final Device device, final Id userId, final Set<Id> realms) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        
        Device updatedDevice = null;
        try {
            updatedDevice = DataAccessor.executeAndClose(dbContext, new DaoCommand<Device>() {
                @Override
                public Device execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.update(dbContext, connection, device, userId, realms);
                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return updatedDevice;
    }

    /**
     * @param deviceId device Id
     * @param startBackUpTime date-time
     */
    public void updateStartBackUpTime(final Id deviceId, final Date startBackUpTime, final Id authUserId) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>() {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {
                    // The call is made for its side effect only. Nothing is returned to the
                    // caller.
                    DeviceDao.updateStartBackUpTime(dbContext, connection, deviceId, startBackUpTime, authUserId);
                    // DaoCommand<Void> still needs a return value, and null is the only value of
                    // type Void.
                    return null;
                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }


    /**
     * 
     * @param deviceId device Id
     * @param authUserId user Id
     * @param startBackUpTime date-time
     * @param endBackUpTime date-time
     */
    public void updateEndBackUpTime(final Id deviceId, final Date startBackUpTime, final Date endBackUpTime, final Id authUserId) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>() {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {
                    // Both the start and the end time are passed, and the DAO receives them in the
                    // order given here.
                    DeviceDao.updateEndBackUpTime(dbContext, connection, deviceId, startBackUpTime, endBackUpTime, authUserId);
                    return null;
                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    /**
     * @param deviceId
     *            device Id
     * @param authUserId
     *            user Id
     * @param startBackupTime
     *            date-time
     * @param endBackupTime
     *            date-time
     */
    public void updateBackupTimes(final Id deviceId, final Date startBackupTime, final Date endBackupTime, final Id authUserId) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>() {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {
                    DeviceDao.updateBackupTimes(dbContext, connection, deviceId, startBackupTime, endBackupTime, authUserId);
                    return null;
                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }
    
    /**
     * Executes DeviceDao.delete in a transactional context. In case of an exception occurred, 
     * errors are logged, and you receive a notification about ocurring exception.
     * @param userId user Id
     * @param deviceId device Id
     * @param realms set of node Id's where the user belongs to
     * @return the device that has been deleted
     * @throws CoreException if any exception occurs
     */
    public Device delete(final Id userId, final Id deviceId, final Set<Id> realms) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        
        Device deviceToDelete = null;
        try {
            deviceToDelete = DataAccessor.executeAndClose(dbContext, new DaoCommand<Device>() {
                @Override
                public Device execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.delete(dbContext, connection, userId, deviceId, realms);
                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return deviceToDelete;
    }
    
    /**
     * @param userId
     *            {@link Id}
     * @param deviceId
     *            {@link Id}
     * @param realms
     *            {@link Set<Id>}
     * @return the {@link Device} that has been pending-deleted
     * @throws CoreException
     *             if any exception occurs
     */
    public Device pendingDeleteDevice(final Id userId, final Id deviceId, final Set<Id> realms) {
        // The grace period is not a parameter. It comes from gracePeriodDays, which was set at
        // construction.
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        
        Device deviceToPendingDelete = null;
        try {
            deviceToPendingDelete = 
                    DataAccessor.executeAndClose(dbContext, new DaoCommand<Device>() {
                @Override
                public Device execute(DbContext dbContext, Connection connection) throws SQLException {
                    // The argument order differs from the other DAO calls: userId comes first,
                    // then realms and gracePeriodDays, and deviceId comes last. userId and
                    // deviceId are both Id, so swapping them would still compile.
                    return DeviceDao.pendingDelete(dbContext, connection, userId, realms, gracePeriodDays, deviceId);
                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return deviceToPendingDelete;
    }

    /**
     * Activates the device
     * @param userId
     * @param deviceId
     * @return the {@link Device} that has been activated
     */
    public Device activateDevice(final Id userId, final Id deviceId) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            Device deviceToActivate = DataAccessor.executeAndClose(dbContext, new DaoCommand<Device>() {
                @Override
                public Device execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.activate(dbContext, connection, userId, deviceId);
                }
            });

            // Returned from inside the try, so the value comes straight from the DAO. A failure
            // leaves through one of the catch blocks and never reaches a return.
            return deviceToActivate;
            
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }
    
    /**
     * Executes DeviceDao.search in a transaction context.
     * @param realmPath {@link String}
     * @param queryParams {@link DeviceQueryParams}
     * @param authUserId {@link Id}
     * @return {@link List<Device>} of {@link Device}s matching the given criteria 
     * @throws CoreException if any exception occurs; a {@link SQLException} is wrapped in a {@link DataAccessException}
     */
    public List<Device> search(final String realmPath, final DeviceQueryParams queryParams, final Id authUserId) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        
        List<Device> devices = null;
        try {
            devices = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Device>>() {
                @Override
                public List<Device> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.search(dbContext, connection, realmPath, queryParams, authUserId);
                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        
        return devices;
    }
    
    /**
     * 
     * @param deviceId device Id
     * @param migratingUserId {@link Id} device owner
     * @param userId {@link Id} actual user of device
     * @param realms set of node Ids
     * @return the resulting {@link Device}
     */
    public Device migrateUserFromDevice(final Id deviceId, final Id migratingUserId, final Id userId, final Set<Id> realms) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        
        Device returnedDevice = null;
        try {
            returnedDevice = DataAccessor.executeAndClose(dbContext, new DaoCommand<Device>() {
                @Override
                public Device execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.migrateUserFromDevice(dbContext, connection, deviceId, migratingUserId, userId, realms);
                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return returnedDevice;
    }
    
    /**
     * Lookup is by targetNodeId and deviceType, not by a device Id. Failures are handled the same
     * way as in the device methods.
     */
    public DeviceConfiguration retrieveDeviceConfiguration(final Id authUserId, final Id targetNodeId, final DeviceType deviceType) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            DeviceConfiguration config = DataAccessor.executeAndClose(dbContext, new DaoCommand<DeviceConfiguration>() {
                @Override
                public DeviceConfiguration execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.retrieveDeviceConfiguration(dbContext, connection, authUserId, targetNodeId, deviceType);
                }
            });
            return config;

        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        } 
    }
    

    public long getUsersCountForDevice(final Id deviceId, final Id authUserId) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
    
        try {
            // longValue() unboxes the DAO result. If the result were null, it would throw
            // NullPointerException here, which neither catch block handles, so nothing would be
            // logged.
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<Long>() {
                @Override
                public Long execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.getUsersCountForDevice(dbContext, connection, deviceId, authUserId);
                }
            }).longValue();

        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        } 
    }
    
    public  boolean isDeviceStatus(final Id deviceId, final DeviceStatus deviceStatus, final Id authUserId) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
    
        try {
            // booleanValue() unboxes the DAO result. If the result were null, it would throw
            // NullPointerException, which neither catch block handles.
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<Boolean>() {
                @Override
                public Boolean execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.isDeviceStatus(dbContext, connection, deviceId, deviceStatus, authUserId);
                }
            }).booleanValue();

        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        } 
    }
    
    public  String getPlatFormTypeForDevice(final Id deviceId) {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
    
        try {
            // The DAO's String is returned as is, with no default applied here.
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<String>() {
                @Override
                public String execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.getPlatFormTypeForDevice(dbContext, connection, deviceId);
                }
            });

        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        } 
    }
    
    /**
     * Unlike the other methods, this one catches only SQLException. A CoreException reaches the
     * caller without being logged by this class. No grace period is passed, so the DAO alone
     * decides which pending-delete devices are returned.
     */
    public List<Device> retrievePendingDeleteDevicesByGracePeriod() {
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Device>>() {
                @Override
                public List<Device> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.retrievePendingDeleteDevicesByGracePeriod(dbContext, connection);
                }
            });

        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }
    /**
     * Executes DeviceDao.retrieveByDeviceIdUserIdAndUserStatus in a transactional context.
     * Errors are logged and you receive a notification about ocurring
     * exception.
     * @param deviceId
     *            {@link Id}
     * @param userId
     *            {@link Id}
     * @param realms
     *            {@link Set<Id>}
     * @param userStatusesToSearch a list of user statuses to search devices for.
     * @return {@link Device}
     * @throws CoreException
     *             if any exception occurs
     */
    public Device retrieveByDeviceIdUserIdAndUserStatus(final Id deviceId, final Id userId, final Set<Id> realms,
                                                       final List<Integer> userStatusesToSearch) {
        // userStatusesToSearch is passed to the DAO unchanged. This method adds no default when
        // the list is empty.
        final DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Device returnedDevice = null;
        try {
            returnedDevice = DataAccessor.executeAndClose(dbContext, new DaoCommand<Device>() {
                @Override
                public Device execute(DbContext dbContext, Connection connection) throws SQLException {
                    return DeviceDao.retrieveByDeviceIdUserIdAndUserStatus(dbContext, connection, deviceId, userId, realms,
                            userStatusesToSearch);
                }
            });
        } catch (CoreException e) {
            LOGGER.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            LOGGER.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        // Null only if the DAO itself returned null. A failure throws before this line is reached.
        return returnedDevice;
    }

}
