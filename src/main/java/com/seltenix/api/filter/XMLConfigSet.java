package com.seltenix.api.filter;

/**
 * XML configuration settings.
 * Provides settings to provide advanced control over how XML and SGML documents
 * are processed.
 *
 * This class is not synchronized.
 */
public class XMLConfigSet{

	/** 
	 * How management of attributes is controlled.
	 * @serial 
	 */
	private int m_docFormat;

	/** Processing level. @serial */
	private String m_root;

	/** Elements that will be included in processing. @serial */
	private String m_includeMeta;

	/** Elements that will not be included in processing. @serial */
	private String m_excludeMeta;

	/** Elements with content that will be included in processing. @serial */
	private String m_includeContent;

	/** Elements with content that will not be included in processing.
	 * @serial
	 */
	private String m_excludeContent;

	/** Attributes that will be included in processing. @serial */
	private String m_includeAttribute;

	/**
	 * Specifies the global parser and interpreter configuration settings.
	 *
	 */
	public XMLConfigSet()
	{
		// All settings start unset: docFormat is 0 and every string is null. No setter validates
		// or transforms its argument, so null and an empty string stay distinct.
		m_docFormat = 0;
		m_root = null;
		m_includeMeta = null;
		m_excludeMeta = null;
		m_includeContent = null;
		m_excludeContent = null;
		m_includeAttribute = null;
	}

	/**
	 * Specifies how XML/SGML documents are parsed and how or if attributes are
	 * interpreted.
	 *
	 * @param docFormat Parsing and interpretation configuration settings:
	 * ParseMode/InterpAttrs.
	 */
	public void setDocFormat(int docFormat)
	{
		// The value is stored as given. No range or combination check is made on the
		// ParseMode/InterpAttrs value here.
		m_docFormat = docFormat;
	}

	/**
	 * Returns how XML/SGML documents are parsed.
	 * 
	 * @return The docFormat setting.
	 * @see #setDocFormat
	 */
	public int getDocFormat()
	{
		return m_docFormat;
	}

	/**
	 * Specifies the root processing level.
	 * 
	 * @param root Root processing level. Elements will be treated as if they
	 * were nested one level below the specified root element name. This field
	 * is a single element text name or NULL if the root is to be reset to the
	 * default root (that is, to start at the normal processing level).
	 */
	public void setRoot(String root)
	{
		// Per the javadoc, null means the default root. The name is kept exactly as passed.
		m_root = root;
	}

	/**
	 * Returns the current root processing level.
	 * 
	 * @return The current root processing level.
	 */
	public String getRoot()
	{
		return m_root;
	}

	/**
	 * Specifies which nontransparent elements in a document will be included in
	 * processing.
	 * 
	 * @param includeMeta Nontransparent elements (if empty all nontransparent
	 * elements).
	 */
	public void setIncludeMeta(String includeMeta)
	{
		// Empty means opposite things for the two lists. An empty include list covers all
		// nontransparent elements, while an empty exclude list covers none.
		m_includeMeta = includeMeta;
	}

	/**
	 * Returns nontransparent elements that will be included in processing.
	 * If empty, all nontransparent elements will be included.
	 * 
	 * @return Elements that will be included in processing.
	 */
	public String getIncludeMeta()
	{
		return m_includeMeta;
	}

	/**
	 * Specifies which nontransparent elements in a document will be excluded from
	 * processing.
	 * 
	 * @param excludeMeta Nontransparent elements (if empty, no nontransparent
	 * elements).
	 */
	public void setExcludeMeta(String excludeMeta)
	{
		m_excludeMeta = excludeMeta;
	}

	/**
	 * Returns nontransparent elements that will be excluded in processing. If
	 * empty, no nontransparent elements will be excluded.
	 * 
	 * @return Elements that will not be included in processing.
	 */
	public String getExcludeMeta()
	{
		return m_excludeMeta;
	}

	/**
	 * Specifies which transparent elements in a document that have content
	 * (that is, the area between the begin and end tag) will be included
	 * in processing.
	 * 
	 * @param includeContent Transparent elements (if empty, all transparent
	 * elements).
	 */
	public void setIncludeContent(String includeContent)
	{
		// This follows the same convention as the meta lists: empty include means all transparent
		// elements, and empty exclude means none.
		m_includeContent = includeContent;
	}

	/**
	 * Returns transparent elements in a document, that have content (that is, the
	 * area between the begin and end tag), that will be included in processing.
	 * If empty, all transparent elements will be included.
	 * 
	 * @return Elements that will be included in processing.
	 */
	public String getIncludeContent()
	{
		return m_includeContent;
	}

	/**
	 * Specifies which transparent elements in a document that have content
	 * (that is, the area between the begin and end tag) will be excluded
	 * from processing.
	 * 
	 * @param excludeContent Transparent elements (if empty, no transparent
	 * elements).
	 */
	public void setExcludeContent(String excludeContent)
	{
		m_excludeContent = excludeContent;
	}

	/**
	 * Returns transparent elements in a document, with content (that is, the area
	 * between the begin and end tag), that are excluded from processing. If
	 * empty, no transparent elements will be excluded.
	 * 
	 * @return Elements that will not be included in processing.
	 */
	public String getExcludeContent()
	{
		return m_excludeContent;
	}

	/**
	 * Specifies which attributes in an XML document will be included in
	 * processing.
	 * 
	 * @param includeAttribute Attributes (if empty, all attributes).
	 */
	public void setIncludeAttribute(String includeAttribute)
	{
		// Empty means all attributes are included. There is no matching exclude list for
		// attributes.
		m_includeAttribute = includeAttribute;
	}

	/**
	 * Returns attributes that will be included in processing. If empty, all
	 * attributes will be included.
	 * 
	 * @return Attributes that will be included in processing.
	 */
	public String getIncludeAttribute()
	{
		return m_includeAttribute;
	}
}
