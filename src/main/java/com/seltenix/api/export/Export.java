package com.seltenix.api.export;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Export abstract class is the base class used for implementing the supported conversion functions.
 *  <P>
 *  This class encapsulates a file converter defined by the convert() methods, as well as the sub-file extraction
 *  and configuration methods required to implement the Export services.
 * <P>
 */
public abstract class Export
{
    
    /**
     * Visible only to subclasses and this package; it is not one of the public option or metadata
     * constants below.
     */
    protected static final int KVX_TEST_SETPIDZERO  = 1;

    /** Value returned by InputStream.read at end of stream. */
    private static final int   END_MARKER         = -1;
    /** Size of the blocks read from an input stream. */
    private static final int   READ_SIZE_BYTES    = 1000;

    /** The array containing the style mappings. */
    private StyleMapping m_styleMapping[] = null;
    /** The export directory. */
    private String m_exportDirectory = new String("");
    /** The string identifying the user specified INI file name. */
    private String m_iniFileName = new String("");
    // The external style file:
    private String m_externalStyleFile = new String("");
    // The configuration options:
    private Hashtable m_configOptions = new Hashtable();
    /** Input file data. */
    transient byte [] m_inputData = null;
    /** The string that identifies the input file to convert. */
    transient String m_inputFile = null;
    /** An array of Strings representing the converted file list. */
    private String m_convertFileList[] = null;
    /** The AutoDetectInfo object that holds information about the input document, that was obtained by 
     * calling getAutoDetectInfo method. 
     */
    AutoDetectInfo m_autoDetectInfo = null;
    /** The SummaryInfo object that holds information about the input document, that was obtained by 
     * calling getSummaryInfo method.
     */
    SummaryInfo m_summaryInfo[] = null;

	// Extract result context data:
	/** long data representing the extract results context. */
	transient long m_exportContext = 0;
    
    /** Public Constants */
    // KVFileMetaDataType_t
    public static final int KVPR_ENTRYID                = 0x0fff0102;
    /**
     * These metadata identifiers are plain ints that callers pass in the metadataIds array of
     * extGetSubFileMetadata. Keep every value unique, because two names sharing a value would ask
     * for the same item.
     */
    public static final int KVPR_DISPLAY_TO             = 0x0e04001e;
    public static final int KVPR_SENT_REPRESENTING_NAME = 0x0042001e;
    public static final int KVPR_DISPLAY_CC             = 0x0e03001e;
    public static final int KVPR_DISPLAY_BCC            = 0x0e02001e;
    public static final int KVPR_SUBJECT                = 0x0037001e;
    public static final int KVPR_CLIENT_SUBMIT_TIME     = 0x00390040;
    public static final int KVPR_MESSAGE_DELIVERY_TIME  = 0x0e060040;
    public static final int KVPR_IMPORTANCE             = 0x00170003;
    public static final int KVPR_MESSAGE_CLASS          = 0x001a001e;
    public static final int KVPR_CONVERSATION_TOPIC     = 0x0070001e;
    public static final int KVPR_CONVERSATION_INDEX     = 0x00710102;
    public static final int KVPR_HASATTACH              = 0x0e1b000b;
    /**
     * The two subfile identifiers have the top bit set, so as Java ints they are negative:
     * 0x80000001 is -2147483647 and 0x80000002 is -2147483646. Compare identifiers with == against
     * these constants, never with range tests such as id > 0.
     */
    public static final int KVPR_SUBFILE_PARENTINDEX    = 0x80000001;
    public static final int KVPR_SUBFILE_TYPE           = 0x80000002;

    // KVPDFLogicalOrder_t - All
    public static final int PDF_LOGICAL_ORDER_RAW       = 0x00000000;
    /**
     * Only the values 0 to 3 are defined here, and RAW is 0, so an int that was never assigned
     * reads as PDF_LOGICAL_ORDER_RAW.
     */
    public static final int PDF_LOGICAL_ORDER_LTR       = 0x00000001;
    public static final int PDF_LOGICAL_ORDER_RTL       = 0x00000002;
    public static final int PDF_LOGICAL_ORDER_AUTO      = 0x00000003;

    // KVConfigOption_t - All
    // Conversion Option
    public static final int  CFG_SETTEMPDIRECTORY      = 0x00000040;
    /**
     * Each option type is a single distinct bit, and setConfigOption also uses it as the key in
     * m_configOptions. A new constant that reuses a value would silently replace the other
     * option's entry.
     */
    public static final int  CFG_SETXMLCONFIGINFO      = 0x00000080;
    public static final int  CFG_DELSOFTHYPHEN         = 0x00000200;
    // MS Word Option
    public static final int  CFG_WP_NOCOMMENTS         = 0x00001000;
    public static final int  CFG_WP_SHOWHIDDENTEXT     = 0x00002000;
    public static final int  CFG_WP_SHOWDATEFIELDCODE  = 0x00004000;
    public static final int  CFG_WP_SHOWFILENAMEFIELDCODE = 0x00008000;
    public static final int  CFG_SS_SHOWHIDDENINFOR    = 0x00010000;
    // MS Excel Option
    public static final int  CFG_SS_SHOWCOMMENTS       = 0x00020000;
    public static final int  CFG_SS_SHOWFORMULA        = 0x00040000;
    // MS Powerpoint Option
    public static final int  CFG_PG_HIDEHIDDENSLIDE    = 0x00080000;
    public static final int  CFG_PG_HIDECOMMENT        = 0x00100000;
    public static final int  CFG_PG_SHOWCOMMENTSSLIDE  = 0x00200000;
    public static final int  CFG_PG_SHOWSLIDENOTES     = 0x00400000;
    // PDF Option
    public static final int  CFG_SETPASSWORD           = 0x00800000;
    /**
     * The named bits jump from 0x00800000 to 0x04000000. The type 33554432 tested in
     * setConfigOption is 0x02000000, which falls in that gap and has no named constant in this
     * class.
     */
    public static final int  CFG_EXTRACTIMAGES         = 0x04000000;
    public static final int  CFG_SETMETADATACHARSET    = 0x08000000;
    public static final int  CFG_POSITIONINFOOUTPUTTYPE= 0x10000000;
    
