/*
 * Holds a list of Schedule objects for JSON exchange, built only through its nested Builder, which
 * Jackson also uses to deserialize. No count is stored: getCount derives it from the entries, and
 * Builder.count accepts any value and drops it, so JSON that carries a count still deserializes.
 * Equality, hashing and the string form depend only on the entries. EMPTYSCHEDULELIST is a shared
 * instance whose list is empty.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.Collections;
import java.util.List;

/**
 * ScheduleList is a container of Schedule objects list
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = ScheduleList.Builder.class)
public final class ScheduleList {

    //Static Fields
    public static final ScheduleList EMPTYSCHEDULELIST = new Builder().count(0).entries(Collections.<Schedule>emptyList()).build();



    //Instance Fields
    private final List<Schedule> entries;



    //constructor
    private ScheduleList(Builder builder) {
        // The builder's default is an empty list, so a Builder with no entries call yields count
        // 0. If entries(null) was called, this field is null and getCount throws
        // NullPointerException.
        this.entries = builder.entries;
    }


    //Getters
    @JsonProperty
    public int getCount() {
        // Computed on every call, so three entries give 3 whatever count was passed to the
        // Builder.
        return entries.size() ;
    }

    @JsonProperty
    public List<Schedule> getEntries() {
        return entries;
    }


    //Methods
    @Override
    public boolean equals(final Object other)    {
        if (other == null){return false;}
        if (getClass() != other.getClass())  {
            return false;
        }
        final ScheduleList otherScheduleList = (ScheduleList)other;

        // Only entries are compared, since count follows from them.
        return
                Objects.equal(this.entries, otherScheduleList.entries);
    }

    @Override
    public int hashCode()  {
        return Objects.hashCode(entries);
    }


    @Override
    public String toString()    {
       return Objects.toStringHelper(this)
               .add("entries", this.entries)
               .toString();
    }


    // static class Builder
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        // Fields
        private List<Schedule> entries = Collections.emptyList();

        // Constructors
        public Builder() {}

        @JsonProperty
        public Builder entries(List<Schedule> entries)
        {
            // The caller's list reference is kept as given, so later changes to that list show
            // through getEntries and getCount.
            this.entries = entries;
            return this;
        }

        @JsonProperty
        public Builder count(int count)
        {
             // The count is derived from the entries, so the value is ignored
             return this;
        }


        public ScheduleList build() {
            return new ScheduleList(this);
        }
    }
}
