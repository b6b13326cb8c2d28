package com.seltenix.api.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum HeadingCreateOptions {
	
	/**
	 * (the default) Create headings from the heading info in the document only.	
	 *@see HeadingInfo
	 */
	KVHC_DocHeadingsOnly(0),
	/**
	 * Create headings based on formatting attributes when using a heading scheme <b>in addition</b> to any headings in the original document.
	 * @see HeadingInfo
	 */
	KVHC_CreateHeadingsAlways(1);

	private int m_headingCreateOption;
	HeadingCreateOptions(int headingCreateOption) {
		m_headingCreateOption = headingCreateOption;
	}
	
	/**
	 * Gets the code
	 */
	public int getCode(){
		return m_headingCreateOption;
	}
	
	/**
	 * Built once in the static block from every constant. get returns null for a code with no
	 * constant, e.g. get(2).
	 */
	private final static Map<Integer, HeadingCreateOptions> lookup = new HashMap<Integer, HeadingCreateOptions>();
	static
	{
		// Codes must stay unique. A duplicate would overwrite the earlier entry, and get would
		// return only the last one.
		for(HeadingCreateOptions type : EnumSet.allOf(HeadingCreateOptions.class))
		{
			lookup.put(type.getCode(), type);
		}
	}
	/**
	 * Get the HeadingCreateOptions type  from the given integer value
	 * @param value The integer value corresponding to the HeadingCreateOptions required.
	 * @return The HeadingCreateOptions for the value
	 */
	public static HeadingCreateOptions get(int value) 
	{
		return lookup.get(value);
	}
}
