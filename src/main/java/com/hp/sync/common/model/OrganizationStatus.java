/*
 * Organization states with integer codes 0 to 2; fromValue reverses getValue and rejects any other
 * code with IllegalArgumentException.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Jackson writes and reads the constant name, such as "ACTIVE", rather than the integer code.
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum OrganizationStatus
{
	UNKNOWN (0),
	ACTIVE (1),
	INACTIVE (2);

	private int value;

	private OrganizationStatus(int value) {
		this.value = value;
	}

	public static OrganizationStatus fromValue(int value) {
		switch (value) {
		case 0:
			return UNKNOWN;
		case 1:
			return ACTIVE;
		case 2:
			return INACTIVE;	
		default: 
			throw new IllegalArgumentException("Invalid value for OrganizationStatus: " + value);
		}
	}

	public int getValue() 
	{
		return value;
	}
}
