package com.seltenix.api.export;

import com.seltenix.api.Charset;

import java.util.ResourceBundle;

/**
 * Information necessary to control conversion
 * and extraction behavior.
 */
public abstract class OptionInfo
{

	/**
	 * Output character set.
	 * Set to KVCS_UNKNOWN when the configured name is not recognized.
	 */
	private Charset m_outputCharSet;
	/**
	 * If the output character set was specified in the format list, then this
	 * field indicates whether to force Outside In Export to convert the data
	 * to the specified output character set regardless of the target
	 * HTML document's character set.
	 * Valid options are:
	 * <br> Boolean(true) - force output to the specified character set.
	 * <br> Boolean(false) - convert to the specified character set only if the
	 * character set is different from the output character set.
	 */
	private Boolean m_forceOutputCharSet;
	
	/** Character Set Information */
	private Charset m_sourceCharSet;
	private Boolean m_forceSourceCharSet;

	/* Language_UNKNOWN when the configured name is not recognized */
	private LanguageID m_outputLanguageID;
	
	private Boolean m_useDocumentColors;

	/**
	 * This boolean value determines whether to embed font tags (with explicit
	 * font family, size, and color settings) in the HTML document when the
	 * character set of the original document is known and the original font
	 * family is not symbol or none.
	 * Valid values are:
	 * <br>Boolean(true) - include font tags.
	 * <br>Boolean(false) - do not include font tags.
	 */
	private Boolean m_useDocumentFontInfo;

	/**
	 * Determines whether to place a non-breaking space character
	 * (UNICODE U+00A0) in table cells that contain no text.
	 * Valid values are:
	 * <br>Boolean(true) - place a non-breaking space in such cells.
	 * <br>Boolean(false) - do not place a non-breaking space in such cells.
	 */
	private Boolean m_nbspEmptyCells;

	/**
	 * Determines whether HTML tables should have borders.
	 * Set to SA_BaseOnDocument when the configured name is not recognized:
	 * borders will be added to an HTML table if its corresponding table in
	 * the original document is formatted with black borders. Otherwise, they
	 * will be omitted.
	 */
	private TableBorder m_tableBorder;

	/**
	 * Specifies the width of the HTML table borders,
	 * in pixels and relative to the HTML table size.
	 * A value of "1" specifies a width of one pixel and has the fewest
	 * null table cells.
	 * A value of "5" specifies a width of five pixels and has the most
	 * null table cells.
	 */
	private Integer m_tableBorderWidth;

	/**
	 * Specifies a URL for base references. The base URL is referenced in the
	 * HTML &lt;base&gt; tag and is added ahead of a referenced item only when
	 * that item contains a relative URL in the &lt;a href&gt; or &lt;img src&gt; tag.
	 * When generating URLs, base URL is combined with the main URL to
	 * generate the full reference URL.
	 */
	private String m_baseURL;

	/**
	 * Specifies a URL for main or primary references.
	 * When generating URLS, the main URL is combined with the Base URL
	 * to generate the full reference URL.
	 */
	private String m_mainURL;

	/**
	 * Specifies an output directory to store the results.
	 */
	private String m_defaultOutputDirectory;

	/**
	 * Specifies an output directory to store the embedded images.
	 */
	private String m_picturePath;

	/**
	 * Specifies a relative URL prefix that is added to a picture name in the
	 * &lt;img src&gt; tag. If a URL is specified, the URL is appended in front
	 * of the picture name in the tag.
	 */
	private String m_pictureURL;
	
	/**
	 * Specifies a relative or absolute URL prefix that is added to a Java class name in the
	 * class archive. If a URL is specified, the URL is appended in front
	 * of the Java class name in the tag.
	 */
	private String m_javaURL;

	/**
	 * Determines whether to remove or replace spaces in output file names.
	 * Valid values are:
	 * <br>Boolean(true) - remove spaces
	 * <br>Boolean(false) - replace spaces with underscore characters.
	 */
	private Boolean m_removeFileNameSpaces;

	/**
	 * Determines whether vector images should be converted into raster images
	 * using the Raster Image Export Module. File formats that are vector images
	 * are any file format that produces CGM output, but does not have raster
	 * output. Raster images are exported from the document natively without
	 * any vector rendering.
	 * Valid values are:
	 * <br>Boolean(true) - convert vector images into raster images
	 * <br>Boolean(false) - do not convert vector images into raster images
	 * (if the &lt;include images&gt; tag is set to true, the converted vector
	 * images are inserted into the appropriate documents).
	 */
	private Boolean m_rasterizeFiles;

	/**
	 * The X resolution in pixels of the raster image being created.
	 */
	private Integer m_vectorToRasterXRes;

	/**
	 * The Y resolution in pixels of the raster image being created.
	 */
	private Integer m_vectorToRasterYRes;

	/**
	 * Specifies the level of JPEG compression to use when a filter or
	 * conversion function outputs JPEG or MJPG files. This is a signed value
	 * representing an estimation of the quality rather than a direct reference
	 * to the JpegQuality setting.
	 */
	private Integer m_compressionQuality;

	/**
	 * Determines how embedded object URLs are handled (applicable to Object
	 * Export HTML only).
	 * Valid values are:
	 * <br>Boolean(true) - generate URLs.
	 * <br>Boolean(false) - do not generate URLs.
	 */
	private Boolean m_generateURLs;

	/**
	 * Sets the maximum suggested memory that KeyView uses when
	 * performing conversions. This value does not prevent KeyView from
	 * using more memory, but prevents a Convert or an Extract from using too
	 * much memory and taking resources from other processes. A value of
	 * zero (0) means unlimited; "LONG_MAX" or an empty setting maps to zero.
	 */
	private Long m_maximumMemoryUsage;

	/**
	 * Indicates the character to use as a replacement for redaction areas in
	 * text. A value of zero (0) indicates to use no character.
	 */
	private Byte m_replaceCharacter;

	/**
	 * Redaction signature. This value is used to determine whether the
	 * document contains redactions.
	 */
	private Byte m_redact;

	/**
	 * Determines if empty column headers should be preserved. Valid values are:
	 * <br>Boolean(true) - preserve empty column headers
	 * <br>Boolean(false) - remove empty column headers
	 */
	private Boolean m_supportColumnHeadings;

	/**
	 * Determines if empty row headers should be preserved.
	 * Valid values are:
	 * <br>Boolean(true) - preserve empty row headers
	 * <br>Boolean(false) - remove empty row headers
	 */
	private Boolean m_supportRowHeadings;

	/**
	 * Determines if cell span should be supported. Valid values are:
	 * <br>Boolean(true) - support cell spans
	 * <br>Boolean(false) - ignore cell spans
	 */
	private Boolean m_supportCellSpan;

