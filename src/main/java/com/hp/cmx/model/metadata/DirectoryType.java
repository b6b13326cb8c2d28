/*
 * Levels of a directory hierarchy, each with an integer code. fromValue maps codes 0 to 6 to
 * constants, and getSubDirectoryType gives the level below a given one.
 */
package com.hp.cmx.model.metadata;

public enum DirectoryType
{
	ROOT(0),
	
	PRODUCT(1),
	
	VERSION(2),
	
	COMPONENT(3),
	
	PLATFORM(4),
	
	CONFIGURATION(5),
	
	INSTALLER(6);
			
	private int value;
		
	private DirectoryType (int value)
	{
		this.value = value;
	}
	
	public static DirectoryType fromValue( int value )
	{
		switch( value )
		{
		case 0:
			return ROOT;
		case 1:
			return PRODUCT;
		case 2:
			return VERSION;
		case 3:
			return COMPONENT;
		case 4:
			return PLATFORM;
		case 5:
			return CONFIGURATION;
		case 6:
			return INSTALLER;
		default:
			throw new IllegalArgumentException( "Invalid value for DirectoryType: " + value );
		}
	}

    /**
     * Walks one level down: ROOT to PRODUCT to VERSION to COMPONENT to PLATFORM to CONFIGURATION
     * to INSTALLER. INSTALLER maps to itself as the last level, so repeated calls end there. A
     * null argument throws NullPointerException from the enum switch.
     */
    public static DirectoryType getSubDirectoryType(DirectoryType directoryType)
    {
        switch( directoryType )
        {
        case INSTALLER:
            return INSTALLER;
        case CONFIGURATION:
            return INSTALLER;
        case PLATFORM:
            return CONFIGURATION;
        case COMPONENT:
            return PLATFORM;
        case VERSION:
            return COMPONENT;
        case PRODUCT:
            return VERSION;
        case ROOT:
            return PRODUCT;
        default:
            throw new IllegalArgumentException( "Invalid value for DirectoryType" );
        }
    }
	
	public int getValue()
	{
		return this.value;
	}
			
}
