package com.hp.cmx.model.policy.systemresource;

/**
 * System resource type - for restricting service usage
 */
public enum SystemResourceType{
		
    	UNKNOWN(0),
	    UPLOAD_BANDWIDTH(1),
	    DOWNLOAD_BANDWIDTH(2);

	private int value;

    /**
     * The value of the enumeration is assigned in the constructor
     * @param value
     */
    private SystemResourceType(int value){
        this.value = value;
    }

    /**
     * Give the enumeration the ability to be mapped to an assigned integer.
     * This is convenient if we want to attempt a mapping from an integer
     * value to an enum value.
     *
     * @param value - the integer to be mapped to an enum value
     * @return - the mapped enum
     */
    public static SystemResourceType fromValue(int value){

        // This is the inverse of getValue: 0, 1 and 2 map to the constants, and anything else
        // throws IllegalArgumentException. A new constant needs a case here with the same number.
        switch (value){

        case 0: return UNKNOWN;
        case 1: return UPLOAD_BANDWIDTH;
        case 2: return DOWNLOAD_BANDWIDTH;

        }

        throw new IllegalArgumentException("Invalid value for MetricType: "+value);
    }

    public int getValue(){

        return this.value;
    }
}
