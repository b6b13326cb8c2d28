package com.seltenix.api;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The document format values for the DOCFORMAT field: the SourceDocumentType_t codes that Export
 * and Filter name as DOC_..._Fmt constants.
 */
public enum DocFormat
{
	Unknown_Fmt (0),
	MS_Word_XML_Fmt (349),
	MS_Excel_XML_Fmt (350),
	MS_Visio_XML_Fmt (351),
	SO_Text_XML_Fmt (352),
	SO_Spreadsheet_XML_Fmt (353),
	SO_Presentation_XML_Fmt (354);

	private int m_docFormat;

	DocFormat(int docFormat)
	{
		m_docFormat = docFormat;
	}

	public int getCode() {
		return m_docFormat;
	}

    private static final Map<Integer, DocFormat> lookup
    	= new HashMap<Integer, DocFormat>();

    static
    {
        for(DocFormat df : EnumSet.allOf(DocFormat.class))
             lookup.put(df.getCode(), df);
    }

    /**
     * Reverse of getCode; a code with no constant gives null.
     */
    public static DocFormat get(int i)
    {
    	 return lookup.get(i);
    }

}
