/*
 * Lists send modes, each with an int code. JsonFormat shape STRING makes JSON carry the constant
 * name. getValue and fromValue convert to and from the code, for example 3 and SENDDELTA.
 * fromValue throws IllegalArgumentException for codes outside 0 to 4.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum SendType
{
	UNKNOWN(0),
	SENDBASE(1),
	SENDONCE(2),
	SENDDELTA(3),
	STORED(4);
    
    private int value;
    SendType(int value) {
        this.value = value;
    }

    /**
     * The codes are repeated in this switch, so a new constant needs a matching case here.
     */
    public static SendType fromValue(int value) {
        switch (value) {
        case 0:
            return SendType.UNKNOWN;
        case 1:
            return SendType.SENDBASE;
        case 2:
            return SendType.SENDONCE;
        case 3:
        	return SendType.SENDDELTA;
        case 4:
            return SendType.STORED;
        default:
            throw new IllegalArgumentException("No enum constant for value "+value);
        }
    }
    
    public int getValue(){
        return value;
    }
}