    // SourceDocumentType_t
    public static final int DOC_Unknown_Fmt              = 0;
    /**
     * Document type codes are ordinary ints, not bit flags, so they must not be combined with | or
     * tested with &.
     */
    public static final int DOC_MS_Word_XML_Fmt          = 349;
    public static final int DOC_MS_Excel_XML_Fmt         = 350;
    public static final int DOC_MS_Visio_XML_Fmt         = 351;    
    public static final int DOC_SO_Text_XML_Fmt          = 352;
    public static final int DOC_SO_Spreadsheet_XML_Fmt   = 353;
    public static final int DOC_SO_Presentation_XML_Fmt  = 354;    
    
    
    // ConfigOption values:
    // Graphic Type
    public static final String GRAPHIC_TYPE_GIF = "KVGFX_GIF";
    public static final String GRAPHIC_TYPE_JPEG = "KVGFX_JPEG";
    public static final String GRAPHIC_TYPE_PNG = "KVGFX_PNG";
    public static final String GRAPHIC_TYPE_CGM = "KVGFX_CGM";
    public static final String GRAPHIC_TYPE_WMF = "KVGFX_WMF";
    public static final String GRAPHIC_TYPE_JAVA = "KVGFX_JAVA";
    // Headings Type
    public static final String HEADINGCREATE_DOC_HEADINGS_ONLY = "KVHC_DocHeadingsOnly";
    public static final String HEADINGCREATE_CREATE_HEADINGS_ALWAYS = "KVHC_CreateHeadingsAlways";
    // Charset Identifiers
    public static final String CHARSET_UNKNOWN       = "KVCS_UNKNOWN";
    public static final String CHARSET_SJIS          = "KVCS_SJIS";
    public static final String CHARSET_GB             = "KVCS_GB";
    public static final String CHARSET_BIG5           = "KVCS_BIG5";
    public static final String CHARSET_KSC            = "KVCS_KSC";
    public static final String CHARSET_1250           = "KVCS_1250";
    public static final String CHARSET_1251           = "KVCS_1251";
    public static final String CHARSET_1252           = "KVCS_1252";
    public static final String CHARSET_1253           = "KVCS_1253";
    public static final String CHARSET_1254           = "KVCS_1254";
    public static final String CHARSET_1255           = "KVCS_1255";
    public static final String CHARSET_1256           = "KVCS_1256";
    public static final String CHARSET_1257           = "KVCS_1257";
    public static final String CHARSET_1258           = "KVCS_1258";
    public static final String CHARSET_8859_1         = "KVCS_8859_1";
    public static final String CHARSET_8859_2         = "KVCS_8859_2";
    public static final String CHARSET_8859_3         = "KVCS_8859_3";
    public static final String CHARSET_8859_4         = "KVCS_8859_4";
    public static final String CHARSET_8859_5         = "KVCS_8859_5";
    public static final String CHARSET_8859_6         = "KVCS_8859_6";
    public static final String CHARSET_8859_7         = "KVCS_8859_7";
    public static final String CHARSET_8859_8         = "KVCS_8859_8";
    public static final String CHARSET_8859_9         = "KVCS_8859_9";
    public static final String CHARSET_8859_14        = "KVCS_8859_14";
    public static final String CHARSET_8859_15        = "KVCS_8859_15";
    public static final String CHARSET_437            = "KVCS_437";
    public static final String CHARSET_737            = "KVCS_737";
    public static final String CHARSET_775            = "KVCS_775";
    public static final String CHARSET_850            = "KVCS_850";
    public static final String CHARSET_851            = "KVCS_851";
    public static final String CHARSET_852            = "KVCS_852";
    public static final String CHARSET_855            = "KVCS_855";
    public static final String CHARSET_857            = "KVCS_857";
    public static final String CHARSET_860            = "KVCS_860";
    public static final String CHARSET_861            = "KVCS_861";
    public static final String CHARSET_862            = "KVCS_862";
    public static final String CHARSET_863            = "KVCS_863";
    public static final String CHARSET_864            = "KVCS_864";
    public static final String CHARSET_865            = "KVCS_865";
    public static final String CHARSET_866            = "KVCS_866";
    public static final String CHARSET_869            = "KVCS_869";
    public static final String CHARSET_874            = "KVCS_874";
    public static final String CHARSET_PDFMACDOC      = "KVCS_PDFMACDOC";
    public static final String CHARSET_PDFWINDOC      = "KVCS_PDFWINDOC";
    public static final String CHARSET_STDENC         = "KVCS_STDENC";
    public static final String CHARSET_PDFDOC         = "KVCS_PDFDOC";
    public static final String CHARSET_037            = "KVCS_037";
    public static final String CHARSET_1026           = "KVCS_1026";
    public static final String CHARSET_500            = "KVCS_500";
    public static final String CHARSET_875            = "KVCS_875";
    public static final String CHARSET_LMBCS          = "KVCS_LMBCS";
    public static final String CHARSET_UNICODE        = "KVCS_UNICODE";
    public static final String CHARSET_UTF16          = "KVCS_UTF16";
    public static final String CHARSET_UTF8           = "KVCS_UTF8";
    public static final String CHARSET_UTF7           = "KVCS_UTF7";
    public static final String CHARSET_2022_JP        = "KVCS_2022_JP";
    public static final String CHARSET_2022_CN        = "KVCS_2022_CN";
    public static final String CHARSET_2022_KR        = "KVCS_2022_KR";
    public static final String CHARSET_WP6X           = "KVCS_WP6X";
    public static final String CHARSET_10000          = "KVCS_10000";
    public static final String CHARSET_KSC5601        = "KVCS_KSC5601";
    public static final String CHARSET_GB2312         = "KVCS_GB2312";
    public static final String CHARSET_GB12345        = "KVCS_GB12345";
    public static final String CHARSET_CNS11643       = "KVCS_CNS11643";
    public static final String CHARSET_JIS0201        = "KVCS_JIS0201";
    public static final String CHARSET_JIS0212        = "KVCS_JIS0212";
    public static final String CHARSET_EUC_JP         = "KVCS_EUC_JP";
    public static final String CHARSET_EUC_GB         = "KVCS_EUC_GB";
    public static final String CHARSET_EUC_BIG5       = "KVCS_EUC_BIG5";
    public static final String CHARSET_EUC_KSC        = "KVCS_EUC_KSC";
    public static final String CHARSET_424            = "KVCS_424";
    public static final String CHARSET_856            = "KVCS_856";
    public static final String CHARSET_1006           = "KVCS_1006";
    public static final String CHARSET_KOI8R          = "KVCS_KOI8R";
    public static final String CHARSET_PDF_JAPAN1     = "KVCS_PDF_JAPAN1";
    public static final String CHARSET_PDF_KOREA1     = "KVCS_PDF_KOREA1";
    public static final String CHARSET_PDF_GB1        = "KVCS_PDF_GB1";
    public static final String CHARSET_PDF_CNS1       = "KVCS_PDF_CNS1";
    public static final String CHARSET_2022_JP_8      = "KVCS_2022_JP_8";
    public static final String CHARSET_GB18030        = "KVCS_GB18030";
    
