/*
 * Holds the result of detecting a document's character set, class, format, version and attribute
 * flags. The three codes are kept as raw ints, and each is offered both as its enum, through the
 * matching get lookup, and as that enum's name. The attribute word is read through bit tests, one
 * per flag.
 */
package com.seltenix.api.export;

import com.seltenix.api.Charset;
import com.seltenix.api.DocClass;
import com.seltenix.api.DocFormat;

public class AutoDetectInfo
{
    public AutoDetectInfo() {}

    /**
     * Returns null rather than a name whenever Charset.get finds no constant for the stored code.
     */
    public String getCharacterSet()
    {
        Charset cs = Charset.get(m_characterSet);
        if (cs != null) return cs.name();
        return null;
    }

    public Charset getCharset()
    {
        return Charset.get(m_characterSet);
    }

    public String getDocumentClass()
    {
        DocClass dc = DocClass.get(m_documentClass);
        if (dc != null) return dc.name();
        return null;
    }

    public DocClass getDocClass()
    {
        return DocClass.get(m_documentClass);
    }

    public String getDocumentFormat()
    {
        DocFormat df = DocFormat.get(m_documentFormat);
        if (df != null) return df.name();
        return null;
    }

    public DocFormat getDocFormat()
    {
        return DocFormat.get(m_documentFormat);
    }

    public long getVerion() { return m_version; }

    public long getVersion() { return m_version; }

    public long getAttributes() { return m_attributes; }

    /**
     * A flag counts as set when its bit is present in m_attributes; e.g. attributes 0x05 make
     * isEncrypted and isAppleSingleEncoded true and the other three false.
     */
    public boolean isEncrypted()
    {
        if ((m_attributes & DOCATTRIBUTES_ENCRYPTED) == DOCATTRIBUTES_ENCRYPTED) return true;
        else return false;
    }

    public boolean isMacBinaryEncoded()
    {
        if ((m_attributes & DOCATTRIBUTES_MACBINARYENCODED) == DOCATTRIBUTES_MACBINARYENCODED) return true;
        else return false;
    }

    public boolean isAppleSingleEncoded()
    {
        if ((m_attributes & DOCATTRIBUTES_APPLESINGLEENCODED) == DOCATTRIBUTES_APPLESINGLEENCODED) return true;
        else return false;
    }

    public boolean isAppleDoubleEncoded()
    {
        if ((m_attributes & DOCATTRIBUTES_APPLEDOUBLEENCODED) == DOCATTRIBUTES_APPLEDOUBLEENCODED) return true;
        else return false;
    }
    public boolean isWangGDLencoded()
    {
        if ((m_attributes & DOCATTRIBUTES_WANGGDLENCODED) == DOCATTRIBUTES_WANGGDLENCODED) return true;
        else return false;
    }

    private int m_characterSet = -1;  // Charset code
    private int m_documentClass = -2;	// DocClass code
    private int m_documentFormat = -2;  // DocFormat code
    /**
     * With attributes at zero no flag bits are set, so every is... method returns false until
     * m_attributes changes.
     */
    private long m_version = 0;
    private long m_attributes = 0;
    /**
     * Each mask is a single bit, so one attribute word can carry any combination of the five flags
     * and each is tested on its own.
     */
    private static final long DOCATTRIBUTES_ENCRYPTED = 0x01;
    private static final long DOCATTRIBUTES_MACBINARYENCODED = 0x02;
    private static final long DOCATTRIBUTES_APPLESINGLEENCODED = 0x04;
    private static final long DOCATTRIBUTES_APPLEDOUBLEENCODED = 0x08;
    private static final long DOCATTRIBUTES_WANGGDLENCODED = 0x10;
}