	/**
	 * Determines if row span should be supported. Valid values are:
	 * <br>Boolean(true) - support row spans
	 * <br>Boolean(false) - ignore row spans
	 */
	private Boolean m_supportRowSpan;

	/**
	 * Determines if column width should be supported. Valid values are:
	 * <br>Boolean(true) - support column widths
	 * <br>Boolean(false) - ignore column widths
	 */
	private Boolean m_supportColumnWidth;

	/**
	 * Determines if empty columns should be removed.
	 * Valid values are:
	 * <br>Boolean(true) - remove empty columns
	 * <br>Boolean(false) - do not remove empty columns
	 */
	private Boolean m_removeEmptyColumns;

	/**
	 * Determines whether to fill in empty table rows and cells.
	 * Valid values are:
	 * <br>Boolean(true) - create uniform table rows
	 * <br>Boolean(false) - do not add empty cells
	 */
	private Boolean m_enableEmptyRows;
	
	/**
	 * Specifies the maximum number of rows allowed in a table.
	 * Specifies the value after which the table is split into two. If the value is set to "0", the
	 * table is non-splittable.
	 */
	private Integer m_rowsBeforeSplit;
	
	/**
	 * Determines if rows with empty cells should be removed. Valid values are:
	 * <br>Boolean(true) - remove rows containing empty cells
	 * <br>Boolean(false) - do not remove rows containing empty cells
	 */
	private Boolean m_removeEmptyRows;

	/** Information Resource Bundle */
	protected ResourceBundle m_infoBundle;

