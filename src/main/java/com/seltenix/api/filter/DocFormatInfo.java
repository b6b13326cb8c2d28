/*
 * Holds a document's detected class, format, format version and attribute bits. It exposes class
 * and format both as enum values and as enum names, and each attribute bit as its own boolean
 * test; no method here writes the fields.
 */
package com.seltenix.api.filter;

import com.seltenix.api.DocClass;
import com.seltenix.api.DocFormat;

public class DocFormatInfo {
	/**
	 * Single-bit masks within m_documentAttributes; several can be set at once, so a value of 5
	 * reports both encrypted and AppleSingle-encoded.
	 */
	private static final long 
		DOCATTRIBUTES_ENCRYPTED = 1,            /* document encrypted flag */
		DOCATTRIBUTES_MACBINARYENCODED = 2,
		DOCATTRIBUTES_APPLESINGLEENCODED = 4,
		DOCATTRIBUTES_APPLEDOUBLEENCODED = 8,
		DOCATTRIBUTES_WANGGDLENCODED = 16;
	/**
	 * Both start at -2; when DocClass.get or DocFormat.get returns null for the stored code, the
	 * name getters return null as well.
	 */
	private int
		m_documentClass = -2,         // DocClass attribute value.
		m_documentFormat = -2;        // DocFormat attribute value.
	private long
		m_formatVersion = 0,          // Format version used to encode the document.
		m_documentAttributes = 0; 

	public String getDocumentClass() {
		DocClass docClass = DocClass.get(m_documentClass);
		if (docClass != null) {
			return docClass.name();
		}
		return null;
	}
	
	public DocClass getDocClass() {
		return (DocClass.get(m_documentClass));
	}
	
	public String getDocumentFormat() {
		DocFormat docFormat = DocFormat.get(m_documentFormat);
		if (docFormat != null) {
			return docFormat.name();
		}
		return null;
	}
	
	public DocFormat getDocFormat() {
		return (DocFormat.get(m_documentFormat));
	}
	
	public long getFormatVersion() { return m_formatVersion; }
	
	/**
	 * Each test masks one bit and compares it, so the other bits never affect the result.
	 */
	public boolean isEncrypted () {
		if ((m_documentAttributes & DOCATTRIBUTES_ENCRYPTED) == DOCATTRIBUTES_ENCRYPTED) { return true; }
		
		return false;
	}
	
	public boolean isMacBinaryEncoded () {
		if ((m_documentAttributes & DOCATTRIBUTES_MACBINARYENCODED) == DOCATTRIBUTES_MACBINARYENCODED) { return true; }
		return false;
	}
	
	public boolean isAppleSingleEncoded () {
		if ((m_documentAttributes & DOCATTRIBUTES_APPLESINGLEENCODED) == DOCATTRIBUTES_APPLESINGLEENCODED) { return true; }
		return false;
	}
	
	public boolean isAppleDoubleEncoded () {
		if ((m_documentAttributes & DOCATTRIBUTES_APPLEDOUBLEENCODED) == DOCATTRIBUTES_APPLEDOUBLEENCODED) { return true; }
		return false;
	}
	
	public boolean isWangGDLencoded () {
		if ((m_documentAttributes & DOCATTRIBUTES_WANGGDLENCODED) == DOCATTRIBUTES_WANGGDLENCODED) { return true; }
		return false;
	}

}
