/*
 * Customer states with integer codes, written to and read from JSON by constant name.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum CustomerStatus {
	UNKNOWN (0),
	ACTIVE (1),
	INACTIVE(2);

	private int value;


	private CustomerStatus(int value) {
		this.value = value;
	}


	/**
	 * Only 0, 1 and 2 are accepted; an out-of-range code such as 3 throws IllegalArgumentException
	 * with the value in its message.
	 */
	public static CustomerStatus fromValue(int value){
		switch(value){
			case 0:
				return UNKNOWN;
			case 1:
				return ACTIVE;
			case 2:
				return INACTIVE;
			default:
				throw new IllegalArgumentException("Invalid value for CustomerStatus: "+value);
		}
	}

	public int getValue(){
		return value;
	}
}