	/**
	 * Constructor. Initializes the values of the option class by the properties from the specified resource bundle.
	 * @param	bundleName String specifying the ResourceBundle name 
	 */
	public OptionInfo(String bundleName)
	{

		// getBundle throws MissingResourceException when no bundle of this name can be found, so a
		// subclass that passes a wrong name fails here before any option is set. Every key read
		// below must also exist in the bundle: getString throws MissingResourceException for a
		// missing key, and this constructor never catches it. Order among the keys does not
		// matter, but the bundle must be loaded first.
		m_infoBundle		= ResourceBundle.getBundle(bundleName);

		// The key is read outside the try. A missing eOutputCharSet key still aborts construction;
		// only a name that Charset does not recognize is absorbed below.
		String outputCharSetName	= m_infoBundle.getString("eOutputCharSet");
		try
		{
			m_outputCharSet	=	Charset.valueOf(outputCharSetName);
		}
		catch(Exception ex)
		{
			// Any exception from valueOf, such as one for an unknown or misspelled name, falls
			// back to KVCS_UNKNOWN instead of failing. setOutputCharSet(String) rejects the same
			// input with ExportException instead.
			m_outputCharSet = Charset.KVCS_UNKNOWN;
		}
		// Only the text TRUE, in any letter case, gives true. "yes", "1", an empty value or a typo
		// all give false without an error. Every b-prefixed key below follows the same rule.
		if (m_infoBundle.getString("bForceOutputCharSet").equalsIgnoreCase("TRUE"))
		{
			m_forceOutputCharSet	= new Boolean(true);
		}
		else
		{
			m_forceOutputCharSet	= new Boolean(false);
		}
		String sourceCharSetName	= m_infoBundle.getString("eSrcCharSet");
		try
		{
			m_sourceCharSet			= Charset.valueOf(sourceCharSetName);
		}
		catch(Exception ex)
		{
			// Same fallback as for the output charset: an unrecognized eSrcCharSet becomes
			// KVCS_UNKNOWN rather than aborting construction.
			m_sourceCharSet = Charset.KVCS_UNKNOWN;
		}
		if (m_infoBundle.getString("bForceSrcCharSet").equalsIgnoreCase("TRUE"))
		{
			m_forceSourceCharSet	= new Boolean(true);
		}
		else
		{
			m_forceSourceCharSet = new Boolean(false);
		}
		String outputLanguageIdName	= m_infoBundle.getString("eOutputLanguageID");
		try
	    {
			m_outputLanguageID		= LanguageID.valueOf(outputLanguageIdName);
		}
		catch(Exception ex)
		{
			// An unrecognized eOutputLanguageID becomes Language_UNKNOWN rather than aborting
			// construction.
			m_outputLanguageID		= LanguageID.Language_UNKNOWN;
		}
		if (m_infoBundle.getString("bUseDocumentColors").equalsIgnoreCase("TRUE"))
		{
			m_useDocumentColors		= new Boolean(true);
		}
		else
		{
			m_useDocumentColors		= new Boolean(false);
		}

		if (m_infoBundle.getString("bUseDocumentFontInfo").equalsIgnoreCase("TRUE"))
		{
			m_useDocumentFontInfo	= new Boolean(true);
		}
		else
		{
			m_useDocumentFontInfo	= new Boolean(false);
		}

		if (m_infoBundle.getString("bNbspEmptyCells").equalsIgnoreCase("TRUE"))
		{
			m_nbspEmptyCells		= new Boolean(true);
		}
		else
		{
			m_nbspEmptyCells		= new Boolean(false);
		}

		String tableBorderName			= m_infoBundle.getString("SATableBorder");
		try
		{
			m_tableBorder			=	TableBorder.valueOf(tableBorderName);
		}
		catch(Exception ex)
		{
			// An unrecognized SATableBorder name falls back to SA_BaseOnDocument.
			// setTableBorder(String) throws for the same input.
			m_tableBorder = TableBorder.SA_BaseOnDocument;
		}
		String tableBorderWidthText		= m_infoBundle.getString("nTableBorderWidth");
		// new Integer parses decimal text and throws NumberFormatException for an empty value,
		// surrounding spaces or a non-number. Nothing catches it, so a bad nTableBorderWidth
		// aborts construction. No range check is made, so a width outside 1 to 5 is kept as
		// written.
		m_tableBorderWidth				= new Integer(tableBorderWidthText);
		// String options are stored exactly as read. getString does not return null, so an empty
		// entry stays an empty string here, not null.
		m_baseURL						= m_infoBundle.getString("szBaseURL");
		m_mainURL						= m_infoBundle.getString("szMainURL");
		m_defaultOutputDirectory		= m_infoBundle.getString("szDefaultOutputDirectory");
		m_picturePath					= m_infoBundle.getString("szPicPath");
		m_pictureURL					= m_infoBundle.getString("szPicURL");
		m_javaURL						= m_infoBundle.getString("szJavaURL");

		if (m_infoBundle.getString("bRemoveFileNameSpaces").equalsIgnoreCase("TRUE"))
		{
			m_removeFileNameSpaces		= new Boolean(true);
		}
		else
		{
			m_removeFileNameSpaces = new Boolean(false);
		}
		if (m_infoBundle.getString("bRasterizeFiles").equalsIgnoreCase("TRUE"))
		{
			m_rasterizeFiles			= new Boolean(true);
		}
		else
		{
			m_rasterizeFiles			= new Boolean(false);
		}
		String xResText						= m_infoBundle.getString("cxVectorToRasterXRes");
		// cxVectorToRasterXRes and cyVectorToRasterYRes must both be decimal integers. Either one
		// failing to parse aborts construction with NumberFormatException.
		m_vectorToRasterXRes				= new Integer(xResText);
		String yResText						= m_infoBundle.getString("cyVectorToRasterYRes");
		m_vectorToRasterYRes				= new Integer(yResText);
		String compressionQualityText		= m_infoBundle.getString("nCompressionQuality");
		// Parsed as a signed integer with no range applied. A value that does not parse aborts
		// construction.
		m_compressionQuality				= new Integer(compressionQualityText);
		if(m_infoBundle.getString("bGenerateURLs").equalsIgnoreCase("TRUE"))
		{
			m_generateURLs					= new Boolean(true);
		}
		else
		{
			m_generateURLs					= new Boolean(false);
		}
		
		String maxMemUsage					= m_infoBundle.getString("lcbMaxMemUsage");
		// LONG_MAX, matched in any case, is how the bundle asks for no limit. It is stored as 0,
		// the value getMaximumMemoryUsage treats as unlimited, not as Long.MAX_VALUE.
		if(maxMemUsage.equalsIgnoreCase("LONG_MAX"))
		{
			m_maximumMemoryUsage			= new Long(0);
		}
		else if (maxMemUsage.length() == 0)
		{
			// An empty setting also means unlimited and is stored as 0.
			m_maximumMemoryUsage			= new Long(0);
		}
		else
		{
			// Any other text must parse as a decimal long, e.g. "67108864" for 64 MiB. Anything
			// else, including surrounding spaces, throws NumberFormatException and aborts
			// construction.
			m_maximumMemoryUsage			= new Long(maxMemUsage);
		}
		
		String replaceCharText				= m_infoBundle.getString("cReplaceChar");
        // An empty cReplaceChar gives 0, which stands for no replacement character.
        if (replaceCharText.length() == 0)
        {
			m_replaceCharacter				= new Byte((byte)0);
        }
        else
        {
			// getBytes() encodes with the platform default charset, so non-ASCII text can give a
			// different byte on another platform. Only the first byte is kept. "*" gives 42 and
			// "XY" gives 88 ('X'). Under UTF-8, "é" encodes as C3 A9 and gives (byte)0xC3, which
			// is -61 as a signed Java byte.
			byte byteValue[]				= replaceCharText.getBytes();
			m_replaceCharacter				= new Byte(byteValue[0]);
		}
		String redactText					= m_infoBundle.getString("cRedact");
        // Same conversion as for cReplaceChar: empty gives 0, otherwise the first byte of the
        // default-charset encoding.
        if (redactText.length() == 0)
        {
			m_redact						= new Byte((byte)0);
        }
        else
        {
			byte byteValue[]				= redactText.getBytes();
			m_redact						= new Byte(byteValue[0]);
		}

		if (m_infoBundle.getString("bSupportColumnHeadings").equalsIgnoreCase("TRUE"))
		{
			m_supportColumnHeadings		= new Boolean(true);
		}
		else
		{
			m_supportColumnHeadings		= new Boolean(false);
		}
		if (m_infoBundle.getString("bSupportRowHeadings").equalsIgnoreCase("TRUE"))
		{
			m_supportRowHeadings		= new Boolean(true);
		}
		else
		{
			m_supportRowHeadings		= new Boolean(false);
		}
		if (m_infoBundle.getString("bSupportCellSpan").equalsIgnoreCase("TRUE"))
		{
			m_supportCellSpan			= new Boolean(true);
		}
		else
		{
			m_supportCellSpan			= new Boolean(false);
		}
		if (m_infoBundle.getString("bSupportRowSpan").equalsIgnoreCase("TRUE"))
		{
			m_supportRowSpan			= new Boolean(true);
		}
		else
		{
			m_supportRowSpan			= new Boolean(false);
		}
		if (m_infoBundle.getString("bSupportColumnWidth").equalsIgnoreCase("TRUE"))
		{
			m_supportColumnWidth		= new Boolean(true);
		}
		else
		{
			m_supportColumnWidth		= new Boolean(false);
		}
		if (m_infoBundle.getString("bRemoveEmptyColumns").equalsIgnoreCase("TRUE"))
		{
			m_removeEmptyColumns		= new Boolean(true);
		}
		else
		{
			m_removeEmptyColumns		= new Boolean(false);
		}
		if (m_infoBundle.getString("bEnableEmptyRows").equalsIgnoreCase("TRUE"))
		{
			m_enableEmptyRows			= new Boolean(true);
		}
		else
		{
			m_enableEmptyRows			= new Boolean(false);
		}
		
		String rowsBeforeSplitText			= m_infoBundle.getString("nRowsBeforeSplit");
		// nRowsBeforeSplit must be a decimal integer or construction fails. 0 means the table is
		// never split, and negative values are not rejected here.
		m_rowsBeforeSplit					= new Integer(rowsBeforeSplitText);
		if (m_infoBundle.getString("bRemoveEmptyRows").equalsIgnoreCase("TRUE"))
		{
			m_removeEmptyRows			= new Boolean(true);
		}
		else
		{
			m_removeEmptyRows			= new Boolean(false);
		}
	}


//=============================================================================
//
	/**
	 * Returns the OutputCharSet option. This option defines what
	 * kind of character set the conversion function should generate.
	 * Valid State:	all states except Begun
	 *
	 * @return	java.lang.string - name of the character set
	 * 		or null if not set. 
	 */
	public String getOutputCharSet()
	{
		// m_outputCharSet is private and is assigned on every constructor path, and neither setter
		// stores null. In practice this returns a name, and an unrecognized configured name comes
		// back as "KVCS_UNKNOWN".
		if(m_outputCharSet != null)
		{
			return m_outputCharSet.name();
		}
		else return null;
	}

	/**
	 * Returns the OutputCharSet option. This option defines what
	 * kind of character set the conversion function should generate.
	 * Valid State:	all states except Begun
	 *
	 * @return	Charset - the output character set
	 * 		or null if not set. 
	 */
	public Charset getOutputCharset()
	{
		// Returns KVCS_UNKNOWN, not null, when the configured or set name was empty or
		// unrecognized.
		return m_outputCharSet;
	}
	

