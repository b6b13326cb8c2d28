/*
 * Body of a notification: a type, a notification type, the last change id, a delay and an optional
 * request id. Values go through the Builder, from code or from JSON, and build() copies them in.
 * The builder defaults the type to "CHANGE" and the delay to 0 and rejects negative delays, so
 * every payload has a delay of at least 0.
 */
package com.hp.cmx.model.notification;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.hp.cmx.model.metadata.Id;

@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = NotificationPayload.Builder.class )
public final class NotificationPayload
{
    private final String type;
    private final String notificationType;
    private final String lastChangeId;
    /**
     * Never negative: it can only come from the default 0, the checked delay() setter, or the copy
     * constructor, which copies from an already built payload.
     */
    private final int delay;
    private final Id requestId; 

    /*  
        Example of the notification payload JSON:
        
        {
            "type":"CHANGE",
            "notificationType":"SIMPLE",
            "lastChangeId":"1",
            "delay":0
        }
    */

    private NotificationPayload( final Builder bb )
    {
        this.type = bb.type;
        this.notificationType = bb.notificationType;
        this.lastChangeId = bb.lastChangeId;
        this.delay = bb.delay;
        this.requestId = bb.requestId;
    }

    @JsonProperty
    public String getType()
    {
        return this.type;
    }

    @JsonProperty
    public String getNotificationType()
    {
        return this.notificationType;
    }

    @JsonProperty
    public String getLastChangeId()
    {
        return this.lastChangeId;
    }

    @JsonProperty
    public int getDelay()
    {
        return this.delay;
    }
    
    @JsonProperty
    public Id getRequestId()
    {
        return this.requestId;
    }
    
    
    @Override
    public String toString() 
    {
        // omitNullValues hides the unset strings and request id; delay is a primitive and is
        // always listed.
        return Objects.toStringHelper( this )
                      .omitNullValues()
                      .add( "type", this.type )
                      .add( "notificationType", this.notificationType )
                      .add( "lastChangeId", this.lastChangeId )
                      .add( "delay", this.delay )
                      .add( "requestId", this.requestId )
                      .toString();
    }

    public static class Builder
    {
        /**
         * Used when neither code nor JSON supplies a type; passing null to type() replaces it, and
         * the null is then left out of the JSON.
         */
        private String type = "CHANGE";
        private String notificationType;
        private String lastChangeId;
        private int delay = 0;
        private Id requestId; 

        public Builder()
        {
        }

        /**
         * Starts from an existing payload so that one field can be changed, for example a new
         * lastChangeId with the same type and delay.
         */
        public Builder( final NotificationPayload noNotificationPayload )
        {
            this.type = noNotificationPayload.type;
            this.notificationType = noNotificationPayload.notificationType;
            this.lastChangeId = noNotificationPayload.lastChangeId;
            this.delay = noNotificationPayload.delay;
            this.requestId = noNotificationPayload.requestId;
        }

        @JsonProperty
        public Builder notificationType( final String notificationType )
        {
            this.notificationType = notificationType;
            return this;
        }

        @JsonProperty
        public Builder lastChangeId( final String lastChangeId )
        {
            this.lastChangeId = lastChangeId;
            return this;
        }

        @JsonProperty
        public Builder delay( final int delay )
        {
            // Throws IllegalArgumentException with this message for values below 0, such as -1;
            // during JSON reading this makes the whole read fail.
            Preconditions.checkArgument( delay >= 0, "delay must be >= 0." );

            this.delay = delay;
            return this;
        }
        
        @JsonProperty
        public Builder type( final String type )
        {
            this.type = type;
            return this;
        }

        @JsonProperty
        public Builder requestId( final Id requestId )
        {
            this.requestId = requestId;
            return this;
        }

        public NotificationPayload build()
        {
            return new NotificationPayload( this );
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

        final NotificationPayload final_other = ( NotificationPayload ) other;

        // Compares all five fields; lastChangeId is compared as text, so "1" and "01" differ.
        return Objects.equal( this.lastChangeId, final_other.lastChangeId ) &&
                Objects.equal( this.type, final_other.type ) &&
                Objects.equal( this.notificationType, final_other.notificationType ) &&
                Objects.equal( this.delay, final_other.delay )
                && Objects.equal( this.requestId, final_other.requestId );
    }

    @Override
    public int hashCode()
    {
        // Hashes the same five fields as equals, so equal payloads hash alike.
        return Objects.hashCode( this.lastChangeId, this.type, this.notificationType, this.delay,
                this.requestId );
    }
}
