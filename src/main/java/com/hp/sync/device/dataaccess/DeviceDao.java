/*
 * Reads and writes device records by calling stored procedures on a JDBC connection that the
 * caller supplies. Each method follows the same path: it prepares a call, binds parameters in the
 * exact positional order the procedure declares, executes it, and maps either the first row or
 * every row into a Device through one of the rowToObject overloads. Postgres SQL states raised by
 * a procedure are translated into domain exceptions such as not-found, conflict, forbidden or
 * stale-state errors. Sets of realm ids and lists of status codes travel as SQL bigint arrays. The
 * only shared state is DEFAULT_CONFIG, which serves as the fallback for the configuration lookup.
 */
package com.hp.sync.device.dataaccess;

import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.DeviceConfiguration;
import com.hp.cmx.model.metadata.DeviceStatus;
import com.hp.cmx.model.metadata.DeviceStatusDetail;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.policy.ThreadConcurrencyType;
import com.hp.cmx.model.policy.backup.EffectiveBackupPolicy;
import com.hp.cmx.model.policy.sync.EffectiveSyncPolicy;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.device.search.DeviceQueryParams;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;
import com.hp.sync.exceptions.StaleObjectStateException;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds only static methods. Each method borrows the caller's Connection and closes only the
 * statements it prepares itself, so the caller keeps control of transaction boundaries and
 * connection lifetime.
 */
public final class DeviceDao
{
	/**
	 * Fallback configuration built once from the policy classes' default values.
	 * retrieveDeviceConfiguration returns this same instance when the policy procedure yields no
	 * row. It also reads this instance's sync-over-metered value for any device type other than PC
	 * or MOBILE.
	 */
	private static DeviceConfiguration DEFAULT_CONFIG
		= new DeviceConfiguration.Builder()
		.backupIntervalMinutes(EffectiveBackupPolicy.DEFAULT_BACKUP_INTERVAL_MINUTES)
		.backupOverMetered(EffectiveBackupPolicy.DEFAULT_BACKUP_OVER_METERED)
		.syncOverMetered(EffectiveSyncPolicy.DEFAULT_SYNC_OVER_METERED)
		.backupEnabledSmartScan(EffectiveBackupPolicy.DEFAULT_BACKUP_ENABLED_SMARTSCAN)
		.backupEnabledDownload(EffectiveBackupPolicy.DEFAULT_BACKUP_ENABLED_DOWNLOAD)
		.backupEnabledPreview(EffectiveBackupPolicy.DEFAULT_BACKUP_ENABLED_PREVIEW)
		.build();

	/** Disable constructor */
	private DeviceDao()
	{
		super();
	}

	/**
	 * Converts a row from a result set to a device. This method is intended to be called
	 * by methods in this class after they get the next row from a result set.
	 *
	 * @param deviceRows The row cursor
	 * @return A new device representing the row
	 * @throws SQLException if error occurs
	 */
	private static Device rowToObject(ResultSet deviceRows)
		throws SQLException
	{
		// Reads the current row by column label, so any procedure whose rows pass through here
		// must expose every label used below. A numeric column that is SQL NULL comes back as 0
		// from getInt or getLong before it reaches fromValue or Id.
		return new Device.Builder()
			.deviceId(new Id(deviceRows.getLong("permanent_id")))
			.name(deviceRows.getString("name"))
			.operatingSystemName(deviceRows.getString("operatingSystemName"))
			.operatingSystemVersion(deviceRows.getString("operatingSystemVersion"))
			.status(DeviceStatus.fromValue(deviceRows.getInt("status")))
			.statusDetail(DeviceStatusDetail.fromValue(deviceRows.getInt("status_detail")))
			.deviceType(DeviceType.fromValue(deviceRows.getInt("deviceType")))
			.platformType(deviceRows.getString("platformType"))
			.agentVersion(deviceRows.getString("agentVersion"))
			.deviceManufacturer(deviceRows.getString("deviceManufacturer"))
			.deviceModel(deviceRows.getString("deviceModel"))
			.nativeIdentifier(deviceRows.getString("native_id"))
			.sysCreatedWhen(deviceRows.getTimestamp("sysCreatedWhen"))
			.sysModifiedWhen(deviceRows.getTimestamp("sysModifiedWhen"))
			.sysDeletedWhen(deviceRows.getTimestamp("sysDeletedWhen"))
			.version(deviceRows.getString("version"))
			.userId(new Id(deviceRows.getLong("user_id")))
			.upgradedWhen(deviceRows.getTimestamp("upgradedWhen"))
			.build();
	}

