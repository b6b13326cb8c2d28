/*
 * Wraps a native document-filtering library for Java callers. The class holds one input source,
 * kept either as an in-memory byte array or as a file path, along with the output character set,
 * filter flags, configuration options, a filter directory and a native context handle. Most public
 * methods first check that the filter directory and input source are set, then pass that state to
 * a matching native method. The usual call order is: construct, setFilterDirectory,
 * setInputSource, then filterTo, canFilter, or the info, archive and container methods. Each
 * setInputSource resets cached results and extraction settings. When the content-access flag and a
 * handler are both set, filtered output passes through ContentAccessParser instead of being
 * written raw.
 */
package com.seltenix.api.filter;

import com.seltenix.api.Charset;
import com.seltenix.api.ErrorCode;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One instance keeps one current source at a time. The cached format and summary info, the
 * extraction path and the overwrite flag all belong to that source and are cleared whenever a new
 * source is set. The ext* methods work differently: they use session handles returned by
 * extOpenDocument and do not read the current source.
 */
public class Filter
{
  /**
   * Integer property identifiers, of the same int type as the elements of the propId arrays that
   * the metadata methods accept.
   */
  static public final int KVPR_ENTRYID                                        = 0x0FFF0102;
  static public final int KVPR_DISPLAY_TO                                     = 0x0E04001E;
  static public final int KVPR_SENT_REPRESENTING_NAME                         = 0x0042001E;
  static public final int KVPR_DISPLAY_CC                                     = 0x0E03001E;
  static public final int KVPR_DISPLAY_BCC                                    = 0x0E02001E;
  static public final int KVPR_SUBJECT                                        = 0x0037001E;
  static public final int KVPR_CLIENT_SUBMIT_TIME                             = 0x00390040;
  static public final int KVPR_MESSAGE_DELIVERY_TIME                          = 0x0E060040;
  static public final int KVPR_IMPORTANCE                                     = 0x00170003;
  static public final int KVPR_MESSAGE_CLASS                                  = 0x001A001E;
  static public final int KVPR_CONVERSATION_TOPIC                             = 0x0070001E;
  static public final int KVPR_CONVERSATION_INDEX                             = 0x00710102;
  static public final int KVPR_HASATTACH                                      = 0x0E1B000B;
  static public final int KVPR_SUBFILE_PARENTINDEX                            = 0x80000001;
  static public final int KVPR_SUBFILE_TYPE                                   = 0x80000002;

  /**
   * These are the only four values setPDFLogicalOrder accepts. Any other int is rejected there
   * before the filter directory is even checked.
   */
  static public final int PDF_LOGICAL_ORDER_RAW                               = 0;
  static public final int PDF_LOGICAL_ORDER_LTR                               = 1;
  static public final int PDF_LOGICAL_ORDER_RTL                               = 2;
  static public final int PDF_LOGICAL_ORDER_AUTO                              = 3;
  /**
   * These are the only option types that setConfigOption will store. Each one becomes a Hashtable
   * key, so at most one option per type is kept. CFG_SETTEMPDIRECTORY is also read by
   * createTempFile to choose where the content-access temp file goes.
   */
  static public final int CFG_SETOOPSRCFILE                                   = 1;
  static public final int CFG_SETTEMPDIRECTORY                                = 2;
  static public final int CFG_SETXMLCONFIGINFO                                = 3;
  /**
   * setSourcePassword checks this limit against String.length(), so it counts chars, not bytes. A
   * password of exactly 256 chars is accepted and 257 is rejected.
   */
  public static final int MAX_PASSWORD_LEN                                    = 256;

  static public final int DOC_Unknown_Fmt                                     = 0;
  static public final int DOC_MS_Word_XML_Fmt                                 = 349;
  static public final int DOC_MS_Excel_XML_Fmt                                = 350;
  static public final int DOC_MS_Visio_XML_Fmt                                = 351;
  static public final int DOC_SO_Text_XML_Fmt                                 = 352;
  static public final int DOC_SO_Spreadsheet_XML_Fmt                          = 353;
  static public final int DOC_SO_Presentation_XML_Fmt                         = 354;

  /**
   * Character set names as strings. The String-taking constructor and setSourceCharSet resolve a
   * name through Charset.valueOf, so a string only works there if Charset defines a constant with
   * that exact name.
   */
  static public final String CHARSET_UNKNOWN                                  = "KVCS_UNKNOWN";
  static public final String CHARSET_SJIS                                     = "KVCS_SJIS";
  static public final String CHARSET_GB                                       = "KVCS_GB";
  static public final String CHARSET_BIG5                                     = "KVCS_BIG5";
  static public final String CHARSET_KSC                                      = "KVCS_KSC";
  static public final String CHARSET_1250                                     = "KVCS_1250";
  static public final String CHARSET_1251                                     = "KVCS_1251";
  static public final String CHARSET_1252                                     = "KVCS_1252";
  static public final String CHARSET_1253                                     = "KVCS_1253";
  static public final String CHARSET_1254                                     = "KVCS_1254";
  static public final String CHARSET_1255                                     = "KVCS_1255";
  static public final String CHARSET_1256                                     = "KVCS_1256";
  static public final String CHARSET_1257                                     = "KVCS_1257";
  static public final String CHARSET_1258                                     = "KVCS_1258";
  static public final String CHARSET_8859_1                                   = "KVCS_8859_1";
  static public final String CHARSET_8859_2                                   = "KVCS_8859_2";
  static public final String CHARSET_8859_3                                   = "KVCS_8859_3";
  static public final String CHARSET_8859_4                                   = "KVCS_8859_4";
  static public final String CHARSET_8859_5                                   = "KVCS_8859_5";
  static public final String CHARSET_8859_6                                   = "KVCS_8859_6";
  static public final String CHARSET_8859_7                                   = "KVCS_8859_7";
  static public final String CHARSET_8859_8                                   = "KVCS_8859_8";
  static public final String CHARSET_8859_9                                   = "KVCS_8859_9";
  static public final String CHARSET_8859_14                                  = "KVCS_8859_14";
  static public final String CHARSET_8859_15                                  = "KVCS_8859_15";
  static public final String CHARSET_437                                      = "KVCS_437";
  static public final String CHARSET_737                                      = "KVCS_737";
  static public final String CHARSET_775                                      = "KVCS_775";
  static public final String CHARSET_850                                      = "KVCS_850";
  static public final String CHARSET_851                                      = "KVCS_851";
  static public final String CHARSET_852                                      = "KVCS_852";
  static public final String CHARSET_855                                      = "KVCS_855";
  static public final String CHARSET_857                                      = "KVCS_857";
  static public final String CHARSET_860                                      = "KVCS_860";
  static public final String CHARSET_861                                      = "KVCS_861";
  static public final String CHARSET_862                                      = "KVCS_862";
  static public final String CHARSET_863                                      = "KVCS_863";
  static public final String CHARSET_864                                      = "KVCS_864";
  static public final String CHARSET_865                                      = "KVCS_865";
  static public final String CHARSET_866                                      = "KVCS_866";
  static public final String CHARSET_869                                      = "KVCS_869";
  static public final String CHARSET_874                                      = "KVCS_874";
  static public final String CHARSET_PDFMACDOC                                = "KVCS_PDFMACDOC";
  static public final String CHARSET_PDFWINDOC                                = "KVCS_PDFWINDOC";
  static public final String CHARSET_STDENC                                   = "KVCS_STDENC";
  static public final String CHARSET_PDFDOC                                   = "KVCS_PDFDOC";
  static public final String CHARSET_037                                      = "KVCS_037";
  static public final String CHARSET_1026                                     = "KVCS_1026";
  static public final String CHARSET_500                                      = "KVCS_500";
  static public final String CHARSET_875                                      = "KVCS_875";
  static public final String CHARSET_LMBCS                                    = "KVCS_LMBCS";
  static public final String CHARSET_UNICODE                                  = "KVCS_UNICODE";
  static public final String CHARSET_UTF16                                    = "KVCS_UTF16";
  static public final String CHARSET_UTF8                                     = "KVCS_UTF8";
  static public final String CHARSET_UTF7                                     = "KVCS_UTF7";
  static public final String CHARSET_2022_JP                                  = "KVCS_2022_JP";
  static public final String CHARSET_2022_CN                                  = "KVCS_2022_CN";
  static public final String CHARSET_2022_KR                                  = "KVCS_2022_KR";
  static public final String CHARSET_WP6X                                     = "KVCS_WP6X";
  static public final String CHARSET_10000                                    = "KVCS_10000";
  static public final String CHARSET_KSC5601                                  = "KVCS_KSC5601";
  static public final String CHARSET_GB2312                                   = "KVCS_GB2312";
  static public final String CHARSET_GB12345                                  = "KVCS_GB12345";
  static public final String CHARSET_CNS11643                                 = "KVCS_CNS11643";
  static public final String CHARSET_JIS0201                                  = "KVCS_JIS0201";
  static public final String CHARSET_JIS0212                                  = "KVCS_JIS0212";
  static public final String CHARSET_EUC_JP                                   = "KVCS_EUC_JP";
  static public final String CHARSET_EUC_GB                                   = "KVCS_EUC_GB";
  static public final String CHARSET_EUC_BIG5                                 = "KVCS_EUC_BIG5";
  static public final String CHARSET_EUC_KSC                                  = "KVCS_EUC_KSC";
  static public final String CHARSET_424                                      = "KVCS_424";
  static public final String CHARSET_856                                      = "KVCS_856";
  static public final String CHARSET_1006                                     = "KVCS_1006";
  static public final String CHARSET_KOI8R                                    = "KVCS_KOI8R";
  static public final String CHARSET_PDF_JAPAN1                               = "KVCS_PDF_JAPAN1";
  static public final String CHARSET_PDF_KOREA1                               = "KVCS_PDF_KOREA1";
  static public final String CHARSET_PDF_GB1                                  = "KVCS_PDF_GB1";
  static public final String CHARSET_PDF_CNS1                                 = "KVCS_PDF_CNS1";
  static public final String CHARSET_2022_JP_8                                = "KVCS_2022_JP_8";
  static public final String CHARSET_720                                      = "KVCS_720";
  static public final String CHARSET_VISCII                                   = "KVCS_VISCII";
  static public final String CHARSET_8859_10                                  = "KVCS_8859_10";
  static public final String CHARSET_8859_13                                  = "KVCS_8859_13";
  static public final String CHARSET_57002                                    = "KVCS_57002";
  static public final String CHARSET_57003                                    = "KVCS_57003";
  static public final String CHARSET_57004                                    = "KVCS_57004";
  static public final String CHARSET_57005                                    = "KVCS_57005";
  static public final String CHARSET_57006                                    = "KVCS_57006";
  static public final String CHARSET_57007                                    = "KVCS_57007";
  static public final String CHARSET_57008                                    = "KVCS_57008";
  static public final String CHARSET_57009                                    = "KVCS_57009";
  static public final String CHARSET_57010                                    = "KVCS_57010";
  static public final String CHARSET_57011                                    = "KVCS_57011";
  static protected final String CHARSET_GB18030b2                             = "KVCS_GB18030b2";
  static public final String CHARSET_GB18030                                  = "KVCS_GB18030";

