package com.seltenix.api.export;

import com.seltenix.api.MetadataType;

/**
 * Holder for one metadata entry. No method here writes the fields. An object built with the
 * default constructor therefore reports invalid data, ID 0, type code -1, and null data, name and
 * date time.
 */
public class MetadataInfo
{
	private boolean m_isDataValid = false;
	private int m_dataID = 0;
	private int m_dataType = -1;
	private byte m_data[] = null;
	private String m_dataName = null;
	private String m_dateTime = null;


	/** Default constructor */
	public MetadataInfo()
	{
	}


	/**
	 * Returns the Boolean indicating that the MetaData
	 * object contains valid data
	 *
	 * <p><b>Legal values</b>
	 * <ul>
	 * <li><i>true</i>--MetaData information is valid.
	 * <li><i>false</i>--MetaData information is invalid.
	 * </ul>
	 *
	 * @return Boolean indicating that valid meta data is present
	 */
	public boolean isDataValid()
	{
		return m_isDataValid;
	}


	/**
	 * Returns the ID of the metadata field
	 *
	 * <p><b>Legal values</b>
	 * <ul>
	 * <li><i>KVMetadata_Title</i>--Title
	 * <li><i>KVMetadata_Subject </i>--Subject
	 * <li><i>KVMetadata_Comments </i>--Comments
	 * <li><i>KVMetadata_Keywords  </i>--Keywords
	 * <li><i>KVMetadata_TemplateName </i>--TemplateName
	 * <li><i>KVMetadata_Author  </i>--Author
	 * <li><i>KVMetadata_LastAuthor   </i>--LastAuthor
	 * <li><i>KVMetadata_Category </i>--Category
	 * <li><i>KVMetadata_Manager </i>--Manager
	 * <li><i>KVMetadata_Company  </i>--Company
	 * <li><i>KVMetadata_HyperlinkBase  </i>--HyperlinkBase
	 * <li><i>KVMetadata_CreatedDateTime </i>--CreatedDateTime
	 * <li><i>KVMetadata_LastSavedDateTime </i>--LastSavedDateTime
	 * <li><i>KVMetadata_LastPrintedDateTime </i>--LastPrintedDateTime
	 * </ul>
	 *
	 * @return ID of the metadata field
	 */
	public int getDataID()
	{
		return m_dataID;
	}


	/**
	 * Returns the type of the MetaData
	 *
	 * @return String representing data type
	 */
	public String getDataType()
	{
		// Returns the constant's name, or null when MetadataType.get finds no constant for the
		// stored code.
		MetadataType ret = MetadataType.get(m_dataType);
		if(ret != null)
			return ret.name();
		else
			return null;
	}
	
	public MetadataType getMetadataType()
	{
		return MetadataType.get(m_dataType);
	}


	/**
	 * Returns a byte array representing the data
	 *
	 * @return The data as a byte array
	 */
	public byte[] getData()
	{
		// Returns the stored array itself, not a copy.
		return m_data;
	}


	/**
	 * Returns the metadata field name
	 *
	 * @return Metadata field name as a String
	 */
	public String getDataName()
	{
		return m_dataName;
	}


	/**
	 * Returns the Boolean indicating the type of date time
	 *
	 * <p><b>Legal values</b>
	 * <ul><li><i>true</i>--DateTime.
	 *     <li><i>false</i>--Other.
	 * </ul>
	 *
	 * @return Boolean indicating that the object represents date time
	 */

	public boolean isDateTimeType()
	{
		// Enum constants are single instances, so == is enough. A code with no constant gives null
		// and therefore false.
		if (MetadataType.KVMetadata_DateTime == MetadataType.get(m_dataType))
			return true;
		else
			return false;
	}


	/**
	 * Returns the MetaData date time
	 *
	 * <p> <b>Legal values</b>
	 * <ul><li><i>KVMetadata_CreatedDateTime </i>--CreatedDateTime
	 *     <li><i>KVMetadata_LastSavedDateTime </i>--LastSavedDateTime
	 *     <li><i>KVMetadata_LastPrintedDateTime </i>--LastPrintedDateTime
	 * </ul>
	 *
	 * @return Date time as a String
	 */
	public String getDateTime()
	{
		return m_dateTime;
	}
}
