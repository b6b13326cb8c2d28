package com.seltenix.api.export;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** XMLReader interface for the Export object.
 * This allows the Export object to be used as an XML reader. 
 * For more information on the specifics of the XMLReader
 * interface refer to the specification at http://www.saxproject.org/
 * @see Export
 */
public class XmlExportReader implements XMLReader
{
    private String m_dtdLocation;
    /**
     * Converts the source document into an InputSource that the wrapped reader then parses.
     */
    private XmlExport m_xmlExport;
    private XMLReader m_xmlReader;

    /** Uses the default SAX XML reader to parse the document */
    public XmlExportReader()
            throws SAXException
    {
        // Uses the org.xml.sax.driver system property if set, else the platform default; throws
        // SAXException if no reader can be created.
        m_xmlReader = XMLReaderFactory.createXMLReader();
        m_xmlExport = new XmlExport();
    }

    /** @param className the class name of the XML reader to be used to parse the document */
    public XmlExportReader(String className)
            throws SAXException
    {
        m_xmlReader = XMLReaderFactory.createXMLReader(className);
        m_xmlExport = new XmlExport();
    }

    /** @param reader the XML reader to be used to parse the document */
    public XmlExportReader(XMLReader reader)
            throws SAXException
    {
        // The given reader is shared, not copied, so features, properties and handlers set through
        // this object also change it for anyone else holding it.
        m_xmlReader = reader;
        m_xmlExport = new XmlExport();
    }
    
    /** Looks up the current value of a feature. */
	public boolean getFeature(String name)
			throws SAXNotRecognizedException,
			SAXNotSupportedException
	{
        return m_xmlReader.getFeature(name);
	}

    /** Sets the value of a feature. */
	public void setFeature(String name, boolean value)
			throws SAXNotRecognizedException,
			SAXNotSupportedException
	{
    	m_xmlReader.setFeature(name,value);
	}

	
    /** @see #setProperty */
	public Object getProperty(String name)
			throws SAXNotRecognizedException,
			SAXNotSupportedException
	{
        return m_xmlReader.getProperty(name);
	}

	/** Sets the value of a property on the underlying reader. */
	public void setProperty(String name, Object value)
			throws SAXNotRecognizedException,
			SAXNotSupportedException
	{
        m_xmlReader.setProperty(name,value);
	}

    /** @see #getEntityResolver */
	public void setEntityResolver(EntityResolver resolver)
	{
        m_xmlReader.setEntityResolver(resolver);
	}

	public EntityResolver getEntityResolver()
	{
        return m_xmlReader.getEntityResolver();
	}

    /** passed through to the underlying reader */
	public void setDTDHandler(DTDHandler handler)
	{
        m_xmlReader.setDTDHandler(handler);
	}

    /** passed through to the underlying reader */
	public DTDHandler getDTDHandler()
	{
        return m_xmlReader.getDTDHandler();
	}

    /** @see #getContentHandler */
	public void setContentHandler(ContentHandler handler)
	{
        m_xmlReader.setContentHandler(handler);
	}

	public ContentHandler getContentHandler()
	{
        return m_xmlReader.getContentHandler();
	}

    /** @see #getErrorHandler */
	public void setErrorHandler(ErrorHandler handler)
	{
        m_xmlReader.setErrorHandler(handler);
	}

	public ErrorHandler getErrorHandler()
	{
        return m_xmlReader.getErrorHandler();
	}

    /** Parse an XML document. */
	public void parse(InputSource input)
			throws IOException, SAXException
	{
        // Source order: character stream first, then byte stream, then system identifier. A stream
        // taken from the InputSource is closed here once converted.
        InputSource inSource = null;
        Reader inReader = input.getCharacterStream();
        try
        {
            if(inReader != null)
            {
                inSource = m_xmlExport.convert(inReader);
                inReader.close();
            }
            else
            {
                InputStream inStream = input.getByteStream();

                if(inStream != null)
                {
                    inSource = m_xmlExport.convert(inStream);
                    inStream.close();
                }
                else
                {
                    // With neither stream set, the system identifier must be an absolute URL; a
                    // null or relative one throws MalformedURLException, which is an IOException.
                    URL url = new URL(input.getSystemId());
                    InputStream urlStream = url.openStream();
                    try
                    {
                        inSource = m_xmlExport.convert(urlStream);
                    }
                    finally
                    {
                        urlStream.close();
                    }
                }
            }
        }
        catch(ExportException e)
        {
            // Conversion failures reach SAX callers as a SAXException wrapping the
            // ExportException.
            throw new SAXException(e);
        }
        if(inSource != null)
        {
            // The caller's system identifier is replaced by the DTD location, so relative DTD
            // references resolve against it; it stays null until setDtdLocation succeeds.
            inSource.setSystemId(m_dtdLocation);
            m_xmlReader.parse(inSource);
        }
	}

