package com.seltenix.api.export;

/**
 *  Returned by the ExtractSubFile method with extraction information.  
 */
public class ExtSubFileExtractInfo {
	
	/**
	 * There are no setters; callers of this result only read these values.
	 */
	private String m_filePath = null;
	private String m_fileName = null;
	private boolean m_needsExtraction = false;
	private boolean m_isFileCreated = false;
	private boolean m_isCharsetConverted = false;
	private boolean m_isExternal;
	private DocFormatInfo m_docInfo = null;
	
	public String getFilePath() { return m_filePath; }
	public String getFileName() { return m_fileName; }
	
	/**
	 * true if the subfile still needs to be extracted. 
	 * This is false when the subfile extracted to a temporary directory has been passed back for filtering.
	 */
	public boolean needsExtraction() { return m_needsExtraction; }
	
	/**
	 * true if the subfile has been created.
	 */
	public boolean isFileCreated() { return m_isFileCreated; }
	
    /**
     * true if a character set conversion was applied.
     */
	public boolean isCharsetConverted() { return m_isCharsetConverted; }
	
	/**
	 * m_isExternal has no initializer, so it reads false until assigned.
	 */
	public boolean isExternal() { return m_isExternal; }
	
	public DocFormatInfo getDocFormatInfo() { return m_docInfo; }
	
}
