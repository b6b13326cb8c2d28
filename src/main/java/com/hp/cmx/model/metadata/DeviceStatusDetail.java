/*
 * Finer-grained device states, each paired with an integer code from 0 to 6. fromValue turns a
 * code back into its constant and throws IllegalArgumentException for any other number.
 */
package com.hp.cmx.model.metadata;

public enum DeviceStatusDetail
{
  UNKNOWN( 0 ),

  ACTIVATED( 1 ),

  DEACTIVATED( 2 ),

  MIGRATED( 3 ),

  UNINSTALLED( 4 ),

  DELETED( 5 ),

  PENDING_DELETE( 6 );

  private int value;

  private DeviceStatusDetail( int value )
  {
    this.value = value;
  }

  /**
   * Each case mirrors a constructor argument above, so a new constant needs a matching case here.
   */
  public static DeviceStatusDetail fromValue( int value )
  {
    switch ( value )
    {
    case 0:
      return UNKNOWN;
    case 1:
      return ACTIVATED;
    case 2:
      return DEACTIVATED;
    case 3:
      return MIGRATED;
    case 4:
      return UNINSTALLED;
    case 5:
      return DELETED;
    case 6:
      return PENDING_DELETE;
    default:
      throw new IllegalArgumentException( "Invalid value for DeviceStatusDetail: " + value );
    }
  }

  public int getValue()
  {
    return value;
  }
}
