/*
 * Workspace kinds with integer codes and lower-case names. fromValue maps any unmatched code to
 * UNKNOWN, fromString matches a name ignoring case and throws when nothing matches, and isValid
 * checks a name without throwing on a mismatch. Jackson writes the constant name.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum WorkspaceType
{
	UNKNOWN( 0 ),
	SYNC( 1 ),
	BACKUP( 2 ),
	SHARE( 3 ),
	GENERIC( 4 ),
	COLLABORATION( 5 )
	;

	/**
	 * These serve as the switch labels in fromString and as the names isValid compares against;
	 * they must stay compile-time constants to be usable as case labels.
	 */
	private static final String UNKNOWN_STRING = "unknown";
	private static final String SYNC_STRING = "sync";
	private static final String BACKUP_STRING = "backup";
	private static final String SHARE_STRING = "share";
	private static final String GENERIC_STRING = "generic";
	private static final String COLLABORATION_STRING = "collaboration";

	private int value;

	WorkspaceType( final int value )
	{
		this.value = value;
	}

	public static WorkspaceType fromValue( final int wsType )
	{
		switch ( wsType )
		{
			case 1:
				return WorkspaceType.SYNC;
			case 2:
				return WorkspaceType.BACKUP;
			case 3:
				return WorkspaceType.SHARE;
			case 4:
				return GENERIC;		
			case 5:
				return COLLABORATION;
			// Code 0 and anything outside 1 to 5, such as 9 or -1, give UNKNOWN.
			default:
				return WorkspaceType.UNKNOWN;
		}
	}

	public static WorkspaceType fromString( final String wsType )
	{
		String lowerCaseString;
		// Lower-casing first makes "Sync" and "SYNC" both match "sync"; the argument must not be
		// null, since toLowerCase would throw NullPointerException.
		lowerCaseString = wsType.toLowerCase();
		switch ( lowerCaseString )
		{
			case UNKNOWN_STRING:
				return WorkspaceType.UNKNOWN;
			case SYNC_STRING:
				return WorkspaceType.SYNC;
			case BACKUP_STRING:
				return WorkspaceType.BACKUP;
			case SHARE_STRING:
				return WorkspaceType.SHARE;
			case GENERIC_STRING:
				return WorkspaceType.GENERIC;		
			case COLLABORATION_STRING:
				return WorkspaceType.COLLABORATION;
			default:
				throw new IllegalArgumentException("Invalid value for WorkspaceType: " + wsType);
		}
	}

	// Share is not accepted here
	public static boolean isValid( final String wsType )
	{
		// For example, "SYNC" returns true and "archive" returns false; a null argument throws
		// NullPointerException.
		if ( wsType.equalsIgnoreCase( WorkspaceType.UNKNOWN_STRING ) == false &&
			 wsType.equalsIgnoreCase( WorkspaceType.SYNC_STRING ) == false &&
			 wsType.equalsIgnoreCase( WorkspaceType.BACKUP_STRING ) == false &&
			 wsType.equalsIgnoreCase( WorkspaceType.GENERIC_STRING ) == false &&
			 wsType.equalsIgnoreCase( WorkspaceType.COLLABORATION_STRING ) == false
		)
		{
			return false;
		}

		return true;
	}

	public int getValue()
	{
		return value;
	}

}
