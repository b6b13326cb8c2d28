/*
 * Names a device by id and name on top of BaseObjectRef. Jackson builds it through the nested
 * Builder, and the entity type is always fixed to DEVICE.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = DeviceObjectRef.Builder.class )
public final class DeviceObjectRef extends BaseObjectRef
{

  @JsonIgnoreProperties( ignoreUnknown = true )
  public static class Builder
  {
    private Id id;
    private String name;

    public Builder()
    {
    }

    /**
     * Seeds a builder from an existing reference through BaseObjectRef's getters.
     */
    public Builder( DeviceObjectRef objectRef )
    {
      this.id = objectRef.getId();
      this.name = objectRef.getName();
    }

    @JsonProperty
    public Builder id( Id id )
    {
      this.id = id;
      return this;
    }

    @JsonProperty
    public Builder name( String name )
    {
      this.name = name;
      return this;
    }

    @JsonIgnore
    public Builder type( EntityType type )
    {
      return this;
    }

    public DeviceObjectRef build()
    {
      return new DeviceObjectRef( this );
    }
  }

  private DeviceObjectRef( Builder builder )
  {
    // The type is hard-wired here, so every built reference reports EntityType.DEVICE whatever
    // input was given.
    super( builder.id, builder.name, EntityType.DEVICE );
  }
}
