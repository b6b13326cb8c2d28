/*
 * Carries one configuration setting as a mutable triple of a type code, an integer value and an
 * arbitrary data object; the no-argument constructor starts them at 0, 0 and null.
 */
package com.seltenix.api.export;

public class ConfigOption 
{
	// constructors
	public ConfigOption()
	{
		m_configOptionType = 0;
		m_configOptionValue = 0;
		m_configOptionData = null; 
	}
	public ConfigOption(int type, int value, Object data)
	{
		m_configOptionType = type;
		m_configOptionValue = value;
		m_configOptionData = data;
	}
	// accessors
	public void setConfigOptionType(final int type) {m_configOptionType = type;}
	public int getConfigOptionType() {return m_configOptionType;}
	public void setConfigOptionValue(final int value) {m_configOptionValue = value;}
	public int getConfigOptionValue() {return m_configOptionValue;}
	public void setConfigOptionData(final Object data) {m_configOptionData = data;}
	public Object getConfigOptionData() {return m_configOptionData;}
	
	// data members
	private int m_configOptionType;
	private int m_configOptionValue;
	/**
	 * Typed as Object, so readers must cast it to whatever the option type implies, and it may be
	 * null.
	 */
	private Object m_configOptionData;
		
}