  /**
   * Bit flags that callers OR together into filterFlags, which every native call receives
   * unchanged. The Java code itself tests only FILTERFLAG_CONTENTACCESS, and only in combination
   * with a non-null handler, to decide whether output is parsed into content-access tokens.
   */
  static public final long FILTERFLAG_CONTENTACCESS                           = 0x40000000;
  static protected final long FILTERFLAG_METADATA                             = 0x20000000;
  static public final long FILTERFLAG_OUTOFPROCESS                            = 0x10000000;
  static public final long FILTERFLAG_INPROCESS                               = 0x80000000;
  static public final long FILTERFLAG_HEADERFOOTERTAGS                        = 0x08000000;
  static public final long FILTERFLAG_HEADERFOOTER                            = 0x04000000;
  static public final long FILTERFLAG_UNICODEMSBLSB                           = 0x02000000;
  static public final long FILTERFLAG_UNICODELSBMSB                           = 0x01000000;
  static public final long FILTERFLAG_UNICODEMARKER                           = 0x00800000;
  static public final long FILTERFLAG_NODEFAULTCHARSETCONVERT                 = 0x00400000;
  static public final long FILTERFLAG_OOPLOGON                                = 0x00200000;
  static public final long FILTERFLAG_OOPMEMTRACEON                           = 0x00100000;
  static public final long FILTERFLAG_OOPLOGOFF                               = 0x00080000;
  static public final long FILTERFLAG_OOPMEMTRACEOFF                          = 0x00040000;
  static public final long FILTERFLAG_FILTERCONTAINERCONTENT                  = 0x00020000;
  static public final long FILTERFLAG_DETECTOUTOFPROCESS                      = 0x00008000;
  static public final long FILTERFLAG_DETECTINPROCESS                         = 0x00004000;

  /**
   * Only setFilterDirectory assigns this, and it requires an existing directory. While the field
   * is null, most operations throw FilterException before any native call.
   */
  private String                m_filterDirectory           = null;
  /**
   * Maps Integer option type to ConfigOption. getConfigOption() turns it into an array for the
   * filtering and extOpenDocument native calls, so storing a new option of an existing type
   * replaces the earlier one.
   */
  private Hashtable             m_configOptions             = new Hashtable();
  /**
   * This is the value InputStream.read returns at end of stream. Both stream-copying loops stop on
   * it.
   */
  private static final int      END_MARKER                  = -1;
  /**
   * Sets the size of each read when copying an InputStream into memory. The whole stream still
   * ends up in one array, so this bounds each read, not the total memory used.
   */
  private static final int      READ_SIZE_BYTES             = 1000;
  /**
   * After either setInputSource, at most one of this and m_inputFile is non-null, because each
   * overload clears the other. Being transient, the field is skipped by Java serialization.
   */
  private transient byte[]      m_inputData                 = null;
  private transient String      m_inputFile                 = null;
  /**
   * The Java code here only ever clears these four fields, to null. The getters return whatever
   * the fields hold after the corresponding native call.
   */
  private DocFormatInfo         m_docFormatInfo             = null;
  private SummaryInfo[]         m_summaryInfo               = null;
  private ArchivedFileInfo[]    m_archivedFileInfo          = null;
  private ContainerSubFileInfo[] m_containerSubFileInfo = null;
  /**
   * Read on every native call, so a change through setFilterFlags takes effect on the next call
   * without rebuilding the object.
   */
  private long                  m_filterFlags               = 0;
  /**
   * The handle passed as the first or context argument to native calls. The Java code only ever
   * sets it to zero. getTargetCharSet and canFilterCharMap refuse to run while it is zero, and
   * shutdownFilter and finalize close it only when it is non-zero.
   */
  private transient long        m_filterContext             = 0;
  /**
   * Stays KVCS_UNKNOWN unless a constructor is given another value. Its getCode() is the output
   * charset code passed to every native call.
   */
  private Charset               m_outputCharSet             = Charset.KVCS_UNKNOWN;
  /**
   * Checked and consumed by extExtractSubFile right after its native call. When non-null, its
   * bytes go to the config's output stream and the field is reset to null, so a result is never
   * written twice.
   */
  private byte[]                m_extTmpResult              = null;
  /**
   * Set true by both setInputSource overloads and never cleared here. It is passed to the chunked
   * filter calls and to the container-content calls.
   */
  private boolean               m_setupInputSource          = false;
  /**
   * The extraction path and overwrite flag are reset by every setInputSource.
   * extractContainerSubFile needs them set after the source is chosen.
   */
  private String                m_extractionPath            = null;
  private boolean               m_extractionOverwrite       = false;
  /**
   * Used only when FILTERFLAG_CONTENTACCESS is also set. Before each parse its os field is pointed
   * at the real destination, so the handler writes wherever the current filterTo or doFilterChunk
   * call targets.
   */
  private ContentAccessHandler  m_caHandler                 = null;
// Begin static initializer
  static
  {
    // Runs once, when the class is first initialised, so the native library is loaded before any
    // instance exists, even with the no-argument constructor. If the library cannot be found,
    // System.loadLibrary throws UnsatisfiedLinkError and class initialisation fails.
    System.loadLibrary("KeyViewFilter");
    try
    {
      // A FilterException from initIDs is swallowed, so the class still loads and errors surface
      // only on later native calls.
      initIDs();
    }
    catch (com.seltenix.api.filter.FilterException except)
    {
    }
  }
// End static initializer

  public Filter()
  {
  }

  /**
   * An empty string selects KVCS_UNKNOWN. Any other string must resolve through Charset.valueOf,
   * and whatever valueOf rejects becomes FilterException. The filter directory is not set here, so
   * setFilterDirectory must be called before most operations.
   */
  public Filter(String outputCharSet, long filterFlags) throws com.seltenix.api.filter.FilterException
  {
    m_filterFlags = filterFlags;
    m_filterContext = 0;
    m_setupInputSource = false;
    m_extractionPath = null;
    m_extractionOverwrite = false;

    // Determine the code of the output character set.
    // KVCS_UNKNOWN is the default character set type for output.
    if (outputCharSet.compareTo("") == 0)
    {
      m_outputCharSet = Charset.KVCS_UNKNOWN;
    }
    else
    {
      try
      {
        m_outputCharSet = Charset.valueOf(outputCharSet);
      }
      catch (Exception ex)
      {
        throw (new com.seltenix.api.filter.FilterException("Invalid character set type for output."));
      }
    }
  }

