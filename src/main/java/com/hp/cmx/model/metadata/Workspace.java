/*
 * Workspace description built only through its Builder, which Jackson also uses when reading JSON:
 * an id, a WorkspaceType, a WrappedKey and a device id. Any field may be left unset and then stays
 * null. The id getters return new Id instances built from the stored ones, while the type and the
 * key are returned as stored.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.sync.crypto.WrappedKey;

@JsonInclude(JsonInclude.Include.NON_NULL) 
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = Workspace.Builder.class )
public class Workspace
{
    protected Id            wsId;
    protected WorkspaceType wsType;
    protected WrappedKey     wsKey;
	protected Id       deviceId;
	
	public Id getWsId()
	{
		// A new Id on each call, so callers get an instance separate from the one held here.
		return new Id(this.wsId);
	}

	public Id getDeviceId()
	{
		return new Id(this.deviceId);
	}

    public WorkspaceType getWsType()
    {
        return this.wsType;
    }

    public WrappedKey getWsKey()
    {
        return this.wsKey;
    }

    private Workspace( final Builder bb )
    {
        this.wsId = bb.wsId;
		this.wsType = bb.wsType;		
		this.wsKey = bb.wsKey;	
		this.deviceId = bb.deviceId;
    }

	@Override
	public String toString() 
	{
		// The key is left out of this text, and the type appears as its integer code rather than
		// its name.
		return Objects.toStringHelper( this )
				.add("wsId", this.wsId)
				.add( "wsType", this.wsType.getValue())				
				.add("deviceId", deviceId)
				.toString();
	}	
    
    public static class Builder
    {
        private Id            wsId;
        private WorkspaceType wsType;
        private WrappedKey    wsKey;
		private Id       deviceId;
		
		/**
		 * Each setter overwrites the earlier value; build() reads the current values, so one
		 * builder can make several workspaces.
		 */
		@JsonProperty
        public Builder wsId( final Id wsId )
        {
            this.wsId = wsId;
            return this;
		}
		
		@JsonProperty
        public Builder deviceId( final Id deviceId )
        {
            this.deviceId = deviceId;
            return this;
        }
		
        @JsonProperty
        public Builder wsType( final WorkspaceType wsType )
        {
            this.wsType = wsType;
            return this;
        }

        @JsonProperty
        public Builder wsKey( final WrappedKey wrappedKey )
        {
            this.wsKey = wrappedKey;
            return this;
        }

        public Workspace build()
        {
            return new Workspace( this );
        }
    }
}
