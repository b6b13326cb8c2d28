/*
 * Holds one set of XML export choices: a numeric document format, a root name, and include and
 * exclude strings for meta data, content and attributes. It is a plain mutable holder whose
 * constructor zeroes the format and nulls every string. Each setter stores its argument with no
 * check, so a getter returns null until its setter has been called.
 */
package com.seltenix.api.export;

/** Storage space for configuration elements. 
 * <p>Used for storing configuration elements  
  * (what meta/content/attribute data is exported)
  */
public class XMLConfigSet
{
    private int m_docFormat;

    private String m_root;

    private String m_includeMeta;

    private String m_excludeMeta;

    private String m_includeContent;

    private String m_excludeContent;

    private String m_includeAttribute;

    public XMLConfigSet()
    {
        // Defaults are format 0 and null for every string, so callers must handle null for any
        // value never set.
        m_docFormat = 0;
        m_root = null;
        m_includeMeta = null;
        m_excludeMeta = null;
        m_includeContent = null;
        m_excludeContent = null;
        m_includeAttribute = null;
    }


    /**
     * Any int is accepted; the class attaches no meaning to the number.
     */
    public void setDocFormat(int format)
    {
        m_docFormat = format;
    }
    
    public int getDocFormat()
    {
        return m_docFormat;
    }
    
    public void setRoot(String root)
    {
        m_root = root;
    }
    
    public String getRoot()
    {
        return m_root;
    }
    
    public void setIncludeMeta(String includeMeta)
    {
        m_includeMeta = includeMeta;
    }
    
    public String getIncludeMeta()
    {
        return m_includeMeta;
    }
    
    public void setExcludeMeta(String excludeMeta)
    {
        m_excludeMeta = excludeMeta;
    }
    
    public String getExcludeMeta()
    {
        return m_excludeMeta;
    }
    
    public void setIncludeContent(String includeContent)
    {
        m_includeContent = includeContent;
    }
    
    public String getIncludeContent()
    {
        return m_includeContent;
    }
    
    public void setExcludeContent(String excludeContent)
    {
        m_excludeContent = excludeContent;
    }
    
    public String getExcludeContent()
    {
        return m_excludeContent;
    }
    
    public void setIncludeAttribute(String includeAttribute)
    {
        m_includeAttribute = includeAttribute;
    }
    
    public String getIncludeAttribute()
    {
        return m_includeAttribute;
    }

}
