/*
 * Warning flags keyed by integer code, looked up through a map that a static block fills from
 * values() when the enum loads.
 */
package com.hp.cmx.model.metadata;

import java.util.HashMap;
import java.util.Map;

public enum WarningFlag
{
	UNKNOWN( 0 ),
	COULD_NOT_ANALYZE( 1 ),
	CONTAINS_PII( 2 ),
	CONTAINS_ADDRESS( 3 ),
	CONTAINS_PHONE_NUMBER( 4 ),
	CONTAINS_FULL_NAME( 5 ),
	CONTAINS_CREDIT_CARD_NUMBER( 6 ),
	CONTAINS_IP_ADDRESS( 7 ),
	CONTAINS_EMAIL_ADDRESS( 8 ),
	CONTAINS_SSN( 9 ),
	CONTAINS_NATIONAL_INSURANCE_NUMBER( 10 ),
	CONTAINS_BANK_ACCOUNT_INFO( 11 ),
	CONTAINS_DRIVER_LICENSE( 12 );

	/**
	 * Declared above the static block because static initializers run in text order, so the map
	 * exists before the loop fills it.
	 */
	private static final Map< Integer, WarningFlag > CONSTANTS = new HashMap< Integer, WarningFlag >();
	
	private int value;

	static
	{
		for ( final WarningFlag c : values() )
		{
			CONSTANTS.put( c.value, c );
		}
	}

	WarningFlag( final int value )
	{
		this.value = value;
	}

	public static WarningFlag fromValue( final int value )
	{
		final WarningFlag constant = CONSTANTS.get( value );
		if ( constant == null )
		{
			// Unknown codes fall back to UNKNOWN instead of throwing, so fromValue(42) returns
			// UNKNOWN while fromValue(9) returns CONTAINS_SSN.
			return UNKNOWN;
		}
		else
		{
			return constant;
		}
	}

	public int getValue()
	{
		return value;
	}
}
