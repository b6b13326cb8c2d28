/*
 * Describes one entry of a schedule: its recurrence type, days of week, every-nth interval, start
 * and end dates and recurrence times as plain strings, a cron expression, a disabled flag and
 * audit fields. The Builder, used both by code and by Jackson, normalizes some inputs as they
 * arrive. Null start and end dates become empty strings, and a DAILY or WEEKLY recurrence forces
 * the end recurrence time to an empty string. The constructor copies builder fields without
 * further checks, and the getters copy the day list and dates on the way out. Identity for equals
 * and hashCode is only scheduleId, scheduleItemId and name.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ScheduleItem.Builder.class)
public final class ScheduleItem {
    private final String                     name;
    private final ScheduleRecurrenceType     recurrenceType;
    private final List<ScheduleDaysOfWeek>   daysOfWeek;
    private final Integer                    everyNth;
    /**
     * Dates and recurrence times are kept as unparsed strings; no format is checked anywhere in
     * this class.
     */
    private final String                     startDate;
    private final String                     endDate;
    private final String                     startRecurTime;
    private final String                     endRecurTime;
    private final Boolean                    disabled;
    private final UserObjectRef              createdBy;
    private final UserObjectRef              modifiedBy;
    private final Date                       modifiedDate;
    private final Date                       createdDate;
    private final String                     cronExpression;

    /**
     * Not final, though nothing in this class reassigns them after construction.
     */
    private Id                               scheduleId;
    private Id                               scheduleItemId;

    /**
     * Takes the builder's values as they stand, so the normalization done in the setters is the
     * only shaping applied. The day list and dates are stored by reference, not copied.
     */
    public ScheduleItem(Builder builder) {
        this.scheduleId = builder.scheduleId;
        this.scheduleItemId = builder.scheduleItemId;
        this.name = builder.name;
        this.recurrenceType = builder.recurrenceType;
        this.daysOfWeek = builder.daysOfWeek;
        this.everyNth = builder.everyNth;
        this.startRecurTime = builder.startRecurTime;
        this.endRecurTime = builder.endRecurTime;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.disabled = builder.disabled;
        this.modifiedBy = builder.modifiedBy;
        this.createdBy = builder.createdBy;
        this.createdDate = builder.createdDate;
        this.modifiedDate = builder.modifiedDate;
        this.cronExpression = builder.cronExpression;
    }

    @JsonProperty
    public Id getScheduleId() {
        return this.scheduleId;
    }

    @JsonProperty
    public Id getScheduleItemId() {
        return this.scheduleItemId;
    }

    @JsonProperty
    public String getName() {
        return this.name;
    }

    @JsonProperty
    public ScheduleRecurrenceType getRecurrenceType() {
        return this.recurrenceType;
    }

    @JsonProperty
    public List<ScheduleDaysOfWeek> getDaysOfWeek() {
        // Null stays null. Otherwise each call returns a new list, so callers cannot reorder or
        // extend the stored days.
        if (this.daysOfWeek == null) {
            return null;
        }
        return new ArrayList<>(this.daysOfWeek);
    }

    @JsonProperty
    public Integer getEveryNth() {
        return this.everyNth;
    }

    @JsonProperty
    public String getStartRecurTime() {
        return this.startRecurTime;
    }

    @JsonProperty
    public String getEndRecurTime() {
        return this.endRecurTime;
    }

    @JsonProperty
    public String getStartDate() {
        return this.startDate;
    }

    @JsonProperty
    public String getEndDate() {
        return this.endDate;
    }

    @JsonProperty
    public Boolean getDisabled() {
        return this.disabled;
    }

    @JsonProperty
    public UserObjectRef getCreatedBy() {
        return createdBy;
    }

    @JsonProperty
    public UserObjectRef getModifiedBy() {
        return modifiedBy;
    }

    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getCreatedDate() {
        // Copies on every read, so callers cannot shift the stored timestamp through setTime.
        if (this.createdDate == null) {
            return null;
        }
        return new Date(this.createdDate.getTime());
    }

    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getModifiedDate() {
        if (this.modifiedDate == null) {
            return null;
        }
        return new Date(this.modifiedDate.getTime());
    }

    @JsonProperty
    public String getCronExpression() {
        return this.cronExpression;
    }

    @SuppressWarnings("CheckStyle")
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (this.getClass() != other.getClass()) {
            return false;
        }

        final ScheduleItem otherSchedule = (ScheduleItem) other;

        // Only the two ids and the name count. Items that differ in recurrence, dates, times or
        // disabled flag still compare equal, and so collapse to one entry in a HashSet.
        return Objects.equal(this.scheduleId, otherSchedule.scheduleId)
                && Objects.equal(this.scheduleItemId, otherSchedule.scheduleItemId)
                && Objects.equal(this.name, otherSchedule.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal items always share a hash
        // code.
        return Objects.hashCode(this.scheduleId, this.scheduleItemId, this.name);
    }

    /**
     * Builder class for Schedule Item
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id                                scheduleId;
        private Id                                scheduleItemId;
        private String                            name;
        private ScheduleRecurrenceType            recurrenceType;
        private List<ScheduleDaysOfWeek>          daysOfWeek;
        private Integer                           everyNth;
        private String                            startDate;
        private String                            endDate;
        private String                            startRecurTime;
        private String                            endRecurTime;
        private Boolean                           disabled;
        private UserObjectRef                     createdBy;
        private UserObjectRef                     modifiedBy;
        private Date                              modifiedDate;
        private Date                              createdDate;
        private String                            cronExpression;

        public Builder() {
        }

        /**
         * Assigns fields directly instead of calling the setters. The stored values are therefore
         * reproduced exactly, without re-running the DAILY/WEEKLY or null-date normalization. The
         * day list and dates arrive as copies from the getters.
         */
        public Builder(ScheduleItem scheduleItem) {
            this.scheduleId = scheduleItem.getScheduleId();
            this.scheduleItemId = scheduleItem.getScheduleItemId();
            this.name = scheduleItem.getName();
            this.recurrenceType = scheduleItem.getRecurrenceType();
            this.daysOfWeek = scheduleItem.getDaysOfWeek();
            this.everyNth = scheduleItem.getEveryNth();
            this.startRecurTime = scheduleItem.getStartRecurTime();
            this.endRecurTime = scheduleItem.getEndRecurTime();
            this.startDate = scheduleItem.getStartDate();
            this.endDate = scheduleItem.getEndDate();
            this.disabled = scheduleItem.getDisabled();
            this.createdBy = scheduleItem.getCreatedBy();
            this.modifiedBy = scheduleItem.getModifiedBy();
            this.modifiedDate = scheduleItem.getModifiedDate();
            this.createdDate = scheduleItem.getCreatedDate();
            this.cronExpression = scheduleItem.getCronExpression();
        }

        @JsonProperty
        public Builder scheduleId(Id id) {
            this.scheduleId = id;
            return this;
        }

        @JsonProperty
        public Builder scheduleItemId(Id id) {
            this.scheduleItemId = id;
            return this;
        }

        @JsonProperty
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder recurrenceType(ScheduleRecurrenceType type) {
            this.recurrenceType = type;
            // Blanks only an end time that has already been set; if none has been set, nothing
            // changes here. Example: endRecurTime("18:00") then recurrenceType(WEEKLY) leaves "".
            // Setting another type afterwards does not bring "18:00" back.
            if ((type == ScheduleRecurrenceType.DAILY || type == ScheduleRecurrenceType.WEEKLY)
                && this.endRecurTime != null) {
                this.endRecurTime = "";
            }
            return this;
        }

        @JsonProperty
        public Builder daysOfWeek(List<ScheduleDaysOfWeek> daysOfWeek) {
            // Stored by reference, so changing the caller's list after build() also changes this
            // item's days, even though the getter hands out copies.
            this.daysOfWeek = daysOfWeek;
            return this;
        }

        @JsonProperty
        public Builder startRecurTime(String startRecurTime) {
            this.startRecurTime = startRecurTime;
            return this;
        }

        @JsonProperty
        public Builder endRecurTime(String endRecurTime) {
            // For DAILY or WEEKLY the argument is dropped and the end time becomes "". The
            // recurrenceType setter blanks an end time set earlier in the same way, so the
            // outcome does not depend on the order of the two calls or on JSON field order.
            if (this.recurrenceType == ScheduleRecurrenceType.DAILY
                || this.recurrenceType == ScheduleRecurrenceType.WEEKLY) {
                this.endRecurTime = "";
            } else {
                // For any other type, including null when no type has been set yet, the argument
                // is stored as given, null included.
                this.endRecurTime = endRecurTime;
            }
            return this;
        }

        @JsonProperty
        public Builder everyNth(Integer everyNth) {
            // No range check: zero, negative or null counts are stored as given.
            this.everyNth = everyNth;
            return this;
        }

        @JsonProperty
        public Builder startDate(String startDate) {
            // A null date becomes "", so a built item holds null here only if this setter was
            // never called. A JSON null also passes through this setter and ends up as "", which
            // NON_NULL still writes out.
            if (startDate == null) {
                this.startDate = "";
            } else {
                this.startDate = startDate;
            }
            return this;
        }

        @JsonProperty
        public Builder endDate(String endDate) {
            // Same rule as startDate: a null argument becomes "", while a field that is never set
            // stays null.
            if (endDate == null) {
                this.endDate = "";
            } else {
                this.endDate = endDate;
            }
            return this;
        }

        @JsonProperty
        public Builder disabled(Boolean disabled) {
            // Boolean, not boolean: null means unset and is left out of JSON rather than read as
            // false.
            this.disabled = disabled;
            return this;
        }

        @JsonProperty
        public Builder createdBy(UserObjectRef createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        @JsonProperty
        public Builder modifiedBy(UserObjectRef modifiedBy) {
            this.modifiedBy = modifiedBy;
            return this;
        }

        @JsonProperty
        public Builder modifiedDate(Date modifiedDate) {
            this.modifiedDate = modifiedDate;
            return this;
        }

        @JsonProperty
        public Builder createdDate(Date createdDate) {
            this.createdDate = createdDate;
            return this;
        }

        @JsonProperty
        public Builder cronExpression(String cronExpression) {
            // Stored as given; nothing checks it against the recurrence fields.
            this.cronExpression = cronExpression;
            return this;
        }

        /**
         * Builds without validation. Ids and name may all be null, and two such items then compare
         * equal.
         */
        public ScheduleItem build() {
            return new ScheduleItem(this);
        }
    }
}