	/**
	 * Same mapping as the one-argument version, except that the owner comes from the supplied id
	 * rather than the user_id column. create uses this so the returned device carries the user id
	 * it resolved and bound.
	 */
	private static Device rowToObject(ResultSet deviceRows, Id userId)
		throws SQLException
	{
		return new Device.Builder()
			.deviceId(new Id(deviceRows.getLong("permanent_id")))
			.name(deviceRows.getString("name"))
			.operatingSystemName(deviceRows.getString("operatingSystemName"))
			.operatingSystemVersion(deviceRows.getString("operatingSystemVersion"))
			.status(DeviceStatus.fromValue(deviceRows.getInt("status")))
			.statusDetail(DeviceStatusDetail.fromValue(deviceRows.getInt("status_detail")))
			.deviceType(DeviceType.fromValue(deviceRows.getInt("deviceType")))
			.platformType(deviceRows.getString("platformType"))
			.agentVersion(deviceRows.getString("agentVersion"))
			.deviceManufacturer(deviceRows.getString("deviceManufacturer"))
			.deviceModel(deviceRows.getString("deviceModel"))
			.nativeIdentifier(deviceRows.getString("native_id"))
			.sysCreatedWhen(deviceRows.getTimestamp("sysCreatedWhen"))
			.sysModifiedWhen(deviceRows.getTimestamp("sysModifiedWhen"))
			.sysDeletedWhen(deviceRows.getTimestamp("sysDeletedWhen"))
			.version(deviceRows.getString("version"))
			.userId(userId)
			.upgradedWhen(deviceRows.getTimestamp("upgradedWhen"))
			.build();
	}

	/**
	 * Mapping used by retrieveDevicesByUserId. It builds the base device first and, only when the
	 * flag is set, copies it into a second builder to add startBackupTime and endBackupTime, so
	 * those two columns are read only in that case.
	 */
	private static Device rowToObject(ResultSet deviceRows, boolean includeFirstBackupTimeFields)
		throws SQLException
	{
		Device device = new Device.Builder()
			.deviceId(new Id(deviceRows.getLong("permanent_id")))
			.name(deviceRows.getString("name"))
			.operatingSystemName(deviceRows.getString("operatingSystemName"))
			.operatingSystemVersion(deviceRows.getString("operatingSystemVersion"))
			.status(DeviceStatus.fromValue(deviceRows.getInt("status")))
			.statusDetail(DeviceStatusDetail.fromValue(deviceRows.getInt("status_detail")))
			.deviceType(DeviceType.fromValue(deviceRows.getInt("deviceType")))
			.platformType(deviceRows.getString("platformType"))
			.agentVersion(deviceRows.getString("agentVersion"))
			.deviceManufacturer(deviceRows.getString("deviceManufacturer"))
			.deviceModel(deviceRows.getString("deviceModel"))
			.nativeIdentifier(deviceRows.getString("native_id"))
			.sysCreatedWhen(deviceRows.getTimestamp("sysCreatedWhen"))
			.sysModifiedWhen(deviceRows.getTimestamp("sysModifiedWhen"))
			.sysDeletedWhen(deviceRows.getTimestamp("sysDeletedWhen"))
			.version(deviceRows.getString("version"))
			.userId(new Id(deviceRows.getLong("user_id")))
			.upgradedWhen(deviceRows.getTimestamp("upgradedWhen"))
			.build();

		if (includeFirstBackupTimeFields) {
			return new Device.Builder(device)
				.startBackupTime(deviceRows.getTimestamp("startBackupTime"))
				.endBackupTime(deviceRows.getTimestamp("endBackupTime"))
				.build();
		}
		else {
			return device;
		}
	}

