/*
 * Reference to a user that carries an id, a display name and the user's role, with its entity type
 * fixed to USER in the BaseObjectRef superclass. Instances come only from the Builder, which can
 * start empty, from another reference or from a User record.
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
@JsonDeserialize( builder = UserObjectRef.Builder.class)
public final class UserObjectRef extends BaseObjectRef
{
  private RoleObjectRef role;
  
  private UserObjectRef( final UserObjectRef.Builder bb )
  {
    // The type passed up is always USER, whatever the builder was told.
    super( bb.id, bb.name, EntityType.USER );

    this.role = bb.role;
  }
  
  @JsonProperty
  public RoleObjectRef getRole()
  {
    return role;
  }

  @JsonIgnoreProperties( ignoreUnknown = true )
  public static class Builder
  {
    private Id id;
    
    private String name;

    private RoleObjectRef role;
    
    public Builder()
    {
      name = null;
      id = null;

      role = null;
    }

    /**
     * Copies id, name and role from an existing reference, so single values can be changed before
     * build().
     */
    public Builder( final UserObjectRef objectRef )
    {
      this.id = objectRef.getId();
      this.name = objectRef.getName();
      this.role = objectRef.getRole();
    }

    /**
     * Derives the reference from a User: the name is the first and last names joined by one space,
     * so "Ada" and "Lee" give "Ada Lee", and the role becomes a RoleObjectRef built from the
     * user's role id and role name.
     */
    public Builder( final User user )
    {
      this.id = user.getUserId();
      
      StringBuilder sb = new StringBuilder( user.getFirstName() );
      sb.append( " " );
      sb.append( user.getLastName() );      
      this.name = sb.toString();

      this.role = new RoleObjectRef.Builder()
          .id( new Id( user.getRoleId() ) )
          .name( user.getRoleName() )
          .build();
    }

    @JsonProperty
    public UserObjectRef.Builder id( final Id id )
    {
      this.id = id;

      return this;
    }
    
    @JsonProperty
    public UserObjectRef.Builder name( final String name )
    {
      this.name = name;
      
      return this;
    }

    @JsonProperty
    public UserObjectRef.Builder role( final RoleObjectRef role )
    {
      this.role = role;
      
      return this;
    }

    @JsonIgnore
    public UserObjectRef.Builder type( final EntityType type )
    {
      return this;
    }

    public UserObjectRef build()
    {
      return new UserObjectRef( this );
    }
  }
}
