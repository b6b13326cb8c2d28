/*
 * Upload lifecycle states with integer codes 0 to 7, written to JSON by constant name because of
 * the string shape. fromValue maps codes 1 to 7 to their constants and any other int, including
 * negatives, to UNKNOWN.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape=JsonFormat.Shape.STRING)
public enum UploadAssetStatus {

	/*explicit values provided for readability*/
	UNKNOWN (0)  ,
	ACTIVE(1),
	COMMITPENDING (2),
	COMMITTED (3),
	CANCELLING (4),
	CANCELLED (5),
	DELETEPENDING (6),
	DELETED(7);
		
	private int value;
	
	UploadAssetStatus(int value) {
		this.value = value;
	}
	
	public static UploadAssetStatus fromValue(int value) 
	{
		switch(value)
		{
			case 1 : return ACTIVE;
			case 2 : return COMMITPENDING;
			case 3 : return COMMITTED;
			case 4 : return CANCELLING;
			case 5 : return CANCELLED;
			case 6 : return DELETEPENDING;
			case 7 : return DELETED;
			default : return UNKNOWN;
		}
	}
	
		
	public int getValue() {
	
		return value;
	}
	
}
