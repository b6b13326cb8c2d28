package com.seltenix.api.export;

import com.seltenix.api.Charset;

/**
 * Read-only description of one subfile. The int fields start at -1 and the arrays at null until
 * assigned.
 */
public class ExtSubFileInfo {

	private String m_subFileName = null;
	private boolean m_isMain = false;
	private boolean m_isAttachment = false; 
	private boolean m_isOLE = false; 
	private boolean m_isFolder = false; 
	private long m_subFileSize = 0; 
	private boolean m_needsExtraction = false; 
	private boolean m_isSecure = false; 
	private boolean m_isExternal = false; 
	private boolean m_isMailItem = false;
	private boolean m_isSMIME = false;
	private int m_charset = -1;
	private boolean m_isLittleEndian=false;
	private byte[] m_fileTime = null; 
	private int m_parentIndex = -1;
	private int[] m_childArray = null;

	/**
	 * Returns the sub-file's name.
	 */
	public String getSubFileName() {
		return m_subFileName;
	}

	/**
	 * If true, then the current sub-file is the main container file.
	 */
	public boolean isMain() {
		return m_isMain;
	}

	/**
	 * Indicates that the current file is an attachment.
	 */
	public boolean isAttachment() {
		return m_isAttachment;
	}

	/**
	 * If true, then the current sub-file is an OLE file.
	 */
	public boolean isOLE() {
		return m_isOLE;
	}

	/**
	 * If true, then the current sub-file is a folder.
	 */
	public boolean isFolder() {
		return m_isFolder;
	}

	/**
	 * Sub-file's size.
	 */
	public long getSubFileSize()
	{
		return m_subFileSize; 
	}

	/**
	 * If true, then the current sub-file needs to be extracted in order to use it.
	 **/
	public boolean needsExtraction() {
		return m_needsExtraction;
	}

	/**
	 * If true, then the current sub-file is encrypted.
	 */
	public boolean isSecure() {
		return m_isSecure;
	}

	/**
	 * If true, then the current sub-file is an external file. It may or may not be part of the local file system.
	 */
	public boolean isExternal() {
		return m_isExternal;
	}

	/**
	 * If true, then this subfile is a mail.
	 */
	public boolean isMailItem() {
		return m_isMailItem;
	}

	/**
	 * If true, then this subfile is an S/MIME mail.
	 */
	public boolean isSMIME() {
		return m_isSMIME;
	}

	/**
	 * If available, returns the sub-file's character set.
	 */
	public String getCharset() {
		// The null check covers codes that Charset.get does not map to a constant; the caller then
		// gets null instead of a name.
		Charset cs =  Charset.get(m_charset);
		if (cs != null) {
			return cs.name();
		}
		return null;
	}

	/*If available, returns the sub-file's character set.*/
	public Charset getCharsetEN() {
		// Unlike getCharset, this returns the lookup result directly, so it can be null too.
		return Charset.get(m_charset);
	}

	/**
	 * If true, the subfile is in the Little-Endian byte order.
	 */
	public boolean isLittleEndian() {
		return m_isLittleEndian;
	}

	/**
	 * Returns the sub-file's time/date stamp encoded as a VT_FILETIME property.
	 */
	public byte[] getFileTime() {
		// The stored array itself is returned, not a copy, so writes by the caller change this
		// object.
		return m_fileTime;
	}

	/**
	 * Returns the sub-file's parent index.
	 */
	public int getParentIndex() {
		return m_parentIndex;
	}

	/**
	 * Returns the sub-file's list of child indexes.
	 */
	public int[] getChildArray() {
		// Returned uncopied like getFileTime, and null unless assigned.
		return m_childArray;
	}
}
