/*
 * User kinds with fixed integer codes from 0 to 3; fromValue maps a code to its constant and
 * throws IllegalArgumentException for anything else, such as 4 or -1.
 */
package com.hp.cmx.model.metadata;

public enum UserType
{
	UNKNOWN( 0 ),
	LYNX( 1 ),
	PRIVATE( 2 ),
	PUBLIC( 3 );

	private int value;

	UserType( final int value )
	{
		this.value = value;
	}

	public static UserType fromValue( final int value )
	{
		switch ( value )
		{
			case 0:
				return UNKNOWN;
			case 1:
				return LYNX;
			case 2:
				return PRIVATE;
			case 3:
				return PUBLIC;
			default:
				throw new IllegalArgumentException( "Invalid value for UserType: " + value );
		}
	}

	public int getValue()
	{
		return value;
	}
}
