package com.seltenix.api.export;

import com.seltenix.api.SummaryInfoType;

/**
 * Contains a single property of summary information
 */
public class SummaryInfo
{

	/** Indicates whether summary information is valid for this file */
	private boolean m_isValid;

	/** Type of the summary information */
	private int m_sumInfoType;

	/** Encapsulates the attribute data in a uniform manner */
	private byte[] m_data;

	/**  Attribute data element name in an XML document */
	private String m_elementName;

	/** Time and date data.  This is a textual representation of the time of day, in this 
	 * format: {MM/DD/YY HH:MM:SS} with no time zone or daylight savings time 
	 * info.  It is only meaningful when the type of this property is
	 * SummaryInfoType.KV_DateTime.
	 * 
	 */
	private String m_dateTime;

//============================================================================================ 
	
	public SummaryInfo()
	{
		// Indicates whether summary information is valid for this file
		m_isValid		= false;

		// Type of the summary information see also: SummaryInfoType
		m_sumInfoType	= 0;

		// Encapsulates the attribute data in a uniform manner.
		m_data			= null;	

		// Attribute data element name in an XML document
		m_elementName	= null;	
		
		// Attribute date and time 
		m_dateTime		= null;
	}

//===========================================================================================

	/**
	 * Returns whether the summary information is valid for this file.
	 * @return <li> <b>true</b> if summary information is valid for this file.</li> 
	 *         <li> <b>false</b> indicates not valid for this 
	 * file.</li> 
	 */

	public boolean getIsValid()
	{
		// false for a new instance, since the constructor starts every instance as not valid.
		return m_isValid;
	}
	
//============================================================================================ 

	/**
	 * Returns the type of the summary information attribute.
	 * @return String containing the name of the SummaryInfoType of this attribute,
	 * or null if the type is not known.
	 */

	public String getSumInfoType()
	{
		// get returns null for a type code it does not map. That case yields null here instead of
		// a NullPointerException from name().
		SummaryInfoType value = SummaryInfoType.get(m_sumInfoType);
		
		if (value != null)
		{
			return value.name();
		}
		else
		{
			return null;
		}
	
	}
	
//============================================================================================ 

	/**
	 * Returns the type of the summary information attribute.
	 * @return SummaryInfoType containing the type of summary information attribute.
	 */

	public SummaryInfoType getSummaryInfoType()
	{
		// May be null when the stored code has no SummaryInfoType, the same case in which
		// getSumInfoType returns null.
		return SummaryInfoType.get(m_sumInfoType);
	}
	
//============================================================================================ 

	/**
	 * Returns a uniform encapsulation of the summary information attribute data as a byte array.
	 *
	 * @return <b>byte[]</b> the attribute data in a uniform manner
	 */

	public  byte[] getData()
	{
		// Returns the internal array itself, not a copy, so changes made by the caller are seen by
		// this object. It is null for a new instance.
		return m_data;
	}

	
//============================================================================================ 

	/**
	 * Returns attribute data element (associated with the summary information type) in an XML document.
	 * @return String containing the attribute data element name in an XML document
	 */

	public String getElementName()
	{
		return m_elementName;
	}
	
//============================================================================================ 

	/**
	 * Returns whether the type of this summary info property is 
	 * SummaryInfoType.KV_DateTime.
	 * @return <li> <b>true</b> if the type is KV_DateTime.</li> 
	 *         <li> <b>false</b> if the type is not KV_DateTime.</li> 
	 */
	public boolean isDateTimeType()
	{
		// Compares by reference. A code with no mapping gives null from get and so returns false.
		if (SummaryInfoType.get(m_sumInfoType) == SummaryInfoType.KV_DateTime) 
		{
			return true;
		}
		return false;
	}
	
//============================================================================================ 

	/**
	 * Returns the date and time as a textual representation in this format: {mm/dd/yy hh:mm:ss}.
	 * This is only meaningful when the type of this property is SummaryInfoType.KV_DateTime.
	 * <br>
	 * <b>Note:</b> Time zone and daylight savings time data are not provided.
	 *
	 * @return String containing the date and time of day.
	 */

	public String getDateTime()
	{
		// null for a new instance. Only meaningful when isDateTimeType() is true.
		return m_dateTime;
	}
	
}
