/*
 * Options for a notification: a URL and a timeout. They are built through the Builder, which
 * Jackson also uses for JSON, and the copy constructor lets a caller start from existing options
 * and change only some values. Two options are equal when both URL and timeout match.
 */
package com.hp.cmx.model.notification;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = NotificationOptions.Builder.class )
public final class NotificationOptions
{
    private final String url;
    private final long timeout;

    /*  
        Example of the notification options JSON:
        
        {
            "url":"https://notify.example/test",
            "timeout":300000
        }
    */

    private NotificationOptions( final Builder bb )
    {
        this.url = bb.url;
        this.timeout = bb.timeout;
    }

    @JsonProperty
    public String getUrl()
    {
        return this.url;
    }

    @JsonProperty
    public long getTimeout()
    {
        return this.timeout;
    }

    public static class Builder
    {
        private String url;
        /**
         * Stays 60 when neither the code nor the JSON sets a timeout, because Jackson only calls
         * setters for fields present in the input.
         */
        private long timeout = 60L;

        public Builder()
        {
        }

        /**
         * Copies both fields from existing options; calling url or timeout afterwards replaces
         * just that value.
         */
        public Builder( final NotificationOptions noNotificationOptions )
        {
            this.url = noNotificationOptions.url;
            this.timeout = noNotificationOptions.timeout;
        }

        @JsonProperty
        public Builder url( final String url )
        {
            this.url = url;
            return this;
        }

        @JsonProperty
        public Builder timeout( final long timeout )
        {
            // Any long value, including zero or a negative one, is accepted without a check.
            this.timeout = timeout;
            return this;
        }

        public NotificationOptions build()
        {
            return new NotificationOptions( this );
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

        final NotificationOptions final_other = ( NotificationOptions ) other;

        return Objects.equal( this.url, final_other.url ) &&
                Objects.equal( this.timeout, final_other.timeout );
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode( this.url, this.timeout );
    }
    
    @Override
    public String toString() 
    {
        // omitNullValues drops the URL entry when it is null; the timeout is a primitive and is
        // always shown.
        return Objects.toStringHelper( this )
                      .omitNullValues()
                      .add( "URL", this.url )
                      .add( "timeout", this.timeout )
                      .toString();
    }
}