	/**
	 * Inserts a device through device_create and binds all thirteen placeholders in procedure
	 * order. The new id is generated here, the status is always ACTIVE whatever the input says,
	 * and the owner is taken from the device or else from targetUserId. Returns null when the
	 * procedure yields no row.
	 */
	public static Device create(DbContext context,
		Connection connection,
		Device device,
		Id targetUserId,
		Id authUserId)
		throws SQLException
	{
		String spSql = "{call device_create(?,?,?,?,?,?,?,?,?,?,?,?,?) }";
		CallableStatement s = connection.prepareCall(spSql);
		Device createdDevice = null;
		try {
			// Prefers the owner already set on the device. If both ids are null, uid.value() below
			// throws a NullPointerException before the call runs.
			Id uid = null == device.getUserId()
				? targetUserId
				: device.getUserId();
			int p = 1;
			// The id is generated on the client before the call, so a failed insert simply leaves
			// it unused.
			Id deviceId = IdGenerator.newId();
			s.setLong(p++, deviceId.value());
			s.setString(p++, device.getName());
			s.setString(p++, device.getOperatingSystemName());
			s.setString(p++, device.getOperatingSystemVersion());
			s.setString(p++, device.getNativeIdentifier());
			s.setString(p++, device.getDeviceManufacturer());
			s.setString(p++, device.getDeviceModel());
			s.setString(p++, device.getAgentVersion());
			s.setInt(p++, DeviceStatus.ACTIVE.getValue());
			s.setInt(p++, device.getDeviceType().getValue());
			s.setString(p++, device.getPlatformType());
			s.setLong(p++, uid.value());
			s.setLong(p++, authUserId.value());
			// SQL-state translation covers only execution and row mapping. Errors raised while
			// binding parameters propagate as a plain SQLException.
			try {
				try (ResultSet newDeviceRows = s.executeQuery()) {
					if (newDeviceRows.next()) {
						createdDevice = rowToObject(newDeviceRows, uid);
					}
				}
			}
			catch (SQLException sql) {
				// Maps each known SQL state to a domain exception. For example, a UNIQUE_VIOLATION
				// becomes a name conflict that carries the requested device name, and a
				// FOREIGN_KEY_VIOLATION reports the resolved owner id as an unknown user. Any
				// state not listed is wrapped in DataAccessException.
				switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
					case UNIQUE_VIOLATION:
						throw new CoreConflictException(CoreMessageCode.DeviceNameConflict, new String[] { device.getName() });
					case FOREIGN_KEY_VIOLATION:
						throw new CoreConflictException(CoreMessageCode.NoSuchUser, new String[] { uid.toString() });
					case NODE_VIOLATION:
						throw new CoreConflictException(CoreMessageCode.UnableAddDevice);
					case NO_DATA:
						// This is an invalid platform type
						throw new BadRequestException(CoreMessageCode.InvalidPlatformType, new String[] { device.getPlatformType() });
					case NOT_AUTHORIZED:
						throw new BadRequestException(CoreMessageCode.NotAuthorized);
					default:
						throw new DataAccessException(sql);
				}
			}
		}
		finally {
			// Closing in finally releases the statement whether the call returns a row, returns
			// nothing, or throws a translated exception.
			s.close();
		}

