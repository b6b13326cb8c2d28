/*
 * Reads and writes locality records through stored procedures, each called over a caller-supplied
 * JDBC connection. Each public method binds its parameters in the order the procedure declares
 * them and runs the call. Result rows pass through rowToObject to become Locality objects, and
 * selected Postgres SQL states are turned into the application's conflict or not-found exceptions.
 * The statement is closed in a finally block whatever the outcome, while the connection stays
 * owned by the caller.
 */
package com.hp.sync.locality.dataaccess;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.LocalityType;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.Locality;
import com.hp.sync.common.model.LocalityStatus;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public final class LocalityDao {

	/**
	 * The private constructor blocks instantiation, since every member is static.
	 */
	private LocalityDao(){
	}

	public static Locality create(DbContext context, Connection con, Locality aLocality) throws SQLException {
		// The placeholders are positional, so the binding order below must match the parameter
		// order of locality_create.
		final String spSql = "{call locality_create(?,?,?,?,?) }";
		CallableStatement callableStatement = con.prepareCall(spSql);
		Locality addedLocality = null;
		try {
			// Each bind advances paramCount once, so positions stay fixed on both branches; with a
			// null owner the calls go 1 uuid, 2 NULL BIGINT, 3 realm, 4 status, 5 type.
			int paramCount = 1;
			// locality_id in uuid
			callableStatement.setObject(paramCount++, aLocality.getLocalityId().value());
			// A missing owner is bound as a typed SQL NULL rather than skipped, which keeps the
			// realm, status and type in positions 3 to 5.
			if (aLocality.getOwnerId() == null) {
				callableStatement.setNull(paramCount++, Types.BIGINT);
			} else {
				callableStatement.setLong(paramCount++, aLocality.getOwnerId().value());
			}
			// realm_permanent_id BIGINT
			callableStatement.setLong(paramCount++, aLocality.getRealmId().value());
			// status in int
			callableStatement.setInt(paramCount++, aLocality.getStatus().getValue());
			callableStatement.setInt(paramCount++, aLocality.getLocalityType().getValue());

			// Only the first returned row is mapped; when the procedure returns no row the method
			// returns null.
			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					addedLocality = rowToObject(rs);
				}
			}catch (SQLException e) {
				// All three constraint states give the same conflict carrying the locality id; any
				// other state is wrapped in DataAccessException.
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case UNIQUE_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.DataAccessException, new String[] { aLocality.getLocalityId().toString()});
				case INTEGRITY_CONSTRAINT_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.DataAccessException, new String[] { aLocality.getLocalityId().toString() });
				case FOREIGN_KEY_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.DataAccessException, new String[] { aLocality.getLocalityId().toString()});
				default:
					throw new DataAccessException(e);
				}
			}
		} finally {
			// Runs on every path, including after a mapped exception has been thrown.
			callableStatement.close();
		}
		return addedLocality;
	}
	
	/**
	 * An empty result yields null, while a NO_DATA state raised by the procedure becomes
	 * ObjectNotFoundException.
	 */
	public static Locality retrieveByLocalityId(DbContext context, Connection con, LocalityId localityId) throws SQLException {
		final String spSql = "{call locality_retrieve_by_locality_id(?) }";
		Locality locality = null;
		CallableStatement callableStatement = con.prepareCall(spSql);
		try {
			int paramCount = 1;
			// locality_id in uuid
			callableStatement.setObject(paramCount++, localityId.value());
			try (ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					locality = rowToObject(rs);
				}
			} catch (SQLException e) {
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA: 
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchLocality, new String[] {localityId.toString()});
				default:
					throw new DataAccessException(e);
				}
			}
		} finally {
			callableStatement.close();
		}
		return locality;
	}
	
	/**
	 * Always returns null, both on success and on NO_DATA, so callers learn of a failure only
	 * through the exceptions.
	 */
	public static Locality delete(DbContext context, Connection con, LocalityId localityId) throws SQLException {
		 
		final String spSql = "{call locality_delete(?) }";
		CallableStatement callableStatement = con.prepareCall(spSql);
		try {
			callableStatement.setObject(1, localityId.value());

			callableStatement.execute();
		} catch (SQLException e) {
			// Unlike create, this catch also covers the parameter binding.
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
			// A foreign key violation on delete means other rows still reference the locality; it
			// is reported with the UserHasDevices code.
			case FOREIGN_KEY_VIOLATION:
				throw new CoreConflictException(CoreMessageCode.UserHasDevices, new String[] {localityId.toString()});
			case NO_DATA: // no rows
				return null;
			default:
				throw new DataAccessException(e);
			}
		} finally {
			callableStatement.close();
		}
		return null;
	}
	
	/**
	 * Maps the current row only and does not advance the cursor.
	 */
	private static Locality rowToObject(ResultSet rs) throws SQLException {
		Id ownerId = null;
		// getLong returns 0 for SQL NULL, so wasNull tells a stored 0 from a missing value; a
		// missing owner or realm stays null.
		Long ownerLong = rs.getLong("owner_permanent_id");
        if (!rs.wasNull()) {
            ownerId = new Id(ownerLong);
        }
        Id realmId = null;
        Long realmLong = rs.getLong("realm_permanent_id");
        if (!rs.wasNull()) {
            realmId = new Id(realmLong);
        }
		// The uuid column is read as an object and reparsed from its string form; status and type
		// integers are converted through their enums' fromValue.
		return new Locality.Builder()
				.localityId(LocalityId.fromString(rs.getObject("locality_id").toString()))
				.ownerId(ownerId)
				.realmId(realmId)
				.status(LocalityStatus.fromValue(rs.getInt("status")))
				.sysCreatedWhen(rs.getTimestamp("sys_created_when"))
				.sysModifiedWhen(rs.getTimestamp("sys_modified_when"))
				.localityType(LocalityType.fromValue(rs.getInt("locality_type")))
				.build();
				
	}
}
