package com.seltenix.api.export;

/**
 * Style mappings are used to supply options to Export or Convert to control
 * how document formatting is exported. Creating style mapping refers
 * you to the tagList and styleList options.
 */
public class StyleMapping
{

	// flag value defines
	/** Prepare for Pre Style */
	private static final long KVSTYLE_PRE				= 1<<0;

	/** Prepare for Heading1 Style */ 
	private static final long KVSTYLE_HEADING1			= 1<<1;
	/** Prepare for Heading2 Style */
	private static final long KVSTYLE_HEADING2			= 1<<2;
	/** Prepare for Heading3 Style */
	private static final long KVSTYLE_HEADING3			= 1<<3;
	/** Prepare for Heading4 Style */
	private static final long KVSTYLE_HEADING4			= 1<<4;
	/** Prepare for Heading5 Style */
	private static final long KVSTYLE_HEADING5			= 1<<5;
	/** Prepare for Heading6 Style */
	private static final long KVSTYLE_HEADING6			= 1<<6;

	/** Prepare for Orderlist Style */
	private static final long KVSTYLE_ORDERLIST 		= 1<<7;
	/** Prepare for Unorderlist Style */
	private static final long KVSTYLE_UNORDEREDLIST 	= 1<<8;
	
	/** 
	 * Prepare for delete content Style
	 */
	private static final long KVSTYLE_DELETECONTENT	= 1<<9;
	/** 
	 * Prepare for consecutive paragraphs
	 */
	private static final long KVSTYLE_ONCONSECUTIVEPARAGRAPHS	= 1<<10;
	
	/** 
	 * Prepare for redact
	 */
	private static final long KVSTYLE_REDACT			= 1<<11;

	// structure variables
	/** Style Name */
	private String m_styleName		= null;
	
	/** Start Markup Tag */
	private String m_markupStart	= null;
	
	/** End Markup Tag */
	private String m_markupEnd		= null;

	/** processFlags */
	private Long	m_processFlags	= new Long(0);

//============================================================================================
//

	/**
	 * Retrieves the style name.
	 * <br>Valid State:	All states besides Begun

	 * @return	<b>String&nbsp;styleName;</b>
	 */
	public String getStyleName()
	{
		return m_styleName;
	}
//============================================================================================
//

	/**
	 * Selects the style name.
	 * <br>Valid State:	All states besides Begun

	 * @param	<b>String&nbsp;styleName;</b>
	 */
	public void setStyleName(String styleName)
	{
		m_styleName = styleName;
	}
//============================================================================================
//

	/**
	 * Retrieves the markup start tag.
	 * <br>Valid State:	All states besides Begun
	
	 * @return	<b>String&nbsp;markupStart;</b>
	 */
	public String getMarkupStart()
	{
		return m_markupStart;
	}
//============================================================================================
//

	/**
	 * Selects the markup start tag.
	 * <br>Valid State:	All states besides Begun

	 * @param	<b>String&nbsp;markupStart;</b>
	 */
	public void setMarkupStart(String markupStart)
	{
		m_markupStart = markupStart;
	}
//============================================================================================
//

	/**
	 * Retrieves the markup end tag.
	 * <br>Valid State:	All states besides Begun

	 * @return	<b>String&nbsp;markupEnd;</b>
	 */
	public String getMarkupEnd()
	{
		return m_markupEnd;
	}
//============================================================================================
//

	/**
	 * Selects the markup end tag.
	 * <br>Valid State:	All states besides Begun

	 * @param	<b>String&nbsp;markupEnd;</b>
	 */
	public void setMarkupEnd(String markupEnd)
	{
		m_markupEnd = markupEnd;
	}

//============================================================================================
//

	/**
	 * Retrieves the process flags
	 * <br>Valid State:	All states besides Begun

	 * @return	<b>Long&nbsp;processFlags;</b>
	 */
	Long getProcessFlags()
	{
		// Returns the whole bit mask, e.g. 8 after setProcessFlag("KVSTYLE_HEADING3") and 0 after
		// "KVSTYLE_DEFAULT". It is package-private, unlike the name-based accessors.
		return m_processFlags;
	}

