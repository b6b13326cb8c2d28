/*
 * Saves and reads schedules with their items through ScheduleDao. Each public call builds its own
 * admin DbContext and runs the DAO steps in a DaoCommand passed to DataAccessor: creation goes
 * through DataAccessor.transaction, retrieval through executeAndClose. Results are rebuilt with
 * Schedule.Builder so that they carry the item list the DAO returned. CoreException is logged and
 * rethrown, and SQLException is logged and wrapped in DataAccessException.
 */
package com.hp.cmx.schedule;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.Schedule;
import com.hp.cmx.model.metadata.ScheduleItem;
import com.hp.cmx.schedule.dataaccess.ScheduleDao;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stores and retrieves schedules and their schedule items.
 */
public class ScheduleStorage {
    private final ISyncLogger logger = LogManager.getLogger(getClass());


    /**
     * Create a Schedule.
     *
     * @param schedule Schedule
     *
     * @return Schedule
     */
    public Schedule create(final Schedule schedule) {
        logger.debug("Creating new schedule {0}", schedule);
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Schedule createdSchedule = null;

        try {
            createdSchedule = DataAccessor.transaction(dbContext, new DaoCommand<Schedule>() {
                @Override
                public Schedule execute(DbContext dbContext, Connection connection) throws SQLException {
                    // Creating Schedule
                    Schedule createdSchedule = ScheduleDao.createSchedule(dbContext, connection, schedule);
                    // Holds the items the DAO returns rather than the caller's items, so the
                    // result reflects what was written.
                    List<ScheduleItem> scheduleItemsListOut = new ArrayList<ScheduleItem>();

                    // Creating Schedule Items to associate to above created Schedule
                    if (createdSchedule != null) {
                        List<ScheduleItem> scheduleItemsListIn = schedule.getScheduleItems();

                        for (ScheduleItem scheduleItem : scheduleItemsListIn) {
                            // Each item is written against the caller's schedule, in the caller's
                            // list order, which the output list keeps.
                            ScheduleItem addedScheduleItem = ScheduleDao.createScheduleItem(dbContext, connection, schedule, scheduleItem);
                            scheduleItemsListOut.add(addedScheduleItem);
                        }
                    }

                    // Set Schedule Items into Schedule Return Object
                    createdSchedule = new Schedule.Builder(createdSchedule).scheduleItems(scheduleItemsListOut).build();
                    return createdSchedule;
                }
            });
        } catch (CoreException e) {
            // CoreException is logged and rethrown unchanged, so callers see the original type.
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            // The checked SQLException is turned into DataAccessException after logging.
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return createdSchedule;
    }

    /**
     * Retrieve a Schedule by ID.
     *
     * @param scheduleId Schedule Identifier
     * @param realms     Realms to which the user has access.
     * @param authUserId Logged in user identifier
     *
     * @return Schedule
     */
    public Schedule retrieveByScheduleId(final Id scheduleId, final Set<Id> realms, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Schedule returnableSchedule = null;

        try {
            returnableSchedule = DataAccessor.executeAndClose(dbContext, new DaoCommand<Schedule>() {
                @Override
                public Schedule execute(DbContext dbContext, Connection connection) throws SQLException {
                    Schedule schedule = null;
                    // The realms and authUserId go to the DAO with the schedule id.
                    Schedule retrivedSchedule = ScheduleDao.retrieveByScheduleId(dbContext, connection, scheduleId, realms, authUserId);

                    // When no schedule comes back, the item query is skipped and null is returned
                    // to the caller.
                    if (retrivedSchedule != null) {
                        // Items are read on the same connection with the same id, realms and user
                        // as the schedule.
                        List<ScheduleItem> scheduleItemsList = ScheduleDao.retrieveScheduleItemsByScheduleId(dbContext, connection, scheduleId, realms, authUserId);
                        schedule = new Schedule.Builder(retrivedSchedule).scheduleItems(scheduleItemsList).build();
                    }

                    return schedule;
                }
            });
        } catch (ObjectNotFoundException e) {
            // Caught before CoreException so it passes up without the error log the next branch
            // writes.
            throw e;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            // As in create, SQLException is logged and wrapped in DataAccessException.
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return returnableSchedule;
    }
}