		return createdDevice;
	}

	/**
	 * Looks up one device as seen by authUserId within the given realms. Unlike update, it never
	 * returns null: an empty result is turned into the same not-found error that NO_DATA produces.
	 */
	public static Device retrieveByDeviceId(DbContext context,
		Connection connection,
		Id authUserId,
		Id deviceId,
		Set<Id> searchAuthorizedRealmIds)
		throws SQLException
	{
		String spSql = "{call device_retrieve_by_device_id (?, ?, ?)}";
		CallableStatement s = connection.prepareCall(spSql);
		Device device = null;
		try {
			// An empty realm set still yields an array with no elements, so the procedure receives
			// an empty list rather than SQL NULL. A null set fails here on toArray.
			Array realms = connection.createArrayOf("bigint", searchAuthorizedRealmIds.toArray());

			s.setLong(1, deviceId.value());
			s.setLong(2, authUserId.value());
			s.setArray(3, realms);

			try (ResultSet deviceRows = s.executeQuery()) {
				if (deviceRows.next()) {
					device = rowToObject(deviceRows);
				}
			}
			catch (SQLException sql) {
				// Access denials are split in two: a plain NOT_AUTHORIZED gives a bare forbidden
				// error, while NOT_AUTHORIZED_PENDING_DELETE reports that the device is pending
				// deletion.
				switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
					case FOREIGN_KEY_VIOLATION: // No such user
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchUser, new String[] { authUserId.toString() });
					case NO_DATA:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case NOT_AUTHORIZED:
						throw new AccessForbiddenException();
					case NOT_AUTHORIZED_PENDING_DELETE:
						throw new AccessForbiddenException(CoreMessageCode.PendingDeleteDevice);
					default:
						throw new DataAccessException(sql);
				}
			}
		}
		finally {
			s.close();
		}

		// Reached when the procedure returns no row without raising NO_DATA.
		if (null == device) {
			throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
		}
		else {
			return device;
		}
	}

	/**
	 * Writes the editable fields of an existing device and returns the row the procedure sends
	 * back, or null if it sends none. Status, device type, platform type and owner are not among
	 * the bound values. The device's version string is bound alongside the new values for the
	 * concurrency check that the EXCLUSION_VIOLATION case reports.
	 */
	public static Device update(DbContext context,
		Connection connection,
		Device device,
		Id authUserId,
		Set<Id> searchAuthorizedRealmIds)
		throws SQLException
	{
		String spSql = "{call device_update(?,?,?,?,?,?,?,?,?,?,?,?) }";
		CallableStatement s = connection.prepareCall(spSql);
		Device updatedDevice = null;
		try {
			Array realms = connection.createArrayOf("bigint", searchAuthorizedRealmIds.toArray());
			int c = 1;
			s.setLong(c++, device.getDeviceId().value());
			s.setString(c++, device.getName());
			s.setString(c++, device.getOperatingSystemName());
			s.setString(c++, device.getOperatingSystemVersion());
			s.setString(c++, device.getNativeIdentifier());
			s.setString(c++, device.getDeviceManufacturer());
			s.setString(c++, device.getDeviceModel());
			s.setString(c++, device.getAgentVersion());
			s.setString(c++, device.getVersion());
			s.setLong(c++, authUserId.value());
			s.setArray(c++, realms);
			// A null upgradedWhen is bound as SQL NULL. Otherwise its millisecond value is copied
			// into a new Timestamp.
			s.setTimestamp(c++, (null != device.getUpgradedWhen()) ? new Timestamp(device.getUpgradedWhen().getTime()) : null);

			try (ResultSet deviceRows = s.executeQuery()) {
				if (deviceRows.next()) {
					updatedDevice = rowToObject(deviceRows);
				}
			}
			catch (SQLException sql) {
				// FOREIGN_KEY_VIOLATION, NO_DATA and NOT_AUTHORIZED all surface as the same
				// NoSuchDevice error, so a caller without rights cannot tell an inaccessible
				// device from a missing one.
				switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
					case UNIQUE_VIOLATION:
						throw new CoreConflictException(CoreMessageCode.DeviceNameConflict, new String[] { device.getName() });
					case FOREIGN_KEY_VIOLATION:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { device.getDeviceId().toString() });
					case NO_DATA:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { device.getDeviceId().toString() });
					case NOT_AUTHORIZED:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { device.getDeviceId().toString() });
					case NOT_AUTHORIZED_PENDING_DELETE:
						throw new AccessForbiddenException(CoreMessageCode.PendingDeleteDevice);
					case EXCLUSION_VIOLATION: // Concurrent modification protection check failed
						throw new StaleObjectStateException();
					default:
						throw new DataAccessException(sql);
				}
			}
		}
		finally {
			s.close();
		}

		return updatedDevice;
	}

	/**
	 * Records only the start of a backup and returns nothing. startBackupTime must be non-null
	 * because its getTime value is bound directly.
	 */
	public static void updateStartBackUpTime(DbContext context,
		Connection connection,
		Id deviceId,
		Date startBackupTime,
		Id authUserId)
		throws SQLException
	{
		String spSql = "{call device_update_start_backup_time(?,?,?) }";
		CallableStatement s = connection.prepareCall(spSql);
		try {
			int c = 1;
			s.setLong(c++, deviceId.value());
			s.setTimestamp(c++, new Timestamp(startBackupTime.getTime()));
			s.setLong(c++, authUserId.value());

			try {
				s.execute();
			}
			catch (SQLException sql) {
				// Uses the same translation as update, minus the unique-name and pending-delete
				// cases. Every missing, unlinked or unauthorized outcome becomes NoSuchDevice, and
				// EXCLUSION_VIOLATION becomes a stale-state error.
				switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
					case FOREIGN_KEY_VIOLATION:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case NO_DATA:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case NOT_AUTHORIZED:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case EXCLUSION_VIOLATION:
						throw new StaleObjectStateException();
					default:
						throw new DataAccessException(sql);
				}
			}
		}
		finally {
			s.close();
		}
	}

	/**
	 * Sends the start and end times together; both must be non-null because each is converted
	 * through getTime. For example, a backup from 10:00 to 10:20 binds 10:00 as parameter two and
	 * 10:20 as parameter three, after the device id and before the user id.
	 */
	public static void updateEndBackUpTime(DbContext context,
		Connection connection,
		Id deviceId,
		Date startBackupTime,
		Date endBackupTime,
		Id authUserId)
		throws SQLException
	{
		String spSql = "{call device_update_end_backup_time(?,?,?,?) }";
		CallableStatement s = connection.prepareCall(spSql);
		try {
			int c = 1;
			s.setLong(c++, deviceId.value());
			s.setTimestamp(c++, new Timestamp(startBackupTime.getTime()));
			s.setTimestamp(c++, new Timestamp(endBackupTime.getTime()));
			s.setLong(c++, authUserId.value());

			try {
				s.execute();
			}
			catch (SQLException sql) {
				switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
					case FOREIGN_KEY_VIOLATION:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case NO_DATA:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case NOT_AUTHORIZED:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case EXCLUSION_VIOLATION:
						throw new StaleObjectStateException();
					default:
						throw new DataAccessException(sql);
				}
			}
		}
		finally {
			s.close();
		}
	}

	/**
	 * Binds the same four values in the same order as updateEndBackUpTime but calls
	 * device_update_backup_times. Its error translation is identical.
	 */
	public static void updateBackupTimes(DbContext context,
		Connection connection,
		Id deviceId,
		Date startBackupTime,
		Date endBackupTime,
		Id authUserId)
		throws SQLException
	{
		String spSql = "{call device_update_backup_times(?,?,?,?) }";
		CallableStatement s = connection.prepareCall(spSql);
		try {
			int c = 1;
			s.setLong(c++, deviceId.value());
			s.setTimestamp(c++, new Timestamp(startBackupTime.getTime()));
			s.setTimestamp(c++, new Timestamp(endBackupTime.getTime()));
			s.setLong(c++, authUserId.value());

			try {
				s.execute();
			}
			catch (SQLException sql) {
				switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
					case FOREIGN_KEY_VIOLATION:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case NO_DATA:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case NOT_AUTHORIZED:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case EXCLUSION_VIOLATION:
						throw new StaleObjectStateException();
					default:
						throw new DataAccessException(sql);
				}
			}
		}
		finally {
			s.close();
		}
	}

	/**
	 * Deletes through device_delete and returns null both on success and when the procedure
	 * reports NO_DATA, so a device that is already gone is not treated as an error. Unlike most
	 * methods here, the catch also covers array creation and binding, so every SQLException raised
	 * in that block is translated.
	 */
	public static Device delete(DbContext context,
		Connection connection,
		Id authUserId,
		Id deviceId,
		Set<Id> authorizedRealmIds)
		throws SQLException
	{
		String spSql = "{call device_delete (?, ?, ?)}";
		CallableStatement s = connection.prepareCall(spSql);

		try {
			Array realms = connection.createArrayOf("bigint", authorizedRealmIds.toArray());

			s.setLong(1, deviceId.value());
			s.setLong(2, authUserId.value());
			s.setArray(3, realms);

			// execute is enough because no row is read back.
			s.execute();
		}
		catch (SQLException sql) {
			switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
				case NODE_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.UnableDeleteDevice);
				case NO_DATA:
					return null;
				case NOT_AUTHORIZED:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
				default:
					throw new DataAccessException(sql);
			}
		}
		finally {
			s.close();
		}
		return null;
	}

	/**
	 * Calls device_activate with only the device and the acting user, with no realm set. It
	 * returns the resulting row, or null if none comes back; NO_DATA and NOT_AUTHORIZED both
	 * become NoSuchDevice.
	 */
	public static Device activate(DbContext context, Connection connection, Id authUserId, Id deviceId)
		throws SQLException
	{
		String spSql = "{call device_activate (?, ?)}";
		Device device = null;
		CallableStatement s = connection.prepareCall(spSql);
		try {
			int c = 1;
			s.setLong(c++, deviceId.value());
			s.setLong(c++, authUserId.value());

			try (ResultSet deviceRows = s.executeQuery()) {
				if (deviceRows.next()) {
					device = rowToObject(deviceRows);
				}
			}
			catch (SQLException sql) {
				switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
					case NODE_VIOLATION:
						throw new CoreConflictException(CoreMessageCode.UnableActivateDevice);
					case NO_DATA:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case NOT_AUTHORIZED:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					default:
						throw new DataAccessException(sql);
				}
			}
		}
		finally {
			s.close();
		}

		return device;
	}

	/**
	 * Calls device_pending_delete and returns the row it yields. gracePeriod is unboxed to an int,
	 * so a null value fails before the call runs. The procedure's parameter order is device,
	 * realms, grace period, user, which differs from the order of this method's own arguments.
	 */
	public static Device pendingDelete(DbContext context,
		Connection connection,
		Id authUserId,
		Set<Id> authorizedRealmIds,
		Integer gracePeriod,
		Id deviceId)
		throws SQLException
	{
		String spSql = "{ call device_pending_delete(?,?,?,?) }";
		CallableStatement s = connection.prepareCall(spSql);
		Device existingDevice = null;
		try {
			int c = 1;
			s.setLong(c++, deviceId.value());
			Array realms = connection.createArrayOf("bigint", authorizedRealmIds.toArray());
			s.setArray(c++, realms);
			s.setInt(c++, gracePeriod.intValue());
			s.setLong(c++, authUserId.value());
			try (ResultSet deviceRows = s.executeQuery()) {
				if (deviceRows.next()) {
					existingDevice = rowToObject(deviceRows);
				}
			}
			catch (SQLException sql) {
				switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
					case NO_DATA:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case NOT_AUTHORIZED:
						throw new AccessForbiddenException();
					default:
						throw new DataAccessException(sql);
				}
			}
		}
		finally {
			s.close();
		}

		// A missing row is reported as not found rather than returned as null.
		if (null == existingDevice) {
			throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
		}
		else {
			return existingDevice;
		}
	}

	/**
	 * Runs a filtered, paged listing under realmPath. It binds name, e-mail, OS name and version,
	 * type and status filters, sort key, realm path, limit, skip, the order flag and the acting
	 * user, in that order. Every row is mapped and collected, so an empty result gives an empty
	 * list.
	 */
	public static List<Device> search(DbContext context,
		Connection connection,
		String realmPath,
		DeviceQueryParams queryParams,
		Id authUserId)
		throws SQLException
	{
		List<Device> devices = new ArrayList<>();

		String spSql = "{call device_retrieve_by_name_opsysname_opsysver(?,?,?,?,?,?,?,?,?,?,?,?) }";

		// try-with-resources closes the statement, and because the catch sits outside it, errors
		// raised while binding are translated too.
		try (CallableStatement s = connection.prepareCall(spSql)) {
			int c = 1;
			s.setString(c++, queryParams.getName());
			s.setString(c++, queryParams.getEmailId());
			s.setString(c++, queryParams.getOpsysname());
			s.setString(c++, queryParams.getOpsysver());
			// getDeviceType and getDeviceStatus must be non-null, since their int values are bound
			// directly.
			s.setInt(c++, queryParams.getDeviceType().getValue());
			s.setInt(c++, queryParams.getDeviceStatus().getValue());
			s.setString(c++, queryParams.getSort());
			s.setString(c++, realmPath);
			s.setInt(c++, queryParams.getLimit());
			s.setInt(c++, queryParams.getSkip());
			s.setBoolean(c++, queryParams.getOrder());
			s.setLong(c++, authUserId.value());

			try (ResultSet deviceRows = s.executeQuery()) {
				while (deviceRows.next()) {
					Device device = rowToObject(deviceRows);
					devices.add(device);
				}
			}
		}
		catch (SQLException sql) {
			// INVALID_COLUMN_REFERENCE shares the default branch, so every SQL state, that one
			// included, becomes a DataAccessException.
			switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
				case INVALID_COLUMN_REFERENCE:
				default:
					throw new DataAccessException(sql);
			}
		}
		return devices;
	}

	/**
	 * Lists devices for targetUserId within the realm set, filtered by one type and one status
	 * plus a list of status codes sent as a bigint array. includeFirstBackupTimeFields selects the
	 * rowToObject overload that also reads the backup start and end columns.
	 */
	public static List<Device> retrieveDevicesByUserId(DbContext context,
		Connection connection,
		Id targetUserId,
		Set<Id> authorizedRealmIds,
		DeviceType deviceType,
		DeviceStatus deviceStatus,
		Id authUserId,
		boolean includeFirstBackupTimeFields,
		List<Integer> deviceStatusesToSearch)
		throws SQLException
	{
		List<Device> devices = new ArrayList<>();
		String spSql = "{call device_retrieve_by_user_id(?,?,?,?,?,?) }";
		try (CallableStatement s = connection.prepareCall(spSql)) {
			Array realms = connection.createArrayOf("bigint", authorizedRealmIds.toArray());
			int c = 1;
			s.setLong(c++, targetUserId.value());
			s.setArray(c++, realms);
			s.setInt(c++, deviceType.getValue());
			s.setInt(c++, deviceStatus.getValue());
			s.setLong(c++, authUserId.value());
			Array deviceStatusesToSearchArray = connection.createArrayOf("bigint", deviceStatusesToSearch.toArray());
			s.setArray(c++, deviceStatusesToSearchArray);

			s.execute();
			try (ResultSet deviceRows = s.executeQuery()) {
				while (deviceRows.next()) {
					Device device = rowToObject(deviceRows, includeFirstBackupTimeFields);
					devices.add(device);
				}
			}
		}
		catch (SQLException sql) {
			// Here NO_DATA means an unknown target user, not an unknown device.
			switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchUser, new String[] { targetUserId.toString() });
				case NOT_AUTHORIZED:
					throw new AccessForbiddenException();
				case INVALID_COLUMN_REFERENCE:
				default:
					throw new DataAccessException(sql);
			}
		}
		return devices;
	}

	/**
	 * Calls device_migrate_user with the device, the triggering user, the target user and the
	 * realm set, and returns the row it yields. An empty result is raised as NoSuchDevice instead
	 * of being returned as null.
	 */
	public static Device migrateUserFromDevice(DbContext context,
		Connection connection,
		Id deviceId,
		Id triggeringUserId,
		Id targetUserId,
		Set<Id> searchAuthorizedRealmIds)
		throws SQLException
	{
		String spSql = "{call device_migrate_user(?,?,?,?) }";
		CallableStatement s = connection.prepareCall(spSql);
		Device migratedDevice = null;
		try {
			Array realms = connection.createArrayOf("bigint", searchAuthorizedRealmIds.toArray());
			int c = 1;
			s.setLong(c++, deviceId.value());
			s.setLong(c++, triggeringUserId.value());
			s.setLong(c++, targetUserId.value());
			// The counter is not advanced because the realm array fills the last placeholder.
			s.setArray(c, realms);

			try (ResultSet deviceRows = s.executeQuery()) {
				if (deviceRows.next()) {
					migratedDevice = rowToObject(deviceRows);
				}
			}
			catch (SQLException sql) {
				switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
					case NO_DATA:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case NOT_AUTHORIZED:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					case NOT_AUTHORIZED_PENDING_DELETE:
						throw new AccessForbiddenException(CoreMessageCode.PendingDeleteDevice);
					default:
						throw new DataAccessException(sql);
				}
			}
		}
		finally {
			s.close();
		}

		if (null == migratedDevice) {
			throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
		}
		else {
			return migratedDevice;
		}
	}

	/**
	 * Builds the configuration for a node and device type from
	 * policy_retrieve_device_configuration. With no row, the shared DEFAULT_CONFIG is returned as
	 * is. SQL errors are not translated in this method, so callers see a raw SQLException.
	 */
	public static DeviceConfiguration retrieveDeviceConfiguration(DbContext context,
		Connection connection,
		Id authUserId,
		Id targetNodeId,
		DeviceType deviceType)
		throws SQLException
	{
		DeviceConfiguration deviceConfiguration = DEFAULT_CONFIG;
		String spSql = "{call policy_retrieve_device_configuration(?,?,?) }";
		try (CallableStatement s = connection.prepareCall(spSql)) {
			s.setLong(1, authUserId.value());
			s.setLong(2, targetNodeId.value());
			s.setBoolean(3, false);
			try (ResultSet rs = s.executeQuery()) {
				if (rs.next()) {
					// Only values present in the row override the builder's defaults
					DeviceConfiguration.Builder builder = new DeviceConfiguration.Builder();
					// getInt and getBoolean return 0 or false for SQL NULL. wasNull must therefore
					// be checked right after each read to tell a stored zero or false from a
					// missing value.
					int backupIntervalMinutes = rs.getInt("backup_interval_mins");
					if (!rs.wasNull()) {
						builder.backupIntervalMinutes(backupIntervalMinutes);
					}
					boolean backupOverMetered = rs.getBoolean("backup_over_metered");

					if (!rs.wasNull()) {
						builder.backupOverMetered(backupOverMetered);
					}
					boolean backupEnabledSmartscan = rs.getBoolean("backup_enabled_smartscan");
					if (!rs.wasNull()) {
						builder.backupEnabledSmartScan(backupEnabledSmartscan);
					}
					boolean backupEnabledDownload = rs.getBoolean("backup_enabled_download");
					if (!rs.wasNull()) {
						builder.backupEnabledDownload(backupEnabledDownload);
					}
					boolean backupEnabledPreview = rs.getBoolean("backup_enabled_preview");
					if (!rs.wasNull()) {
						builder.backupEnabledPreview(backupEnabledPreview);
					}

					// Concurrency codes are converted through ThreadConcurrencyType.fromValue only
					// when the column holds a value.
					int backupThreadConcurrency = rs.getInt("backup_upload_thread_concurrency");
					if (!rs.wasNull()) {
						builder.backupUploadThreadConcurrency(ThreadConcurrencyType.fromValue(backupThreadConcurrency));
					}

					int syncThreadConcurrency = rs.getInt("sync_upload_thread_concurrency");
					if (!rs.wasNull()) {
						builder.syncUploadThreadConcurrency(ThreadConcurrencyType.fromValue(syncThreadConcurrency));
					}

					// Sync over metered networks comes from a column chosen by device type: PC
					// reads sync_over_metered_pc, MOBILE reads sync_over_metered_mobile, and any
					// other type takes the value from DEFAULT_CONFIG without reading the row.
					if (deviceType == DeviceType.PC) {
						boolean syncOverMetered = rs.getBoolean("sync_over_metered_pc");
						if (!rs.wasNull()) {
							builder.syncOverMetered(syncOverMetered);
						}
					}
					else if (deviceType == DeviceType.MOBILE) {
						boolean syncOverMetered = rs.getBoolean("sync_over_metered_mobile");
						if (!rs.wasNull()) {
							builder.syncOverMetered(syncOverMetered);
						}
					}
					else {
						builder.syncOverMetered(DEFAULT_CONFIG.getSyncOverMetered());
					}

					deviceConfiguration = builder.build();
				}
			}
		}
		return deviceConfiguration;
	}

	/**
	 * Returns the count from the first column of the first row, or 0 when the procedure yields no
	 * row. Every SQL error is translated, so the method declares no SQLException. NOT_AUTHORIZED
	 * becomes a conflict here rather than a not-found or forbidden error.
	 */
	public static long getUsersCountForDevice(DbContext context, Connection connection, Id deviceId, Id authUserId)
	{
		String spSql = "{call get_users_count_for_device(?, ?)}";
		try (CallableStatement s = connection.prepareCall(spSql)) {
			int c = 1;
			s.setLong(c++, deviceId.value());
			s.setLong(c++, authUserId.value());

			try (ResultSet rs = s.executeQuery()) {
				if (rs.next()) {
					return rs.getLong(1);
				}
				else {
					return 0;
				}
			}
		}
		catch (SQLException sql) {
			switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
				case NOT_AUTHORIZED:
					throw new CoreConflictException(CoreMessageCode.NotAuthorized);
				default:
					throw new DataAccessException(sql);
			}
		}
	}

	/**
	 * Calls is_device_status with the device, the status code and the acting user, and returns the
	 * boolean in the first column. No row yields false, and NO_DATA becomes NoSuchDevice.
	 */
	public static boolean isDeviceStatus(DbContext context,
		Connection connection,
		Id deviceId,
		DeviceStatus status,
		Id authUserId)
	{
		String spSql = "{call is_device_status(?,?,?)}";
		try (CallableStatement s = connection.prepareCall(spSql)) {
			int c = 1;
			s.setLong(c++, deviceId.value());
			s.setInt(c++, status.getValue());
			s.setLong(c++, authUserId.value());
			try (ResultSet statusRows = s.executeQuery()) {
				if (statusRows.next()) {
					return statusRows.getBoolean(1);
				}
				else {
					return false;
				}
			}
		}
		catch (SQLException sql) {
			switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
				case NOT_AUTHORIZED:
					throw new CoreConflictException(CoreMessageCode.NotAuthorized);
				default:
					throw new DataAccessException(sql);
			}
		}
	}

	/**
	 * Reads a platform type string for a device without passing any user or realm. Returns an
	 * empty string rather than null when no row comes back. Only NOT_AUTHORIZED is mapped to its
	 * own error; every other state is wrapped.
	 */
	public static String getPlatFormTypeForDevice(DbContext context, Connection connection, Id deviceId)
	{
		String spSql = "{call get_platformtype_for_device(?)}";
		try (CallableStatement s = connection.prepareCall(spSql)) {
			int c = 1;
			s.setLong(c++, deviceId.value());
			try (ResultSet ptRows = s.executeQuery()) {
				if (ptRows.next()) {
					return ptRows.getString(1);
				}
				else {
					return "";
				}
			}
		}
		catch (SQLException sql) {
			switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
				case NOT_AUTHORIZED:
					throw new CoreConflictException(CoreMessageCode.NotAuthorized);
				default:
					throw new DataAccessException(sql);
			}
		}
	}

	/**
	 * Calls a procedure that takes no parameters and maps every row it returns. Any SQLException
	 * from execution or mapping is wrapped in DataAccessException, while a failure in prepareCall,
	 * which sits outside the try, propagates as a plain SQLException.
	 */
	public static List<Device> retrievePendingDeleteDevicesByGracePeriod(DbContext context, Connection connection)
		throws SQLException
	{
		String sql = "{call pending_delete_devices_retrieve_by_gracePeriod()}";
		List<Device> deviceList = new ArrayList<>();
		CallableStatement s = connection.prepareCall(sql);
		try {
			try (ResultSet deviceRows = s.executeQuery()) {
				while (deviceRows.next()) {
					deviceList.add(rowToObject(deviceRows));
				}
			}
		}
		catch (SQLException sqlException) {
			throw new DataAccessException(sqlException);
		}
		finally {
			s.close();
		}
		return deviceList;
	}

	/**
	 * Fetches one device for a given user, limited by realm ids and by a list of user status
	 * codes, both sent as bigint arrays. NO_DATA and an empty result both become NoSuchDevice, and
	 * every other SQL state becomes DataAccessException.
	 */
	public static Device retrieveByDeviceIdUserIdAndUserStatus(DbContext context,
		Connection connection,
		Id deviceId,
		Id userId,
		Set<Id> authorizedRealmIds,
		List<Integer> userStatusesToSearch)
		throws SQLException
	{
		String spSql = "{call device_retrieve_by_device_id_user_id(?,?,?,?) }";
		CallableStatement s = connection.prepareCall(spSql);
		Device device = null;
		try {
			Array realms = connection.createArrayOf("bigint", authorizedRealmIds.toArray());
			Array userStatusesToSearchArray = connection.createArrayOf("bigint", userStatusesToSearch.toArray());

			int c = 1;
			s.setLong(c++, deviceId.value());
			s.setLong(c++, userId.value());
			s.setArray(c++, realms);
			// The counter is not advanced because the status array fills the last placeholder.
			s.setArray(c, userStatusesToSearchArray);

			try (ResultSet deviceRows = s.executeQuery()) {
				if (deviceRows.next()) {
					device = rowToObject(deviceRows);
				}
			}
			catch (SQLException sql) {
				switch (PostgresErrorCode.fromValue(sql.getSQLState())) {
					case NO_DATA:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
					default:
						throw new DataAccessException(sql);
				}
			}
		}
		finally {
			s.close();
		}

		if (null == device) {
			throw new ObjectNotFoundException(CoreMessageCode.NoSuchDevice, new String[] { deviceId.toString() });
		}
		else {
			return device;
		}
	}
}