    // Language Identifiers:
    public static final String LANGUAGE_UNKNOWN            = "Language_UNKNOWN";
    public static final String LANGUAGE_TRADITIONAL_CHINESE= "Language_TRADITIONAL_CHINESE";
    public static final String LANGUAGE_SIMPLIFIED_CHINESE = "Language_SIMPLIFIED_CHINESE";
    public static final String LANGUAGE_CZECH              = "Language_CZECH";
    public static final String LANGUAGE_DANISH             = "Language_DANISH";
    public static final String LANGUAGE_DUTCH              = "Language_DUTCH";
    public static final String LANGUAGE_ENGLISH            = "Language_ENGLISH";
    public static final String LANGUAGE_FINNISH            = "Language_FINNISH";
    public static final String LANGUAGE_FRENCH             = "Language_FRENCH";
    public static final String LANGUAGE_GERMAN             = "Language_GERMAN";
    public static final String LANGUAGE_GREEK              = "Language_GREEK";
    public static final String LANGUAGE_HUNGARIAN          = "Language_HUNGARIAN";
    public static final String LANGUAGE_ICELANDIC          = "Language_ICELANDIC";
    public static final String LANGUAGE_ITALIAN            = "Language_ITALIAN";
    public static final String LANGUAGE_JAPANESE           = "Language_JAPANESE";
    public static final String LANGUAGE_KOREAN             = "Language_KOREAN";
    public static final String LANGUAGE_NORWEGIAN          = "Language_NORWEGIAN";
    public static final String LANGUAGE_POLISH             = "Language_POLISH";
    public static final String LANGUAGE_PORTUGUESE         = "Language_PORTUGUESE";
    public static final String LANGUAGE_RUSSIAN            = "Language_RUSSIAN";
    public static final String LANGUAGE_SLOVAK             = "Language_SLOVAK";
    public static final String LANGUAGE_SPANISH            = "Language_SPANISH";
    public static final String LANGUAGE_SWEDISH            = "Language_SWEDISH";
    public static final String LANGUAGE_TURKISH            = "Language_TURKISH";
    public static final String LANGUAGE_VIETNAMESE         = "Language_VIETNAMESE";
    public static final String LANGUAGE_THAI               = "Language_THAI";
    public static final String LANGUAGE_ARABIC             = "Language_ARABIC";
    public static final String LANGUAGE_HEBREW             = "Language_HEBREW";
    
    // Table Border Identifiers
    public static final String TBLBORDER_BASE_ON_DOCUMENT    = "SA_BaseOnDocument";
    public static final String TBLBORDER_NO_BORDER           = "SA_NoBorder";
    public static final String TBLBORDER_BORDER              = "SA_Border";
    
    // Style Sheet Disabled:
    public static final String STYLESHEET_DISABLED           = "STYLESHEET_DISABLED";
    
