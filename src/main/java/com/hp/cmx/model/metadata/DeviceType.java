/*
 * Kinds of device, each with an integer code from 0 to 10. fromValue resolves a code through a map
 * built from every constant.
 */
package com.hp.cmx.model.metadata;

import java.util.EnumSet;
import java.util.HashMap;

public enum DeviceType
{
  UNKNOWN( 0 ),
  
  @Deprecated
  DESKTOP( 1 ),
  
  @Deprecated
  LAPTOP( 2 ),
  
  MOBILE( 3 ),

  PC( 4 ), // general representative of desktop and laptop

  BROWSER( 5 ),

  SERVER( 6 ),
  
  ALL(7),

  SYNC( 8 ),

  COLLECTOR( 9 ),

  APPLIANCE(10);

  private static final HashMap<Integer, DeviceType> STATIC_LOOKUP_TABLE;

  static {
	  // The static block runs after all enum constants are constructed, so every value field is
	  // set when the map is filled; duplicate codes would leave only the last constant in the map.
	  STATIC_LOOKUP_TABLE = new HashMap<>();
  	  for(DeviceType deviceType : EnumSet.allOf(DeviceType.class) )
  	  {
  		  STATIC_LOOKUP_TABLE.put(deviceType.value, deviceType);
  	  }
  }
  private int value;
  
  private DeviceType( int value )
  {
    this.value = value;
  }
  
  public static DeviceType fromValue( int value )
  {
	  // A code with no constant, such as 11, gets null from the map and is turned into
	  // IllegalArgumentException.
	  DeviceType returnType = STATIC_LOOKUP_TABLE.get(value);
	  
	  if ( null == returnType )
	  {
	      throw new IllegalArgumentException( "Invalid value for DeviceType: " + value );
	  }

	  return returnType;
  }
  
  public int getValue()
  {
    return value;
  }
}
