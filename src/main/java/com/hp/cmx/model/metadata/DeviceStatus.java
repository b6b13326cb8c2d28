/*
 * Device lifecycle states, each tied to a fixed integer code. fromValue maps a code back to its
 * constant and throws IllegalArgumentException for any code outside 0 to 6.
 */
package com.hp.cmx.model.metadata;

/**
 * Codes must stay in step with the fromValue switch below; adding a constant without a case makes
 * its code unreadable.
 */
public enum DeviceStatus
{
  UNKNOWN( 0 ),

  ACTIVE( 1 ),

  INACTIVE( 2 ),

  DELETED( 3 ),
  SUSPENDED( 4 ),
  PENDING_DELETE( 5 ),
  ALL( 6 );

  private int value;

  private DeviceStatus( int value )
  {
    this.value = value;
  }

  public static DeviceStatus fromValue( int value )
  {
    switch ( value )
    {
    case 0:
      return UNKNOWN;
    case 1:
      return ACTIVE;
    case 2:
      return INACTIVE;
    case 3:
      return DELETED;
    case 4:
      return SUSPENDED;
    case 5:
      return PENDING_DELETE;
    case 6:
      return ALL;
    default:
      throw new IllegalArgumentException( "Invalid value for DeviceStatus: " + value );
    }
  }

  public int getValue()
  {
    return value;
  }
}
