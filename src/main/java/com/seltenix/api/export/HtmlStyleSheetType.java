package com.seltenix.api.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines possible values of the style sheet option.
 *
 */
public enum HtmlStyleSheetType
{
    /**
     * Disables CSS style sheets.
     */
	STYLESHEET_DISABLED(0), 
	
	/**
	 * Style definitions appear inline in a style element between HTML elements.
	 */
	CSS_INLINE(1), 
	
	/**
	 * Style definitions appear in a separate CSS file.
	 */
	CSS_TOFILE(2);
	
	private int m_styleSheetType;
	/**
	 * Maps each numeric code to its constant and is filled once when the enum loads. get returns
	 * null for a code with no constant, such as 3.
	 */
	private static final Map<Integer,HtmlStyleSheetType> lookup  = new HashMap<Integer,HtmlStyleSheetType>();
    static
    	{
    		for(HtmlStyleSheetType p : EnumSet.allOf(HtmlStyleSheetType.class))
    			lookup.put(p.getCode(), p);
    	}

	/**
	 * Codes must stay unique, or the lookup keeps only the last constant with a given code.
	 */
	HtmlStyleSheetType(int styleSheetType)
	{
		m_styleSheetType = styleSheetType;
	}
	
	public int getCode()
	{
		return m_styleSheetType;	
	}
	
	/**
	 * Returns the HtmlStyleSheetType with the designated value.
	 * 
	 * @param code an integer value representing an HtmlStyleSheetType.
	 * @return the HtmlStyleSheetType with the designated value, or null
	 *         if there is none.
	 */
	public static HtmlStyleSheetType get(int code)
	{
		return lookup.get(code);
	}
}