    // Supported Style Mapping Values:
    public static final String STYLE_PRE                     = "KVSTYLE_PRE";
    public static final String STYLE_HEADING1                = "KVSTYLE_HEADING1";
    public static final String STYLE_HEADING2                = "KVSTYLE_HEADING2";
    public static final String STYLE_HEADING3                = "KVSTYLE_HEADING3";
    public static final String STYLE_HEADING4                = "KVSTYLE_HEADING4";
    public static final String STYLE_HEADING5                = "KVSTYLE_HEADING5";
    public static final String STYLE_HEADING6                = "KVSTYLE_HEADING6";
    public static final String STYLE_ORDERLIST               = "KVSTYLE_ORDERLIST"; 
    public static final String STYLE_UNORDEREDLIST           = "KVSTYLE_UNORDEREDLIST"; 
    public static final String STYLE_DELETECONTENT           = "KVSTYLE_DELETECONTENT";
    public static final String STYLE_ONCONSECUTIVEPARAGRAPHS = "KVSTYLE_ONCONSECUTIVEPARAGRAPHS";
    public static final String STYLE_REDACT                  = "KVSTYLE_REDACT";
    public static final String STYLE_DEFAULT                 = "KVSTYLE_DEFAULT"; 
    
    // Callback definition:
    private ContinueCallback      m_continueCallback      = null;
    private GetAnchorCallback     m_getAnchorCallback     = null;
    private GetAuxOutputCallback  m_getAuxOutputCallback  = null;
    private UserCBCallback        m_userCBCallback        = null;
    private CallingContext        m_callingContext        = null;

    // Reserved value, see getReserved/setReserved:
    private transient int         m_reserved;


	/** Constructor
     * Initializes the callbacks, cached document information and the extract result context.
     */
    public Export()
    {
        // Callbacks, the calling context and the cached detect and summary results all start
        // unset, so their getters return null until something assigns them. The directory, INI and
        // style file fields are not touched here and keep their empty-string initial values, so
        // those getters return "" rather than null.
        m_continueCallback      = null;
        m_getAnchorCallback     = null;
        m_getAuxOutputCallback  = null;
        m_userCBCallback        = null;
        m_callingContext        = null;
        m_autoDetectInfo        = null;
        m_summaryInfo           = null;
        
		// Initialize extract result context data:
		m_exportContext = 0;
		// The extract result context above starts at zero, the value that extOpenDocument
		// documents as meaning no context. The reserved value also starts at zero.
		m_reserved = 0;
    }
    

	/** Sets the input source for the conversion as an InputStream.
     * @param inputStream The InputStream that will be used for access to the input to convert.
     * @throws IOException
     * @throws ExportException
     */
    public void setInputSource ( InputStream inputStream )
        throws IOException, ExportException
    {
        // Cleared before reading. If read throws an IOException, m_inputData is left null, while
        // m_inputFile and the cached results still hold their earlier values.
        m_inputData = null;
        // A null stream is accepted: the object then has neither stream data nor an input file.
        if ( inputStream != null )
        {
            // The whole stream is copied into memory, so the input size is limited by heap. The
            // stream is neither closed nor reset here; the caller keeps ownership of it.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[READ_SIZE_BYTES];
            // Read first block.
            int bytesRead = inputStream.read( buffer, 0, READ_SIZE_BYTES );
            while ( bytesRead != END_MARKER )
            {
                // Write to the ByteArrayOutputStream.
                baos.write( buffer, 0, bytesRead );
                // Read next block.
                bytesRead = inputStream.read( buffer, 0, READ_SIZE_BYTES );
            }
            // Get the complete array.    
            m_inputData = baos.toByteArray();
            // Dereference locals.
            baos.close();
            // Closing a ByteArrayOutputStream has no effect on its data, so the array already
            // taken above stays valid.
            baos = null;
            buffer = null;
        }
        // Only one input source is kept at a time. Setting a stream drops the file name. It also
        // drops the converted file list and the cached detect and summary results, because they
        // described the previous input.
        m_inputFile = null;
        m_convertFileList = null;
        m_autoDetectInfo = null;
        m_summaryInfo = null;
    }
    /** Sets the input source for the conversion as a String containing a fully qualified file name.
     * @param inputFile The String containing a fully qualified file name or null. If null, then it is expected that 
     *                  stand-alone, or Client/Server conversions are going to be used, and not a file based conversion.
     * @throws IOException
     * @throws ExportException
     */
    public void setInputSource ( String inputFile )
        throws IOException, ExportException
    {
        // Cleared before validation, so a rejected path leaves no file source set. The stream data
        // and cached results survive a rejection, because they are cleared only after the check
        // passes.
        m_inputFile = null;
        if ( inputFile != null )
        {
            // isFile is false both for a missing path and for a directory. The check runs once,
            // here; a file deleted afterwards is not detected by this method. A null argument is
            // allowed and skips the check entirely.
            if ( ! ( new File( inputFile ) ).isFile() )
                throw new ExportException( "Export Error: The input file - " + inputFile + " does not exist or is not a valid file." );
            m_inputFile = inputFile;
        }
        // The mirror image of the stream setter: a file source discards any buffered stream data
        // and all results derived from the old input.
        m_inputData = null;
        m_convertFileList = null;
        m_autoDetectInfo = null;
        m_summaryInfo = null;
    }

