/*
 * Notification to be sent: a payload, a list of filters and three flags (terminal, delayable,
 * disableThrottle). The Builder collects the values and is also Jackson's entry point for JSON,
 * and build() copies its fields into a new message. Filters are stored as an ImmutableList, so the
 * list a caller gets from getFilters cannot be changed. Equality and hashing use all five fields.
 */
package com.hp.cmx.model.notification;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.List;

@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = NotificationMessage.Builder.class )
public final class NotificationMessage
{
    /**
     * Null when the builder's filters() was never called; NON_NULL then leaves it out of the JSON.
     */
    private final ImmutableList< Filter > filters;

    private final NotificationPayload payload;

    private final boolean disableThrottle;
    
    /**
     * Not final, but only the constructor assigns it, overwriting this initial false.
     */
    private boolean terminal = false;

    private boolean delayable = false;

    private NotificationMessage( final Builder bb )
    {
        this.filters = bb.filters;
        this.payload = bb.payload;
        this.terminal = bb.terminal;
        this.delayable = bb.delayable;
        this.disableThrottle = bb.disableThrottle;
    }

    @JsonProperty
    public NotificationPayload getPayload()
    {
        return this.payload;
    }

    @JsonProperty
    public boolean isTerminal()
    {
        return terminal;
    }

    @JsonProperty
    public boolean isDelayable()
    {
        return delayable;
    }

    @JsonProperty
    public List< Filter > getFilters()
    {
        // Returns the stored ImmutableList itself, so callers that try to add or remove items get
        // UnsupportedOperationException.
        return this.filters;
    }

    @JsonProperty
    public boolean isDisableThrottle()
    {
        return disableThrottle;
    }

    @Override
    public String toString()
    {
        return Objects.toStringHelper( this )
                      .add( "filters", this.filters )
                      .add( "payload", this.payload )
                      .add( "isTerminal", this.terminal )
                      .add( "isDelayable", this.delayable )
                      .add( "disableThrottle", this.disableThrottle )
                      .toString();
    }

    public static class Builder
    {
        private ImmutableList< Filter > filters;

        private NotificationPayload payload;

        /**
         * All three flags default to false, so a JSON body without them yields a message with
         * every flag false.
         */
        private boolean terminal = false;

        private boolean delayable = false;

        private boolean disableThrottle = false;

        public Builder()
        {
        }

        @JsonProperty
        public Builder terminal( final boolean b )
        {
            this.terminal = b;
            return this;
        }

        @JsonProperty
        public Builder delayable( final boolean b )
        {
            this.delayable = b;
            return this;
        }

        @JsonProperty
        public Builder payload( final NotificationPayload payload )
        {
            this.payload = payload;
            return this;
        }

        @JsonProperty
        public Builder filters( final List< Filter > filters )
        {
            // ImmutableList.copyOf makes a copy detached from the caller's list and throws
            // NullPointerException for a null list or a null element.
            this.filters = ImmutableList.copyOf( filters );
            return this;
        }

        @JsonProperty
        public Builder disableThrottle( final boolean b )
        {
            this.disableThrottle = b;
            return this;
        }

        public NotificationMessage build()
        {
            return new NotificationMessage( this );
        }
    }


    @Override
    public boolean equals( final Object other )
    {
        if ( other == null )
        {
            return false;
        }

        if ( this.getClass() != other.getClass() )
        {
            return false;
        }

        final NotificationMessage final_other = ( NotificationMessage ) other;
        
        // Every field set through the builder takes part; filters are compared in order, so the
        // same filters in a different order make the messages unequal.
        return  (Objects.equal( this.delayable, final_other.delayable )) &&
                (Objects.equal( this.terminal, final_other.terminal )) &&
                (Objects.equal( this.filters, final_other.filters )) &&
                Objects.equal( this.payload, final_other.payload) &&
                Objects.equal( this.disableThrottle, final_other.disableThrottle);

    }

    @Override
    public int hashCode()
    {
        // Hashes the same five fields that equals compares, so equal messages get equal hashes.
        return Objects.hashCode( this.delayable, this.terminal, this.filters, this.payload, disableThrottle );
    }
}
