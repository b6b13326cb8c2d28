/*
 * Names a notification topic and the object it applies to, given as a BaseObjectRef such as a
 * UserObjectRef. A topic is built through the Builder, which Jackson uses for JSON, or copied from
 * an existing topic and then changed. Equality and hashing use both fields.
 */
package com.hp.cmx.model.notification;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.BaseObjectRef;

@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = NotificationTopic.Builder.class )
public final class NotificationTopic
{
    private final String topicName;
    /**
     * Held as the BaseObjectRef type, so any subclass can be stored; equality then depends on that
     * object's own equals.
     */
    private final BaseObjectRef appliesTo;

    /*  
        Example of the notification topic JSON:
        
        {	
            "topicName":"WorkspaceEvents",
            "appliesTo":{
                "name": "Sample Workspace",
                "id":"123-456-789",
                "type":"WORKSPACE"
            }
    
        }
    */

    private NotificationTopic( final Builder bb )
    {
        this.topicName = bb.topicName;
        this.appliesTo = bb.appliesTo;
     }

    @JsonProperty
    public String getTopicName()
    {
        return this.topicName;
    }

    @JsonProperty
    public BaseObjectRef getAppliesTo()
    {
        return this.appliesTo;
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

        final NotificationTopic final_other = ( NotificationTopic ) other;

        // Compares both fields in a null-safe way, so two topics with neither a name nor a target
        // are equal.
        return  Objects.equal( this.topicName, final_other.topicName ) &&
                Objects.equal( this.appliesTo, final_other.appliesTo );
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode( this.topicName, this.appliesTo );
    }
    
    @Override
    public String toString() 
    {
        // Null fields are left out of the text.
        return Objects.toStringHelper( this )
                      .omitNullValues()
                      .add( "topicName", this.topicName )
                      .add( "appliesTo", this.appliesTo )
                      .toString();
    }


    public static class Builder
    {
        private String topicName;
        private BaseObjectRef appliesTo;
        
        public Builder()
        {
        }

        /**
         * Copies the name directly and sets appliesTo through its setter, which stores the same
         * reference, so the new builder and the source topic share that object.
         */
        public Builder( final NotificationTopic topic )
        {
            this.topicName = topic.topicName;
            appliesTo( topic.appliesTo );
        }

        @JsonProperty
        public Builder topicName( final String topicName )
        {
            this.topicName = topicName;
            return this;
        }

        /**
         * Stores the reference as given, without copying; null clears it, and NON_NULL then omits
         * appliesTo from the JSON.
         */
        @JsonProperty
        public Builder appliesTo( final BaseObjectRef entityRef )
        {
            this.appliesTo = entityRef;
            return this;
        }
   
        public NotificationTopic build()
        {
            return new NotificationTopic( this );
        }
    }
}