    /** Converts the current input source and writes the converted document to the stream. 
     * @param outStream The Export output stream object that return a converted content. 
     * @throws IOException
     * @throws ExportException
     */
    public abstract void convertTo ( OutputStream outStream ) 
    throws IOException, ExportException;
    
    /** Converts the current input source and writes the converted document to the file. 
     * @param outputFile The converted output file.
     * @throws IOException
     * @throws ExportException
     */
    public abstract void convertTo ( String outputFile )
    throws IOException, ExportException;
   
    /** This is the conversion method that converts the specified input source String to the specified output destination String.
     * @param inputFile The fully qualified file name of the file to convert as a String.
     * @param outputFile The fully qualified file name specifying where the converted file should be written as a String.
     * @throws IOException
     * @throws ExportException
     */
    public abstract void convert ( String inputFile, String outputFile )
        throws IOException, ExportException;

    /** This is the conversion method that converts the specified input source String to the specified output 
     * destination OutputStream.
     * @param inputFile The fully qualified file name of the file to convert as a String.
     * @param outputStream The OutputStream specifying where the converted file should be written.
     * @throws IOException
     * @throws ExportException
     */
    public abstract void convert ( String inputFile, OutputStream outputStream )
        throws IOException, ExportException;


    /** This is the conversion method that converts the specified input source InputStream to the specified output 
     * destination String.
     * @param inputStream The InputStream of the file to convert.
     * @param outputFile The fully qualified file name specifying where the converted file should be written as a String.
     * @throws IOException
     * @throws ExportException
     */
    public abstract void convert ( InputStream inputStream, String outputFile )
        throws IOException, ExportException;



    /** This is the conversion method that converts the specified input source InputStream to the specified output 
     * destination OutputStream.
     * @param inputStream The InputStream of the file to convert.
     * @param outputStream The OutputStream specifying where the converted file should be written.
     * @throws IOException
     * @throws ExportException
     */
    public abstract void convert ( InputStream inputStream, OutputStream outputStream )
        throws IOException, ExportException;

	

	/** Returns the export directory.
     * @return A String containing the Export directory.
     */
    public String getExportDirectory ()
    {
        return m_exportDirectory;
    }
    /** Specify the Export directory. 
     * @param exportDirectory   A String containing the fully qualified 
     *                          Export directory path.
     * @throws IOException
     * @throws ExportException
     */
    public void setExportDirectory ( String exportDirectory )
        throws IOException, ExportException
    {
        // The path must be non-null, since new File(null) throws NullPointerException instead of
        // ExportException. On failure the previous directory is kept.
        if ( ! ( new File( exportDirectory ) ).isDirectory() )
            throw new ExportException( "Export Error: The input Export directory - " + exportDirectory + " does not exist or is not a valid directory." );
        m_exportDirectory = exportDirectory;
    }

    /** Returns the value of the INI file name.
	 * <P>
     * @return A String containing the INI file name, or an empty String if not set.
     */
    public String getIniFileName ()
    {
        return m_iniFileName;
    }
    /** Specify the INI file name and process the parameters it contains. 
     * @param value A String containing the INI file name with fully qualified 
     *                          path.
     * @throws IOException
     * @throws ExportException
     */
    public void setIniFileName ( String value )
        throws IOException, ExportException
    {
        // A null name throws NullPointerException from new File, not ExportException. A missing
        // file or a directory is rejected, and the previous name is then kept.
        if ( ! ( new File( value ) ).isFile() )
            throw new ExportException( "Export Error: The input INI file - " + value + " does not exist or is not a valid file." );
        // The name is stored before processIniFile runs. If processing throws, getIniFileName
        // already returns the new name, even though its parameters may be only partly applied.
        m_iniFileName = value;
        // To process all the parameters that might be set in the INI file.
        processIniFile ( value );
    }


    /** Returns the optional callback object that is used by the Export
     * APIs when more input is needed.
     * @return The callback object that is passed from which data can be
     * retrieved.
	 * @see ContinueCallback
     */
    public ContinueCallback getContinueCallback()
    {
        return m_continueCallback;
    }
    /** Sets the optional callback object that is used by the Export
     * APIs functions when more input is needed.
     * @param continueCallback An object that implements the Export Callback 
     *            class, and passes data back to the APIs from which data can be
     *            read.
     * @see ContinueCallback
     */
    public void setContinueCallback( ContinueCallback continueCallback )
    {
        // Stored exactly as given, with no check; passing null removes a callback set earlier. The
        // same holds for the other callback setters and setCallingContext.
        m_continueCallback = continueCallback;
    }


    /** Returns the optional callback object that is used by the Export
     * APIs when a topic identification string needs to be determined.
     * @return The callback object that is passed from which data can be
     * retrieved.
	 * @see GetAnchorCallback
     */
    public GetAnchorCallback getGetAnchorCallback()
    {
        return m_getAnchorCallback;
    }
    /** Sets the optional callback object that is used by the Export
     * APIs functions when a topic identification string needs to be determined.
     * @param getAnchorCallback An object that implements the Export class,
     *            and passes data back to the APIs from which data can be
     *            read.
     * @see #getAnchor
     */
    public void setGetAnchorCallback( GetAnchorCallback getAnchorCallback )
    {
        m_getAnchorCallback = getAnchorCallback;
    }


