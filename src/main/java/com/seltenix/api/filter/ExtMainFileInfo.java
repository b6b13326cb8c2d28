/*
 * Read-only summary of a main file: sub-file count, format details, charset, byte order and
 * whether it has content. The charset code starts at -1, and getCharset returns the enum name, or
 * null when Charset.get maps nothing.
 */
package com.seltenix.api.filter;

import com.seltenix.api.Charset;

public class ExtMainFileInfo {
	private int m_numSubFiles = 0;
	private DocFormatInfo m_docInfo = null;
	private int m_charset = -1;
	private boolean m_isLittleEndian = false;
	private boolean m_hasContent = false;
	
	public int getNumSubFiles() { return m_numSubFiles; }

	public DocFormatInfo getDocFormatInfo() { return m_docInfo; }
	
	public String getCharset() {
		Charset charSet = Charset.get(m_charset);
		if (charSet != null) {
			return charSet.name();
		}
		return null;
	}
	
	public Charset getCharsetEN() {
		return (Charset.get(m_charset));
	}
	
	public boolean isLittleEndian() { return m_isLittleEndian; }
	
	public boolean hasContent() { return m_hasContent; }
}
