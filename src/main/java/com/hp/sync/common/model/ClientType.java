/*
 * Maps client kinds to fixed integer codes and back.
 */
package com.hp.sync.common.model;

public enum ClientType {
    UNKNOWN (0),
    WEB (1),
    DEVICE (2);

    private int value;


    private ClientType(int value) {
        this.value = value;
    }


    /**
     * Any code other than 0, 1 or 2, such as 7 or -1, falls back to UNKNOWN instead of failing.
     */
    public static ClientType fromValue(int value){
        switch(value){
            case 0:
                return UNKNOWN;
            case 1:
                return WEB;
            case 2:
                return DEVICE;
            default:
                return UNKNOWN;
        }
    }

    public int getValue(){
        return value;
    }
}