    /** Returns the optional callback object that is used by the Export
     * APIs when side output data needs to be sent back to the user application.
     * @return The callback object that is passed from which data can be
     * retrieved.
	 * @see GetAuxOutputCallback
     */
    public GetAuxOutputCallback getGetAuxOutputCallback()
    {
        return m_getAuxOutputCallback;
    }
    /** Sets the optional callback object that is used by the Export
     * APIs functions when side output data needs to be sent back to the user application.
     * @param getAuxOutputCallback An object that implements the Export
     *            class, and passes data back to the APIs from which data can be
     *            read.
     * @see GetAuxOutputCallback
     */
    public void setGetAuxOutputCallback( GetAuxOutputCallback getAuxOutputCallback )
    {
        m_getAuxOutputCallback = getAuxOutputCallback;
    }


    /** Returns the optional callback object that is used by the Export
     * APIs when an optional call back needs to be done.
     * @return The callback object that is passed from which data can be
     * retrieved.
	 * @see UserCBCallback
     */
    public UserCBCallback getUserCBCallback()
    {
        return m_userCBCallback;
    }
    /** Sets the optional callback object that is used by the Export
     * APIs functions when an optional call back needs to be done.
     * @param userCBCallback The user callback object.
     * @see UserCBCallback
     */
    public void setUserCBCallback( UserCBCallback userCBCallback )
    {
        m_userCBCallback = userCBCallback;
    }

    /** Returns the value of the calling context that was passed to this object.
     * @return Context data object.
     */
    public CallingContext getCallingContext ()
    {
        return m_callingContext;
    }
    /** Sets the calling context object data that will have the next context value passed back.
     * @param value Context data object.
     */
    public void setCallingContext ( CallingContext value )
    {
        m_callingContext = value;
    }


    /** 
	 * Returns the full path to the external style file that is to be used by this object.
     * @return A String containing the external style file name with fully qualified path, or an empty String if not set. 
     */
    public String getExternalStyleFile ()
    {
        return m_externalStyleFile;
    }
    /** 
	 * Specify the full path to the external style file that is to be used by this object.
     * @param value The String that contains the external style file qualified path.
     */
    public void setExternalStyleFile ( String value )
    {
       // Unlike the directory and INI setters, this setter does not check that the file exists. It
       // also accepts null, after which the getter returns null instead of "".
       m_externalStyleFile = value;
    }


    /** Returns the all converted files names in an array of Strings.
     * @return String   The array of converted file names.
     */
    public String[] getConvertFileList()
    {
        // Null until something fills the list, and reset to null by either setInputSource. The
        // stored array itself is returned, so any changes the caller makes to it are seen by this
        // object.
        return m_convertFileList;
    }

    /** Returns the AutoDetect results as an instance of a AutoDetectInfo class object stored in
     * the instance of this class.
     * @return AutoDetectInfo The object that contains all the returned data.
     * @throws IOException
     * @throws ExportException
     */
    public abstract AutoDetectInfo getAutoDetectInfo ()
        throws IOException, ExportException;
    
    /** Returns the Summary Info results as an instance of a SummaryInfo class object stored in
     * the instance of this class.
     * @return SummaryInfo The object that contains all the returned data.
     * @throws IOException
     * @throws ExportException
     */
    public abstract SummaryInfo[] getSummaryInfo ()
        throws IOException, ExportException;

    
    /**
     * Obtains a unique anchor label that identifies the location within the source file specified by x and y.
     * @param callingContext The CallingContext object that might be set, or null if no context data.
     * @param x Horizontal position of the element specified in twips, where (0,0) represents the top-left hand corner of the source file.
     * @param y Vertical position of the element specified in twips, where (0,0) represents the top-left hand corner of the source file.
     * @param anchorType type of the anchor specified.
     * @param flag reserved.
     * @return anchor, The anchor string (within the local file) identifying the external file, subfile, node, slide, etc. associated with the location .
     * @throws IOException
     * @throws ExportException
     */
    public abstract String getAnchor ( CallingContext callingContext, int x, int y, String anchorType, int flag )
        throws IOException, ExportException;


    /** Set the ConfigOption object for a specific configuration.
     * The option type must be accepted by validateConfigOpType. Option type 33554432 accepts values
     * from 0 to 100, all other option types accept only 0 or 1.
     * @param configOption A ConfigOption object that specifies the config option to set.
     * @throws ExportException
     */
    public void setConfigOption ( ConfigOption configOption )
        throws ExportException
    {
        // A null configOption throws NullPointerException here. The type check comes first, so an
        // unknown type is reported as an invalid type even when its value would be out of range.
        if ( ! validateConfigOpType ( configOption.getConfigOptionType() ) )
            throw new ExportException( "Export Error: Invalid option type." );
        
        // Option type 33554432 is the only one that accepts a range, 0 to 100 inclusive: 0 and 100
        // pass, while -1 and 101 are rejected. Every other type accepts exactly 0 or 1.
        if ( configOption.getConfigOptionType() == 33554432 )
        {
            if ( configOption.getConfigOptionValue() < 0 || configOption.getConfigOptionValue() > 100 )
                throw new ExportException( "Export Error: Invalid option value." );
        }
        else if (configOption.getConfigOptionValue() != 1 && configOption.getConfigOptionValue() != 0)
            throw new ExportException( "Export Error: Invalid option value." );
        
        // Options are keyed by type, so setting a type a second time replaces the earlier option
        // and the table never holds more than one entry per type.
        m_configOptions.put( new Integer( configOption.getConfigOptionType() ), configOption );
    }
    