  /**
   * Unlike the String overload, where an empty name falls back to KVCS_UNKNOWN, a null Charset
   * here is rejected outright.
   */
  public Filter(Charset outputCharSet, long filterFlags) throws com.seltenix.api.filter.FilterException
  {
    m_filterFlags = filterFlags;
    m_filterContext = 0;
    m_setupInputSource = false;
    m_extractionPath = null;
    m_extractionOverwrite = false;

    // Determine the code of the output character set.
    if (outputCharSet == null)
    {
      throw (new com.seltenix.api.filter.FilterException("Invalid character set type for output."));
    }
    else
    {
      m_outputCharSet = outputCharSet;
    }
  }

  /**
   * Reads the stream to its end into memory but never closes it, so the caller keeps ownership. A
   * null stream leaves both sources empty while still marking the input as set up. Later filter or
   * canFilter calls then throw "Input source not set".
   */
  public void setInputSource(InputStream inputStream) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    m_inputData = null;
    if (inputStream != null)
    {
      ByteArrayOutputStream outstr = new ByteArrayOutputStream();
      byte[] buffer = new byte[READ_SIZE_BYTES];
      // For a 2500-byte stream the loop typically reads 1000, 1000 and 500 bytes, then gets -1.
      // Any read may return fewer bytes than asked, and the loop just keeps going until -1.
      int bytesRead = inputStream.read(buffer, 0, READ_SIZE_BYTES);
      while (bytesRead != END_MARKER)
      {
        // The last read may be short, so only bytesRead bytes are written, never the whole buffer.
        outstr.write(buffer, 0, bytesRead);
        bytesRead = inputStream.read(buffer, 0, READ_SIZE_BYTES);
      }
      // The result is one array holding the whole stream, and it becomes the only source passed to
      // native calls from now on.
      m_inputData = outstr.toByteArray();
      outstr.close();
      outstr = null;
      buffer = null;
    }
    // Clearing the file path and cached results makes the new bytes the only source. It also
    // forces the next getDocFormatInfo() or getSummaryInfo() to query the native layer again
    // instead of returning data from the previous input.
    m_inputFile = null;
    m_docFormatInfo = null;
    m_summaryInfo = null;
    m_archivedFileInfo = null;
    m_setupInputSource = true;
    // Extraction settings do not survive a source change. setExtractionPath and
    // setExtractionOverwrite must be called again afterwards.
    m_extractionPath = null;
    m_extractionOverwrite = false;
  }

  /**
   * A null name clears the file source without error, leaving no input at all. A non-null name
   * must pass isValidFileName or the method throws, and in that case the previous file path has
   * already been cleared.
   */
  public void setInputSource(String fileName) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    m_inputFile = null;
    if (fileName != null)
    {
      if (isValidFileName(fileName))
        m_inputFile = fileName;
      else
        throw (new com.seltenix.api.filter.FilterException("Input file - " + fileName + " does not exist or is not valid."));
    }
    // As with the stream overload, clearing the other source and all cached results keeps the two
    // sources mutually exclusive.
    m_inputData = null;
    m_archivedFileInfo = null;
    m_docFormatInfo = null;
    m_summaryInfo = null;
    m_setupInputSource = true;
    m_extractionPath = null;
    m_extractionOverwrite = false;
  }

  /**
   * With content access active, the native filter writes to a temp file first. That file is then
   * parsed into the caller's outputFile, so the handler, not the raw filter output, decides what
   * ends up there.
   */
  public void filterTo(String outputFile) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    byte [] outStr = null;
    int numItems = 0;
    // The options snapshot is taken now. An option added by another setConfigOption call after
    // this line does not affect this run.
    ConfigOption [] options = this.getConfigOption();

    if (options != null)
      numItems = options.length;

    File tmpFile = null;
    String origOuputFile = null;
    // The caller's path is saved and outputFile is swapped for the temp path, so the native filter
    // never writes the final file directly in this mode.
    if ((m_filterFlags & FILTERFLAG_CONTENTACCESS) == FILTERFLAG_CONTENTACCESS && m_caHandler != null)
     {
        tmpFile = createTempFile(outputFile);
        origOuputFile = outputFile;
        outputFile = tmpFile.getPath();
     }

    // filtered becomes true only once the native call returns normally. On any exception, the
    // finally block deletes the temp file and the exception still propagates, so the parse phase
    // below is never reached.
    boolean filtered = false;
    try
    {
      // Byte input is tried before the file path. Since setInputSource keeps them exclusive, at
      // most one branch can match.
      if (null != m_inputData)
        this.filterStreamToFile(m_inputData, outputFile, m_filterDirectory, m_filterContext, options, numItems, m_outputCharSet.getCode(), m_filterFlags);
      else if (null != m_inputFile)
        this.filterFileToFile(m_inputFile, outputFile, m_filterDirectory, m_filterContext, options, numItems, m_outputCharSet.getCode(), m_filterFlags);
      else
        throw (new com.seltenix.api.filter.FilterException("Filter Error: Input source not set. You can use setInputSource() method first, or use other filter utility methods."));
      filtered = true;
    }
    finally
    {
      if (!filtered && tmpFile != null)
        tmpFile.delete();
    }

    // Parse phase. It reads the temp file written above and runs it through the handler into the
    // original output path.
    if ((m_filterFlags & FILTERFLAG_CONTENTACCESS) == FILTERFLAG_CONTENTACCESS && m_caHandler != null)
     {
        java.io.BufferedInputStream inputStr = null;
        OutputStream contentAccessOuputStream = null;
        try
        {
          ContentAccessParser cp = new ContentAccessParser();
          inputStr = new BufferedInputStream(new FileInputStream(tmpFile));
          contentAccessOuputStream = new FileOutputStream(origOuputFile);
          m_caHandler.os = contentAccessOuputStream;

          // Stream mode or file mode is chosen by how the input was supplied, not by the output
          // target.
          if (null != m_inputData)
            cp.parseTokenStreamFromStreamMode(inputStr, m_caHandler);
          else
            cp.parseTokenStreamFromFileMode(inputStr, m_caHandler);
        }
      finally
      {
        // Both streams are closed and the temp file is deleted even if parsing throws. A failed
        // parse can therefore leave a partly written output file behind.
        if (inputStr != null)
          inputStr.close();
        if (contentAccessOuputStream != null)
          contentAccessOuputStream.close();
        if (tmpFile != null)
          tmpFile.delete();
      }
     }
  }

  /**
   * Pulls output in chunks. The loop repeats the native call until it returns null, then returns
   * without flushing or closing the caller's stream.
   */
  public void filterTo(OutputStream outputStream) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    byte [] outStr = null;
    ByteArrayInputStream inputStr = null;
    ContentAccessParser cp = null;
    int numItems = 0;
    ConfigOption [] options= this.getConfigOption();

    if (options != null)
      numItems = options.length;

    if (null != m_inputData)
    {
      do
      {
        // Each call yields the next chunk of filtered output. A null result ends the loop, which
        // is the only exit apart from an exception.
        outStr = this.filterStreamToStream(m_inputData, m_filterDirectory, m_filterContext, options, numItems, m_setupInputSource, m_outputCharSet.getCode(), m_filterFlags);
        if (outStr != null)
        {
          // In content-access mode each chunk gets its own ByteArrayInputStream and parser, and
          // the handler writes the parsed result straight to the caller's stream.
          if ( ((m_filterFlags & FILTERFLAG_CONTENTACCESS) == FILTERFLAG_CONTENTACCESS) && (m_caHandler != null))
          {
            inputStr = new ByteArrayInputStream(outStr);
            cp = new ContentAccessParser();
            m_caHandler.os = outputStream;
            cp.parseTokenStreamFromStreamMode(inputStr, m_caHandler);
          }
          else
            outputStream.write(outStr);
        }
        else
          break;
      } while (true);
    }
    else if (null != m_inputFile)
    {
      do
      {
        // Same chunk loop as the byte-array branch, using the file-based native call.
        outStr = this.filterFileToStream(m_inputFile, m_filterDirectory, m_filterContext, options, numItems, m_setupInputSource, m_outputCharSet.getCode(), m_filterFlags);
        if (outStr != null)
        {
          if ( ((m_filterFlags & FILTERFLAG_CONTENTACCESS) == FILTERFLAG_CONTENTACCESS) && (m_caHandler != null))
          {
            inputStr = new ByteArrayInputStream(outStr);
            cp = new ContentAccessParser();
            m_caHandler.os = outputStream;
            cp.parseTokenStreamFromStreamMode(inputStr, m_caHandler);
          }
          else
            outputStream.write(outStr);
        }
        else
          break;
      } while (true);
    }
    else
      throw (new com.seltenix.api.filter.FilterException("Filter Error: Input source not set. You can use setInputSource() method first, or use other filter utility methods."));
  }

   /**
    * Returns one chunk per call, or null when the native layer has no more output. Callers repeat
    * it until null, as filterTo(OutputStream) does internally.
    */
   public byte[] doFilterChunk() throws java.io.IOException,
                                      com.seltenix.api.filter.FilterException
    {

        if (m_filterDirectory == null)
            throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

        byte[] outStr = null;
        ByteArrayInputStream inputStr = null;
        ContentAccessParser cp = null;
        int numItems = 0;
        ConfigOption[] options = this.getConfigOption();

        if (options != null)
            numItems = options.length;

        // Exactly one native call per invocation. The source is chosen data first, then file, as
        // in filterTo.
        if (null != m_inputData)
        {
            outStr = this.filterStreamToStream(m_inputData, m_filterDirectory, m_filterContext, options, numItems, m_setupInputSource, m_outputCharSet.getCode(), m_filterFlags);
        }
        else if (null != m_inputFile)
        {
            outStr = this.filterFileToStream(m_inputFile, m_filterDirectory, m_filterContext, options, numItems, m_setupInputSource, m_outputCharSet.getCode(), m_filterFlags);
        }
        else
            throw (new com.seltenix.api.filter.FilterException("Filter Error: Input source not set. You can use setInputSource() method first, or use other filter utility methods."));

        // A null chunk skips parsing and is returned as null, so the end-of-output signal survives
        // content-access mode.
        if (((m_filterFlags & FILTERFLAG_CONTENTACCESS) == FILTERFLAG_CONTENTACCESS) && (m_caHandler != null) && (outStr !=null))
        {
            ByteArrayOutputStream baos = null;
            inputStr = new ByteArrayInputStream(outStr);
            // 4096 is only the initial capacity. ByteArrayOutputStream grows as the handler
            // writes.
            baos = new ByteArrayOutputStream(4096);
            cp = new ContentAccessParser();

            // The handler's os field still points at this buffer after the method returns, until
            // the next filter call reassigns it.
            m_caHandler.os = baos;

            cp.parseTokenStreamFromStreamMode(inputStr, m_caHandler);

            outStr = baos.toByteArray();


            return outStr;
        }
        else
        {
            return outStr;
        }



    }



  /**
   * Each doFilter overload is setInputSource followed by filterTo. It therefore inherits the reset
   * of cached info and extraction settings.
   */
  public void doFilter(String inputFile, String outputFile) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    this.setInputSource(inputFile);
    this.filterTo(outputFile);
  }

  public void doFilter(String inputFile, OutputStream outputStream) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    this.setInputSource(inputFile);
    this.filterTo(outputStream);
  }

  public void doFilter(InputStream inputStream, String outputFile) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    this.setInputSource(inputStream);
    this.filterTo(outputFile);
  }

  public void doFilter(InputStream inputStream, OutputStream outputStream) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    this.setInputSource(inputStream);
    this.filterTo(outputStream);
  }

  /**
   * Returns true only when the native check returns 0. Every non-zero code collapses to false, and
   * canFilterEx(String) exposes the actual code.
   */
  public boolean canFilter(String inputFile) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    boolean ret = true;
    this.setInputSource(inputFile);
    if (0 != canFilterFile(m_inputFile, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags))
      ret = false;
    return ret;
  }

  /**
   * Sets the file source, then defers to canFilterEx(), which does the native check and maps the
   * code.
   */
  public ErrorCode canFilterEx(String inputFile) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    this.setInputSource(inputFile);
    return this.canFilterEx();
  }

  /**
   * Stream counterpart of canFilter(String). The whole stream is read into memory first.
   */
  public boolean canFilter(InputStream inputStream) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    boolean ret = true;
    this.setInputSource(inputStream);
    if (0 != canFilterStream(m_inputData, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags))
      ret = false;
    return ret;
  }

  public ErrorCode canFilterEx(InputStream inputStream) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    this.setInputSource(inputStream);
    return this.canFilterEx();
  }

  /**
   * Checks the source already set, without replacing it. Only a return of 0 from the native layer
   * counts as filterable.
   */
  public boolean canFilter() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    boolean ret = true;
    int retVal = 0;
    if (m_inputFile != null)
      retVal = this.canFilterFile(m_inputFile, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
    else if (m_inputData != null)
      retVal = this.canFilterStream(m_inputData, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
    else
      throw (new com.seltenix.api.filter.FilterException("Filter Error: Input source not set. You can use setInputSource() method first, or use other utility methods."));
    if (0 != retVal)
     ret = false;
    return ret;
  }

  /**
   * Same native check as canFilter(), but the raw int is turned into an ErrorCode through
   * ErrorCode.get, so callers can tell apart the reasons a source cannot be filtered.
   */
  public ErrorCode canFilterEx() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    int retVal = 0;
    if (m_inputFile != null)
      retVal = this.canFilterFile(m_inputFile, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
    else if (m_inputData != null)
      retVal = this.canFilterStream(m_inputData, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
    else
      throw (new com.seltenix.api.filter.FilterException("Filter Error: Input source not set. You can use setInputSource() method first, or use other utility methods."));
    return ErrorCode.get(retVal);
  }

  public String getFilterDirectory()
  {
    return m_filterDirectory;
  }

  /**
   * isDirectory is false both for a missing path and for a regular file. Either case throws, and
   * the previous directory value is kept.
   */
  public void setFilterDirectory(String fltDir) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    File file = new File(fltDir);

    if (file.isDirectory())
      m_filterDirectory = fltDir;
    else
      throw (new com.seltenix.api.filter.FilterException("Filter Error: The input Filter directory - " + fltDir + " does not exist or is not a valid directory."));
  }

  /**
   * Always queries the native layer. setInputSource has just cleared m_docFormatInfo, so nothing
   * cached could be returned.
   */
  public DocFormatInfo getDocFormatInfo(InputStream inputStream) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    this.setInputSource(inputStream);
    this.getStreamDocFormatInfo(m_inputData, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
    return m_docFormatInfo;
  }

   public DocFormatInfo getDocFormatInfo(String inputFile) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    this.setInputSource(inputFile);
    this.getFileDocFormatInfo(m_inputFile, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
    return m_docFormatInfo;
  }

  /**
   * Cached variant. The first call after setInputSource queries the native layer, and later calls
   * return the same object without a native call until the source changes.
   */
  public DocFormatInfo getDocFormatInfo() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    if (m_inputData == null && m_inputFile == null)
      throw (new com.seltenix.api.filter.FilterException("Filter Error: Input source not set."));

    if (m_docFormatInfo == null)
    {
      if (m_inputData != null)
        this.getStreamDocFormatInfo(m_inputData, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
      else
        this.getFileDocFormatInfo(m_inputFile, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
      return m_docFormatInfo;
    }
    return m_docFormatInfo;
  }

  /**
   * Needs a live context. While m_filterContext is still zero it throws, telling the caller to run
   * canFilter first.
   */
  public boolean canFilterCharMap() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    String inputFile = null;

    if (m_filterContext != 0)
      return (canDetermineCharSet(m_filterContext, inputFile, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags));
    else
      throw (new com.seltenix.api.filter.FilterException("Call the canFilter method first."));
  }

  /**
   * Like getDocFormatInfo(InputStream), it always queries, because the new source has just cleared
   * m_summaryInfo.
   */
  public SummaryInfo[] getSummaryInfo(InputStream inputStream) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    this.setInputSource(inputStream);
    this.getStreamSummaryInfo(m_inputData, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
    return m_summaryInfo;
  }

   public SummaryInfo[] getSummaryInfo(String inputFile) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    this.setInputSource(inputFile);
    this.getFileSummaryInfo(m_inputFile, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
    return m_summaryInfo;
  }

  /**
   * Cached like getDocFormatInfo(): the native query runs only while m_summaryInfo is null.
   */
  public SummaryInfo[] getSummaryInfo() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    if (m_inputData == null && m_inputFile == null)
      throw (new com.seltenix.api.filter.FilterException("Filter Error: Input source not set."));
    if (m_summaryInfo == null)
    {
      if (m_inputData != null)
        this.getStreamSummaryInfo(m_inputData, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
      else
        this.getFileSummaryInfo(m_inputFile, m_filterDirectory, m_filterContext, m_outputCharSet.getCode(), m_filterFlags);
      return m_summaryInfo;
    }
    return m_summaryInfo;
  }

  /**
   * Pattern shared by the option setters below. Each forwards the current context, directory,
   * output charset code and flags with its own value, and turns a false native return into
   * FilterException.
   */
  public void setReplacementChar(char replacementChar) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));
    if (!setReplacementCharacter(m_filterContext, m_filterDirectory, replacementChar, m_outputCharSet.getCode(), m_filterFlags))
      throw (new com.seltenix.api.filter.FilterException("Failed to set the replacement character."));
  }

  /**
   * The name is resolved through Charset.valueOf. A name valueOf rejects becomes FilterException
   * before any native call.
   */
  public void setSourceCharSet(String srcCharSet) throws com.seltenix.api.filter.FilterException
  {
    int numSrcCharSet = 0;

    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    Charset srcCharset = null;
    try
    {
      srcCharset = Charset.valueOf(srcCharSet);
    }
    catch (Exception e)
    {
      throw (new com.seltenix.api.filter.FilterException("Invalid character set type for source."));
    }

    if (!setSrcCharSet(m_filterContext, m_filterDirectory, srcCharset.getCode(), m_outputCharSet.getCode(), m_filterFlags))
      throw (new com.seltenix.api.filter.FilterException("Failed to set the source character set."));
  }

  /**
   * Same native call as setSourceCharSet(String), taking a Charset directly. null is rejected
   * rather than mapped to a default.
   */
  public void setSourceCharset(Charset srcCharset) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    if (srcCharset != null)
    {
      if (!setSrcCharSet(m_filterContext, m_filterDirectory, srcCharset.getCode(), m_outputCharSet.getCode(), m_filterFlags))
        throw (new com.seltenix.api.filter.FilterException("Failed to set the source character set."));
    }
    else
       throw (new com.seltenix.api.filter.FilterException("Invalid character set type for source."));
  }

  /**
   * A null or empty password is sent to the native layer as null. For example, "" becomes null,
   * while "secret" is passed as is.
   */
  public void setSourcePassword(String passwd) throws com.seltenix.api.filter.FilterException
  {
        if (m_filterDirectory == null)
           throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

        String passwordToUse = null;
        if (passwd != null)
        {
          if (passwd.length()> MAX_PASSWORD_LEN)
             throw (new com.seltenix.api.filter.FilterException("The password length is greater than " + MAX_PASSWORD_LEN));

          if (passwd.length()!=0)
             passwordToUse = passwd;
        }

        if (!native_setSourcePassword(m_filterContext, m_filterDirectory, passwordToUse, m_outputCharSet.getCode(), m_filterFlags))
            throw (new com.seltenix.api.filter.FilterException("Failed to set the source password."));
  }

  /**
   * The timeout is passed to the native layer unchanged. No range or unit check is done here.
   */
  public void setTimeOut(long timeOut) throws com.seltenix.api.filter.FilterException
  {
        if (m_filterDirectory == null)
           throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

        if (!setTimeOutValue(m_filterContext, m_filterDirectory, timeOut, m_outputCharSet.getCode(), m_filterFlags))
           throw (new com.seltenix.api.filter.FilterException("Failed to set timeout."));
  }

  /**
   * Requires a non-zero context. A native code that Charset.get does not map falls back to
   * KVCS_UNKNOWN, and the enum-style name() of the result is returned.
   */
  public String getTargetCharSet() throws com.seltenix.api.filter.FilterException
  {
    if (m_filterContext == 0)
      throw (new com.seltenix.api.filter.FilterException("Filter session has not yet been set up."));
    Charset trgCharSet = Charset.get(getTrgCharSet(m_filterContext));

    if (trgCharSet == null)
      trgCharSet = Charset.KVCS_UNKNOWN;

    return trgCharSet.name();
  }

  public Charset getTargetCharset() throws com.seltenix.api.filter.FilterException
  {
    if (m_filterContext == 0)
      throw (new com.seltenix.api.filter.FilterException("Filter session has not yet been set up."));

    Charset trgCharSet = Charset.get(getTrgCharSet(m_filterContext));
    if (trgCharSet == null)
       trgCharSet = Charset.KVCS_UNKNOWN;

    return trgCharSet;
  }

  public void setConfigOption(ConfigOption configOption) throws com.seltenix.api.filter.FilterException
  {
    // Only the three CFG_ types are stored, keyed by type, so setting the same type twice keeps
    // just the latest option.
    if (configOption.getConfigOptionType() == CFG_SETOOPSRCFILE ||
        configOption.getConfigOptionType() == CFG_SETXMLCONFIGINFO ||
        configOption.getConfigOptionType() == CFG_SETTEMPDIRECTORY)
      m_configOptions.put(new Integer(configOption.getConfigOptionType()), configOption);
    else
      throw (new com.seltenix.api.filter.FilterException("Filter Error: Invalid option type."));
  }

  /**
   * Stores options in array order. On the first invalid type it throws, and options stored before
   * that element stay stored.
   */
  public void setConfigOption(ConfigOption[] configOption) throws com.seltenix.api.filter.FilterException
  {
    for (int i = 0; i < configOption.length; i++)
    {
      if (configOption[i].getConfigOptionType() == CFG_SETOOPSRCFILE ||
        configOption[i].getConfigOptionType() == CFG_SETXMLCONFIGINFO ||
        configOption[i].getConfigOptionType() == CFG_SETTEMPDIRECTORY)
        m_configOptions.put(new Integer(configOption[i].getConfigOptionType()), configOption[i]);
      else
        throw (new com.seltenix.api.filter.FilterException("Filter Error: Invalid option type."));
    }
  }

  /**
   * The key must be an Integer option type, as createTempFile does with new
   * Integer(CFG_SETTEMPDIRECTORY). It returns null when no option of that type was set.
   */
  public ConfigOption getConfigOption(Integer key)
  {
    return ((ConfigOption)m_configOptions.get(key));
  }

  /**
   * Returns null rather than an empty array when nothing is set, so callers pass a count of 0 to
   * native code. The order follows Hashtable enumeration, not insertion.
   */
  public ConfigOption[] getConfigOption()
  {
    if (m_configOptions.isEmpty())
      return null;

    ConfigOption[] options = null;
    int       counter=0;
    Enumeration optionList = m_configOptions.elements();
    options = new ConfigOption[ m_configOptions.size()];
    while (optionList.hasMoreElements())
    {
      options[counter] = (ConfigOption) optionList.nextElement();
      counter++;
    }
    return options;
  }

  /**
   * Works only for file input. A stream source throws "Input file not set." before the directory
   * is checked.
   */
  public boolean isArchiveFile() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    int retval = 0;

    if (m_inputFile == null)
      throw (new com.seltenix.api.filter.FilterException("Input file not set."));

    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    return this.native_isArchiveFile(m_filterContext, m_filterDirectory, m_inputFile, m_outputCharSet.getCode(), m_filterFlags);
  }

  public boolean isArchiveFileSupported() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    int retval = 0;

    if (m_inputFile == null)
      throw (new com.seltenix.api.filter.FilterException("Input file not set."));

    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    return this.native_isArchiveFileSupported(m_filterContext, m_filterDirectory, m_inputFile, m_outputCharSet.getCode(), m_filterFlags);
  }

  /**
   * File input only. After this call, getArchiveFileCount and getArchivedFileInfo read
   * m_archivedFileInfo as it then stands.
   */
  public void openArchiveFile() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_inputFile == null)
      throw (new com.seltenix.api.filter.FilterException("Input file not set."));

    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    this.native_openArchiveFile(m_filterContext, m_filterDirectory, m_inputFile, m_outputCharSet.getCode(), m_filterFlags);
  }

  /**
   * Returns 0 while m_archivedFileInfo is null, including right after any setInputSource, which
   * clears it.
   */
  public int getArchiveFileCount() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    int count = 0;

    if (m_archivedFileInfo != null)
       count = m_archivedFileInfo.length;

    return count;
  }

  /**
   * Returns null when the array is null or the slot is empty. An index outside the array throws
   * ArrayIndexOutOfBoundsException instead.
   */
  public ArchivedFileInfo getArchivedFileInfo(int index) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    ArchivedFileInfo afInfo = null;
    if (m_archivedFileInfo != null && m_archivedFileInfo[index] != null)
       afInfo = m_archivedFileInfo[index];

    return afInfo;
  }

  /**
   * Does not check the filter directory. It rejects only a null output file name, then hands the
   * index to the native layer.
   */
  public void extractArchivedFile(int index, String outputFile) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (outputFile != null)
      this.native_extractArchivedFile(m_filterContext, index, outputFile);
    else
      throw (new com.seltenix.api.filter.FilterException("The specified output file name is null."));
  }

  /**
   * Picks the file-based or byte-based native check by the current source, and throws when neither
   * is set.
   */
  public boolean canFilterAsContainer() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    boolean retval = false;

    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    if (m_inputFile != null)
       retval = this.native_canFilterFileAsContainer(m_filterContext, m_filterDirectory, m_inputFile, m_outputCharSet.getCode(), m_filterFlags);
    else if (m_inputData != null)
       retval = this.native_canFilterStreamAsContainer(m_filterContext, m_filterDirectory, m_inputData, m_outputCharSet.getCode(), m_filterFlags);
    else
       throw (new com.seltenix.api.filter.FilterException("Input source not set."));

    return retval;
  }

  /**
   * Chooses the file or stream native open the same way as canFilterAsContainer.
   */
  public void openContainer() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    if (m_inputFile != null)
       this.native_openContainerFile(m_filterContext, m_filterDirectory, m_inputFile, m_outputCharSet.getCode(), m_filterFlags);
    else if (m_inputData != null)
       this.native_openContainerStream(m_filterContext, m_filterDirectory, m_inputData, m_outputCharSet.getCode(), m_filterFlags);
    else
       throw (new com.seltenix.api.filter.FilterException("Input source not set."));
  }

  /**
   * Returns 0 while m_containerSubFileInfo is null.
   */
  public int getContainerFileCount() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    int count = 0;

    if (m_containerSubFileInfo != null)
      count = m_containerSubFileInfo.length;

    return count;
  }

  /**
   * Same lookup rules as getArchivedFileInfo: null for a missing array or slot, and an exception
   * for an index out of range.
   */
  public ContainerSubFileInfo getContainerSubFileInfo(int index) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    ContainerSubFileInfo subFileInfo = null;
    if (m_containerSubFileInfo != null && m_containerSubFileInfo[index] != null)
       subFileInfo = m_containerSubFileInfo[index];

    return subFileInfo;
  }

  /**
   * Four cases. An existing directory is accepted. An existing non-directory throws. A missing
   * path with createDir true is created with its parents and accepted if mkdirs succeeds. A
   * missing path with createDir false throws.
   */
  public void setExtractionPath(String fullpath, boolean createDir) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
     File file = new File(fullpath);

     if (file.exists())
     {
        if (file.isDirectory())
          m_extractionPath = fullpath;
        else
           throw (new com.seltenix.api.filter.FilterException("The specified path is not a directory."));
     }
     else
     {
        if (createDir)
        {
           // mkdirs returns false if the directory could not be created, for example when a parent
           // is a regular file, and that path throws below.
           boolean dirCreated = file.mkdirs();
           if (dirCreated)
             m_extractionPath = fullpath;
           else
             throw (new com.seltenix.api.filter.FilterException("The specified path does not exist and cannot be created."));
        }
        else
           throw (new com.seltenix.api.filter.FilterException("The specified path does not exist and cannot be created."));
     }
  }

  public  String getExtractionPath()
  {
    return m_extractionPath;
  }

  public boolean getExtractionOverwrite()
  {
    return m_extractionOverwrite;
  }

  /**
   * Like the extraction path, this flag is reset by every setInputSource, so set it after choosing
   * the source.
   */
  public void setExtractionOverwrite(boolean existingOverwrte)
  {
    m_extractionOverwrite = existingOverwrte;
  }

  /**
   * Requires setExtractionPath after the latest setInputSource. The sub-file is extracted from
   * whichever source, file or bytes, is current.
   */
  public void extractContainerSubFile(int index) throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_extractionPath == null)
      throw (new com.seltenix.api.filter.FilterException("Please use setExtractionPath() method to set the extraction path first."));

    if (m_inputFile != null)
       this.native_extractContainerFileSubFile(m_filterContext, m_extractionPath, m_extractionOverwrite, index, m_inputFile);
    else if (m_inputData != null)
       this.native_extractContainerStreamSubFile(m_filterContext, m_extractionPath, m_extractionOverwrite, index, m_inputData);
    else
      throw (new com.seltenix.api.filter.FilterException("Input source not set."));
  }

  /**
   * Does not check the filter directory. Passes m_setupInputSource along with the current file
   * path or bytes.
   */
  public byte[] getContainerContent() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    byte[] containerData = null;
    if (m_inputFile != null)
        containerData = native_getContainerFileContent(m_filterContext, m_inputFile, m_setupInputSource);
    else if (m_inputData != null)
       containerData = native_getContainerStreamContent(m_filterContext, m_inputData, m_setupInputSource);
    else
      throw (new com.seltenix.api.filter.FilterException("Input source not set."));

    return containerData;
  }

  /**
   * Differs from getSubFileMetadata only in the final true argument to the native call. A null
   * propIdArr is sent with a count of 0.
   */
  public MetadataInfo[] getSubFileKVMetadata(int subFileIndex, int[] propIdArr) throws com.seltenix.api.filter.FilterException
  {
    MetadataInfo [] metaInfoArr = null;
    int numOfProps = 0;

    if (propIdArr != null)
      numOfProps = propIdArr.length;

    if (m_inputFile != null)
        metaInfoArr = native_getFileSubFileMetadata(m_filterContext, subFileIndex, propIdArr, numOfProps, m_inputFile, true);
    else if (m_inputData != null)
       metaInfoArr = native_getStreamSubFileMetadata(m_filterContext, subFileIndex, propIdArr, numOfProps, m_inputData, true);
    else
      throw (new com.seltenix.api.filter.FilterException("Input source not set."));

    return metaInfoArr;
  }

  /**
   * Same as getSubFileKVMetadata but passes false as the last native argument.
   */
  public MetadataInfo[] getSubFileMetadata(int subFileIndex, int[] propIdArr) throws com.seltenix.api.filter.FilterException
  {
    MetadataInfo [] metaInfoArr = null;
    int numOfProps = 0;

    if (propIdArr != null)
      numOfProps = propIdArr.length;

    if (m_inputFile != null)
        metaInfoArr = native_getFileSubFileMetadata(m_filterContext, subFileIndex, propIdArr, numOfProps, m_inputFile, false);
    else if (m_inputData != null)
       metaInfoArr = native_getStreamSubFileMetadata(m_filterContext, subFileIndex, propIdArr, numOfProps, m_inputData, false);
    else
      throw (new com.seltenix.api.filter.FilterException("Input source not set."));

    return metaInfoArr;
  }

  /**
   * Takes effect on the next call. It also switches content-access routing on or off for later
   * filterTo and doFilterChunk calls.
   */
  public void setFilterFlags(long filterFlags)
  {
    m_filterFlags = filterFlags;
  }

  public long getFilterFlags()
  {
    return m_filterFlags;
  }

  /**
   * The order value is validated before the directory, so an invalid value is reported even when
   * no directory is set.
   */
  public void setPDFLogicalOrder(int logicalOrder) throws com.seltenix.api.filter.FilterException
  {
    if (logicalOrder != PDF_LOGICAL_ORDER_AUTO &&
        logicalOrder != PDF_LOGICAL_ORDER_LTR &&
        logicalOrder != PDF_LOGICAL_ORDER_RAW &&
        logicalOrder != PDF_LOGICAL_ORDER_RTL)
      throw (new com.seltenix.api.filter.FilterException("Invalid order flag."));

    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter directory is not set."));

    if (!native_setPDFLogicalOrder(m_filterContext, m_filterDirectory, logicalOrder, m_outputCharSet.getCode(), m_filterFlags))
      throw (new com.seltenix.api.filter.FilterException("Failed to set PDF logical order."));

  }

  /**
   * Forwards the boolean to the native layer. A false native return becomes FilterException.
   */
  public void setSkipEmbeddedFont(boolean bSkip) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));

    if (!native_setSkipEmbeddedFont(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, bSkip))
      throw (new com.seltenix.api.filter.FilterException("Failed to skip embedded font."));

  }

  public void setKeepSoftHyphen(boolean bKeep) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));

    if (!native_setKeepSoftHyphen(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, bKeep))
      throw (new com.seltenix.api.filter.FilterException("Failed to keep soft hyphen."));

  }
  
  /**
   * Shares native_inclRevisionMark with excludeRevisionMark. This method passes true and that one
   * passes false.
   */
  public void includeRevisionMark() throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));

    if (!native_inclRevisionMark(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, true))
      throw (new com.seltenix.api.filter.FilterException("Failed to include revision mark."));

  }
  
  /**
   * Same forwarding pattern: the flag and the current context state go to the native layer, and a
   * false return throws.
   */
  public void setShowHiddenText(boolean bShow) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));
      
     if (! native_showHiddenText(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, bShow))
      throw (new com.seltenix.api.filter.FilterException("Failed to set show hidden text."));
  }
  
  public void setNoComments(boolean noCmt) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));
    
     if (! native_noComments(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, noCmt))
      throw (new com.seltenix.api.filter.FilterException("Failed to set no comments."));  
  }
  
  public void setShowDateFieldCode(boolean showDFC) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));
    
     if (! native_showDateFieldCode(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, showDFC))
      throw (new com.seltenix.api.filter.FilterException("Failed to set show date field code flag.")); 
  }
  
  public void setShowFileNameFieldCode(boolean showFNFC) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));
    
     if (! native_showFileNameFieldCode(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, showFNFC))
      throw (new com.seltenix.api.filter.FilterException("Failed to set show date field code flag.")); 
  }
  
  public void setShowTaggedContent(boolean showTC) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));
    
     if (! native_showTaggedContent(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, showTC))
      throw (new com.seltenix.api.filter.FilterException("Failed to set show date field code flag.")); 
  }
  
  public void setShowAllMetaData(boolean showAMD) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));
    
     if (! native_showAllMetaData(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, showAMD))
      throw (new com.seltenix.api.filter.FilterException("Failed to set show date field code flag.")); 
  }

  public void setFilterLogicalOrder(boolean filterLogicalOrder) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));
    
     // Separate from setPDFLogicalOrder. This passes a boolean through its own native call instead
     // of one of the PDF_LOGICAL_ORDER_ values.
     if (! native_filterLogicalOrder(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, filterLogicalOrder))
      throw (new com.seltenix.api.filter.FilterException("Failed to set filter logical order flag.")); 
  }
  
  public void setNoEmbeddedObject(boolean noEmbeddObj) throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));
    
     if (! native_setNoEmbeddedObject(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, noEmbeddObj))
      throw (new com.seltenix.api.filter.FilterException("Failed to exclude embedded object."));  
  }
  
  public void excludeRevisionMark() throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));

    if (!native_inclRevisionMark(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags, false))
      throw (new com.seltenix.api.filter.FilterException("Failed to exclude revision mark."));

  }
  
  /**
   * Passing null turns content-access parsing off even when FILTERFLAG_CONTENTACCESS is set,
   * because every routing check also needs a non-null handler.
   */
  public void setContentAccessHandler(ContentAccessHandler contentAccessHandler)
  {
    m_caHandler = contentAccessHandler;
  }

  /**
   * Uses the current context and settings, and turns a false native return into FilterException.
   */
  public void refreshFilterKVOOP() throws com.seltenix.api.filter.FilterException
  {
    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException("Filter diretory is not set."));
    
     if (! native_refreshFilterKVOOP(m_filterContext, m_filterDirectory, m_outputCharSet.getCode(), m_filterFlags))
      throw (new com.seltenix.api.filter.FilterException("Failed to refresh Filter KVOOP."));  
  }

  /**
   * Opens a session independent of the current source. The file is validated with the same
   * isValidFileName rule as setInputSource. The returned handle goes to the other ext* methods and
   * must be released with extCloseDocument.
   */
  public long extOpenDocument(String inputFile, ExtOpenDocConfig config)
      throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    long sessionHandle = 0;

    if (inputFile == null)
        throw (new com.seltenix.api.filter.FilterException("Input file is null."));

    if (!isValidFileName(inputFile))
        throw (new com.seltenix.api.filter.FilterException("Input file - "
            + inputFile + " does not exist or is not valid."));

    byte[] inputData = null;
    ConfigOption[] options = null;
    int numItems = 0;
    options = getConfigOption();
    if (options != null)
      numItems = options.length;

    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException(
          "Filter directory is not set."));

    // Passes the file path with null data, which tells the native call to read the file itself.
    sessionHandle = native_extOpenDocument(m_filterContext, m_filterDirectory, m_outputCharSet
        .getCode(), m_filterFlags, config, inputFile, options, numItems, null);

    return sessionHandle;
  }

  /**
   * The directory is checked before the stream is read. The whole stream is then copied into
   * memory and left open for the caller.
   */
  public long extOpenDocument(InputStream inputStream,
                             ExtOpenDocConfig config)
      throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    long sessionHandle = 0;
    byte[] inputFile = null;

    if (inputStream == null)
      throw (new com.seltenix.api.filter.FilterException("Input stream is null."));

    if (m_filterDirectory == null)
      throw (new com.seltenix.api.filter.FilterException(
          "Filter directory is not set."));

    ByteArrayOutputStream outstr = new ByteArrayOutputStream();
    byte[] buffer = new byte[READ_SIZE_BYTES];
    int bytesRead = inputStream.read(buffer, 0, READ_SIZE_BYTES);
    while (bytesRead != END_MARKER)
    {
      outstr.write(buffer, 0, bytesRead);
      bytesRead = inputStream.read(buffer, 0, READ_SIZE_BYTES);
    }
    byte[] inputData = outstr.toByteArray();
    outstr.close();
    outstr = null;
    buffer = null;

    byte[] outStr = null;
    ByteArrayInputStream inputStr = null;
    ContentAccessParser cp = null;
    ConfigOption[] options = null;
    int numItems = 0;
    options = getConfigOption();
    if (options != null)
      numItems = options.length;
    
    // A null file name with non-null bytes is the byte-array form of the same native open used by
    // the path overload.
    String filName = null;
    sessionHandle = native_extOpenDocument(m_filterContext, m_filterDirectory, m_outputCharSet
        .getCode(), m_filterFlags, config, filName, options, numItems, inputData);

    return sessionHandle;
  }

   /**
    * Releases a handle from extOpenDocument. The handle is passed through without any Java-side
    * tracking.
    */
   public void extCloseDocument(long sessionHandle)
      throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    this.native_extCloseDocument(m_filterContext, sessionHandle);
  }

  /**
   * Passes the handle straight through. No filter-directory or source check is made for ext*
   * session calls.
   */
  public ExtMainFileInfo extGetMainFileInfo(long sessionHandle)
      throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    ExtMainFileInfo mainFInfo = null;
    return (native_extGetMainFileInfo(m_filterContext, sessionHandle));
  }

  /**
   * The index and handle go to the native layer as given. No range check is done here.
   */
  public ExtSubFileInfo extGetSubFileInfo(long sessionHandle, int index)
      throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    ExtSubFileInfo subFInfo = null;
    return (native_extGetSubFileInfo(m_filterContext, index, sessionHandle));
  }

  /**
   * After the native call, any bytes left in m_extTmpResult are written to config's output stream
   * and then cleared. If that stream is null, the bytes are dropped.
   */
  public ExtSubFileExtractInfo extExtractSubFile(long sessionHandle, int subFileId,
                                                ExtSubFileExtractConfig config)
      throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    ExtSubFileExtractInfo subFileInfo = null;
    subFileInfo = native_extExtractSubFile(m_filterContext, subFileId, config, sessionHandle);
    if (m_extTmpResult != null)
    {
      OutputStream outputStream = config.getOutputStream();
      if (outputStream != null)
        outputStream.write(m_extTmpResult);
     m_extTmpResult = null;
    }
    return subFileInfo;
  }

  /**
   * Passes a count of 0 with null name and id arrays.
   */
  public ExtSubFileMetadata extGetSubFileMetadata(long sessionHandle, int subFileId,
                                                 ExtSubFileMetaConfig config)
      throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    return native_extGetSubFileMetadata(m_filterContext, subFileId, 0, null, null, config, sessionHandle);
  }

  /**
   * Requests metadata by numeric ids. A null array gives a count of 0, and the name array is
   * passed as null.
   */
  public ExtSubFileMetadata extGetSubFileMetadata(long sessionHandle, int subFileId, int[] propId,
                                                        ExtSubFileMetaConfig config)
      throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    int count = 0;
    if (propId != null)
       count = propId.length;
    return native_extGetSubFileMetadata(m_filterContext, subFileId, count, null, propId, config, sessionHandle);
  }

  /**
   * Requests metadata by property names. A null array gives a count of 0, and the id array is
   * passed as null.
   */
  public ExtSubFileMetadata extGetSubFileMetadata(long sessionHandle, int subFileId, String [] propName,
                                                        ExtSubFileMetaConfig config)
      throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    int count = 0;
    if (propName != null)
       count = propName.length;
    return native_extGetSubFileMetadata(m_filterContext, subFileId, count, propName, null, config, sessionHandle);
  }

  /**
   * Closes the native context once and resets it to zero. A second call, or the later finalize,
   * then does nothing.
   */
  public void shutdownFilter() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
    if (m_filterContext != 0)
    {
      this.closeFilter(m_filterContext);
      m_filterContext = 0;
    }
  }

  /**
   * Applies the same close-once rule at garbage collection, for contexts that shutdownFilter did
   * not already close.
   */
  protected void finalize() throws java.io.IOException, com.seltenix.api.filter.FilterException
  {
     if (m_filterContext != 0)
     {
       this.closeFilter(m_filterContext);
       m_filterContext = 0;
     }
  }

