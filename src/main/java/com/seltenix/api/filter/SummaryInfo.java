package com.seltenix.api.filter;

import com.seltenix.api.SummaryInfoType;

/**
 * Summary information for the file type.
 * This class provides methods which return information about the Summary fields
 * of the document.
 */
public class SummaryInfo {

	/** Summary information
	 * @serial
	 */
	private boolean m_isValid;
	private int m_sumInfoType;
	private String m_elementName;
	private String m_dateTime;
	private byte[] m_data;

	public SummaryInfo()
	{
		m_isValid = false;
		// The type code starts at 0, not -1 as in MetadataInfo. The type getters on a fresh object
		// return whatever SummaryInfoType.get gives for 0.
		m_sumInfoType = 0;
		m_data = null;
		m_elementName = null;
		m_dateTime = null;
	}

	/**
	 * Verifies the current SummaryInfo object.
	 * 
	 * @return true is the reference to summary information is valid.  
	 */
	public boolean getIsValid()
	{
		return m_isValid;
	}

	/**
	 * Returns the information type for a given filter item.
	 * 
	 * @return A string representing the information type, or NULL if the
	 * SummaryInfo object cannot be verified, or the summary information data
	 * is not valid. 
	 * @see #getSummaryInfoType
	 * @see com.seltenix.api.SummaryInfoType
	 */
	public String getSumInfoType()
	{
		// This uses the same lookup as getSummaryInfoType but returns the constant's name. It
		// returns null when get returns null.
		SummaryInfoType sit = SummaryInfoType.get(m_sumInfoType);
		
		if(sit != null)
		{
			return sit.name();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the information type for a given filter item.
	 * 
	 * @return The information type, or <code>null</code> if the
	 * SummaryInfo object cannot be verified, or if the summary information data
	 * is not valid. 
	 * @see #getSumInfoType
	 * @see com.seltenix.api.SummaryInfoType
	 */
	public SummaryInfoType getSummaryInfoType()
	{
		return SummaryInfoType.get(m_sumInfoType);
	}

	/**
	 * Returns the summary information for an item in a document.
	 * 
	 * @return A field to receive summary information from the document.
	 */
	public byte[] getData()
	{
		return m_data;
	}

	/**
	 * Returns the name of the element for which this information is being
	 * obtained.
	 * 
	 * @return Element name.
	 */
	public String getElementName()
	{
		return m_elementName;
	}

	/**
	 * Returns true if this is a datetime type field.
	 * 
	 * @return true if this is a datetime field.
	 */
	public boolean isDateTimeType()
	{
		// This is a reference comparison, so a code that get maps to null yields false, not an
		// exception.
		if(SummaryInfoType.get(m_sumInfoType) == SummaryInfoType.KV_DateTime)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the datetime as a string if this is a datetime field.
	 * 
	 * @return datetime as a string if this is a datetime field.
	 */
	public String getDateTime()
	{
		return m_dateTime;
	}
}