    /** 
     * Validate the type of configuration option.
     * @param type Configuration type
     * @return true if type is valid, false if not.
     */
    protected abstract boolean validateConfigOpType(int type);

    
    /** Set the ConfigOption object array for configuration.
     * Each option is validated as in setConfigOption(ConfigOption); options before an invalid
     * one remain set.
     * @param configOption An array of ConfigOption objects that specifies the config options to set.
     * @throws ExportException
     */
    public void setConfigOption ( ConfigOption[] configOption )
        throws ExportException
    {
        // The same checks as the single-option setter, and both must be changed together. A null
        // array, or a null element, throws NullPointerException. Options stored before a failing
        // element stay stored, and if the array repeats a type, the last occurrence wins.
        for ( int cnt=0; cnt < configOption.length; cnt++ )
        {
            if ( ! validateConfigOpType ( configOption[cnt].getConfigOptionType() ) )
                throw new ExportException( "Export Error: Invalid option type." );
            if ( configOption[cnt].getConfigOptionType() == 33554432 )
            {
                if ( configOption[cnt].getConfigOptionValue() < 0 || configOption[cnt].getConfigOptionValue() > 100 )
                    throw new ExportException( "Export Error: Invalid option value." );
            }
            else if (configOption[cnt].getConfigOptionValue() != 1 && configOption[cnt].getConfigOptionValue() != 0)
                throw new ExportException( "Export Error: Invalid option value." );
            m_configOptions.put( new Integer( configOption[cnt].getConfigOptionType() ), configOption[cnt] );
        }
    }

    /** Get the ConfigOption object for specific type.
     * @param type The type of configuration option.
     * @return A ConfigOption object that is associate with the specify configuration
     * option type, or null if none was set.
     */
    public ConfigOption getConfigOption( Integer type )
    {
        // Integer keys are compared by value, so any Integer with the same int finds the option. A
        // null type throws NullPointerException, because Hashtable does not accept null keys.
        return (ConfigOption)m_configOptions.get( type );
    }


    /** Get all ConfigOption objects in array.
     * @return An array of all ConfigOption objects that were set, or null if none were set.
     * @see #setConfigOption(ConfigOption[])
     */
    public ConfigOption[] getConfigOption()
    {
        // Returns null, not an empty array, when no option has been set, so callers must check for
        // null before using length.
        if ( m_configOptions.isEmpty() )
            return null;
            
        int cnt = 0;
        // Hashtable enumeration order is unspecified. The returned array is therefore not in
        // insertion order or type order, and its order can differ between calls.
        Enumeration enumeration = m_configOptions.elements();
        ConfigOption[] configOptions = new ConfigOption[m_configOptions.size()];
        for ( ; enumeration.hasMoreElements(); cnt++ )
            configOptions[cnt] = (ConfigOption)enumeration.nextElement();
        return configOptions;
    }


    /** The API that sets the StyleMapping feature objects. This provides flexible
     * and convenient methods to set the style mapping values.
     * <P>
     * @param styleMapping An array the StyleMapping object that can be used to
     * set mapping info for StyleMapping object id.
     * @see StyleMapping
     */
    public void setStyleMapping ( StyleMapping[] styleMapping )
    {
        // The array is stored by reference, not copied, so later changes to the caller's array
        // change this object's mappings. Null is accepted.
        m_styleMapping = styleMapping;
    }
    
    /** This is the method thats sets the StyleMapping at position. This provides
     * flexible and convenient methods to set the style mapping values.
     * <P>
     * @param position An int contains the position in style mapping array.
     * @param styleMapping The StyleMapping object to store at the position.
     * @see StyleMapping
     */
    public void setStyleMapping ( int position, StyleMapping styleMapping )
    {
        // The array must already have been set with setStyleMapping(StyleMapping[]). A null array
        // throws NullPointerException, and a position outside 0 to length - 1 throws
        // ArrayIndexOutOfBoundsException. The array is never grown.
        m_styleMapping[position] = styleMapping;
    }

    /** The API that returns the StyleMapping feature objects. This provides flexible
     * and convenient methods to get the style mapping values.
     * @return The array of StyleMapping objects that was set.
     *  @see #setStyleMapping
     * @see StyleMapping
     */
    public StyleMapping[] getStyleMapping()
    {
        // Returns the stored array itself, or null if it was never set.
        return m_styleMapping;
    }

    /** This is the method that returns the StyleMapping at a specific position. This provides
     * flexible and convenient methods to get the style mapping values.
     * @param position An int contains the position in style mapping array.
     * @return A StyleMapping object that is associated with the position specified.
     * @see #setStyleMapping
     * @see StyleMapping
     */
    public StyleMapping getStyleMapping ( int position )
    {
        // Has the same preconditions as the positional setter: a non-null array and a position
        // from 0 to length - 1.
        return m_styleMapping[position];
    }

    ///////////////////////  PROTECTED METHODs /////////////////////////////
    
    /**
     * 
     * @return The reserved value.
     * @see #setReserved(int)
     */
    protected int getReserved()
	{
		return m_reserved;
	}
    /**
     * 
     * @param reserved The reserved value.
     * @see #getReserved()
     */
    protected void setReserved(int reserved)
	{
		m_reserved = reserved;
	}

    /** This is a method that processes the ini file.
     * @param iniFileName The name of the INI file that to process.
     * @throws IOException
     * @throws ExportException
     */
    protected abstract void processIniFile ( String iniFileName )
        throws IOException, ExportException;
    

