/*
 * Kinds of model entity, each with an integer code. Codes 0 to 11 cover general entities and 101
 * to 103 cover device-type objects. The JsonFormat shape makes Jackson write constant names, not
 * codes.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat( shape = JsonFormat.Shape.STRING )
public enum EntityType
{
  UNKNOWN( 0 ),

  PARTNER( 1 ),

  GROUP( 2 ),

  USER( 3 ),

  USER_DEVICE( 4 ),

  CUSTOMER( 5 ), 

  // Security related entities
  ROLE( 6 ),

  POLICY( 7 ),
  
  ROLE_TEMPLATE( 8 ),

  ROOT( 9 ),
  
  SCHEDULE(10),

  DATA_HOST( 11 ),

  // Device type model objects
  DEVICE( 101 ),
  
  LOCALITY( 102),
    
  COLLABORATION( 103 );

  private int value;

  private EntityType( int value )
  {
    this.value = value;
  }

  /**
   * Codes in the gap, for example 12 or 100, fall to the default and throw
   * IllegalArgumentException.
   */
  public static EntityType fromValue( int value )
  {
    switch ( value )
    {
    case 0:
      return UNKNOWN;
    case 1:
      return PARTNER;
    case 2:
      return GROUP;
    case 3:
      return USER;
    case 4:
      return USER_DEVICE;
    case 5:
      return CUSTOMER;
    case 6:
      return ROLE;
    case 7:
      return POLICY;
    case 8:
      return ROLE_TEMPLATE;
    case 9:
      return ROOT;
    case 10:
        return SCHEDULE;
    case 11:
        return DATA_HOST;
    case 101:
      return DEVICE;
    case 102:
        return LOCALITY;
    case 103:
        return COLLABORATION;
    default:
      throw new IllegalArgumentException( "Invalid value for EntityType: " + value );
    }
  }

  public int getValue()
  {
    return value;
  }
}
