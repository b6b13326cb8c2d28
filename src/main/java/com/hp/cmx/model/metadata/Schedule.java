/*
 * Carries a named schedule: its ScheduleItem list, a parent reference, creator and modifier refs,
 * and created and modified dates. Instances are made through the Builder, which Jackson also uses
 * to deserialize. Builder(Schedule) reads back through the getters, so an existing schedule can be
 * copied and changed. Getters hand out copies of the list and the dates, but the constructor keeps
 * the builder's references. Anyone still holding the List or Date objects given to the builder can
 * therefore change the built schedule.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = Schedule.Builder.class)
public final class Schedule {
    private final String                name;
    private final String                description;
    private final List<ScheduleItem>    scheduleItems;
    private final BaseObjectRef         parent;
    private final UserObjectRef         createdBy;
    private final UserObjectRef         modifiedBy;
    private final Date                  modifiedDate;
    private final Date                  createdDate;

    private Id                          scheduleId;

    /**
     * Assigns fields straight from the builder, without checks or copies. An unset builder field
     * gives null, which NON_NULL drops from JSON.
     */
    public Schedule(Builder builder) {
        this.scheduleId = builder.scheduleId;
        this.name = builder.name;
        this.description = builder.description;
        this.scheduleItems = builder.scheduleItems;
        this.parent = builder.parent;
        this.modifiedBy = builder.modifiedBy;
        this.createdBy = builder.createdBy;
        this.createdDate = builder.createdDate;
        this.modifiedDate = builder.modifiedDate;
    }

    @JsonProperty
    public Id getScheduleId() {
        return this.scheduleId;
    }

    @JsonProperty
    @NotEmpty
    public String getName() {
        return this.name;
    }

    @JsonProperty
    public String getDescription() {
        return this.description;
    }

    @JsonProperty
    @NotEmpty
    public List<ScheduleItem> getScheduleItems() {
        // A null list stays null rather than becoming empty. Otherwise each call returns a new
        // ArrayList, so editing it never touches the schedule, though the ScheduleItem objects
        // inside are shared.
        if (this.scheduleItems == null) {
            return null;
        }
        return new ArrayList<>(this.scheduleItems);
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
        // Returns a fresh Date on each call, so setTime on the result leaves the stored date
        // unchanged.
        if (createdDate == null) {
            return null;
        }
        return new Date(createdDate.getTime());
    }

    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getModifiedDate() {
        if (modifiedDate == null) {
            return null;
        }
        return new Date(modifiedDate.getTime());
    }

    @JsonProperty
    @NotNull
    public BaseObjectRef getParent() {
        return parent;
    }

    /**
     * Builder class for Schedule
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id                       scheduleId;
        private String                   name;
        private String                   description;
        private List<ScheduleItem>       scheduleItems;
        private BaseObjectRef            parent;
        private UserObjectRef            createdBy;
        private UserObjectRef            modifiedBy;
        private Date                     modifiedDate;
        private Date                     createdDate;

        public Builder() {
        }

        /**
         * Because it reads through the getters, the new builder holds its own copies of the item
         * list and both dates, and can be edited without affecting the source schedule. The parent
         * and user refs are shared.
         */
        public Builder(Schedule schedule) {
            this.scheduleId = schedule.getScheduleId();
            this.name = schedule.getName();
            this.description = schedule.getDescription();
            this.scheduleItems = schedule.getScheduleItems();
            this.parent = schedule.getParent();
            this.createdBy = schedule.getCreatedBy();
            this.modifiedBy = schedule.getModifiedBy();
            this.modifiedDate = schedule.getModifiedDate();
            this.createdDate = schedule.getCreatedDate();
        }

        @JsonProperty
        public Builder scheduleId(Id id) {
            this.scheduleId = id;
            return this;
        }

        @JsonProperty
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        @JsonProperty
        public Builder scheduleItems(List<ScheduleItem> scheduleItems) {
            // Stores the caller's list itself, so adding to that list after build() also changes
            // the built schedule's items.
            this.scheduleItems = scheduleItems;
            return this;
        }

        @JsonProperty
        public Builder parent(BaseObjectRef parent) {
            this.parent = parent;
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

        /**
         * Performs no validation; any set of fields, including none, produces a Schedule.
         */
        public Schedule build() {
            return new Schedule(this);
        }
    }
}