	/**
	 * Retrieves the name of the lowest process flag that is set,
	 * or null if none is set.
	 *
	 * @return flag value of type String
	 * 
	 * @see StyleMapping
	 * @see #setProcessFlag
	 */
	public String getProcessFlag()
	{
		
		// Checks run from the lowest bit up, so with several bits set the lowest one is reported.
		if ((m_processFlags.longValue() & KVSTYLE_PRE) == KVSTYLE_PRE)
			return "KVSTYLE_PRE";

		if ((m_processFlags.longValue() & KVSTYLE_HEADING1) == KVSTYLE_HEADING1)
			return "KVSTYLE_HEADING1";

		if ((m_processFlags.longValue() & KVSTYLE_HEADING2) == KVSTYLE_HEADING2)
			return "KVSTYLE_HEADING2";

		if ((m_processFlags.longValue() & KVSTYLE_HEADING3) == KVSTYLE_HEADING3)
			return "KVSTYLE_HEADING3";

		if ((m_processFlags.longValue() & KVSTYLE_HEADING4) == KVSTYLE_HEADING4)
			return "KVSTYLE_HEADING4";

		if ((m_processFlags.longValue() & KVSTYLE_HEADING5) == KVSTYLE_HEADING5)
			return "KVSTYLE_HEADING5";

		if ((m_processFlags.longValue() & KVSTYLE_HEADING6) == KVSTYLE_HEADING6)
			return "KVSTYLE_HEADING6";

		if ((m_processFlags.longValue() & KVSTYLE_ORDERLIST) == KVSTYLE_ORDERLIST)
			return "KVSTYLE_ORDERLIST";

		if ((m_processFlags.longValue() & KVSTYLE_UNORDEREDLIST) == KVSTYLE_UNORDEREDLIST)
			return "KVSTYLE_UNORDEREDLIST";

		if ((m_processFlags.longValue() & KVSTYLE_DELETECONTENT) == KVSTYLE_DELETECONTENT)
			return "KVSTYLE_DELETECONTENT";

		if ((m_processFlags.longValue() & KVSTYLE_ONCONSECUTIVEPARAGRAPHS) == KVSTYLE_ONCONSECUTIVEPARAGRAPHS)
			return "KVSTYLE_ONCONSECUTIVEPARAGRAPHS";

		if ((m_processFlags.longValue() & KVSTYLE_REDACT) == KVSTYLE_REDACT)
			return "KVSTYLE_REDACT";
		
		// Also reached after KVSTYLE_DEFAULT, which stores 0. That name is never returned by this
		// method.
		return null;
	}



//============================================================================================
	
	/**
	 * Sets the process flag by name. "KVSTYLE_DEFAULT" clears all flags.
	 *
	 * @throws ExportException if the name is not a known style flag
	 * @see StyleMapping
	 * @see #getProcessFlag
	 */
	public void setProcessFlag(String processFlag) throws ExportException
	{
		// Matching is exact and case-sensitive, and a null name throws NullPointerException. Each
		// branch replaces the mask rather than adding a bit, so only the last flag set is kept. An
		// unknown name throws ExportException and leaves the previous mask in place.
		if (processFlag.compareTo("KVSTYLE_PRE") == 0)
		{
			m_processFlags = new Long(KVSTYLE_PRE);
		}
		else if (processFlag.compareTo("KVSTYLE_HEADING1") == 0)
		{
			m_processFlags = new Long(KVSTYLE_HEADING1);
		}
		else if (processFlag.compareTo("KVSTYLE_HEADING2") == 0)
		{
			m_processFlags = new Long(KVSTYLE_HEADING2);
		}
		else if (processFlag.compareTo("KVSTYLE_HEADING3") == 0)
		{
			m_processFlags = new Long(KVSTYLE_HEADING3);
		}
		else if (processFlag.compareTo("KVSTYLE_HEADING4") == 0)
		{
			m_processFlags = new Long(KVSTYLE_HEADING4);
		}
		else if (processFlag.compareTo("KVSTYLE_HEADING5") == 0)
		{
			m_processFlags = new Long(KVSTYLE_HEADING5);
		}
		else if (processFlag.compareTo("KVSTYLE_HEADING6") == 0)
		{
			m_processFlags = new Long(KVSTYLE_HEADING6);
		}
		else if (processFlag.compareTo("KVSTYLE_ORDERLIST") == 0)
		{
			m_processFlags = new Long(KVSTYLE_ORDERLIST);
		}
		else if (processFlag.compareTo("KVSTYLE_UNORDEREDLIST") == 0)
		{
			m_processFlags = new Long(KVSTYLE_UNORDEREDLIST);
		}
		else if (processFlag.compareTo("KVSTYLE_DELETECONTENT") == 0)
		{
			m_processFlags = new Long(KVSTYLE_DELETECONTENT);
		}
		else if (processFlag.compareTo("KVSTYLE_ONCONSECUTIVEPARAGRAPHS") == 0)
		{
			m_processFlags = new Long(KVSTYLE_ONCONSECUTIVEPARAGRAPHS);
		}
		else if (processFlag.compareTo("KVSTYLE_REDACT") == 0)
		{
			m_processFlags = new Long(KVSTYLE_REDACT);
		}
		else if (processFlag.compareTo("KVSTYLE_DEFAULT") == 0)
		{
			m_processFlags = new Long(0);
		}
		else throw new ExportException("Invalid style flag.");
	}
//============================================================================================
}
