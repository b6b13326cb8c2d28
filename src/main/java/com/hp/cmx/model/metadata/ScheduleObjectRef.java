/*
 * Models a reference to a schedule entity as a BaseObjectRef whose type is fixed to SCHEDULE.
 * Instances come only from the Builder, which Jackson also uses for deserialization. The builder's
 * type setter is marked JsonIgnore and discards its argument, so input cannot change the type. The
 * copy constructor Builder(ScheduleObjectRef) takes id and name from an existing reference so they
 * can be changed and rebuilt.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = ScheduleObjectRef.Builder.class)
public final class ScheduleObjectRef extends BaseObjectRef
{
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder
    {
        private Id id;
        private String name;



        public Builder(ScheduleObjectRef objectRef)
        {
            this.id = objectRef.getId();
            this.name = objectRef.getName();

        }

        public Builder()
        {
        }

        @JsonProperty
        public Builder id(Id id)
        {
            this.id = id;
            return this;
        }

        @JsonProperty
        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        @JsonIgnore
        public Builder type(EntityType ignored)
        {
            // The type is always SCHEDULE, so the value is ignored
            return this;
        }

        public  ScheduleObjectRef build()
        {
            return new ScheduleObjectRef(this);
        }
    }


    private ScheduleObjectRef(Builder builder)
    {
        // The SCHEDULE constant is passed whatever the builder holds; id and name go through as
        // set, null included.
        super(builder.id, builder.name, EntityType.SCHEDULE);
    }
}