	/**
	 * Sets the OutputCharSet option. This option defines what
	 * kind of character set the conversion function should generate.
	 * An empty name selects KVCS_UNKNOWN.
	 * Valid State:	all states except Begun
	 *
	 * @param	name  - the name of the charset option.
	 * @throws	ExportException - if the name is not valid.
	 */
	public void setOutputCharSet(String	name) throws ExportException
	{
		// compareTo is called on the name outside the try, so a null name throws
		// NullPointerException rather than ExportException. The empty string is handled before
		// valueOf so that "" selects KVCS_UNKNOWN instead of raising an error.
		if(name.compareTo("") == 0)
		{
			m_outputCharSet = Charset.KVCS_UNKNOWN;
		}
		else
		{
			try
			{
				m_outputCharSet = Charset.valueOf(name);
			}
			catch(Exception ex)
			{
				// Unlike the constructor, which falls back to KVCS_UNKNOWN, this rejects an
				// unknown name. The previous charset is left unchanged.
				throw new ExportException("Invalid character set type for output.");
			}
		}
	}
	
	/**
	 * Sets the OutputCharSet option. This option defines what
	 * kind of character set the conversion function should generate.
	 * Valid State:	all states except Begun
	 *
	 * @param	charSet  - the charset option.
	 * @throws	ExportException - if the charset is null.
	 */
	
	public void setOutputCharset(Charset charSet) throws ExportException
	{

		// null is rejected so the field always keeps a value. setOutputLanguageID(LanguageID) and
		// setTableBorder(TableBorder) ignore null silently instead.
		if( charSet != null)
		{
			m_outputCharSet = charSet;
		}
		else 
		{
			throw new ExportException("Invalid character set type for output.");
		}
	}

//=============================================================================
//
	/**
	 * gets the ForceOutputCharSet option. This controls whether the Converter
	 * should decode the document source and re-encode it in the Output
	 * Charset or just stay in the source character set. 
	 * Valid State:	all states except Begun
	 *
	 * @return	Boolean of true if format conversion is
	 *			controlled by output charset or false if converted
	 *			to source charset.
	 */
	public Boolean getForceOutputCharSet()
	{
		return m_forceOutputCharSet;
	}
//=============================================================================
//	
	/**
	 * Sets the ForceOutputCharSet option. This controls whether the Converter
	 * should decode the document source and re-encode it in the Output
	 * Charset or just stay in the source character set. 
	 * Valid State:	all states except Begun
	 *
	 * @param	value whether to force conversion to the output charset
	 */
	public void setForceOutputCharSet(Boolean value)
	{
		// No null check: a null value is stored and later returned by getForceOutputCharSet. The
		// other Boolean setters below behave the same way.
		m_forceOutputCharSet = value;
	}
//=============================================================================
	
	   /**
     * Returns the SourceCharSet option. This option allows specification of a
     * character set to use with unknown codepages. It is only used when SourceCodePage
     * is set to KV_CP_NotSpecified or KV_CP_Autodetect. If identified, you can use the
     * code equivalent of this character set.
     * Commonly used options are:
     * KVCS_APPLE_CHINESE_S, KVCS_APPLE_CHINESE_T, KVCS_APPLE_JAPANESE, KVCS_APPLE_KOREAN,KVCS_APPLE_ROMAN
     * BIG5_T, EUC_CN, EUC_JP, EUC_KR, GB18030_S, GB2312_S,HKSCS_T,, HKSCS-2001_T, ISO_FI, ISO_SV,
     * KOI8_R, KOI8_U, KS_C_5601_S, KS_C_5601_T, MACARABIC, MACCROATIAN, MACCROATIAN_EU, MACCYRILLIC,
     * MACCYRILLIC_EU, MACGREEK, MACHEBREW, MACICELAND,MACROMAN, MACROMANIA, MACTHAI, MACTURKISH, MACUKRAINE,
     * SHIFT_JIS, TIS620, US_ASCII, UTF_16, UTF_16BE, UTF_16LE, UTF_8, UTF_8_MAC, WINDOWS_1250,
     * WINDOWS_1251, WINDOWS_1252, WINDOWS_1253, WINDOWS_1254, WINDOWS_1255, WINDOWS_1256,
     * WINDOWS_1257,WINDOWS_1258, WINDOWS_874, WINDOWS_932, WINDOWS_936, WINDOWS_949, WINDOWS_950
     * Valid State:	 all states besides Begun
     * 
    * @return 	java.lang.string - name of the character set of the source document
     * 		or null if not set
     * */


	public String getSourceCharSet()
	{
		// Same invariant as the output charset: every constructor path and setter leaves a value,
		// so an unrecognized configured name is reported as "KVCS_UNKNOWN".
		if(m_sourceCharSet != null)
		{
			return m_sourceCharSet.name();
		}
		else return null;
	}

	
    /**
     * Returns the SourceCharSet option. This option allows specification of a
     * character set to use with unknown codepages. It is only used when SourceCodePage
     * is set to KV_CP_NotSpecified or KV_CP_Autodetect. If identified, you can use the
     * code equivalent of this character set.
     * Commonly used options are:
     * KVCS_APPLE_CHINESE_S, KVCS_APPLE_CHINESE_T, KVCS_APPLE_JAPANESE, KVCS_APPLE_KOREAN,KVCS_APPLE_ROMAN
     * BIG5_T, EUC_CN, EUC_JP, EUC_KR, GB18030_S, GB2312_S,HKSCS_T,, HKSCS-2001_T, ISO_FI, ISO_SV,
     * KOI8_R, KOI8_U, KS_C_5601_S, KS_C_5601_T, MACARABIC, MACCROATIAN, MACCROATIAN_EU, MACCYRILLIC,
     * MACCYRILLIC_EU, MACGREEK, MACHEBREW, MACICELAND,MACROMAN, MACROMANIA, MACTHAI, MACTURKISH, MACUKRAINE,
     * SHIFT_JIS, TIS620, US_ASCII, UTF_16, UTF_16BE, UTF_16LE, UTF_8, UTF_8_MAC, WINDOWS_1250,
     * WINDOWS_1251, WINDOWS_1252, WINDOWS_1253, WINDOWS_1254, WINDOWS_1255, WINDOWS_1256,
     * WINDOWS_1257,WINDOWS_1258, WINDOWS_874, WINDOWS_932, WINDOWS_936, WINDOWS_949, WINDOWS_950
     * Valid State:	 all states besides Begun
     * 
    * @return 	Charset - the character set of the source document
     * 		or null if not set
     * */