// Begin private methods
  private boolean isValidFileName(String fileName)
  {
    // An existing regular file passes at once. isFile is false for directories and for missing
    // paths.
    File file = new File(fileName);
    boolean validFile = true;
    if (!file.isFile())
    {
      // A name that is not an existing file is still accepted when it holds
      // a byte outside the printable ASCII range (other than zero).
      byte[] name = fileName.getBytes();
      for (int i=0; i < name.length; i++)
      {
        // Java bytes are signed, so every byte from 0x80 up is negative and counts as outside the
        // range, whose upper bound is 126 ('~'). For example, "missing.txt" has no such byte and
        // is rejected, while a name containing a non-ASCII character is accepted. The bytes come
        // from getBytes() in the platform default charset.
        if ((name[i] >= (byte) 0x20) && (name[i] <= (byte) 126) || (name[i] == (byte) 0))
          continue;
        else
          return validFile;
      }
      // A directory name made only of printable ASCII, such as "/tmp", also ends up here and is
      // rejected.
      validFile = false;
    }

    return validFile;
  }

  /**
   * The output file's name becomes the temp file prefix, and File.createTempFile needs a prefix of
   * at least three characters. A shorter name, for example "ab", is padded to that length.
   */
  private File createTempFile(String filepath) throws java.io.IOException
  {
     File tempFile = null;
     String fileName = (new File(filepath)).getName();
     while (fileName.length() < 3)
       fileName = fileName + "_";
     String tempDir = null;
     // An option of type CFG_SETTEMPDIRECTORY is used only if its data names an existing
     // directory. Otherwise the parent of the output path is used.
     ConfigOption option = getConfigOption(new Integer(CFG_SETTEMPDIRECTORY));

     if (option != null)
     {
       String dirName = (String) option.getConfigOptionData();
       if (dirName != null)
       {
          File tmpDir = new File(dirName);
          if (tmpDir.isDirectory())
             tempDir = dirName;
       }
     }

     // For a bare name such as "out.txt", getParent returns null, so tempDir stays null.
     if (tempDir == null)
       tempDir = (new File(filepath)).getParent();

     try
     {
      // With tempDir null, new File(null) throws NullPointerException. That, or any other failure
      // here, is caught, so the code falls back to the system temp directory below.
      tempFile = File.createTempFile(fileName, null, new File(tempDir));
     }
     catch (Exception ex)
     {
     }

     if (tempFile == null)
       tempFile = File.createTempFile(fileName, null);

     // deleteOnExit is a backstop. filterTo already deletes the file on both the failure and the
     // success path.
     tempFile.deleteOnExit();
     return tempFile;
  }
