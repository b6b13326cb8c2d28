package com.seltenix.api.export;

/**
 * Holds options for opening a document. Every field starts null or false, and no setter checks its
 * argument, so passing null just puts a value back to its unset state.
 */
public class ExtOpenDocConfig {

	private String m_userName = null;
	private String m_password = null;
	private String m_userIDFile = null;
	private String m_extractDir = null;
	private boolean m_createRootNode = false;
	private boolean m_modify = false;
	
	public void setUserName(String userName) {
		m_userName = userName;
	}
	
	public void setPassword(String password) {
		m_password = password;
	}
	
	/**
	 * User ID file used for encrypted collection.
	 */
	public void setUserIDFile(String userIDFile) {
		m_userIDFile = userIDFile;
	}

	/**
	 * Directory for extracting auxiliary source subfiles to in addition to 
	 * image subfiles. The image subfiles need not be extracted to the 
	 * specified directory in the case of a stand alone file server.
	 * The current directory is used if not specified.
	 */
	public void setExtractDirectory(String extractDir) {
		m_extractDir = extractDir;
	}

	/**
	 * Set to true if a root element is to be added to the start of the XML file. 
	 * This can increase the size of the XML file. 
	 * The element name is the same as that of the root node in the file.
	 */
	public void setCreateRootNode(boolean createRootNode) {
		m_createRootNode = createRootNode;
	}

	/**
	 * If true, then the password change should be written back into the file.
	 */
	public void setModify(boolean modify) {
		// Off by default, so a password change is not written back unless this is set.
		m_modify = modify;
	}
	
}
