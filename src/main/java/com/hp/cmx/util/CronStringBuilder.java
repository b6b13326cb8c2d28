package com.hp.cmx.util;

import com.hp.cmx.model.metadata.ScheduleDaysOfWeek;
import com.hp.cmx.model.metadata.ScheduleItem;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Builds seven-field cron strings (seconds first, year last) in which '?' marks the unused day
 * field. The parsed times live in instance fields, so a time an item omits keeps its value from
 * construction (the current time) or from an earlier call.
 */
public class CronStringBuilder {

	private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	List<ScheduleDaysOfWeek> daysOfWeek;// For weekly schedule
	Integer everyNth = 1; // For every min/hr schedule
	Calendar calenderDateTime = Calendar.getInstance();
	Calendar startRecurrenceTime = Calendar.getInstance();// For every min/hr schedule
	Calendar endRecurrenceTime = Calendar.getInstance();// For every min/hr schedule
    private String timeOfDayFields;
    private String dayOfMonthField;
    private String daysOfWeekField;


	/**
	 * Appends each day's toString, comma-separated with no trailing comma. A null list throws
	 * NullPointerException and an empty list yields an empty string.
	 */
	private static String joinSetOfDays(List<ScheduleDaysOfWeek> daysOfWeek) {
		StringBuffer result = new StringBuffer();
			for (Iterator<ScheduleDaysOfWeek> it = daysOfWeek.iterator(); it.hasNext(); ) {
				result.append(it.next());
				if (!it.hasNext()) {
					break;
				}
				result.append(',');
			}
		return result.toString();
	}

	/**
	 * Null or empty inputs leave the matching calendar unchanged. The quoted 'Z' is matched as a
	 * literal, so startDate is read in the JVM default time zone.
	 */
	private void getDateTimeFields(String startDate, String startRecurTime, String endRecurTime) {
		try {
			String separator = ":";
			// For 'Once' schedule recurrence
			if (startDate != null && !startDate.isEmpty()) {
				DateFormat dateFormat = new SimpleDateFormat(ISO8601_FORMAT);
				Date currentDate = dateFormat.parse(startDate);
				calenderDateTime.setTime(currentDate);
			}

			if (startRecurTime != null && !startRecurTime.isEmpty()) {
				// The input is expected as "H:m", so "9:30" sets hour 9 and minute 30. A missing
				// minute part or non-digits throw unchecked exceptions that the ParseException
				// handler does not catch.
				String[] timeString = startRecurTime.split(separator);
				startRecurrenceTime.set(Calendar.SECOND, 0);
				startRecurrenceTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeString[0]));
				startRecurrenceTime.set(Calendar.MINUTE, Integer.parseInt(timeString[1]));
			}
			if (endRecurTime != null && !endRecurTime.isEmpty()) {
				String[] timeString = endRecurTime.split(separator);
				endRecurrenceTime.set(Calendar.SECOND, 0);
				endRecurrenceTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeString[0]));
				endRecurrenceTime.set(Calendar.MINUTE, Integer.parseInt(timeString[1]));
			}
		} catch (ParseException e) {
			throw new CoreException(CoreMessageCode.UnableParseCronExpression);
		}
	}

	public String from(ScheduleItem scheduleItem) throws ParseException {
		getDateTimeFields(scheduleItem.getStartDate(), scheduleItem.getStartRecurTime(),scheduleItem.getEndRecurTime());

		if (scheduleItem.getRecurrenceType() != null) {
			daysOfWeek = scheduleItem.getDaysOfWeek();
			everyNth = scheduleItem.getEveryNth();

			buildTimeOfDayFields();

			switch (scheduleItem.getRecurrenceType()) {
				// Calendar.MONTH is zero-based, hence the +1 in the month field below.
				case ONCE:
					// Fires once at the exact start date: seconds minutes hours day-of-month month ? year
					return calenderDateTime.get(Calendar.SECOND) + " " + calenderDateTime.get(Calendar.MINUTE) + " "
							+ calenderDateTime.get(Calendar.HOUR_OF_DAY) + " " + calenderDateTime.get(Calendar.DAY_OF_MONTH)
							+ " " + (calenderDateTime.get(Calendar.MONTH) + 1) + " ? " + calenderDateTime.get(Calendar.YEAR);
				case EVERY_MIN:
					/* Every nth minute between the start hour and the end hour of the day */
					this.buidDaysOfMonthAndWeekFields();
					// For example, start 08:15, end 17:45 and everyNth 5 give "0 15/5 8-17 * * ?
					// *". Only the hour of the end time is used.
					return startRecurrenceTime.get(Calendar.SECOND) + " " + startRecurrenceTime.get(Calendar.MINUTE) + "/" + everyNth + " " + startRecurrenceTime.get(Calendar.HOUR_OF_DAY) + "-" + endRecurrenceTime.get(Calendar.HOUR_OF_DAY) + " " + dayOfMonthField + " * " + daysOfWeekField + " *";
				case HOURLY:
					/* Every nth hour starting at the start time of the day */
					this.buidDaysOfMonthAndWeekFields();
					return startRecurrenceTime.get(Calendar.SECOND) + " " + startRecurrenceTime.get(Calendar.MINUTE) + " " + startRecurrenceTime.get(Calendar.HOUR_OF_DAY) + "/" + everyNth + " " + dayOfMonthField + " * " + daysOfWeekField + " *";
				case DAILY:
					// Runs once a day at the start time, on the selected weekdays or on every day
					this.buidDaysOfMonthAndWeekFields();
					return timeOfDayFields + " " + dayOfMonthField + " * " + daysOfWeekField + " *";
				case WEEKLY:
					/* Runs at the start time on the selected days of the week */
					return timeOfDayFields + " ? * " + joinSetOfDays(daysOfWeek) + " *";
				default:
					throw new ParseException("Unknown recurrence type: " + scheduleItem.getRecurrenceType().toString(), 0);
			}
		} else {
			throw new ParseException("Schedule has neither recurrence type nor cron string", 0);
		}
	}

	private void buildTimeOfDayFields() {
        timeOfDayFields = startRecurrenceTime.get(Calendar.SECOND) + " " + startRecurrenceTime.get(Calendar.MINUTE) + " " + startRecurrenceTime.get(Calendar.HOUR_OF_DAY);
        }

	private void buidDaysOfMonthAndWeekFields() throws ParseException {
		// Exactly one of the day-of-month and day-of-week fields is '?', so the expression never
		// constrains both.
		if (daysOfWeek != null && !daysOfWeek.isEmpty()) {
			/* Run the scheduler on the selected days of the week only */
			dayOfMonthField = "?";
			daysOfWeekField = joinSetOfDays(daysOfWeek);
		} else /* Run the scheduler on every day */ {
			dayOfMonthField = "*";
			daysOfWeekField= "?";
		}
	}

}