	public Charset getSourceCharset()
	{
			// KVCS_UNKNOWN, not null, when the configured or set name was empty or unrecognized.
			return m_sourceCharSet;
	}
//=============================================================================
//
	/**
	 * Sets the Source Charset option. This option allows specification of a
	 * character set to use with unknown codepages. It is only used when SourceCodePage
	 * is set to KV_CP_NotSpecified or KV_CP_Autodetect. If identified, use the
	 * code equivalent of this character set. An empty name selects KVCS_UNKNOWN.
	 * Commonly used options are:
	 * KVCS_APPLE_CHINESE_S, KVCS_APPLE_CHINESE_T, KVCS_APPLE_JAPANESE, KVCS_APPLE_KOREAN,KVCS_APPLE_ROMAN
     * BIG5_T, EUC_CN, EUC_JP, EUC_KR, GB18030_S, GB2312_S,HKSCS_T,, HKSCS-2001_T, ISO_FI, ISO_SV,
     * KOI8_R, KOI8_U, KS_C_5601_S, KS_C_5601_T, MACARABIC, MACCROATIAN, MACCROATIAN_EU, MACCYRILLIC,
     * MACCYRILLIC_EU, MACGREEK, MACHEBREW, MACICELAND,MACROMAN, MACROMANIA, MACTHAI, MACTURKISH, MACUKRAINE,
     * SHIFT_JIS, TIS620, US_ASCII, UTF_16, UTF_16BE, UTF_16LE, UTF_8, UTF_8_MAC, WINDOWS_1250,
     * WINDOWS_1251, WINDOWS_1252, WINDOWS_1253, WINDOWS_1254, WINDOWS_1255, WINDOWS_1256,
     * WINDOWS_1257,WINDOWS_1258, WINDOWS_874, WINDOWS_932, WINDOWS_936, WINDOWS_949, WINDOWS_950
     * Valid State:	all states besides Begun
	 *
	 * @param	name    - name of the character set
	 * @exception		ExportException
	 *					if name of charset is not valid. 
	 */
	public   void setSourceCharSet(String  name)
		throws ExportException
	{
		// A null name throws NullPointerException here, before the try. "" selects KVCS_UNKNOWN
		// instead of being passed to valueOf.
		if(name.compareTo("") == 0)
		{
			m_sourceCharSet = Charset.KVCS_UNKNOWN;
		}
		else
		{
			try
			{
				m_sourceCharSet = Charset.valueOf(name);
			}
			catch(Exception ex)
			{
				// An unknown name throws, and the previous source charset is kept. The constructor
				// falls back to KVCS_UNKNOWN for the same input.
				throw new ExportException("Invalid character set type for source.");
			}
		}
		   
	}


    /**
    * Sets the Source Charset option. This option allows specification of a
    * character set to use with unknown codepages. It is only used when SourceCodePage
    * is set to KV_CP_NotSpecified or KV_CP_Autodetect. If identified, use the
    * code equivalent of this character set.
    * Commonly used options are:
    * KVCS_APPLE_CHINESE_S, KVCS_APPLE_CHINESE_T, KVCS_APPLE_JAPANESE, KVCS_APPLE_KOREAN,KVCS_APPLE_ROMAN
    * BIG5_T, EUC_CN, EUC_JP, EUC_KR, GB18030_S, GB2312_S,HKSCS_T,, HKSCS-2001_T, ISO_FI, ISO_SV,
    * KOI8_R, KOI8_U, KS_C_5601_S, KS_C_5601_T, MACARABIC, MACCROATIAN, MACCROATIAN_EU, MACCYRILLIC,
    * MACCYRILLIC_EU, MACGREEK, MACHEBREW, MACICELAND,MACROMAN, MACROMANIA, MACTHAI, MACTURKISH, MACUKRAINE,
    * SHIFT_JIS, TIS620, US_ASCII, UTF_16, UTF_16BE, UTF_16LE, UTF_8, UTF_8_MAC, WINDOWS_1250,
    * WINDOWS_1251, WINDOWS_1252, WINDOWS_1253, WINDOWS_1254, WINDOWS_1255, WINDOWS_1256,
    * WINDOWS_1257,WINDOWS_1258, WINDOWS_874, WINDOWS_932, WINDOWS_936, WINDOWS_949, WINDOWS_950
    * Valid State:	all states besides Begun
    *
    * @param	charSet  - the charset of  the source document
	* @exception		ExportException
	*					if the charset is null. 
    */
	public   void setSourceCharset(Charset charSet)
		throws ExportException
	{
		// null is rejected, so m_sourceCharSet never becomes null through this setter.
		if( charSet != null)
		{
			m_sourceCharSet = charSet;
		}
		else 
		{
			throw new ExportException("Invalid character set type for source.");
		}
	}
//=============================================================================
//
	/**
	 * gets the FORCE SourceCharset option. This controls whether the DECODER
	 * should decode the document source in Source Charset or 
	 * just stay in the source Codepage provided. 
	 * Valid State:	all states except Begun
	 * @return	true or false depending on what is set.
	 */
	public Boolean getForceSourceCharSet()
	{
		return m_forceSourceCharSet;
	}
//=============================================================================
//	
	/**
	 * Sets the FORCE SourceCharset option. This controls whether the DECODER
	 * should decode the document source in Source Charset or 
	 * just stay in the source Codepage provided. 
	 * Valid State:	all states except Begun
	 *
	 * @param	value<BR>				
	 *				If value is true, the source charset 
	 *				field will be used to convert the input codepage
	 *		to the output charset and codepage.<BR>
	 *				If value is false, then the decoder will not 
	 *				respect the set Source Charset<BR>
	 */
	public void setForceSourceCharSet(Boolean value )
	{
		// Stored without a null check; getForceSourceCharSet then returns null.
		m_forceSourceCharSet = value;
	}
//=============================================================================
//	

	/**
	 * Retrieves the output language ID for output document localization information.
	 * Valid State:	 all states besides Begun
	 *
	 * @return LanguageID - the language in which localized output is written.
	 */
	public LanguageID getOutputLanguageID()
	{
		return m_outputLanguageID;
	}

	/**
	 * Sets the output language ID for output document localization information.
	 * Valid State:	 all states besides Begun
	 *
	 * @param 	name output language ID name
	 * @throws	ExportException if the name is not valid
	 */
	public void setOutputLanguageID(String name) throws ExportException
	{
		try
		{
			// Unlike the charset setters, there is no empty-name case here. Every name, empty
			// included, goes to LanguageID.valueOf, and any exception it throws is reported as
			// ExportException with the previous language kept.
			m_outputLanguageID = LanguageID.valueOf(name);
		}
		catch(Exception ex)
		{
			throw new ExportException("Invalid Language ID type.");
		}
	}