    /** Parse an XML document from a system identifier (URI). Uses java.net.URL 
     * to parse the URI into a InputStream. See {@link #parse(InputStream)}.
     */
	public void parse(String systemId)
			throws IOException, SAXException
	{
        InputSource inSource = null;
        try
        {
            // systemId must be an absolute URL; a bare file path throws MalformedURLException.
            URL url = new URL(systemId);
            InputStream urlStream = url.openStream();
            try
            {
                inSource = m_xmlExport.convert(urlStream);
            }
            finally
            {
                urlStream.close();
            }
        }
        catch(ExportException e)
        {
            throw new SAXException(e);
        }
        if(inSource != null)
        {
            inSource.setSystemId(m_dtdLocation);
            m_xmlReader.parse(inSource);
        }
	}
    /** Parse an XML document from a binary document InputStream. 
     * <p>NOTE: specifying a System Id in the document header is necessary for proper renditioning. 
     * An example: &lt&#x3F xml version="1.0" encoding="ISO-8859-1" standalone="no" &#x3F&gt<br>
     * &lt&#x21 DOCTYPE koncordiertest SYSTEM "file://c:/temp/export.dtd" &gt
    */
    public void parse(InputStream input)
            throws IOException, SAXException
    {
        InputSource inSource = null;
        try
        {
            // The caller keeps ownership of input; it is not closed here, unlike the streams taken
            // from an InputSource.
            inSource = m_xmlExport.convert(input);
        }
        catch(ExportException e)
        {
            throw new SAXException(e);
        }
        if(inSource != null)
        {
            inSource.setSystemId(m_dtdLocation);
            m_xmlReader.parse(inSource);
        }
    }

    /** Parse an XML document from a binary document File object.
     * <p>NOTE: specifying a System Id in the document header is necessary for proper renditioning. 
     * An example: &lt&#x3F xml version="1.0" encoding="ISO-8859-1" standalone="no" &#x3F&gt<br>
     * &lt&#x21 DOCTYPE koncordiertest SYSTEM "file://c:/temp/export.dtd" &gt
    */
    public void parse(File input)
            throws IOException, SAXException
    {
        InputSource inSource = null;
        try
        {
            // The file is handed to the converter as its path string.
            inSource = m_xmlExport.convert(input.toString());
        }
        catch(ExportException e)
        {
            throw new SAXException(e);
        }
        if(inSource != null)
        {
            inSource.setSystemId(m_dtdLocation);
            m_xmlReader.parse(inSource);
        }
    }
    
    public XmlExport getXmlExport()
    { return m_xmlExport; }
    
    /**
     * Must not be null when any parse method runs.
     */
    public void setXmlExport(XmlExport export)
    { m_xmlExport = export; }

    public String getDtdLocation()
    { return m_dtdLocation; }

    /** Sets the file path to the Verity.dtd file
     * @param location the file path to the Verity.dtd file for use in XML parsing
     */
    public void setDtdLocation(String location)
            throws IOException, ExportException
    {
        // location must be a URL ending in a path separator, because "Verity.dtd" is appended
        // directly: "file:/c:/dtd/" checks "/c:/dtd/Verity.dtd". If the file is absent, the
        // previous location is kept and ExportException is thrown.
        URL url = new URL(location);
        String path = url.getFile() + "Verity.dtd";
        File file = new File(path);

        if(file.isFile())
            m_dtdLocation = location;
        else
            throw new ExportException("Export Error: Verity.dtd does not exist in " + location);
    }
}
