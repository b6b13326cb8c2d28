package com.seltenix.api.filter;

import com.seltenix.api.MetadataType;

/**
 * Metadata information.
 *
 * The MetadataInfo object provides methods that returns metadata information.
 */
public class MetadataInfo {

	/** Metadata information 
	 * @serial 
	 */
	private boolean m_isDataValid;
	private int m_dataID;
	private int m_dataType;
	private String m_dataName;
	private String m_dateTime;
	private byte[] m_data;

	public MetadataInfo()
	{
		m_isDataValid = false;
		m_dataID = 0;
		// The type code starts at -1 and the ID at 0. Until they are changed, the type getters
		// return whatever MetadataType.get gives for -1.
		m_dataType = -1;
		m_data = null;
		m_dataName = null;
		m_dateTime = null;
	}

	/**
	 * Verifies the current MetadataInfo object.
	 *
	 * @return true if this MetadataInfo object holds valid metadata.
	 */
	public boolean isDataValid()
	{
		return m_isDataValid;
	}

	/**
	 * Returns the metadata ID for this MetadataInfo object.
	 * 
	 * @return dataID An integer, representing the metadata ID information.
	 * @see com.seltenix.api.MetadataType
	 */
	public int getDataID()
	{
		return m_dataID;
	}

	/**
	 * Returns the type of the metadata item.
	 *
	 * @return A string showing information about the metadata type a text or
	 * binary field. If the metadata is not valid, it returns NULL.
	 * @see #getMetadataType
	 * @see com.seltenix.api.MetadataType
	 */
	public String getDataType()
	{
		// This uses the same MetadataType.get lookup as getMetadataType, so the two always agree.
		// When get returns null, so does this method.
		MetadataType mdt = MetadataType.get(m_dataType);
		
		if(mdt != null)
		{
			return mdt.name();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the type of the metadata item.
	 *
	 * @return A metadata type. If the metadata is not valid, <code>null</code>
	 * is returned.
	 * @see #getDataType
	 * @see com.seltenix.api.MetadataType
	 */
	public MetadataType getMetadataType()
	{
		return MetadataType.get(m_dataType);
	}

	/**
	 * Returns the metadata information. If the metadata is not valid, it returns
	 * a null field.
	 * 
	 * @return A field in a specified buffer to receive metadata from the
	 * documents.
	 */
	public byte[] getData()
	{
		return m_data;
	}

	/**
	 * Returns the name of the metadata item.
	 * 
	 * @return The metadata name.
	 */
	public String getDataName()
	{
		return m_dataName;
	}

	/**
	 * Returns true if this is a datetime type field.
	 * 
	 * @return true if this is a datetime field.
	 */
	public boolean isDateTimeType()
	{
		// This compares by reference, so a code that get maps to null yields false rather than an
		// exception.
		if(MetadataType.get(m_dataType) == MetadataType.KVMetadata_DateTime)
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
