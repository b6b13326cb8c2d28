package com.seltenix.api.export;

import com.seltenix.api.Charset;

/**
 * You can specify a highlighting scheme for HTML output. Although it is an explicit part of the HTML document, 
 * the highlighting is not converted into the new record. Highlighting is always saved and restored in a record conversion job.  
 * 
 *
 */
public class HtmlHighlight {

	private byte[][] m_HLTerms = null;
	/**
	 * Starts at the KVCS_UNKNOWN code, the same value that setting an empty name stores.
	 */
	private int m_charSet = Charset.KVCS_UNKNOWN.getCode();
	private String m_HLStart = null;
	private String m_HLEnd = null;
	private boolean m_matchCase = false;

	/**
	 * Set a list of phrases to be highlighted.
	 * Note: Supply the phrases in their natural order.
	 * @param highlightTerms encoded terms to be highlighted
	 */
	public void setHighlightTerms(byte[][] highlightTerms) {
		// The array is kept as passed, not copied, so later changes by the caller show up here.
		m_HLTerms = highlightTerms;
	}

	/**
	 * @return encoded terms to be highlighted
	 */
	public byte[][] getHighlightTerms() {
		return m_HLTerms;
	}

	/**
	 * Set the expected character set type for the specified highlight terms.
	 * Note: If you don't specify a character set, the settings in the Export Configuration dialog are used.
	 * @param termCharSet
	 * @throws ExportException
	 */
	public void setTermCharSet(String termCharSet) throws ExportException {
		// An empty name resets the charset to KVCS_UNKNOWN. A null name throws
		// NullPointerException here, before the try.
		if (termCharSet.compareTo("") == 0){
			m_charSet = Charset.KVCS_UNKNOWN.getCode();
		}else{
			try {
				m_charSet = Charset.valueOf(termCharSet).getCode();
			} catch (Exception e) {
				// Unlike the extract configs, an unknown name is an error here, and the stored
				// charset is left unchanged.
				throw new ExportException("Invalid character set type for output.");
			}
		}
	}

	/**
	 * Null is rejected with ExportException, whereas the String setter throws NullPointerException
	 * for null.
	 */
	public void setTermCharset(Charset cs) throws ExportException {
		if (cs != null){
			m_charSet = cs.getCode();
		}else{
			throw new ExportException("Invalid character set type for output.");
		}
	}


	/**
	 * @return The character set for HighlightTerms
	 */
	public String getTermCharSet() {
		// The null check turns a code that Charset.get does not map into a null name.
		Charset cs =  Charset.get(m_charSet);
		if (cs != null) {
			return cs.name();
		}
		return null;
	}
	
	public Charset getTermCharset() {
		return Charset.get(m_charSet);
	}


	/**
	 * Set the string that should be inserted before the start of a group of highlighted phrases.
	 * Note: You can supply symbolic constants represented by escape sequences in a form similar to C language,
	 * such as $b for Backspace. For more information, see the online help.
	 * @param HLStart
	 */
	public void setHighlightStart(String HLStart) {
		m_HLStart = HLStart;
	}

	/**
	 * @return the highlight start string
	 */
	public String getHighlightStart() {
		return m_HLStart;
	}


	/**
	 * Set the string that should be inserted after the end of a group of highlighted phrases.
	 * Note: You can supply symbolic constants represented by escape sequences in a form similar to C language,
	 * such as $b for Backspace. For more information, see the online help.
	 * @param HLEnd
	 */
	public void setHighlightEnd(String HLEnd) {
		m_HLEnd = HLEnd;
	}

	/**
	 * @return the highlight end string
	 */
	public String getHighlightEnd() {
		return m_HLEnd;
	}

	/**
	 * Whether only the exact case of a term to be highlighted is used for searching
	 *  Note: The default is false.
	 * @param matchCase
	 */
	public void setMatchCase(boolean matchCase) {
		m_matchCase = matchCase;
	}

	/**
	 * @return whether only the exact case of a term to be highlighted is used for searching
	 */
	public boolean getMatchCase() {
		return m_matchCase;
	}
}
