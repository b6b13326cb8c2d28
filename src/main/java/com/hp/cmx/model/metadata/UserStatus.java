/*
 * User states, each tied to a fixed integer code; fromValue turns a code back into its constant
 * and getValue gives the code. Jackson writes the constant name, not the code.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum UserStatus
{
	UNKNOWN( 0 ),
	ACTIVE( 1 ),
	INACTIVE( 2 ),
	DELETED( 3 ),
	SUSPENDED( 4 ),
	PENDING_DELETE( 5 ),
	ALL( 6 );

	private int value;

	UserStatus( final int value )
	{
		this.value = value;
	}

	public static UserStatus fromValue( final int value )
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
			// Codes outside 0 to 6 are rejected, so 7 throws IllegalArgumentException.
			default:
				throw new IllegalArgumentException( "Invalid value for UserStatus: " + value );
		}
	}

	public int getValue()
	{
		return value;
	}
}
