package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Enumeration of retrieval semantics of assets exposed based on delete status.
 */
@JsonFormat( shape = JsonFormat.Shape.STRING )
public enum AssetIncludeType
{
    /**
     * Each int here needs a matching case in fromValue so that getValue and fromValue stay in
     * step.
     */
    UNKNOWN(0),
    NON_DELETED(1),
    DELETED(2),
    ALL(3);
   
    private final int value;
    
    private AssetIncludeType(int v)
    {
        this.value = v;
    }
    
    /**
     *  Retrieve the enum for a integer value
     *  @param v
     *  @return the enum associated with integer v
     */
    public static AssetIncludeType fromValue(int v) 
    {
        // Any int outside 0 to 3 throws IllegalArgumentException.
        switch(v) {
            case 0:
                return AssetIncludeType.UNKNOWN;
            case 1:
                return AssetIncludeType.NON_DELETED;
            case 2:
                return AssetIncludeType.DELETED;
            case 3:
                return AssetIncludeType.ALL;
            default:
                throw new IllegalArgumentException("Invalid value for AssetIncludeType: " + v);
        }
    }
    
    /* String values for api */
    private static final String UNKNOWN_STRING = "unknown";
    private static final String NONDELETED_STRING = "non_deleted";
    private static final String DELETED_STRING = "deleted";
    private static final String ALL_STRING = "all";
    
    /**
     *  Retrieve the enum associated with string. String matching is case-insensitive.
     *  @param s
     *  @return the enum associated with the string s
     */
    public static AssetIncludeType fromString(String s)
    {
       // Lower-casing makes matching case-insensitive. A null s throws NullPointerException here.
       String ls = s.toLowerCase();
       switch(ls) {
           case UNKNOWN_STRING:
               return AssetIncludeType.UNKNOWN;
           case NONDELETED_STRING:
               return AssetIncludeType.NON_DELETED;
           case DELETED_STRING:
              return AssetIncludeType.DELETED;
           case ALL_STRING:
              return AssetIncludeType.ALL;
           default:
               throw new IllegalArgumentException("Invalid value for AssetIncludeType: " + s);
       } 
    }
    
    /**
     * Method to check if given string is a valid member of this enum.  
     * 
     * NON_DELETED, DELETED and ALL values are valid input to an API.
     * include = non_deleted
     * include = deleted
     * include = all
     * @param s
     * @return true if s is valid false otherwise
     */
    public static boolean isValid(String s)
    {
        // UNKNOWN is not accepted here, so isValid("unknown") is false while fromString("unknown")
        // returns UNKNOWN.
        if (s.equalsIgnoreCase(NONDELETED_STRING) || 
                s.equalsIgnoreCase(DELETED_STRING) ||
                s.equalsIgnoreCase(ALL_STRING)) {
            return true;
        } 
        return false;
    }
    
    
    /**
     * getValue.
     * @return the value for this enum.
     */
    public int getValue()
    {
        return this.value;
    }
}
