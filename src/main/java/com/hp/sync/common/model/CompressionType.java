/*
 * Compression kinds with integer codes; Jackson writes and reads the constant name, not the code.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum CompressionType {
    UNKNOWN (0),
    ZLIB (1);

    private int value;


    private CompressionType(int value) {
        this.value = value;
    }


    /**
     * Strict lookup: only 0 and 1 map to constants, and any other code, such as 2, throws
     * IllegalArgumentException.
     */
    public static CompressionType fromValue(int value){
        switch(value){
            case 0:
                return UNKNOWN;
            case 1:
                return ZLIB;
            default:
                throw new IllegalArgumentException("No enum constant for value " + value);
        }
    }

    public int getValue(){
        return value;
    }
}
