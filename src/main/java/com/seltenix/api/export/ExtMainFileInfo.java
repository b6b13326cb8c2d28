package com.seltenix.api.export;

import com.seltenix.api.Charset;

/** The class contains the extracted file information.
 * @see Export#extGetMainFileInfo
 */
public class ExtMainFileInfo
{
	/** Number of sub files. */
	private int m_numSubFiles = 0;
	/** Document format information. */
	private DocFormatInfo m_docInfo = null;
	/** Charset identifier, -1 if not set. */
	private int m_charset = -1;
	/** True if integers in the file are little endian. */
	private boolean m_isLittleEndian = false;
    /** True if the file has text data besides the sub files. */
    private boolean m_hasContent = false;
	
    /**
     * The total number of sub files associated with this document.
     * @return The number of sub files.
     */
    public int getNumSubFiles()
    {
        // Defaults to 0. Valid sub file indexes run from 0 to this count minus one, so with 3 sub
        // files they are 0, 1 and 2.
        return m_numSubFiles;
    }
    /**
     * The document format information.
     * @return The DocFormatInfo object.
     */
    public DocFormatInfo getDocFormatInfo()
    {
        return m_docInfo;
    }
    /**
     * Charset at the application level.
     * @return The charset name, or null if the charset is not known.
     * @see Charset
     */
    public String getCharset()
    {
        // The charset field defaults to -1, meaning not set. A null result from the lookup is
        // returned as null rather than a name.
        Charset charset = Charset.get(m_charset);
        if ( charset != null )
            return charset.name();
        return null;
    }
    /**
     * See getCharset.
     * @return The Charset value.
     */
    public Charset getCharsetEN()
    {
        // Returns the raw lookup, so the result may be null in the same cases where getCharset
        // returns null.
        return Charset.get(m_charset);
    }
    /**
     * For BINARY_CODED high level type. True if integer in file is little endian.
     * @return true if little endian.
     */
    public boolean isLittleEndian()
    {
        // Meaningful only for the BINARY_CODED high-level type, according to this method's own
        // comment.
        return m_isLittleEndian;
    }
    /***
     * Does the file have other text data than the subfiles. 
     * If set to true, there is text data besides the subfile text.
     * @return true if there is text data besides the subfile text.
     */
    public boolean hasContent()
    {
		return m_hasContent;
    }
}
