package com.seltenix.api.filter;

import com.seltenix.api.Charset;

/**
 * Charset settings used when reading sub-file information; it holds no output settings. Both codes
 * stay -1 until a setter runs.
 */
public class ExtSubFileMetaConfig {
	private int          m_sourceCharset    = -1;       // The charset to parse the sub-file information.
	private int          m_targetCharset    = -1;       // The charset of records of the return of sub-file information
	private boolean      m_isLittleEndian   = false;    // Is LittleEndian   
	
	/**
	 * Sets the source charset of the sub-file.
	 * Unknown charset names fall back to KVCS_UNKNOWN.
	 * @param charsetStr The source charset in string
	 */
	public void setSourceCharset(String charsetStr){
		try{
			// Any exception from the lookup stores KVCS_UNKNOWN, replacing a charset set earlier.
			m_sourceCharset = Charset.valueOf(charsetStr).getCode();
		}catch (Exception e){
			m_sourceCharset = Charset.KVCS_UNKNOWN.getCode();
		}
	}
	
	/**
	 * Sets the source charset of the sub-file.
	 * @param charset
	 * @see Charset
	 */
	public void setSourceCharset(Charset charset){
		// A null charset throws NullPointerException from getCode.
		m_sourceCharset = charset.getCode();
	}

	/**
	 * Sets the target charset of the sub-file.
	 * Unknown charset names fall back to KVCS_UNKNOWN.
	 * @param charsetStr The target charset in string
	 */
	public void setTargetCharset(String charsetStr){
		try{
			m_targetCharset = Charset.valueOf(charsetStr).getCode();
		}catch (Exception e){
			m_targetCharset = Charset.KVCS_UNKNOWN.getCode();
		}
	}

	/**
	 * Sets the target charset of the sub-file.
	 * @param charset
	 * @see Charset
	 */
	public void setTargetCharset(Charset charset){
		m_targetCharset = charset.getCode();
	}

	/**
	 * Sets the little endian of the target charset of the sub-file.
	 * @see Charset
	 */
	public void setLittleEndian(boolean value){
		m_isLittleEndian = value;
	}
	
}
