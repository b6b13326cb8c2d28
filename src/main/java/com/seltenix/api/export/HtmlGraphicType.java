package com.seltenix.api.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Graphic type for HTML graphic extraction.  
 * 
 *@see Doc.ExportConfig
 */
public enum HtmlGraphicType {
	
	/**
	 * Codes run consecutively from 0. Each must stay unique, or the lookup map keeps only the last
	 * constant with that code.
	 */
	KVGFX_GIF(0),
	KVGFX_JPEG(1),
	KVGFX_PNG(2),
	KVGFX_CGM(3),
	KVGFX_WMF(4),
	KVGFX_JAVA(5),
	KVGFX_HTML(6);

	private int m_htmlGraphicType;
	HtmlGraphicType(int htmlGraphicType) {
		m_htmlGraphicType = htmlGraphicType;
	}
	
	/**
	 * Gets the code
	 */
	public int getCode(){
		return m_htmlGraphicType;
	}
	
	/**
	 * Filled once from all constants; get returns null for any code outside 0 to 6.
	 */
	private final static Map<Integer, HtmlGraphicType> lookup = new HashMap<Integer, HtmlGraphicType>();
	static
	{
		for(HtmlGraphicType type : EnumSet.allOf(HtmlGraphicType.class))
		{
			lookup.put(type.getCode(), type);
		}
	}
	/**
	 * Get the HtmlGraphicType type  from the given integer value
	 * @param value The integer value corresponding to the HtmlGraphicType required.
	 * @return The HtmlGraphicType for the value
	 */
	public static HtmlGraphicType get(int value) 
	{
		return lookup.get(value);
	}
}
