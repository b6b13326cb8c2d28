/*
 * Collects options for opening a document (user name, password, ID file, extraction directory and
 * two flags) through setters only; the fields start null or false, and nothing here reads them
 * back.
 */
package com.seltenix.api.filter;

public class ExtOpenDocConfig {
	private String 
		m_userName = null,         
		m_password = null,         
		m_userIDFile = null,       
		m_extractDir = null;       
	private boolean 
		m_createRootNode = false,  
		m_modify = false;          

	public void setUserName(String userName) { m_userName = userName; }
	
	public void setPassword(String password) { m_password = password; }
	
	public void setUserIDFile(String userIDFile) { m_userIDFile = userIDFile; }
	
	public void setExtractDirectory(String extractDirectory) { m_extractDir = extractDirectory; }
	
	public void setCreateRootNode(boolean createRootNode) { m_createRootNode = createRootNode; }
	
	public void setModify(boolean modify) { m_modify = modify; }
}