// End private methods
// Begin native methods
  private static native void initIDs() throws FilterException;
  /**
   * filterFileToFile and filterStreamToFile do a whole run into outputFile. The ToStream variants
   * return one chunk per call and return null when output is finished, as the Java loops rely on.
   */
  private native void filterFileToFile(String filePath, String outputFile, String filterDir, long context,
                                       Object[] options, int length, int outputCharSetCode, long filterFlags) throws FilterException;
  private native byte[] filterFileToStream(String filePath, String filterDir, long context,
                                          Object[] options, int length, boolean setupInputSource, int outputCharSetCode, long filterFlags) throws FilterException;
  private native void filterStreamToFile(byte[] inputData, String outputFile, String filterDir, long context,
                                      Object[] options, int length, int outputCharSetCode, long filterFlags) throws FilterException;
  private native byte[] filterStreamToStream(byte[] inputData, String filterDir, long context,
                                      Object[] options, int length, boolean setupInputSource, int outputCharSetCode, long filterFlags) throws FilterException;
  private native void getStreamDocFormatInfo(byte[] inputData, String filterDir, long context, int outputCharSetCode, long filterFlags) throws FilterException;
  private native void getFileDocFormatInfo(String filePath, String filterDir, long context, int outputCharSetCode, long filterFlags) throws FilterException;
  private native void getStreamSummaryInfo(byte[] inputData, String filterDir, long context, int outputCharSetCode, long filterFlags) throws FilterException;
  private native void getFileSummaryInfo(String filePath, String filterDir, long context, int outputCharSetCode, long filterFlags) throws FilterException;
  /**
   * The canFilter wrappers treat a return of 0 as filterable and any other value as not
   * filterable.
   */
  private native int canFilterFile(String filePath, String filterDir, long context, int outputCharSetCode, long filterFlags) throws FilterException;
  private native int canFilterStream(byte[] inputData, String filterDir, long context, int outputCharSetCode, long filterFlags) throws FilterException;
  private native boolean canDetermineCharSet(long context, String filePath, String filterDir, int outputCharSetCode, long filterFlags) throws FilterException;
  private native boolean setReplacementCharacter   (long context, String filterDir, char replaceChar, int outputCharSetCode, long filterFlags) throws FilterException;
  private native boolean native_setSourcePassword(long context, String filterDir, String passwd, int outputCharSetCode, long filterFlags) throws FilterException;
  private native boolean native_setPDFLogicalOrder(long context, String filterDir, int logicalOrder, int outputCharSetCode, long filterFlags) throws FilterException;
  private native boolean native_setSkipEmbeddedFont(long context, String filterDir, int outputCharSetCode, long filterFlags, boolean skip) throws FilterException;
  private native boolean native_setKeepSoftHyphen(long context, String filterDir, int outputCharSetCode, long filterFlags, boolean keep) throws FilterException;
  private native boolean native_inclRevisionMark(long context, String filterDir, int outputCharSetCode, long filterFlags, boolean bInclude) throws FilterException;
  private native boolean native_setNoEmbeddedObject(long context, String filterDir, int outputCharSetCode, long filterFlags, boolean noEmbeddObj) throws FilterException;
  private native boolean native_showHiddenText(long context, String filterDir, int outputCharSetCode, long filterFlags, boolean showHiddenText) throws FilterException;
  private native boolean native_refreshFilterKVOOP(long context, String filterDir, int outputCharSetCode, long filterFlags) throws FilterException;
  private native boolean native_noComments(long context, String filterDir, int outputCharSetCode, long filterFlags, boolean noCmt) throws FilterException;
  private native boolean native_showDateFieldCode(long context, String filterDir, int outputCharSetCode, long filterFlags, boolean showDFC) throws FilterException;
  private native boolean native_showFileNameFieldCode(long context, String filterDir, int outputCharSetCode, long filterFlags, boolean showFileNameFC) throws FilterException;
  private native boolean native_showTaggedContent(long context, String filterDir, int outputCharSetCode, long filterFlags, boolean showTC) throws FilterException;
  private native boolean native_showAllMetaData(long context, String filterDir, int outputCharSetCode, long filterFlags, boolean showAllMetaData) throws FilterException;
  private native boolean native_filterLogicalOrder(long context, String filterDir, int outputCharSetCode, long filterFlags, boolean filterLogicalOrder) throws FilterException;
  private native boolean setSrcCharSet(long context, String filterDir, int srcCharSet, int outputCharSetCode, long filterFlags) throws FilterException;
  private native boolean setTimeOutValue(long context, String filterDir, long timeOutValue, int outputCharSetCode, long filterFlags) throws FilterException;
  private native int getTrgCharSet(long context) throws FilterException;
  private native boolean native_isArchiveFile(long context, String filterDir, String filePath, int outputCharSetCode, long filterFlags) throws FilterException;
  private native boolean native_isArchiveFileSupported(long context, String filterDir, String filePath, int outputCharSetCode, long filterFlags) throws FilterException;
  private native void native_openArchiveFile(long context, String filterDir, String filePath, int outputCharSetCode, long filterFlags) throws FilterException;
  private native void native_extractArchivedFile(long context, int index, String outputFile) throws FilterException;
  private native boolean native_canFilterFileAsContainer(long context, String filterDir, String filePath, int outputCharSetCode, long filterFlags) throws FilterException;
  private native boolean native_canFilterStreamAsContainer(long context, String filterDir, byte[] inputData, int outputCharSetCode, long filterFlags) throws FilterException;
  private native void native_openContainerFile(long context, String filterDir, String filePath, int outputCharSetCode, long filterFlags) throws FilterException;
  private native void native_openContainerStream(long context, String filterDir, byte[] inputData, int outputCharSetCode, long filterFlags) throws FilterException;
  private native void native_extractContainerFileSubFile(long context, String extractionPath, boolean existingOverwrite, int index, String filePath) throws FilterException;
  private native void native_extractContainerStreamSubFile(long context, String extractionPath, boolean existingOverwrite, int index, byte[] inputData) throws FilterException;
  private native byte[] native_getContainerFileContent(long context, String filePath, boolean setupInputSource) throws FilterException;
  private native byte[] native_getContainerStreamContent(long context, byte[] inputData, boolean setupInputSource) throws FilterException;
  private native void closeFilter(long context) throws FilterException;
  private native MetadataInfo[] native_getFileSubFileMetadata(long context, int dataToProcess, int[] propIdArr, int numOfProps, String filePath, boolean isKvmetadata) throws FilterException;
  private native MetadataInfo[] native_getStreamSubFileMetadata(long context, int dataToProcess, int[] propIdArr, int numOfProps, byte[] inputData, boolean isKvmetadata) throws FilterException;
  /**
   * Each caller passes exactly one of filePath and inputData as non-null, and the returned long is
   * the session handle.
   */
  private native long native_extOpenDocument(long context, String filterDir, int outputCharSetCode, long
        filterFlags, ExtOpenDocConfig config, String filePath, Object[] options, int length, byte[] inputData) throws FilterException;
  private native void native_extCloseDocument(long context, long sessionHandle) throws FilterException;
  private native ExtMainFileInfo native_extGetMainFileInfo(long context, long sessionHandle) throws FilterException;
  private native ExtSubFileInfo native_extGetSubFileInfo(long context, int index, long sessionHandle) throws FilterException;
  private native ExtSubFileExtractInfo native_extExtractSubFile(long context, int index, ExtSubFileExtractConfig config, long sessionHandle) throws FilterException;
  /**
   * Callers pass either propName or propId, never both, with numItems matching that array's
   * length, or 0 when both are null.
   */
  private native ExtSubFileMetadata native_extGetSubFileMetadata(long context, int subFileId, int numItems, String[] propName, int[] propId, ExtSubFileMetaConfig config, long sessionHandle)throws FilterException;

 //  End native methods
}
