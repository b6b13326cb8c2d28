package com.seltenix.api.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum class for options for empty Paragraph tags in XML
 * <p>
 * <b>KVEPT_VERBOSE</b> - Output <b>&lt;P/&gt;</b>
 * <p>
 * <b>KVEPT_EMPTY</b> - Output <b>&lt;P&gt;&lt;/P&gt;</b>
 * <p>
 * <b>KVEPT_SUPPRESS</b> - Suppress empty paragraphs
 * 
 */

public enum XmlEmptyParaType
{
	/**
	 * Suppress empty paragraphs
	 */	
	KVEPT_SUPPRESS(0),
	
	/**
	 * Output <b>&lt;P&gt;&lt;/P&gt;</b>
	 */	
	KVEPT_EMPTY(1),
	
	/**
	 * Output <b>&lt;P/&gt;</b>
	 */
	KVEPT_VERBOSE(2);
	
    private int m_emptyParaType;
    
    XmlEmptyParaType(int emptyPara)
    {   
    	m_emptyParaType = emptyPara;
    }
    
    public int getCode()
    { 
    	return m_emptyParaType;
    }
    
    private static final Map<Integer,XmlEmptyParaType> lookup = new HashMap<Integer,XmlEmptyParaType>();
    static
    {
         for(XmlEmptyParaType s : EnumSet.allOf(XmlEmptyParaType.class))
              lookup.put(s.getCode(), s);
    } 

    public static XmlEmptyParaType get(int code) 
    { 
         return lookup.get(code); 
    }
}
