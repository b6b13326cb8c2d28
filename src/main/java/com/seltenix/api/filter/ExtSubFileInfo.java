package com.seltenix.api.filter;

import com.seltenix.api.Charset;

/**
 * <EN>Information about a sub-file.<br>
 * You can tell where each sub-file resides in the hierarchical list by using the following two fields:<br>
 * 			m_parentIndex - index of parent sub-file<br>
 * 			m_childArray  - array of child sub-file indices<br>
 * Root sub-files always have their Parent index set to -1.<br>
 * All non-root sub-files must have a parent index.<br>
 * For example, if the user was looking at this information on a given sub-file, they would know that<br>
 * the parent of this sub-file is sub-file 5, and that the sub-file itself has 3 children,<br>
 * sub-files 9, 10, & 11.</EN>
 *
 * <CN>子文件信息。<br>
 * 可以使用以下两个字段来判断每个子文件在层次列表中所处的位置：<br>
 * 			m_parentIndex - 父文件的索引<br>
 * 			m_childArray - 子文件的索引数组<br>
 * 根文件的父索引总是 -1。<br>
 * 所有的非根文件必须有一个父索引。<br>
 * 例如，如果用户想要知道某一特定文件的信息，他们就知道该文件的父索引是多少，<br>
 * 以及该文件自身具有多少个文件索引（3），这三个子文件的索引分别是9，10，11。<br></CN>
 */
public class ExtSubFileInfo {
	/**
	 * Read-only view of one sub-file. Every getter returns the stored field directly, and the two
	 * arrays are returned without copying, so a caller that writes into them changes this object.
	 */
	private	String	        m_subFileName;             // Sub-File Name
	private	boolean	        m_isMain;                  // Set to true if this sub-file is the "main" sub-file
	private	boolean	        m_isAttachment;            // Set to true if the sub-file is an attachment (mail)
	private	boolean	        m_isOLE;                   // Set to true if the sub-file is an OLE embedded byte stream
	private	boolean	        m_isFolder;                // Set to true if the sub-file is a folder (zip)
	private	long      		 m_subFileSize;             // Sub-file size in memory units (bytes)
	private	boolean	        m_needsExtraction;         // Return true if the sub-file can be extracted
	private	boolean	        m_isSecure;                // True if the sub -document was encrypted or signed with the Corporate Security Solution APIs
	private	boolean	        m_isExternal;              // True if the sub -document is external to the current document , as in the case of a LINK  embedded object.
	private	boolean	        m_isMailItem;              // Set to true if the sub-file is a mail item
	private	boolean	        m_isSMIME;                 // Is this an S/MIME message
	/**
	 * -1 until assigned; getCharset and getCharsetEN both map it through Charset.get.
	 */
	private	int      		m_charset = -1;            // Internal use only. Internal settings: character set
	private	boolean	        m_isLittleEndian;          // Internal use only. Internal settings: whether a little endian
	/**
	 * Field widths from the layout below: minute 6 bits, hour 5, day 5, month 4, year 8. Read as
	 * one packed value, month 3, day 9, hour 14, minute 5 gives (3<<16)|(9<<11)|(14<<6)|5 =
	 * 215941.
	 */
	private	byte[]  		 m_fileTime    = null;      // Return file time information, if the parsed file is not a file from the file system, then all time information is -1
																								   // Bit position 		    Val  
																								   //【  20 - 27 】  year - start century(Modern: 19xx)  
																								   //【  16 - 19 】  month                               
																								   //【  11 - 15 】  day                                  
																								   //【  6  - 10 】  hour                                
																								   //【  0  -  5 】  minute  
	private	int      		m_parentIndex = -1;		    //The index of parent sub-file
	/**
	 * Null until assigned, so callers must check before iterating.
	 */
	private	int[]   		m_childArray = null;	    	//The indexs array of child sub-file

	/*
	 * Sub-File Name
	 */
	public String getSubFileName() {
		return m_subFileName;
	}
	
	/*
	 * Set to true if this sub-file is the "main" sub-file 
	 */
	public boolean isMain() {
		return m_isMain;
	}
	
	/*
	 * Set to true if the sub-file is an attachment (mail)
	 */
	public boolean isAttachment() {
		return m_isAttachment;
	}
	
	/*
	 * Set to true if the sub-file is an OLE embedded byte stream
	 */
	public boolean isOLE() {
		return m_isOLE;
	}
	
	/*
	 * Set to true if the sub-file is a folder (zip)
	 */
	public boolean isFolder() {
		return m_isFolder;
	}
	
	/*
	 * Sub-file size in memory units (bytes)
	 */
	public long getSubFileSize() {
		return m_subFileSize;
	}
	
	/*
	 * Return true if the sub-file can be extracted
	 */
	public boolean needsExtraction() {
		return m_needsExtraction;
	}
	
	/*
	 * True if the sub -document was encrypted or signed with the Corporate Security Solution APIs
	 */
	public boolean isSecure() {
		return m_isSecure;
	}
	
	/*
	 * True if the sub -document is external to the current document , as in the case of a LINK  embedded object.
	 */
	public boolean isExternal() {
		return m_isExternal;
	}
	
	/*
	 * Set to true if the sub-file is a mail item
	 */
	public boolean isMailItem() {
		return m_isMailItem;
	}
	
	/*
	 * Is this an S/MIME message
	 */
	public boolean isSMIME() {
		return m_isSMIME;
	}
	
	/*
	 * Return the charset name such as "US-ASCII", "IBM037", or null if the charset is unknown.
	 */
	public String getCharset() {
		// A null from Charset.get is the only way to get a null result; otherwise the constant's
		// name() is returned.
		Charset cs = Charset.get(m_charset);
		if (cs == null)
			return null;
		else
			return cs.name();
	}
	
	/**
	 * <CN>获取编码。</CN>
	 * <EN>Return the charset.</EN>
	 * 
	 * @see Charset
	 */
	public Charset getCharsetEN() {
		// Same lookup as getCharset without converting to a name, so this may also return null.
		return Charset.get(m_charset);
	}
	
	/*
	 * Return true if the charset is little endian.
	 */
	public boolean isLittleEndian() {
		return m_isLittleEndian;
	}

	/*
	 * Return file time information, if the parsed file is not a file from the file system, then all time information is -1
	 *	                 Bit position		Val  
	 * 【  20 - 27 】          year               
	 * 【  16 - 19 】          month              
	 * 【  11 - 15 】          day              
	 * 【  6  - 10 】          hour              
	 * 【  0  -  5 】          minute  
	 */
	public byte[] getFileTime() {
		return m_fileTime;
	}

	/*
	 * The index of parent sub-file
	 */
	public int getParentIndex() {
		// -1 marks a root sub-file.
		return m_parentIndex;
	}

	/*
	 * The indexs array of child sub-file
	 */
	public int[] getChildArray() {
		return m_childArray;
	}
	
}
