/*
 * Names signature algorithms with integer codes; JSON uses the constant name.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum ContentSignatureType {
    UNKNOWN (0),
    SHA1 (1),
    SHA256 (2),
    MD5 (3);

    private int value;


    private ContentSignatureType(int value) {
        this.value = value;
    }


    /**
     * Codes 0 to 3 map to UNKNOWN, SHA1, SHA256 and MD5; any other code, e.g. 4, throws
     * IllegalArgumentException instead of falling back to UNKNOWN.
     */
    public static ContentSignatureType fromValue(int value){
        switch(value){
            case 0:
                return UNKNOWN;
            case 1:
                return SHA1;
            case 2:
                return SHA256;
            case 3:
                return MD5;
            default:
                throw new IllegalArgumentException("No enum constant for value " + value);
        }
    }

    public int getValue(){
        return value;
    }
}
