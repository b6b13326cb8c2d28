/*
 * Maps each token type to a fixed integer code and back. fromValue uses a table filled once from
 * every constant and throws IllegalArgumentException for any code that has no constant, such as 4.
 */
package com.hp.cmx.model.metadata;

import java.util.EnumSet;
import java.util.HashMap;

public enum TokenType {

	UNKNOWN(0),
	SHARE(1),
	SET_PASSWORD(2),
	NONCE(3);
	
	private static final HashMap<Integer, TokenType> STATIC_LOOKUP_TABLE = new HashMap<>();
	static {
        for (TokenType tokenType : EnumSet.allOf(TokenType.class)) {
        	STATIC_LOOKUP_TABLE.put(tokenType.value, tokenType);
        }
    };
	
	private int value;
	
	TokenType(int value) {
		this.value = value;
	}
	
	public static TokenType fromValue(int value) 
	{
		TokenType returnType = STATIC_LOOKUP_TABLE.get(value);
	
		if (returnType == null)
		{throw new IllegalArgumentException("Invalid value for PermissionType: " + value);}
	
		return returnType;
	}
	
	public int getValue() {
	
		return value;
	}
	
}