	/** The external conversion method that opens the input file within a temporary context
	 *  associated with the instance of this object. 
	 * @param inputFile     The fully qualified file name of the file to
	 *                      convert as a String.
     * @param extConfig     The external convert configuration data.
	 * @return The external convert context, No context zero.
     * @throws IOException
     * @throws ExportException
	 */
    public abstract long extOpenDocument( String inputFile, ExtOpenDocConfig extConfig )
        throws IOException, ExportException;

	/** The external conversion method that opens the input file data within a temporary
	 *  context associated with the instance of this object. 
	 * @param inputStream   The InputStream data object.
     * @param extConfig     The external convert configuration data.
	 * @return The external convert context, No context zero.
     * @throws IOException
     * @throws ExportException
	 */
    public abstract long extOpenDocument( InputStream inputStream, ExtOpenDocConfig extConfig )
        throws IOException, ExportException;
	
	/** The external conversion method that closes a extract document context. Releases memory, etc.
	 *  It is necessary to call this when the external conversion object is no longer needed. This object can be used again,
	 *  if necessary. 
	 * @param context The external open document context.
     * @throws IOException
     * @throws ExportException
	 */
    public abstract void extCloseDocument( long context )
        throws IOException, ExportException;

	/** The external conversion method that returns main file information associated with the external conversion context. 
	 * @param context The external open document context.
	 * @return The ExtMainFileInfo object that contains the main file information.
     * @throws IOException
     * @throws ExportException
	 */
    public abstract ExtMainFileInfo extGetMainFileInfo( long context )
        throws IOException, ExportException;

	/** The external conversion method that returns sub file information associated with the external conversion context. 
	 * @param context The external open document context.
	 * @param subFileIndex  Zero based index into the sub file list. Valid values start at zero, and continue as high
	 *                      as the number of sub files, minus one.
	 * @return The ExtSubFileInfo object that contains the sub file information.
     * @throws IOException
     * @throws ExportException
	 */
    public abstract ExtSubFileInfo extGetSubFileInfo( long context, int subFileIndex )
        throws IOException, ExportException;

	/** The external conversion method that extracts the specific sub file associated with the external conversion context. 
	 * @param context The external open document context.
	 * @param subFileIndex  Zero based index into the sub file list. Valid values start at zero, and continue as high
	 *                      as the number of sub files, minus one.
	 * @param extConfig The external convert configuration data.
	 * @return The ExtSubFileExtractInfo object that contains the extract data.
     * @throws IOException
     * @throws ExportException
	 */
    public abstract ExtSubFileExtractInfo extExtractSubFile( long context, int subFileIndex, ExtSubFileExtractConfig extConfig )
        throws IOException, ExportException;

	/** The external conversion method that returns sub file metadata associated with the external conversion context. 
	 * @param context The external open document context.
	 * @param subFileIndex  Zero based index into the sub file list. Valid values start at zero, and continue as high
	 *                      as the number of sub files, minus one.
	 * @param extConfig The external convert configuration data.
	 * @return The ExtSubFileMetadata object that contains the metadata information.
     * @throws IOException
     * @throws ExportException
	 */
    public abstract ExtSubFileMetadata extGetSubFileMetadata( long context, int subFileIndex, ExtSubFileMetaConfig extConfig  )
        throws IOException, ExportException;

	/** The external conversion method that returns sub file metadata associated with the external conversion context. 
	 * @param context The external open document context.
	 * @param subFileIndex  Zero based index into the sub file list. Valid values start at zero, and continue as high
	 *                      as the number of sub files, minus one.
	 * @param metadataIds   An array of Export metadata identifier values.
	 * @param extConfig The external convert configuration data.
	 * @return The ExtSubFileMetadata object that contains the metadata information.
     * @throws IOException
     * @throws ExportException
	 */
    public abstract ExtSubFileMetadata extGetSubFileMetadata( long context, int subFileIndex, int[] metadataIds, ExtSubFileMetaConfig extConfig )
        throws IOException, ExportException;

	/** The external conversion method that returns sub file metadata associated with the external conversion context. 
	 * @param context The external open document context.
	 * @param subFileIndex  Zero based index into the sub file list. Valid values start at zero, and continue as high
	 *                      as the number of sub files, minus one.
	 * @param metadataNames   An array of Export metadata names.
	 * @param extConfig The external convert configuration data.
	 * @return The ExtSubFileMetadata object that contains the metadata information.
     * @throws IOException
     * @throws ExportException
	 */
    public abstract ExtSubFileMetadata extGetSubFileMetadata( long context, int subFileIndex, String[] metadataNames, ExtSubFileMetaConfig extConfig )
        throws IOException, ExportException;

    /**
     * Start a session for conversion.
     * @return The session value.
     * @throws IOException
     * @throws ExportException
     */
    public abstract long startOOPSession() 
                          throws IOException, ExportException;
	
	/**
	* End the session for conversion.
     * @param bDeleteFile Whether the session files should be deleted.
     * @throws IOException
     * @throws ExportException
     */
    public abstract void endOOPSession(boolean bDeleteFile) 
                                          throws IOException, ExportException;
	
	/**
	* Shut Down the Export system.
     * @throws IOException
     * @throws ExportException
    */
    public abstract void shutdownExport() 
                                throws IOException, ExportException;
    
}
