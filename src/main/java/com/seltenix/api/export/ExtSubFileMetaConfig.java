package com.seltenix.api.export;

import com.seltenix.api.Charset;

/**
 * Used for controlling the way metadata extraction
 *
 */
public class ExtSubFileMetaConfig {

	/**
	 * -1 marks an encoding never set. Per the setter docs, leaving both unset or setting unknown
	 * means no conversion.
	 */
	private int m_sourceCharset = -1;
	private int m_targetCharset = -1;
	private boolean m_isLittleEndian = false;
	
	/**
	 * Set the source encoding type of the subfile. This is used when the subfile is of a TXT or HTML type 
	 * or a file type whose title metadata is wide character.
	 * 
	 * The available encoding types can be found in the Charset enum.
	 * If no conversion is required then don't call either of the set Charset methods or if unknown is set as the code.
	 * @param charset the encoding type of the subfile. 
	 *  
	 *@see com.seltenix.api.Charset 
	 *
	 */
	public void setSourceCharset(String charset) {
		try {
			// A null or unrecognised name is caught and stored as KVCS_UNKNOWN, which the setter
			// doc treats as asking for no conversion.
			m_sourceCharset = Charset.valueOf(charset).getCode();
		} catch (Exception e) {
			m_sourceCharset = Charset.KVCS_UNKNOWN.getCode();
		}
	}
	
	/**
	 * Set the source encoding type of the subfile. This is used when the subfile is of a TXT or HTML type 
	 * or a file type whose title metadata is wide character.
	 * 
	 * The available encoding types can be found in the Charset enum.
	 * @param charset the encoding type of the subfile. 
	 *  
	 *@see com.seltenix.api.Charset 
	 *
	 */
	public void setSourceCharset(Charset charset) {
		// This overload has no null check, so null throws NullPointerException.
		m_sourceCharset = charset.getCode();
	}
	
	/**
	 * Set the target encoding type of the subfile. This is used when the subfile is of a TXT or HTML type 
	 * or a file type whose title metadata is wide character.
	 * If the output encoding type is one of the Unicode character sets then this parameter has no effect. 
	 * Unicode is only available for HTML.
	 * 
	 * The available encoding types can be found in the Charset enum.
	 * @param charset the encoding type of the subfile. 
	 *  
	 *@see com.seltenix.api.Charset 
	 *
	 */
	public void setTargetCharset(String charset) {
		try {
			// Same fallback as the source setter: a bad name silently becomes KVCS_UNKNOWN rather
			// than raising an error.
			m_targetCharset = Charset.valueOf(charset).getCode();
		} catch (Exception e) {
			m_targetCharset = Charset.KVCS_UNKNOWN.getCode();
		}
	}
	
	/**
	 * Set the target encoding type of the subfile. This is used when the subfile is of a TXT or HTML type 
	 * or a file type whose title metadata is wide character.
	 * If the output encoding type is one of the Unicode character sets then this parameter has no effect. 
	 * Unicode is only available for HTML.
	 * 
	 * The available encoding types can be found in the Charset enum.
	 * @param charset the encoding type of the subfile. 
	 *  
	 *@see com.seltenix.api.Charset 
	 *
	 */
	public void setTargetCharset(Charset charset) {
		m_targetCharset = charset.getCode();
	}
	
	/**
	 * Set if this is in the little endian byte order.
	 * @param isLittleEndian If true the byte order is little-endian else big-endian.
	 */
	public void setLittleEndian(boolean isLittleEndian) {
		// False, the default, means big-endian.
		m_isLittleEndian = isLittleEndian;
	}
}
