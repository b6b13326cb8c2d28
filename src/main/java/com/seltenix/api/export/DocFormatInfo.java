package com.seltenix.api.export;

import com.seltenix.api.DocClass;
import com.seltenix.api.DocFormat;

/**
 * The DocFormatInfo class contains information about a particular document
 * format.
 */
public class DocFormatInfo
{
    /**
     * Retrieves a string representing the document class
     * @return a String containing the document class
     */
    public String getDocumentClass()
    {
        // Yields null rather than a name when DocClass.get finds no constant for the stored code,
        // so callers must check the string before using it.
        DocClass dc = DocClass.get(m_documentClass);
        if (dc != null) return dc.name();
        return null;
    }

    /**
     * Retrieves the enum representing the document class
     * @return a DocClass enum containing the document class
     */
    public DocClass getDocClass()
    {
        return DocClass.get(m_documentClass);
    }

    /**
     * Retrieves a string representing the document format
     * @return a String containing the document format
     */
    public String getDocumentFormat()
    {
        // Yields null in the same way when DocFormat.get has no constant for m_documentFormat.
        DocFormat df = DocFormat.get(m_documentFormat);
        if (df != null) return df.name();
        return null;
    }

    /**
     * Retrieves the enum representing the document format
     * @return a DocFormat enum containing the document format
     */
    public DocFormat getDocFormat()
    {
        return DocFormat.get(m_documentFormat);
    }

    /**
     * Retrieves the encoded version of the document format
     * @return a long containing the format version
     */
    public long getFormatVersion()
    {
        return m_formatVersion;
    }

    /**
     * checks if the document is flagged as encrypted
     */
    public boolean isEncrypted()
    {
        // Each attribute is a separate bit and several may be set together. With attributes 0x0A,
        // isMacBinaryEncoded and isAppleDoubleEncoded are true and isEncrypted is false.
        if ((m_documentAttributes & DOCATTRIBUTES_ENCRYPTED) == DOCATTRIBUTES_ENCRYPTED) return true;
        else return false;
    }

    /**
     * checks if the document format appears to be MAC binary encoded
     */
    public boolean isMacBinaryEncoded()
	{
		if ((m_documentAttributes & DOCATTRIBUTES_MACBINARYENCODED) == DOCATTRIBUTES_MACBINARYENCODED) return true;
		else return false;
	}

    /**
     * checks if the document appears to be APPLE single encoded
     */
    public boolean isAppleSingleEncoded()
	{
		if ((m_documentAttributes & DOCATTRIBUTES_APPLESINGLEENCODED) == DOCATTRIBUTES_APPLESINGLEENCODED) return true;
		else return false;
	}

    /**
     * checks if the document appears to be APPLE double encoded
     */
    public boolean isAppleDoubleEncoded()
	{
		if ((m_documentAttributes & DOCATTRIBUTES_APPLEDOUBLEENCODED) == DOCATTRIBUTES_APPLEDOUBLEENCODED) return true;
		else return false;
	}
    /**
     * checks if the document appears to be Wang GDL encoded
     */
	public boolean isWangGDLencoded()
	{
		if ((m_documentAttributes & DOCATTRIBUTES_WANGGDLENCODED) == DOCATTRIBUTES_WANGGDLENCODED) return true;
		else return false;
	}


    /**
     * Both codes start at -2 and the version and attributes at 0, so until the fields are filled
     * every flag check returns false.
     */
    private int	m_documentClass = -2;	// DocClass code
    private int m_documentFormat = -2;  // DocFormat code
    private long m_formatVersion = 0;
    private long m_documentAttributes = 0;
    private static final long DOCATTRIBUTES_ENCRYPTED = 0x01;
    private static final long DOCATTRIBUTES_MACBINARYENCODED = 0x02;
    private static final long DOCATTRIBUTES_APPLESINGLEENCODED = 0x04;
    private static final long DOCATTRIBUTES_APPLEDOUBLEENCODED = 0x08;
    private static final long DOCATTRIBUTES_WANGGDLENCODED = 0x10;

}
