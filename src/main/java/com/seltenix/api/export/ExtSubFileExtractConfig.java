package com.seltenix.api.export;

import com.seltenix.api.Charset;

import java.io.OutputStream;

/**
 * Output goes either to a stream or to a file path and directory. The setters keep these two modes
 * exclusive, so whichever kind was set last wins.
 */
public class ExtSubFileExtractConfig {
	
	/**
	 * -1 marks a charset never set. A name that matches no Charset constant stores the
	 * KVCS_UNKNOWN code instead, so the two states stay distinct.
	 */
	private int m_sourceCharset = -1;
	private int m_targetCharset = -1;
	private boolean m_isLittleEndian = false;
	
	private boolean m_createDirectory = false;
	private boolean m_overwrite = false;
	private boolean m_excludeMailHeader = false;
	private boolean m_getFormattedBody = false;
	private boolean m_delete = false;
	private boolean m_saveAsMSG = false;
	private boolean m_preserveTimeStampInFileMode = false;
	private String m_filePath = null;
	private String m_extractDir;
	
	private OutputStream m_outStream = null;
	private boolean m_outIsStream = false;

	
	/**
	 * Set the source encoding type of the subfile. 
	 * This is used when the subfile is of a TXT or HTML type or a file type whose title 
	 * metadata is wide character.
	 * 
	 * The available encoding types can be found in the Charset enum.
	 * 
	 * @param srcCharset the encoding name of the subfile. 
	 * @see Charset
	 */
	public void setSourceCharset(String srcCharset) {
		try {
			// Charset.valueOf needs the exact constant name. A null or unknown name throws, and
			// the catch stores KVCS_UNKNOWN instead of passing the error on.
			m_sourceCharset = Charset.valueOf(srcCharset).getCode();
		} catch (Exception e) {
			m_sourceCharset = Charset.KVCS_UNKNOWN.getCode();
		}
	}
	
	/**
	 * Set the source encoding type of the subfile. 
	 * This is used when the subfile is of a TXT or HTML type or a file type whose title 
	 * metadata is wide character.
	 * 
	 * The available encoding types can be found in the Charset enum.
	 * @param srcCharset the encoding of the subfile. 
	 */
	public void setSourceCharset(Charset srcCharset) {
		// Unlike the String overload, a null charset throws NullPointerException here.
		m_sourceCharset = srcCharset.getCode();
	}
	
	/**
	 * Set the target encoding type of the subfile. 
	 * This is used when the subfile is of a TXT or HTML type or a file type whose title 
	 * metadata is wide character.
	 * 
	 * This parameter has no effect when the output encoding type is one of the Unicode 
	 * character sets. Unicode is only available for TXT and HTML type subfiles. 
	 * 
	 * The available encoding types can be found in the Charset enum.
	 * 
	 * @param trgCharset the encoding name of the subfile. 
	 */
	public void setTargetCharset(String trgCharset) {
		try {
			m_targetCharset = Charset.valueOf(trgCharset).getCode();
		} catch (Exception e) {
			m_targetCharset = Charset.KVCS_UNKNOWN.getCode();
		}
	}
	
	/**
	 * Set the target encoding type of the subfile. 
	 * This is used when the subfile is of a TXT or HTML type or a file type whose title 
	 * metadata is wide character.
	 * 
	 * This parameter has no effect when the output encoding type is one of the Unicode 
	 * character sets. Unicode is only available for TXT and HTML type subfiles. 
	 * 
	 * The available encoding types can be found in the Charset enum.
	 * 
	 * @param trgCharset the encoding of the subfile. 
	 */
	public void setTargetCharset(Charset trgCharset) {
		m_targetCharset = trgCharset.getCode();
	}
	
	public void setLittleEndian(boolean isLittleEndian) {
		m_isLittleEndian = isLittleEndian;
	}
	
	public void setCreateDirectory(boolean create) {
		m_createDirectory = create;
	}
	
	public void setOverWrite(boolean overwrite) {
		m_overwrite = overwrite;
	}
	
	/**
	 * If set to true, then the mail header will be excluded from the extracted file.
	 */
	public void setExcludeMailHeader(boolean isExclude) {
		m_excludeMailHeader = isExclude;
	}
	
	public void setGetFormattedBody(boolean getFormattedBody) {
		m_getFormattedBody = getFormattedBody;
	}
	
	public void setDelete(boolean delete) {
		m_delete = delete;
	}
	
	/**
	 * Whenever the extracted file is a MSG type file, specifies whether the output will be a CDF or MSG file.	
	 */
	public void setSaveAsMSG(boolean saveAs) {
		m_saveAsMSG = saveAs;
	}
	
	public void setPreserveTimeStampInFileMode(boolean preserve) {
		m_preserveTimeStampInFileMode = preserve;
	}
	
	/**
	 * Sets the path of the current or new main file.
	 */
	public void setFilePath(String filePath) {
		m_filePath = filePath;
		// Choosing a file path drops any stream set earlier, putting output back in file mode.
		m_outStream = null;
		m_outIsStream = false;
	}
	
	/**
	 * Sets the output directory for the extracted subfile.
	 */
	public void setExtractDirectory(String extractDir) {
		m_extractDir = extractDir;
		m_outStream = null;
		m_outIsStream = false;
	}
	
	/**
	 * Sets the output stream for the extracted subfile.
	 * @param outputStream
	 */
	public void setOutputStream(OutputStream outputStream) {
		m_outStream = outputStream;
		m_outIsStream = true;
		// Path and directory are cleared so that a stream and a file target are never both set.
		m_filePath = null;
		m_extractDir = null;
	}
	
	/**
	 * Null until a stream is set, and again after a file path or directory replaces it.
	 */
	public OutputStream getOutputStream() {
		return m_outStream;
	}
}
