package com.seltenix.api.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum class for selecting table border information when output to HTML or XML
 * <p>
 * <b>SA_BaseOnDocument</b> - Use border info from the original table
 * <p>
 * <b>SA_NoBorder</b> - Do not output any border information about the table
 * <p>
 * <b>SA_Border</b> - All tables will have a border
 * 
 */
public enum TableBorder
{

	/**
	 * Use border info from the original table
	 */
	SA_BaseOnDocument(0),
	
	/**
	 * Do not output any border information about the table
	 */
	SA_NoBorder(1),
    
    /**
	 * All tables will have a border
	 */
    SA_Border(2);
  
	private int m_tableBorder;

    
    TableBorder(int border)
    {   
    	m_tableBorder = border;
    }
    
    public int getCode()
    { 
    	return m_tableBorder;
    }
    
    /**
     * Filled once when the enum loads, after all constants exist; codes must stay unique or a
     * later constant replaces an earlier one here.
     */
    private static final Map<Integer,TableBorder> lookup = new HashMap<Integer,TableBorder>();
    static
    {
         for(TableBorder s : EnumSet.allOf(TableBorder.class))
              lookup.put(s.getCode(), s);
    } 

    /**
     * Returns null for any code outside 0 to 2.
     */
    public static TableBorder get(int code) 
    { 
         return lookup.get(code); 
    }
    
}
