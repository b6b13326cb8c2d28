/*
 * Static data access for schedules and their items, done through database stored procedures on a
 * connection the caller supplies and keeps ownership of. Each public method prepares a procedure
 * call and binds its parameters in order. It then runs the query, maps the first row or every row
 * through a private row mapper, and turns the SQLState of a failure into a domain exception. A
 * schedule item is stored twice over: as a cron string derived from the item and as a JSON
 * serialization of the whole item. Reading it back merges that JSON with the id, schedule id, name
 * and cron columns. Statements and result sets are closed by try-with-resources.
 */
package com.hp.cmx.schedule.dataaccess;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.Schedule;
import com.hp.cmx.model.metadata.ScheduleItem;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.util.CronStringBuilder;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ScheduleDao {
	
	/**
	 * The private constructor means the class is only used through its static methods.
	 */
	private ScheduleDao() {
	}

	/**
	 * Create Schedule
	 * @param context - DbContext
	 * @param con - DB Connection
	 * @param schedule the schedule object to create
	 * @return the schedule object that was created. This has revised created/modified information.
	 * @throws SQLException if there is an exception accessing the database
	 */
	public static Schedule createSchedule(DbContext context, Connection con, final Schedule schedule) throws SQLException {
		// The procedure takes seven positional parameters, and paramCount advances once per
		// setter. Reordering the setter calls below therefore shifts every later value into the
		// wrong slot.
		final String spSql = "{call schedule_create(?,?,?,?,?,?,?) }";
		Schedule createdschedule = null;
		final short scheduleType = 1;
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			int paramCount = 1;
			// value() is called on the schedule id and on the parent, creator and modifier ids, so
			// none of them may be null.
			callableStatement.setLong(paramCount++, schedule.getScheduleId().value());
			callableStatement.setShort(paramCount++, scheduleType);
			callableStatement.setString(paramCount++, schedule.getName());
			callableStatement.setString(paramCount++, schedule.getDescription());

			callableStatement.setLong(paramCount++, schedule.getParent().getId().value());
			callableStatement.setLong(paramCount++, schedule.getCreatedBy().getId().value());
			callableStatement.setLong(paramCount++, schedule.getModifiedBy().getId().value());
			try (
				final ResultSet rs = callableStatement.executeQuery();
			) {
				// Only the first returned row is mapped; if the procedure returns no row, the
				// method returns null.
				if (rs.next()) {
					createdschedule = rowToScheduleObject(rs);
				}
			} catch (final SQLException e) {
				// This catch covers only executeQuery and the row mapping. An SQLException from
				// prepareCall or from a setter propagates unchanged, as the throws clause
				// declares.
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
					case NODE_VIOLATION:
						throw new CoreConflictException(CoreMessageCode.UnableCreateSchedule);
					case NOT_AUTHORIZED:
						throw new BadRequestException(CoreMessageCode.InvalidParent);
					default:
						throw new DataAccessException(e);
				}
			}
		}
		return createdschedule;
	}
	
	/**
	 * Create Schedule Item
	 * @param context - DbContext
	 * @param con - DB Connection
	 * @param schedule - Schedule parent for the schedule item.
	 * @param scheduleitem - The schedule item object to create
	 * @return the schedule item that was created
	 * @throws SQLException if there is an exception accessing the database
	 */
	public static ScheduleItem createScheduleItem(DbContext context, Connection con, Schedule schedule, ScheduleItem scheduleitem)
	throws SQLException {
		final String spSql = "{call schedule_item_create(?,?,?,?) }";
		ScheduleItem addedScheduleItem = null;		
		
		String jsonString = null;
		
		try {
			// Serialization and cron building both run before the statement is prepared, so a bad
			// item fails with a CoreException without calling the database.
			jsonString = JsonSerializer.serializeToString(scheduleitem);
		} catch (final IOException e) {	
			throw new CoreException(CoreMessageCode.JSONSerializationError);
		}
		
		final CronStringBuilder cronStringBuilder= new CronStringBuilder();
		String cronString = null;
			
		try {
			cronString = cronStringBuilder.from(scheduleitem);
		} catch (ParseException e) {
			throw new CoreException(CoreMessageCode.UnableParseCronExpression);
		}
		
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			int paramCount = 1;
			// The item is attached to the id of the schedule argument. Any schedule id held inside
			// scheduleitem is not bound here, though it still travels inside the JSON.
			callableStatement.setLong(paramCount++, schedule.getScheduleId().value());
			callableStatement.setString(paramCount++, scheduleitem.getName());
			callableStatement.setString(paramCount++, cronString);
			callableStatement.setString(paramCount++, jsonString);
			
			try (
				final ResultSet rs = callableStatement.executeQuery();
			) {
				if (rs.next()) {
					addedScheduleItem = rowToScheduledItemObject(rs);
				}
			} catch (final SQLException e) {				
					// Besides the cases handled in createSchedule, a UNIQUE_VIOLATION from the
					// procedure is reported as a schedule name conflict.
					switch (PostgresErrorCode.fromValue(e.getSQLState())) {
					   case NODE_VIOLATION:
						   	throw new CoreConflictException(CoreMessageCode.UnableCreateScheduleItem);
					   case UNIQUE_VIOLATION:
						   	throw new CoreConflictException(CoreMessageCode.ScheduleNameConflict);					   	
					   case NOT_AUTHORIZED:
						    throw new BadRequestException(CoreMessageCode.InvalidParent);
					    default:
						    throw new DataAccessException(e);
					}				
			}
		}
		return addedScheduleItem;
	}
	
	
	/**
	 * Return a ScheduledItem from a Schedule
	 * 
	 * @param rs the resultset
	 * @return result the schedule item
	 * @throws SQLException if rs is invalid
	 */
	private static ScheduleItem rowToScheduledItemObject(final ResultSet rs)
	throws SQLException {
		ScheduleItem scheduleItem = null;
		ScheduleItem scheduleItemTmp = null; 
		
		// The builder starts from the deserialized JSON and then overrides four fields with column
		// values. So if the JSON name is "a" and the NAME column is "b", the returned item is
		// named "b", and the same holds for the ids and the cron expression.
		final Id scheduleItemId = new Id(rs.getLong("SCHEDULE_ITEM_ID"));
		final Id scheduleId = new Id(rs.getLong("SCHEDULE_PERMANENT_ID"));
		final String nameScheduleItem = rs.getString("NAME");
		final String cronString = rs.getString("CRON_ENCODING");
		final String jsonString = rs.getString("JSON_ENCODING");
		
		try {
			
			scheduleItemTmp = JsonSerializer.deserialize(jsonString, ScheduleItem.class);
			scheduleItem = new ScheduleItem.Builder(scheduleItemTmp)
				.scheduleId(scheduleId)
				.scheduleItemId(scheduleItemId)
				.cronExpression(cronString)
				.name(nameScheduleItem)
				.build();	
			
		} catch (final IOException e) {
			// A JSON parse failure here surfaces as a CoreException, not an SQLException, from
			// whichever method called this mapper.
			throw new CoreException(CoreMessageCode.JSONSerializationError);
		}
	
		return scheduleItem;
	}
	
	private static Schedule rowToScheduleObject(final ResultSet rs)
			throws SQLException {
				// Maps id, name, description and the creator and modifier references, each
				// reference built from an id alone. Unlike rowToScheduleCompleteObject, it reads
				// no created or modified timestamps.
				final Schedule.Builder schedule = new Schedule.Builder();

				schedule.scheduleId(new Id(rs.getLong("PERMANENT_ID")));
				final int scheduleType = rs.getInt("SCHEDULE_TYPE");
				schedule.name(rs.getString("NAME"));
				schedule.description(rs.getString("DESCRIPTION"));
				final UserObjectRef createdBy = new UserObjectRef.Builder().id(new Id(rs.getLong("CREATED_BY_PERMANENT_ID"))).build();
				schedule.createdBy(createdBy);
				final UserObjectRef modifiedBy = new UserObjectRef.Builder().id(new Id(rs.getLong("MODIFIED_BY_PERMANENT_ID"))).build();
				schedule.modifiedBy(modifiedBy);
				
				return schedule.build();
			}
	
	private static Schedule rowToScheduleCompleteObject(final ResultSet rs)
			throws SQLException {
					// Same mapping as rowToScheduleObject, plus the SYS_CREATED_WHEN and
					// SYS_MODIFIED_WHEN timestamps; the retrieve path uses this one.
					final Schedule.Builder schedule = new Schedule.Builder();

					schedule.scheduleId(new Id(rs.getLong("PERMANENT_ID")));
					
					final int scheduleType = rs.getInt("SCHEDULE_TYPE");
					schedule.name(rs.getString("NAME"));
					schedule.description(rs.getString("DESCRIPTION"));

					final UserObjectRef createdBy = new UserObjectRef.Builder().id(new Id(rs.getLong("CREATED_BY_PERMANENT_ID"))).build();
					schedule.createdBy(createdBy);

					final UserObjectRef modifiedBy = new UserObjectRef.Builder().id(new Id(rs.getLong("MODIFIED_BY_PERMANENT_ID"))).build();
					schedule.modifiedBy(modifiedBy);
					
					schedule.createdDate(rs.getTimestamp("SYS_CREATED_WHEN"));
					schedule.modifiedDate(rs.getTimestamp("SYS_MODIFIED_WHEN"));
					
					return schedule.build();
				}
	
	public static Schedule retrieveByScheduleId(DbContext context, Connection con, final Id scheduleId, final Set<Id> realms,
			final Id authUserId) throws SQLException {
		final String spSql = "{call schedule_retrieve_by_permanent_id(?,?) }";
		Schedule storedSchedule = null;
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			// the realm array is built but not passed to the procedure
			con.createArrayOf("bigint", realms.toArray());
			// Only the schedule id and the requesting user's id are bound. realms must still be
			// non-null because toArray() is called on it above.
			callableStatement.setLong(1, scheduleId.value());
			callableStatement.setLong(2, authUserId.value());

			try (
					final ResultSet rs = callableStatement.executeQuery();
			) {
				// If the procedure returns no row and raises no error, the result is null.
				if (rs.next()) {
					storedSchedule = rowToScheduleCompleteObject(rs);
				}
			} catch (final SQLException e) {
				// Both an authorization failure and missing data are raised as
				// ObjectNotFoundException, with different message codes. NO_DATA carries the
				// schedule id as its message argument.
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
					case NOT_AUTHORIZED:
						throw new ObjectNotFoundException(CoreMessageCode.NotAuthorized);
					case NO_DATA:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchSchedule, new String[]{scheduleId.toString()});
					default:
						throw new DataAccessException(e);
				}
			}
		}
		return storedSchedule;
	}
	
	/**
	 * Retrieve schedule items given a schedule id
	 * @param context - DbContext
	 * @param con - DB connection
	 * @param scheduleId Schedule id
	 * @param realms List of permitted realms for the logged in user
	 * @param authUserId User ID Id
	 * @return Collection object with all the matched ScheduleItems
	 * @throws SQLException An exception when accessing the DB
	 */
	public static List<ScheduleItem> retrieveScheduleItemsByScheduleId(DbContext context, Connection con, final Id scheduleId, final Set<Id> realms,
			final Id authUserId) throws SQLException {
		final String spSql = "{call schedule_items_retrieve_by_schedule_id(?,?) }";
		// The list starts empty, so a schedule with no items yields an empty list, unless the
		// procedure raises NO_DATA instead.
		List<ScheduleItem> scheduleItems = new ArrayList<ScheduleItem>();
		try (CallableStatement callableStatement = con.prepareCall(spSql)) {
			// the realm array is built but not passed to the procedure
			con.createArrayOf("bigint", realms.toArray());
			callableStatement.setLong(1, scheduleId.value());
			callableStatement.setLong(2, authUserId.value());

			try (
					final ResultSet rs = callableStatement.executeQuery();
			) {
				// Each row becomes one ScheduleItem, merged from JSON and columns as in
				// rowToScheduledItemObject, in the order the procedure returns them.
				while (rs.next()) {
					scheduleItems.add(rowToScheduledItemObject(rs));
				}
			} catch (final SQLException e) {
				// The error mapping matches retrieveByScheduleId, so a missing schedule and a
				// denied one are both reported as not found.
				switch (PostgresErrorCode.fromValue(e.getSQLState())) {
					case NOT_AUTHORIZED:
						throw new ObjectNotFoundException(CoreMessageCode.NotAuthorized);
					case NO_DATA:
						throw new ObjectNotFoundException(CoreMessageCode.NoSuchSchedule, new String[]{scheduleId.toString()});
					default:
						throw new DataAccessException(e);
				}
			}
		}

		return scheduleItems;
	}	
}
