package com.seltenix.api.filter;

/**
 * Result of one extraction. No setters are declared here, so every field keeps its Java default
 * (null or false) unless assigned from outside this class.
 */
public class ExtSubFileExtractInfo {
	private String           m_filePath;         // Absolute path of the file
	private String           m_fileName;         // File names
	private boolean          m_needsExtraction;  // Return true if the sub-file can be extracted
	private boolean          m_isFileCreated;    // Return true if the original file was created by the file system
	private boolean          m_isCharsetConverted; // Internal processing does not support this property.
	private boolean          m_isExternal ;      // Set to true if the sub-file is external to the current document, as in the case of a LINK embedded object.
	/**
	 * Stays null until assigned, so getDocFormatInfo may return null and callers should check
	 * before use.
	 */
	private DocFormatInfo    m_docInfo = null;   // Information about the sub-file format.
	
	/**
	 * <EN>Returns the absolute path of the extracted file.</EN>
	 * <CN>获取解压文件的绝对路径。</CN>
	 * 
	 * @see #getFileName
	 */
	public String getFilePath() {
		return m_filePath;
	}
	
	/**
	 * <EN>Returns the names of extracted files.</EN>
	 * <CN>获取解压文件的文件名。</CN>
	 * 
	 * @return String 
	 * @see #getFilePath
	 */
	public String getFileName() {
		return m_fileName;
	}
	
	/**
	 * <EN>Returns true if the sub-file can be extracted.</EN>
	 * <CN>如果子文件可以解压缩，则返回true。</CN>
	 * 
	 * @see ExtSubFileInfo#needsExtraction
	 */
	public boolean needsExtraction() {
		return m_needsExtraction;
	}

	/**
	 * <EN>Returns true if the original file was created by the file system.
	 * If the file is a complex file (such as MIME, AFP, NCR or UUENCODE), or the file is a sub-file in such a file, <br>
	 * it either extracted from the complex file/sub-file or created by decoding/modifying the file.</EN>
	 * 
	 * <CN>如果原文件是由文件系统创建的，则返回true。如果文件是复杂文件（如MIME、AFP、NCR或UUENCODE），如果文件是这类文件中的子文件或解码/更改该文件而创建的，则返回false。
	 * 
	 */
	public boolean isFileCreated() {
		return m_isFileCreated;
	}
	
	/**
	 * <EN>Internal processing does not support this property.</EN>
	 */
	public boolean isCharsetConverted() {
		return m_isCharsetConverted;
	}

	/*
	 * Set to true if the sub-file is external to the current document, as in the case of a LINK embedded object.
	 */
	public boolean isExternal() {
		return m_isExternal;
	}
	
	/**
	 * <EN>Information about the sub-file format.</EN>
	 */
	public DocFormatInfo getDocFormatInfo(){
		return m_docInfo;
	}

}