	/**
	 * Sets the output language ID for output document localization information.
	 * A null value is ignored.
	 * Valid State:	 all states besides Begun
	 *
	 * @param 	langID output language ID
	 */
	public void setOutputLanguageID(LanguageID langID)
	{
		if(langID != null)
		{
			// A null langID never reaches this line, so it is ignored silently and the previous
			// language stays.
			m_outputLanguageID = langID;
		}
	}
	
//=============================================================================
//
	/**
	 * Retrieves whether to include color information contained in rich text document formats.
	 * Valid State:	 all states besides Begun
	 *
	 * @return Boolean<br>
	 *		true	- use document color information<br>
	 *		false	- do not use document color information.
	 */
	public Boolean getUseDocumentColors()
	{
		return m_useDocumentColors;
	}
//=============================================================================
//
	/**
	 * Determines whether to include color information contained in rich text document formats.
	 * Valid State:	 all states besides Begun
	 *
	 * @param	value useDocumentColors
	 */
	public void setUseDocumentColors(Boolean value)
	{
		// A null value is accepted and stored.
		m_useDocumentColors = value;
	}
	
	/**
	 * Retrieves whether to include font information contained in rich text document formats.
	 * Valid State:	 all states besides Begun
	 *
	 * @return Boolean<br>
	 *		true	- use document font information<br>
	 *		false	- do not use document font information.
	 */
	public Boolean getUseDocumentFontInfo()
	{
		return m_useDocumentFontInfo;
	}
//=============================================================================
//
	/**
	 * Determines whether to include font information contained in rich text document formats.
	 * Valid State:	 all states besides Begun
	 *
	 * @param	value useDocumentFontInfo
	 */
	public void setUseDocumentFontInfo(Boolean value)
	{
		m_useDocumentFontInfo = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves whether to place a non-breaking space character in table cells that contain no data.
	 * Valid State:	 all states besides Begun
	 *
	 * @return Boolean<br>
	 *		true	- place non-breaking space characters in empty table cells.<br>
	 *		false	- do not place non-breaking space characters in empty table cells.
	 */
	public Boolean getNbspEmptyCells()
	{
		return m_nbspEmptyCells;
	}

//=============================================================================
//
	/**
	 * Determines whether to place a non-breaking space character in table cells that contain no data.
	 * Valid State:	 all states besides Begun
	 *
	 * @param value - place non-breaking space characters in empty table cells.<br>
	 */
	public void setNbspEmptyCells(Boolean value)
	{
		m_nbspEmptyCells = value;
	}
	
//=============================================================================
//

	/**
	 * Retrieves whether to generate table borders.
	 * Valid State:	 all states besides Begun
	 *
	 * @return TableBorder - the table border mode
	 */
	public TableBorder getTableBorder()
	{
		return m_tableBorder;
	}

//=============================================================================
//
	/**
	 * Selects whether to generate table borders by the name of a TableBorder value.
	 * Valid State:	 all states besides Begun
	 *
	 * @param name name of the TableBorder value
	 * @throws ExportException if the name is not valid
	 */
	public void setTableBorder(String name) throws ExportException
	{
		try
		{
			// Any exception from valueOf becomes ExportException and the previous border mode is
			// kept. The constructor uses SA_BaseOnDocument for the same input instead.
			m_tableBorder = TableBorder.valueOf(name);
		}
		catch(Exception ex)
		{
			throw new ExportException("Invalid table border type.");
		}
	}
	
//=============================================================================
//
	/**
	 * Selects whether to generate table borders. A null value is ignored.
	 * Valid State:	 all states besides Begun
	 *
	 * @param value the table border mode, e.g. SA_BaseOnDocument - borders will be added to
	 *						an HTML table if its corresponding table in the original
	 *						document contains black borders. Otherwise,
	 *						they will be omitted.
	 */
	public void setTableBorder(TableBorder value)
	{
		// null is ignored, so the border mode never becomes null through this setter.
		if(value != null)
		{
			m_tableBorder = value;
		}
	}
	
//=============================================================================
//
	/**
	 * Retrieves the width of the generated table border.
	 * Valid State:	 all states besides Begun
	 *
	 * @return int border width between 1 and 5<br>
	 *		Note: a width of 1 will assume the fewest white space; a width of 5
	 *		will decorate more white-space lengths.
	 */
	public Integer getTableBorderWidth()
	{
		return m_tableBorderWidth;
	}

//=============================================================================
//
	/**
	 * Selects the width of the generated table border.
	 * Valid State:	 all states besides Begun
	 *
	 * @param value border width (between 1 and 5)<br>
	 *		Note: a width of 1 will assume the fewest white space; a width of 5
	 *		will decorate more white-space lengths.
	 */
	public void setTableBorderWidth(Integer value)
	{
		// Stored without a range check. The 1 to 5 range is not enforced here, and null is
		// accepted.
		m_tableBorderWidth = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves the base URL which will be used when resolving relative URL references.
	 * Valid State:	 all states besides Begun
	 *
	 * @return string for base URL
	 */
	public String getBaseURL()
	{
		return m_baseURL;
	}

//=============================================================================
//
	/**
	 * Selects the base URL which will be used when resolving relative URL references.
	 * Valid State:	 all states besides Begun
	 *
	 * @param value string for base URL
	 */
	public void setBaseURL(String value)
	{
		// Stored as given. Null and empty strings are both accepted, and no URL syntax is checked.
		m_baseURL = value;
	}

//=============================================================================
//
	/**
	 * Retrieves the main URL which will be used in combination with the BaseURL
	 * to create the full URL reference.
	 * Valid State:	 all states besides Begun
	 *
	 * @return string for main URL
	 */
	public String getMainURL()
	{
		return m_mainURL;
	}

//=============================================================================
//
	/**
	 * Selects the main URL which will be used in combination with the BaseURL
	 * to create the full URL reference.
	 * Valid State:	 all states besides Begun
	 *
	 * @param value string for main URL
	 */
	public void setMainURL(String value)
	{
		m_mainURL = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves the output directory in which the results will be stored.
	 * Valid State:	 all states besides Begun
	 *
	 * @return string for the default output directory
	 */
	public String getDefaultOutputDirectory()
	{
		return m_defaultOutputDirectory;
	}

//=============================================================================
//
	/**
	 * Selects the output directory in which the results will be stored.
	 * Valid State:	 all states besides Begun
	 *
	 * @param value string for the default output directory
	 */
	public void setDefaultOutputDirectory(String value)
	{
		m_defaultOutputDirectory = value;
	}

//=============================================================================
//
	/**
	 * Retrieves the directory in which the embedded pictures will be stored.
	 * If set, allows the client to specify a location for the embedded saved
	 * files. If a file path is not specified, the embedded pictures will be
	 * saved in the same directory as the HTML document.
	 * This property is used only when images are being used, instead of file
	 * references.
	 * Valid State:	 all states besides Begun
	 *
	 * @return string for embedded pictures path
	 */
	public String getPicturePath()
	{
		return m_picturePath;
	}

//=============================================================================
//
	/**
	 * Selects the directory in which the embedded pictures will be stored.
	 * If set, allows the client to specify a location for the embedded saved
	 * files. If a file path is not specified, the embedded pictures will be
	 * saved in the same directory as the HTML document.
	 * This property is used only when images are being used, instead of file
	 * references.
	 * Valid State:	 all states besides Begun
	 *
	 * @param value string for embedded pictures path
	 */
	public void setPicturePath(String value)
	{
		// Stored as given, with no check that the directory exists.
		m_picturePath = value;
	}

//=============================================================================
//
	/**
	 * Retrieves the URL to be referenced in the HTML document
	 * for embedded pictures.
	 * Valid State:	 all states besides Begun
	 *
	 * @return string for use in a picture URL reference
	 */
	public String getPictureURL()
	{
		return m_pictureURL;
	}

//=============================================================================
//
	/**
	 * Selects the URL to be referenced in the HTML document for embedded pictures.
	 * Valid State:	 all states besides Begun
	 *
	 * @param value string for use in a picture URL reference
	 */
	public void setPictureURL(String value)
	{
		m_pictureURL = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves the URL to be appended to a Java class name in the class archive.
	 * Valid State:	 all states besides Begun
	 *
	 * @return string for use in a Java class name reference
	 */
	public String getJavaURL()
	{
		return m_javaURL;
	}

//=============================================================================
//
	/**
	 * Sets the URL to be appended to a Java class name in the class archive.
	 * Valid State:	 all states besides Begun
	 *
	 * @param value string for use in a Java class name reference
	 */
	public void setJavaURL(String value)
	{
		m_javaURL = value;
	}

//=============================================================================
//
	/**
	 * Retrieves whether to remove or replace spaces in output file names.
	 * Valid State:	 all states besides Begun
	 *      <br>Boolean(true)     - remove spaces<br>
	 *		<br>Boolean(false)    - replace spaces with underscore<br> 		
	 */
	public Boolean getRemoveFileNameSpaces()
	{
		return m_removeFileNameSpaces;
	}

//=============================================================================
//
	/**
	 * Selects whether to remove or replace spaces in output file names.
	 * Valid State:	 all states besides Begun
	 *      <br>Boolean(true)     - remove spaces<br>
	 *		<br>Boolean(false)    - replace spaces with underscore<br> 		
	 */
	public void setRemoveFileNameSpaces(Boolean value)
	{
		m_removeFileNameSpaces = value;
	}

//=============================================================================
//
	/**
	 * Retrieves whether to convert vector images into raster images with the Raster Image Export Module.
	 *		<br>Boolean(false)    - do not convert vector images into raster images<br>
	 *		<br>Boolean(true)     - convert vector images into raster images<br>
	 * Valid State:	 all states besides Begun
	 *		
	 */
	public Boolean getRasterizeFiles()
	{
		return m_rasterizeFiles;
	}

//=============================================================================
//
	/**
	 * Selects whether to convert vector images into raster images with the Raster Image Export Module.
	 * Valid State:	 all states besides Begun
	 *		
	 */
	public void setRasterizeFiles(Boolean value)
	{
		m_rasterizeFiles = value;
	}

//=============================================================================
//
	/**
	 * Retrieves the X resolution of the raster image created from the vector graphic derived from a scalable graphic.
	 * Valid State:	 all states besides Begun
	 *		
	 */
	public Integer getVectorToRasterXRes()
	{
		return m_vectorToRasterXRes;
	}

//=============================================================================
//
	/**
	 * Selects the X resolution of the raster image created from the vector graphic derived from a scalable graphic.
	 * Valid State:	 all states besides Begun
	 *		
	 */
	public void setVectorToRasterXRes(Integer value)
	{
		// No range or null check; the value is stored as given, as is the Y resolution below.
		m_vectorToRasterXRes = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves the Y resolution of the raster image created from the vector graphic derived from a scalable graphic.
	 * Valid State:	 all states besides Begun
	 *		
	 */
	public Integer getVectorToRasterYRes()
	{
		return m_vectorToRasterYRes;
	}

//=============================================================================
//
	/**
	 * Selects the Y resolution of the raster image created from the vector graphic derived from a scalable graphic.
	 * Valid State:	 all states besides Begun
	 *		
	 */
	public void setVectorToRasterYRes(Integer value)
	{
		m_vectorToRasterYRes = value;
	}

//=============================================================================
//
	/**
	 * Determines the type of JPEG compression quality to use if JPEGs are generated.
	 * Valid State:	 all states besides Begun
	 *		
	 */
	public Integer getCompressionQuality()
	{
		return m_compressionQuality;
	}
	
//=============================================================================
//
	/**
	 * Determines the type of JPEG compression quality to use if JPEGs are generated.
	 * Valid State:	 all states besides Begun
	 *		
	 */
	public void setCompressionQuality(Integer value)
	{
		// Stored as given with no range check. The constructor reads the initial value from
		// nCompressionQuality.
		m_compressionQuality = value;
	}

//=============================================================================
//
	/**
	 * Retrieves whether to generate URLs to reference the embedded object if object export is used.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)     - generate URLs<br>
	 *		<br>Boolean(false)    - don't generate URLs<br>
	 *		
	 */
	public Boolean getGenerateURLs()
	{
		return m_generateURLs;
	}

//=============================================================================
//
	/**
	 * Selects whether to generate URLs to reference the embedded object if object export is used.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)     - generate URLs<br>
	 *		<br>Boolean(false)    - don't generate URLs<br>
	 *		
	 */
	public void setGenerateURLs(Boolean value)
	{
		m_generateURLs = value;
	}
	
//=============================================================================
//
	/**
	 * Determines the maximum number of bytes of memory to allocate.
	 * Valid State:	 all states besides Begun
	 *		<br> 0  - unlimited memory usage<br>
	 *		<br> otherwise - the size of the memory allocation in bytes<br>
	 */
	public Long getMaximumMemoryUsage()
	{
		return m_maximumMemoryUsage;
	}
	
//=============================================================================
//
	/**
	 * Selects the maximum number of bytes of memory to allocate.
	 * Valid State:	 all states besides Begun
	 *		<br> 0  - unlimited memory usage<br>
	 *		<br> otherwise - the size of the memory allocation in bytes<br>
	 */
	public void setMaximumMemoryUsage(Long value)
	{
		// 0 means unlimited, matching LONG_MAX or an empty value in the bundle. No conversion is
		// done here, so Long.MAX_VALUE passed in is stored as is, not as 0.
		m_maximumMemoryUsage = value;
	}
	
//=============================================================================
//
	/**
	 * Determines the char to use as a replacement for redaction areas in text
	 * Valid State:	 all states besides Begun
	 *		<br> 0  - use no char when replacing a redaction area in text<br>
	 *		<br>The char to use in place of the redaction area.
	 */
	public Byte getReplaceCharacter()
	{
		return m_replaceCharacter;
	}
	
//=============================================================================
//
	/**
	 * Selects the char to use as a replacement for redaction areas in text
	 * Valid State:	 all states besides Begun
	 *		<br> 0  - use no char when replacing a redaction area in text<br>
	 *		<br>The char to use in place of the redaction area.
	 */
	public void setReplaceCharacter(Byte value)
	{
		// Stored as given; 0 means no replacement character. The constructor derives the initial
		// value from the first byte of cReplaceChar.
		m_replaceCharacter = value;
	}

//=============================================================================
//
	/**
	 * Determines the redaction signature.
	 * Valid State:	 all states besides Begun
	 */
	public Byte getRedact()
	{
		return m_redact;
	}

//=============================================================================
//
	/**
	 * Selects the redaction signature.
	 * Valid State:	 all states besides Begun
	 */
	public void setRedact(Byte value)
	{
		// Stored as given. The constructor derives the initial value from the first byte of
		// cRedact, or 0 when it is empty.
		m_redact = value;
	}

//=============================================================================
//
	/**
	 * Retrieves whether to preserve empty column header cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - preserve empty column header cells<br>
	 *		<br>Boolean(false)  - remove empty column header cells<br>
	 *		
	 */
	public Boolean getSupportColumnHeadings()
	{
		return m_supportColumnHeadings;
	}
	
//=============================================================================
//
	/**
	 * Selects whether to preserve empty column header cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - preserve empty column header cells<br>
	 *		<br>Boolean(false)  - remove empty column header cells<br>
	 *		
	 */
	public void setSupportColumnHeadings(Boolean value)
	{
		m_supportColumnHeadings = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves whether to preserve empty row header cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - preserve empty row header cells<br>
	 *		<br>Boolean(false)  - remove empty row header cells<br>
	 *		
	 */
	public Boolean getSupportRowHeadings()
	{
		return m_supportRowHeadings;
	}

//=============================================================================
//
	/**
	 * Selects whether to preserve empty row header cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - preserve empty row header cells<br>
	 *		<br>Boolean(false)  - remove empty row header cells<br>
	 *		
	 */
	public void setSupportRowHeadings(Boolean value)
	{
		m_supportRowHeadings = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves whether to support cell span across multiple cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - support cell span<br>
	 *		<br>Boolean(false)  - ignore cell span<br>
	 *		
	 */
	public Boolean getSupportCellSpan()
	{
		return m_supportCellSpan;
	}

//=============================================================================
//
	/**
	 * Selects whether to support cell span across multiple cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - support cell span<br>
	 *		<br>Boolean(false)  - ignore cell span<br>
	 *		
	 */
	public void setSupportCellSpan(Boolean value)
	{
		m_supportCellSpan = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves whether to support row span across multiple cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - support row span<br>
	 *		<br>Boolean(false)  - ignore row span<br>
	 *		
	 */
	public Boolean getSupportRowSpan()
	{
		return m_supportRowSpan;
	}

//=============================================================================
//
	/**
	 * Selects whether to support row span across multiple cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - support row span<br>
	 *		<br>Boolean(false)  - ignore row span<br>
	 *		
	 */
	public void setSupportRowSpan(Boolean value)
	{
		m_supportRowSpan = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves whether to adjust the width of cells based on their width in the source document.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - adjust cell width<br>
	 *		<br>Boolean(false)  - ignore cell width<br>
	 *		
	 */
	public Boolean getSupportColumnWidth()
	{
		return m_supportColumnWidth;
	}

//=============================================================================
//
	/**
	 * Selects whether to adjust the width of cells based on their width in the source document.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - adjust cell width<br>
	 *		<br>Boolean(false)  - ignore cell width<br>
	 *		
	 */
	public void setSupportColumnWidth(Boolean value)
	{
		m_supportColumnWidth = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves whether to remove empty columns in tables.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - Remove empty columns from the table<br>
	 *		<br>Boolean(false)  - don't remove empty columns<br>
	 *		
	 */
	public Boolean getRemoveEmptyColumns()
	{
		return m_removeEmptyColumns;
	}

//=============================================================================
//
	/**
	 * Selects whether to remove empty columns in tables.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - Remove empty columns from the table<br>
	 *		<br>Boolean(false)  - don't remove empty columns<br>
	 *		
	 */
	public void setRemoveEmptyColumns(Boolean value)
	{
		m_removeEmptyColumns = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves whether to fill in empty table rows and cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - create uniform table rows<br>
	 *		<br>Boolean(false)  - don't add empty cells if they are not seen in the source document.<br>
	 *		
	 */
	public Boolean getEnableEmptyRows()
	{
		return m_enableEmptyRows;
	}

//=============================================================================
//
	/**
	 * Selects whether to fill in empty table rows and cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - create uniform table rows<br>
	 *		<br>Boolean(false)  - don't add empty cells if they are not seen in the source document.<br>
	 *		
	 */
	public void setEnableEmptyRows(Boolean value)
	{
		m_enableEmptyRows = value;
	}
	
//=============================================================================
//
	/**
	 * Retrieves the number of rows after which a table is split.
	 * A value of 0 means the table is not split.
	 * Valid State:	 all states besides Begun
	 *		
	 */
	public Integer getRowsBeforeSplit() {
		return m_rowsBeforeSplit;
	}

//=============================================================================
//
	/**
	 * Selects the number of rows after which a table is split.
	 * A value of 0 means the table is not split.
	 * Valid State:	 all states besides Begun
	 *		
	 */
	public void setRowsBeforeSplit(Integer rowsBeforeSplit) {
		// Stored unchecked. 0 keeps tables unsplit, and null or negative values are accepted.
		m_rowsBeforeSplit = rowsBeforeSplit;
	}
	
//=============================================================================
//
	/**
	 * Retrieves whether to remove rows containing empty cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - remove rows containing empty cells<br>
	 *		<br>Boolean(false)  - do not remove rows containing empty cells<br>
	 *		
	 */
	public Boolean getRemoveEmptyRows() {
		return m_removeEmptyRows;
	}

//=============================================================================
//
	/**
	 * Selects whether to remove rows containing empty cells.
	 * Valid State:	 all states besides Begun
	 *		<br>Boolean(true)   - remove rows containing empty cells<br>
	 *		<br>Boolean(false)  - do not remove rows containing empty cells<br>
	 *		
	 */
	public void setRemoveEmptyRows(Boolean removeEmptyRows) {
		// A null value is accepted and stored.
		m_removeEmptyRows = removeEmptyRows;
	}

}
