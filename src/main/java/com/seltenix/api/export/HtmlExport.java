/*
 * Converts a document to HTML in native code. Each public call gathers the input (a file name in
 * m_inputFile or bytes in m_inputData), the export directory, callback flags and settings, and
 * passes them with the long handle m_exportContext to a native method. Template, option, TOC and
 * style settings live in Java objects that processIniFile resets and refills from a sectioned
 * key=value text file. Four transform methods flatten these objects into positional Object arrays
 * on every conversion. Sessions and sub-file extraction work through the same handle, and an input
 * source must be set before converting, querying or starting a session.
 */
package com.seltenix.api.export;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Exports a file or stream to HTML
 */


public class HtmlExport extends Export 
{
    /**
     * Constructor. Exports a file or stream to HTML allowing for the following:<br>
	 * <ul><li>
     *    HTML table of contents can be created based on the headings of the file.
     * </li><li>
     *    Text can be redacted or replaced in the file.
     * </li><li>
     *    Styles can be changed or deleted in the output file.
     * </li><li>
     *    Fonts sizes can be mapped to Web sizes in the file.
     * </li><li>
     *    Revision marks in the file can be included or excluded in the HTML file.
     * </li><li>
     *    Logical order of text in the file can be preserved.
     * </li><li>
     *    HTML table templates can be used with the file.
     * </li></ul>
    */		

    public HtmlExport()
    {
    }

    /**
     * Exports the input source to a stream.
     * @param stream Output stream to write the exported data into.
     *               This stream is not closed by this method.
     * @see Export#setInputSource(String)
     * @see Export#setInputSource(InputStream)
     */
    public void convertTo(OutputStream stream) throws IOException, ExportException
    {		
        // Holds the converted HTML that the native side returns for the whole document, so the
        // complete output sits in memory before any of it reaches the caller's stream.
        byte[] result = null;
        // The byte input is tested before the file name, so if both fields are non-null the
        // in-memory data is converted and the file name is ignored. When neither is set, control
        // falls through to the exception at the end of the chain.
        if (null != m_inputData)
        {
            // The native side takes the array and its length as separate arguments. With no config
            // options configured it receives null and a length of 0, not an empty array.
            int configOptionsLength = 0;
            ConfigOption[] configOptions = getConfigOption();
            if (configOptions != null)
            {
                configOptionsLength = configOptions.length;
            }

            // Each callback reaches the native side only as a boolean that says whether it is
            // registered. The four transform calls rebuild the template, option, TOC and style
            // arrays from the current objects, so changes made through the setters or
            // processIniFile since the last conversion are picked up here. The style array may be
            // null when no mappings exist.
            result = convertStreamToStream(m_inputData, 
                                           getExportDirectory(),
                                           getIniFileName(),
                                           getExternalStyleFile(),
                                           getContinueCallback() != null,
                                           getGetAnchorCallback() != null,
                                           getGetAuxOutputCallback() != null,
                                           getUserCBCallback() != null,
                                           m_exportContext,  
                                           configOptions, configOptionsLength,
                                           getReserved(),
                                           transformTemplate(),
                                           transformOption(),
                                           transformTOCOption(),
                                           transformStyleMapping());
            
        }
        else if (null != m_inputFile)
        {
            // The file-name branch gathers the configuration the same way as the byte branch; only
            // the first argument and the native entry point differ.
            int configOptionsLength = 0;
            ConfigOption[] configOptions = getConfigOption();
            if (configOptions != null)
            {
                configOptionsLength = configOptions.length;
            }

            // The file is named by path and read on the native side, and the HTML still comes back
            // as one byte array held in memory.
            result = convertFileToStream(m_inputFile,
                                         getExportDirectory(),
                                         getIniFileName(),
                                         getExternalStyleFile(),
                                         getContinueCallback() != null,
                                         getGetAnchorCallback() != null,
                                         getGetAuxOutputCallback() != null,
                                         getUserCBCallback() != null,
                                         m_exportContext,  
                                         configOptions, configOptionsLength,
                                         getReserved(),
                                         transformTemplate(),
                                         transformOption(),
                                         transformTOCOption(),
                                         transformStyleMapping());
        }
        else
        {
            // Reached only when neither m_inputData nor m_inputFile is set; no native call is made
            // and the output stream is left untouched.
            throw new ExportException("Export Error: Input source not set. Use setInputSource method first, or use other convert utility methods.");
        }

        // A null result writes nothing and raises no error. The stream gets a single write and
        // stays open, so closing or flushing it is the caller's job.
        if (result != null)
        {
            stream.write(result);
        }
    }

    /**
     * Exports the input source to a file.
     * @param fileName Name of the file to write the exported data into.
     * @see Export#setInputSource(String)
     * @see Export#setInputSource(InputStream)
     */
    public void convertTo(String fileName) throws IOException, ExportException
    {
        // The native side writes fileName itself, so unlike the stream variant no output bytes
        // pass back through Java. As in the stream variant, byte input takes precedence over a
        // file name when both are set.
        if (null != m_inputData)
        {
            // A null config option array becomes a length of 0, the same rule as in
            // convertTo(OutputStream).
            int configOptionsLength = 0;
            ConfigOption[] configOptions = getConfigOption();
            if (configOptions != null)
            {
                configOptionsLength = configOptions.length;
            }

            // The output path comes right after the source; every argument after it is in the same
            // order as in convertStreamToStream, so the two calls stay in step when an argument is
            // added.
            convertStreamToFile(m_inputData, 
                                fileName,
                                getExportDirectory(),
                                getIniFileName(),
                                getExternalStyleFile(),
                                getContinueCallback() != null,
                                getGetAnchorCallback() != null,
                                getGetAuxOutputCallback() != null,
                                getUserCBCallback() != null,
                                m_exportContext,  
                                configOptions, configOptionsLength,
                                getReserved(),
                                transformTemplate(),
                                transformOption(),    
                                transformTOCOption(),
                                transformStyleMapping());
        }
        else if (null != m_inputFile)
        {
            int configOptionsLength = 0;
            ConfigOption[] configOptions = getConfigOption();
            if (configOptions != null)
            {
                configOptionsLength = configOptions.length;
            }

            // The native method returns nothing, so this method does not check whether fileName
            // was actually written; only an ExportException from the native call interrupts it.
            convertFileToFile(m_inputFile,
                              fileName,
                              getExportDirectory(),
                              getIniFileName(),
                              getExternalStyleFile(),
                              getContinueCallback() != null,
                              getGetAnchorCallback() != null,
                              getGetAuxOutputCallback() != null,
                              getUserCBCallback() != null,
                              m_exportContext,  
                              configOptions, configOptionsLength,
                              getReserved(),
                              transformTemplate(),
                              transformOption(),
                              transformTOCOption(),
                              transformStyleMapping());
        }
        else
        {
            // Thrown before any native call when no input source is set; no output file is created
            // by this method in that case.
            throw new ExportException("Export Error: Input source not set. Use setInputSource method first, or use other convert utility methods.");
        }
    }


    /**
     * Converts the input file to output file.
     * @param sourceFileName Name of the source file.
     * @param destFileName Name of the destination file.
     */
    public void convert(String sourceFileName, String destFileName) throws IOException, ExportException
    {
        // The source is set first because convertTo throws when neither input field is set. The
        // conversion then uses whichever input field setInputSource filled.
        setInputSource(sourceFileName);
        convertTo(destFileName);
    }

    /**
     * Converts the input file to output stream.
     * @param sourceFileName Name of the source file.
     * @param stream Destination stream.
     */
    public void convert(String sourceFileName, OutputStream stream) throws IOException, ExportException
    {
        // After the file name is set as source, the result goes through convertTo(OutputStream),
        // which writes the returned bytes once and leaves the stream open.
        setInputSource(sourceFileName);
        convertTo(stream);
    }

    /**
     * Converts the input stream to output file.
     * @param stream Source stream.
     * @param destFileName Name of the destination file.
     */
    public void convert(InputStream stream, String destFileName) throws IOException, ExportException
    {
        // convertTo then converts whichever input field setInputSource(InputStream) filled and
        // writes the result straight to destFileName through the native side.
        setInputSource(stream);
        convertTo(destFileName);
    }

    /**
     * Converts the input stream to output stream.
     * @param stream Source stream.
     * @param outputStream Destination stream.
     */
    public void convert(InputStream stream, OutputStream outputStream) throws IOException, ExportException
    {
        // Both ends are streams: the input goes through setInputSource and the returned HTML bytes
        // are written to outputStream, which stays open.
        setInputSource(stream);
        convertTo(outputStream);
    }


    /**
     * Returns the information on what formats are allowed to be exported from given file
     * or stream.
     * @return Auto detection information.
     */
    public AutoDetectInfo getAutoDetectInfo() throws IOException, ExportException
    {
        // Checked before the cache, so the method throws when no source is set even if an earlier
        // call left a cached result.
        AutoDetectInfo result = null;
        if (m_inputData == null && m_inputFile == null)
        {
            throw new ExportException("Export Error: Input source not set. Use setInputSource method first.");
        }
        // The result is cached per instance: the native call runs only while m_autoDetectInfo is
        // null. Nothing in this method clears the cache, so later calls return the first result
        // unless m_autoDetectInfo is reset elsewhere in the object.
        if (m_autoDetectInfo == null)
        {
            // Byte input is used before a file name, matching the order in the conversion methods.
            if (m_inputData != null)
            {
                getStreamAutoDetectInfo(m_inputData, 
                                        getExportDirectory(),
                                        m_exportContext,
                                        getReserved());
            }
            else
            {
                getFileAutoDetectInfo(m_inputFile, 
                                      getExportDirectory(),
                                      m_exportContext,
                                      getReserved());
            }
            // The native method returns void, so the result is whatever m_autoDetectInfo holds
            // after it returns. If that is still null, null is returned and the next call asks the
            // native side again.
            result = m_autoDetectInfo;
        }
        else
        {
            result = m_autoDetectInfo;
        }
        return result;
    }

    /**
     * Returns the information regarding what summary data are allowed to be exported
     * from the given file or stream.
     * @return Summary information.
     */
    public SummaryInfo[] getSummaryInfo() throws IOException, ExportException
    {
        SummaryInfo[] result = null;
        if (m_inputData == null && m_inputFile == null)
        {
            throw new ExportException("Export Error: Input source not set. Use setInputSource method first.");
        }
        // Same caching rule as getAutoDetectInfo: the native query runs only while m_summaryInfo
        // is null, and the result is read from that field afterwards.
        if (m_summaryInfo == null)
        {
            if (m_inputData != null)
            {
                getStreamSummaryInfo(m_inputData, 
                                     getExportDirectory(),
                                     m_exportContext,
                                     getReserved());
            }
            else
            {
                getFileSummaryInfo(m_inputFile, 
                                   getExportDirectory(),
                                   m_exportContext,
                                   getReserved());
            }
            // If the native call leaves m_summaryInfo null, this returns null and a later call
            // repeats the native query.
            result = m_summaryInfo;
        }
        else
        {
            result = m_summaryInfo;
        }
        return result;
    }

    /**
     * Returns the default anchor string computed on the native side. paraIndex, charpos,
     * metacontent and options are passed through unchanged, and the calculation runs against this
     * instance's m_exportContext.
     */
    public String getAnchor(CallingContext context, 
                            int paraIndex, 
                            int charpos, 
                            String metacontent, 
                            int options) throws IOException, ExportException
    {
        return getDefaultAnchor(m_exportContext, paraIndex, charpos, metacontent, options);
    }

    /**
     * Gets template information which describes how to apply table of
     * contents and related information to html.
     * @return Template information.
     */
    public HtmlTemplateInfo getTemplateInfo()
    {
        // Returns the object itself, so changes made to it take effect at the next conversion,
        // when transformTemplate reads it again.
        return m_templateInfo;
    }

    /**
     * Sets template information which describes how to apply table of
     * contents and related information to html.
     * @param templateInfo Template information to be set.
     */
    public void setTemplateInfo(HtmlTemplateInfo templateInfo)
    {
        // Stored by reference and read by transformTemplate at every conversion. A null here makes
        // that method throw NullPointerException at the next conversion, unless processIniFile has
        // replaced it with a new object first.
        m_templateInfo = templateInfo;
    }

    /**
     * Gets export option used to customize html export.
     * @return Option information.
     */
    public HtmlOptionInfo getOptionInfo()
    {
        // Returns the live option object that transformOption reads at each conversion.
        return m_optionInfo;
    }

    /**
     * Sets export option used to customize html export.
     * @param optionInfo Option information to be set.
     */
    public void setOptionInfo(HtmlOptionInfo optionInfo)
    {
        // Must not be null at conversion time: transformOption calls getters on it directly.
        // processIniFile replaces a null with a new object before filling it.
        m_optionInfo = optionInfo;
    }

    /**
     * Gets table of contents option information.
     * @return TOC option information.
     */
    public HtmlTOCOptionInfo getTOCOptionInfo()
    {
        // Returns the live TOC object; its heading array is what transformTOCOption walks.
        return m_tocOptionInfo;
    }

    /**
     * Sets table of contents option information.
     * @param optionInfo TOC option information.  
     */
    public void setTOCOptionInfo(HtmlTOCOptionInfo optionInfo)
    {
        // Must not be null at conversion time, because transformTOCOption reads its heading create
        // type and heading array without a null check.
        m_tocOptionInfo = optionInfo;
    }

    /**
     * Highlights certain words or phrases in the content of the master document.
     * @param highlightInfo Highlight information.
     */
    public void setHighlight(HtmlHighlight highlightInfo) 
        throws IOException, ExportException
    {
        // All four parts must be non-null: the info object, its terms and its start and end
        // markers. Otherwise the call fails with ExportException before any native code runs.
        if (highlightInfo == null || 
            highlightInfo.getHighlightTerms() == null ||
            highlightInfo.getHighlightStart() == null ||
            highlightInfo.getHighlightEnd() == null)
        {
            throw new ExportException("Invalid highlighting configuration.");
        }

        // Unlike the conversion methods, this needs no input source. The highlight is applied to
        // m_exportContext with the current export directory.
        native_setHighlight(m_exportContext,
                            getExportDirectory(),
                            getReserved(),
                            highlightInfo);
    }

    /**
     * Starts a session for the current input source that keeps its context and
     * configuration, so that several queries can be made without creating a new
     * context for each of them.
     * @return The ID of this session. 
     */
    public long startOOPSession() throws IOException, ExportException
    {
        // Starts at 0 only as a placeholder: every path below either assigns the native session ID
        // or throws.
        long result = 0;
        
        // The file name is tested first here, whereas convertTo tests the byte input first. With
        // both fields set, a session uses the file while a conversion uses the bytes.
        if (m_inputFile != null)
        {       
            // Only the template, option and TOC arrays are sent. No style mapping array, config
            // options or callback flags reach a session.
            result = native_startFileOOPSession(m_inputFile, 
                                                getExportDirectory(),
                                                m_exportContext, 
                                                getReserved(),
                                                transformTemplate(),
                                                transformOption(),
                                                transformTOCOption());
        }
        else if (m_inputData != null)
        {
            result = native_startStreamOOPSession(m_inputData, 
                                                  getExportDirectory(),
                                                  m_exportContext, 
                                                  getReserved(),
                                                  transformTemplate(),
                                                  transformOption(),
                                                  transformTOCOption());
        }
        else
        {
            throw new ExportException("Export Error: Input source not set. Use setInputSource method first.");
        }
        return result;
    }

    /**
     * Ends the session that was started with startOOPSession.
     * @param cleanUpFiles Whether the session's temporary files can be cleaned up;
     *        true means the files are no longer needed.
     */
    public void endOOPSession(boolean cleanUpFiles) 
        throws IOException, ExportException
    {
        // The session is ended by m_exportContext, not by the ID that startOOPSession returned.
        // cleanUpFiles is passed on unchanged as the native shouldCleanUp flag.
        native_endOOPSession(m_exportContext,
                             cleanUpFiles);
    }

    /**
     * Sets PDF logical order for preserving logical text.
     * @param logicalOrderFlags Flag for setting the logical order in
     * PDF (0 to 3).
     */
    public void setPDFLogicalOrder(int logicalOrderFlags)
        throws ExportException
    {
        // Only the four PDF_LOGICAL_ORDER constants are accepted. Any other value fails with
        // "Invalid order flag." before the export directory is even checked.
        if (logicalOrderFlags == PDF_LOGICAL_ORDER_AUTO ||
            logicalOrderFlags == PDF_LOGICAL_ORDER_LTR ||
            logicalOrderFlags == PDF_LOGICAL_ORDER_RAW ||
            logicalOrderFlags == PDF_LOGICAL_ORDER_RTL)
        {
            // The export directory must be set. A false result from the native side becomes an
            // ExportException, so a normal return means the native call reported success.
            if (getExportDirectory() != null)
            {
                if (!native_setPDFLogicalOrder(m_exportContext,
                                               getExportDirectory(),
                                               logicalOrderFlags,
                                               getReserved()))
                {
                    throw new ExportException("Failed to set PDF logical order.");
                }
            }
            else
            {
                throw new ExportException("Export directory is not set.");
            }
        }
        else
        {
            throw new ExportException("Invalid order flag.");
        }
    }

    /**
     * Revision marks included. 
     */
    public void includeRevisionMark()
        throws ExportException
    {
        {
            // Same checks as setPDFLogicalOrder: a missing export directory throws, and so does a
            // false native result.
            if (getExportDirectory() != null)
            {
                // The last argument true includes revision marks; excludeRevisionMark makes the
                // same native call with false, so both share one native entry point.
                if (!native_inclRevisionMark(m_exportContext,
                                             getExportDirectory(),
                                             getReserved(),
                                             true))
                {
                    throw new ExportException("Failed to include revision mark.");
                }
            }
            else
            {
                throw new ExportException("Export directory is not set.");
            }
        }
    }

    /**
     * Revision marks excluded. 
     */
    public void excludeRevisionMark()
        throws ExportException
    {
        {
            // Mirrors includeRevisionMark with the flag set to false; only the exception message
            // differs.
            if (getExportDirectory() != null)
            {
                if (!native_inclRevisionMark(m_exportContext,
                                             getExportDirectory(),
                                             getReserved(),
                                             false))
                {
                    throw new ExportException("Failed to exclude revision mark.");
                }
            }
            else
            {
                throw new ExportException("Export directory is not set.");
            }
        }
    }

    /**
     * Does export open document call.
     * @param inputFile Name of the file to open.
     * @param config Open doc configurations.
     * @return Handle for parent file.
     */
     public long extOpenDocument(String inputFile, ExtOpenDocConfig config)
        throws IOException, ExportException
    {
        // The handle returned here is the docId that every ext method below takes and that
        // extCloseDocument releases.
        long result = 0;
        if (inputFile == null)
        {
            throw new ExportException("Input file is null.");
        }

        // File.isFile is false both for a missing path and for a directory, so either case is
        // rejected with the same message before the export directory is checked.
        if (! (new File(inputFile)).isFile())
        {
            throw new ExportException("Input file - " + inputFile + " does not exist or is not valid.");
        }

        // The export directory is checked only after the path, so an invalid path is reported even
        // when the directory is also unset.
        if (getExportDirectory() != null)
        {
            // The file name goes in the inputFile slot with a null byte array; the stream overload
            // fills the byte slot and passes null for the name.
            result = native_extOpenDocument(m_exportContext,
                                            getExportDirectory(), 
                                            config,
                                            inputFile,
                                            null,
                                            getReserved());
        }
        else
        {
            throw new ExportException("Export directory is not set.");
        }
        return result;
    }

    /**
     * Does export open document call.
     * @param inputStream Input stream to open.
     * @param config Open doc configurations.
     * @return Handle for parent file.
     */
     public long extOpenDocument(InputStream inputStream, ExtOpenDocConfig config)
        throws IOException, ExportException
    {
        // Stays 0 only on paths that throw; a normal return always carries the native handle.
        long result = 0;
        byte[] content = null;

        // Both checks run before anything is read, so when either fails the stream is left
        // unconsumed.
        if (inputStream == null)
        {
            throw new ExportException("Input stream is null.");
        }

        if (getExportDirectory() != null)
        {
            // The whole stream is buffered in memory because the native method takes a byte array.
            // The stream is read to its end but not closed here; closing it is the caller's job.
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            byte buffer[] = new byte[READ_SIZE_BYTES];

            // Reads up to READ_SIZE_BYTES at a time until read returns END_MARKER. For example, a
            // 2500-byte stream may take reads of 1000, 1000 and 500 bytes, then a final read
            // returning -1. A read that returns 0 just goes round the loop again.
            int read = inputStream.read(buffer, 0, READ_SIZE_BYTES);
            while (read != END_MARKER)
            {
                // Only the count actually read is copied, because a read may fill less than the
                // full buffer.
                os.write(buffer, 0, read);
                read = inputStream.read(buffer, 0, READ_SIZE_BYTES);
            }

            // Taken before close; closing a ByteArrayOutputStream has no effect on the array
            // already returned.
            content = os.toByteArray();

            os.close();

            // The file-name slot is null and content carries the bytes, the reverse of the file
            // overload.
            result = native_extOpenDocument(m_exportContext,
                                            getExportDirectory(), 
                                            config,
                                            null,
                                            content,
                                            getReserved());
        }
        else
        {
            throw new ExportException("Export directory is not set.");
        }
        return result;
    }

    /**
     * Closes the document.
     * @param docId Handle of parent file is obtained during openDoc.
     */
     public void extCloseDocument(long docId)
        throws IOException, ExportException
    {
        // Releases the document opened by extOpenDocument on m_exportContext. docId is not checked
        // in Java, so only the native side decides what happens with a closed or unknown handle.
        native_extCloseDocument(m_exportContext, docId);
    }

    /**
     * Gets the main file information. 
     * @param docId Handle of parent file is obtained during openDoc.
     * @return Main file information.
     */
     public ExtMainFileInfo extGetMainFileInfo(long docId)
        throws IOException, ExportException
    {
        // Asks the native side for the main file information of docId within m_exportContext; the
        // result object comes straight from the native method.
        return native_extGetMainFileInfo(m_exportContext, docId);
    }

    /**
     * Gets sub file (attachment) information. 
     * @param subFileIndex Sub file's index (usually between 0 and count returned in
     *                     ExtMainFileInfo.
     * @param docId Handle of parent file is obtained during openDoc.
     * @return Sub file information.
     */
     public ExtSubFileInfo extGetSubFileInfo(long docId, int subFileIndex)
        throws IOException, ExportException
    {
        // The native method takes subFileIndex before docId, the reverse of this method's
        // parameter order, so the two must not be swapped when editing the call.
        return native_extGetSubFileInfo(m_exportContext, subFileIndex, docId);
    }

    /**
     * Extracts a sub file (attachment). If the extracted data is returned in
     * memory, it is written to the output stream of the configuration.
     * @param subFileIndex Sub file's index (usually between 0 and count returned in
     *                     ExtMainFileInfo.
     * @param docId Handle of parent file is obtained during openDoc.
     * @return Sub file extraction information.
     */
     public ExtSubFileExtractInfo extExtractSubFile(long docId, int subFileIndex, ExtSubFileExtractConfig config)
        throws IOException, ExportException
    {
        ExtSubFileExtractInfo result = null;
        // The extraction info comes from the native call; any extracted bytes held in memory are
        // picked up afterwards from m_extTmpResult.
        result = native_extExtractSubFile(m_exportContext, subFileIndex, config, docId);
        // Java code in this class assigns only null to m_extTmpResult, so a non-null value here
        // was set during the native call. It is written to the config's output stream when one is
        // given, and otherwise dropped.
        if (m_extTmpResult != null)
        {
            OutputStream os = config.getOutputStream();
            if (os != null)
            {
                os.write(m_extTmpResult);
            }
            // Cleared on both paths, so bytes from this extraction are never written again by a
            // later call.
            m_extTmpResult = null;
        }
        return result;
    }

    /**
     * Carries in-memory extraction output from the native call to the write in extExtractSubFile;
     * it is null again once that method returns normally.
     */
    private byte[] m_extTmpResult = null;

    /**
     * Gets sub file (attachment) metadata. This returns all metadata that the parser
     * can find in this sub file (attachment). 
     * @param subFileIndex Sub file's index (usually between 0 and count returned in
     *                     ExtMainFileInfo.
     * @param docId Handle of parent file is obtained during openDoc.
     * @return Sub file metadata.
     */
    public ExtSubFileMetadata extGetSubFileMetadata(long docId, int subFileIndex, ExtSubFileMetaConfig config)
        throws IOException, ExportException
    {
        // Sends a count of 0 with both the key list and the ID list null. The two other overloads
        // each fill one of those slots instead.
        return native_extGetSubFileMetadata(m_exportContext, subFileIndex, 0, null, null, config, docId);
    }    


    /**
     * Gets sub file (attachment) metadata. This returns metadata corresponding to the
     * given ID list that the parser can find in this module. 
     * @param subFileIndex Sub file's index (usually between 0 and count returned in
     *                     ExtMainFileInfo.
     * @param docId Handle of parent file is obtained during openDoc.
     * @return Sub file metadata.
     */
    public ExtSubFileMetadata extGetSubFileMetadata(long docId, int subFileIndex, int metadataIdList[], ExtSubFileMetaConfig config)
        throws IOException, ExportException
    {
        int count = 0;
        // A null ID list is sent as a count of 0 with a null array, which is the same call that
        // the overload without a list makes.
        if (metadataIdList != null)
        {
            count = metadataIdList.length;
        }
        // Only the ID slot is filled; the key slot stays null. The count tells the native side how
        // many IDs to read.
        return native_extGetSubFileMetadata(m_exportContext, subFileIndex, count, null, metadataIdList, config, docId);
    }    

    /**
     * Gets sub file (attachment) metadata. This returns metadata corresponding to the
     * given key list that the parser can find in this module. 
     * @param subFileIndex Sub file's index (usually between 0 and count returned in
     *                     ExtMainFileInfo.
     * @param docId Handle of parent file is obtained during openDoc.
     * @return Sub file metadata.
     */
    public ExtSubFileMetadata extGetSubFileMetadata(long docId, int subFileIndex, String metadataKeys[], ExtSubFileMetaConfig config)
        throws IOException, ExportException
    {
        int count = 0;
        // A null key array gives a count of 0, matching the no-list overload.
        if (metadataKeys != null)
        {
            count = metadataKeys.length;
        }
        // Only the key slot is filled here; the ID slot stays null.
        return native_extGetSubFileMetadata(m_exportContext, subFileIndex, count, metadataKeys, null, config, docId);
    }    

    /**
     * Shuts down the export without waiting for garbage collection.
     */
    public void shutdownExport() throws IOException, ExportException
    {
        // A context of 0 marks it as already closed, so calling this twice, or letting finalize
        // run after it, closes the native context only once.
        if (m_exportContext != 0)
        {
            closeExport(m_exportContext);
            // Zeroed only after closeExport returns. If closeExport throws, the field keeps its
            // value, and a later call or finalize tries to close it again.
            m_exportContext = 0;
        }
    }

    /**
     * Runs when the garbage collector finalizes the instance and uses the same guarded close as
     * shutdownExport. An exception thrown from finalize is ignored by the runtime and reaches no
     * caller.
     */
    protected void finalize() throws IOException, ExportException
    {
        if (m_exportContext != 0)
        {
            closeExport(m_exportContext);
            m_exportContext = 0;
        }
    }    

    /**
     * Rebuilds the template, option and TOC settings from a sectioned key=value text file. The
     * three objects are created if null and reset to defaults. Each line then either switches the
     * current section or sets one field of that section's object. Keys and section names compare
     * case-insensitively but are not trimmed, so "szMainTop = x" matches no key. Style mappings
     * are allocated by NumStyles and filled one per Flags line.
     */
    protected void processIniFile(String iniFile) throws IOException, ExportException
    {
        FileReader fileInput = new FileReader(iniFile);
        BufferedReader in = new BufferedReader(fileInput);
        String line = null;
        String key = null;
        String value = null;
        
        // state = 0 - Outside of section
        // state = 1 - KVHTMLTemplateEx ( [KVHTMLTemplateEx] )
        // state = 2 - KVHTMLOptionsEx  ( [KVHTMLOptionsEx]  )
        // state = 3 - KVHTMLHeadingInfo ( [KVHTMLHeadingInfo] )
        // state = 4 - KVHTMLTOCOptions ( [KVHTMLTOCOptions] )
        // state = 5 - KVStyle ( [KVStyle] )
        int state = 0;
        // Index of the style mapping that StyleName, MarkUpStart, MarkUpEnd and Flags lines write
        // to. It advances only after a non-empty Flags value, so each style block must end with
        // its Flags line, and it is never reset during the parse.
        int styleNum = 0;       
        // Position of the first '=' on the current line, or -1 when there is none. The
        // heading-list parsing later reuses it as a comma position.
        int pos = -1;           
        
        // Missing objects are created here because the setters accept null and the clear methods
        // below call setters on each of these objects.
        if (m_templateInfo == null)
        {
            m_templateInfo = new HtmlTemplateInfo();
        }
        if (m_optionInfo == null)
        {
            m_optionInfo = new HtmlOptionInfo();
        }
        if (m_tocOptionInfo == null)
        {
            m_tocOptionInfo = new HtmlTOCOptionInfo();
        }

        // Reset before parsing, so fields covered by the three clear methods revert to their
        // defaults unless the file sets them again. Heading info, FontSizeMap, lcbMaxMemUsage,
        // cReplaceChar and cRedact are not among those fields, so they keep their earlier values.
        clearTemplateInfo();
        clearOptionInfo();
        clearTOCOptionInfo();

        try
        {
        // The read loop sits inside try so the finally closes both readers even when a value fails
        // to parse. For example, new Integer("abc") throws NumberFormatException and ends the
        // whole parse at that line.
        while( (line = in.readLine()) != null)
        {
            // Only the first '=' splits the line, so "szMainTop=<a href=x>" gives the key
            // "szMainTop" and the value "<a href=x>".
            pos = line.indexOf("=");
            
            // A line without '=' is either an exact section header or ignored. Blank lines,
            // comments and unknown headers leave state unchanged, so keys after an unknown header
            // still go to the previous section.
            if (pos == -1)
            {   
                // Not a "key=value" line, check for section markers
                if (line.equalsIgnoreCase("[KVHTMLTemplateEx]"))
                {
                    state = 1;
                }
                else if (line.equalsIgnoreCase("[KVHTMLOptionsEx]"))
                {
                    state = 2;
                }
                else if (line.equalsIgnoreCase("[KVHTMLHeadingInfo]"))
                {
                    state = 3;
                }
                else if (line.equalsIgnoreCase("[KVHTMLTOCOptions]"))
                {
                    state = 4;
                }
                else if (line.equalsIgnoreCase("[KVStyle]"))
                {
                    state = 5;
                }
                continue;
            }
            
            // Neither part is trimmed. "key=" yields an empty value, which many numeric keys below
            // treat as a skip or as 0.
            key = line.substring(0, pos);
            value = line.substring(pos + 1, line.length());
            
            switch(state)
            {
                // Keys that appear before the first known header are ignored.
                case 0: //***************************Outside of Section*******************************
                default:
                break;
                
                case 1: //***************************KVHTMLTemplateEx***************************
                    // Template section: string keys copy the raw value, including any HTML markup,
                    // into m_templateInfo. Keys not listed here are silently ignored.
                    if (key.equalsIgnoreCase("szMainTop"))
                    {   
                        m_templateInfo.setMainTop(value);
                    }
                    else if (key.equalsIgnoreCase("szMainBottom"))
                    {   
                        m_templateInfo.setMainBottom(value);
                    }
                    else if (key.equalsIgnoreCase("szFirstH1Start"))
                    {   
                        m_templateInfo.setFirstH1Start(value);
                    }
                    else if (key.equalsIgnoreCase("szFirstH1End"))
                    {   
                        m_templateInfo.setFirstH1End(value);
                    }
                    else if (key.equalsIgnoreCase("szMiddleH1Start"))
                    {
                        m_templateInfo.setMiddleH1Start(value);
                    }
                    else if (key.equalsIgnoreCase("szMiddleH1End"))
                    {
                        m_templateInfo.setMiddleH1End(value);
                    }
                    else if (key.equalsIgnoreCase("szLastH1Start"))
                    {
                        m_templateInfo.setLastH1Start(value);
                    }
                    else if (key.equalsIgnoreCase("szLastH1End"))
                    {
                        m_templateInfo.setLastH1End(value);
                    }
                    else if (key.equalsIgnoreCase("szH2HTML"))
                    {
                        m_templateInfo.setH2HTML(value);
                    }
                    else if (key.equalsIgnoreCase("szH3HTML"))
                    {
                        m_templateInfo.setH3HTML(value);
                    }
                    else if (key.equalsIgnoreCase("szH4HTML"))
                    {
                        m_templateInfo.setH4HTML(value);
                    }
                    else if (key.equalsIgnoreCase("szH5HTML"))
                    {
                        m_templateInfo.setH5HTML(value);
                    }
                    else if (key.equalsIgnoreCase("szH6HTML"))
                    {
                        m_templateInfo.setH6HTML(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH1Start"))
                    {   
                        m_templateInfo.setTOCH1Start(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH2Start"))
                    {   
                        m_templateInfo.setTOCH2Start(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH3Start"))
                    {   
                        m_templateInfo.setTOCH3Start(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH4Start"))
                    {   
                        m_templateInfo.setTOCH4Start(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH5Start"))
                    {   
                        m_templateInfo.setTOCH5Start(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH6Start"))
                    {   
                        m_templateInfo.setTOCH6Start(value);
                    }
                    else if (key.equalsIgnoreCase("szTOC_H1"))
                    {
                        m_templateInfo.setTOCH1(value);
                    }
                    else if (key.equalsIgnoreCase("szTOC_H2"))
                    {
                        m_templateInfo.setTOCH2(value);
                    }
                    else if (key.equalsIgnoreCase("szTOC_H3"))
                    {
                        m_templateInfo.setTOCH3(value);
                    }
                    else if (key.equalsIgnoreCase("szTOC_H4"))
                    {
                        m_templateInfo.setTOCH4(value);
                    }
                    else if (key.equalsIgnoreCase("szTOC_H5"))
                    {
                        m_templateInfo.setTOCH5(value);
                    }
                    else if (key.equalsIgnoreCase("szTOC_H6"))
                    {
                        m_templateInfo.setTOCH6(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH1End"))
                    {
                        m_templateInfo.setTOCH1End(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH2End"))
                    {
                        m_templateInfo.setTOCH2End(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH3End"))
                    {
                        m_templateInfo.setTOCH3End(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH4End"))
                    {
                        m_templateInfo.setTOCH4End(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH5End"))
                    {
                        m_templateInfo.setTOCH5End(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH6End"))
                    {
                        m_templateInfo.setTOCH6End(value);
                    }
                    else if (key.equalsIgnoreCase("szXFile"))
                    {
                        m_templateInfo.setXFile(value);
                    }
                    else if (key.equalsIgnoreCase("szStartBlock"))
                    {
                        m_templateInfo.setStartBlock(value);
                    }
                    else if (key.equalsIgnoreCase("szEndBlock"))
                    {
                        m_templateInfo.setEndBlock(value);
                    }
                    else if (key.equalsIgnoreCase("bPutBlocksInSeparateFiles"))
                    {
                        // Boolean keys treat only "TRUE" in any letter case as true; every other
                        // value, such as "1", "yes" or an empty string, becomes false.
                        if (value.equalsIgnoreCase("TRUE"))
                        {
                            m_templateInfo.setPutBlocksInSeparateFiles(new Boolean(true));
                        }
                        else
                        {
                            m_templateInfo.setPutBlocksInSeparateFiles(new Boolean(false));
                        }
                    }
                    else if (key.equalsIgnoreCase("bHardPageMakesNewBlock"))
                    {
                        if (value.equalsIgnoreCase("TRUE"))
                        {
                            m_templateInfo.setHardPageMakesNewBlock(new Boolean(true));
                        }
                        else
                        {
                            m_templateInfo.setHardPageMakesNewBlock(new Boolean(false));
                        }
                    }
                    else if (key.equalsIgnoreCase("lcbBlockSize"))
                    {
                        // An empty block size becomes 0. Any other value goes through new Long, so
                        // non-numeric text throws NumberFormatException and stops the parse.
                        if (value.length() == 0)
                        {
                            m_templateInfo.setBlockSize(new Long(0));
                        }
                        else
                        {
                            m_templateInfo.setBlockSize(new Long(value));
                        }
                    }
                    else if (key.equalsIgnoreCase("szChunkTemplate"))
                    {
                        m_templateInfo.setChunkTemplate(value);
                    }
                    else if (key.equalsIgnoreCase("szTableHTML"))
                    {
                        m_templateInfo.setTableHTML(value);
                    }
                    else if (key.equalsIgnoreCase("bTableHTMLForSpreadsheetOnly"))
                    {
                        if (value.equalsIgnoreCase("TRUE"))
                        {
                            m_templateInfo.setTableHTMLForSpreadsheetOnly(new Boolean(true));
                        }
                        else
                        {
                            m_templateInfo.setTableHTMLForSpreadsheetOnly(new Boolean(false));
                        }
                    }
                    else if (key.equalsIgnoreCase("szUserSummary"))
                    {
                        m_templateInfo.setUserSummary(value);
                    }
                    else if (key.equalsIgnoreCase("szXStartBlock"))
                    {
                        m_templateInfo.setXStartBlock(value);
                    }
                    else if (key.equalsIgnoreCase("szXEndBlock"))
                    {
                        m_templateInfo.setXEndBlock(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH1LeafNode"))
                    {
                        m_templateInfo.setTOCH1LeafNode(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH2LeafNode"))
                    {
                        m_templateInfo.setTOCH2LeafNode(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH3LeafNode"))
                    {
                        m_templateInfo.setTOCH3LeafNode(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH4LeafNode"))
                    {
                        m_templateInfo.setTOCH4LeafNode(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH5LeafNode"))
                    {
                        m_templateInfo.setTOCH5LeafNode(value);
                    }
                    else if (key.equalsIgnoreCase("szTOCH6LeafNode"))
                    {
                        m_templateInfo.setTOCH6LeafNode(value);
                    }
                break;
                
                case 2: //***************************KVHTMLOptionsEx***************************
                // Options section. String keys such as OutputCharSet go to setters that take a
                // coded name. clearOptionInfo wraps those setters in a catch for ExportException;
                // nothing catches here, so such an exception leaves this method.
                if (key.equalsIgnoreCase("OutputCharSet"))
                {
                    // OutputCharSet has no empty-value check, so an empty value reaches the setter
                    // unchanged.
                    m_optionInfo.setOutputCharSet(value);
                }
                else if (key.equalsIgnoreCase("bUseDocumentColors"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setUseDocumentColors(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setUseDocumentColors(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bUseDocumentFontInfo"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setUseDocumentFontInfo(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setUseDocumentFontInfo(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bSupportFontFace"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setSupportFontFace(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setSupportFontFace(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bSupportUserFontSizeMapping"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setSupportUserFontSizeMapping(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setSupportUserFontSizeMapping(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("FontSizeMap"))
                {
                    // An empty FontSizeMap keeps the current map. Otherwise seven default sizes
                    // are overwritten from the left by the comma-separated values.
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        //process the string.
                        Integer intArray[] = {new Integer(8), new Integer(10), new Integer(12), new Integer(14), new Integer(18), new Integer(24), new Integer(36)};
                        // Example: "6,9" sets entry 0 to 6, then finds no comma, sets entry 1 to 9
                        // and stops, giving 6,9,12,14,18,24,36. With more than seven values the
                        // loop ends after entry 6 and the rest are dropped.
                        int commaPos = -1;
                        String tmpData = value;

                        for (int i = 0; i < 7; ++i)
                        {
                            String tmpStr;
                            if ((commaPos = tmpData.indexOf(",")) != -1)
                            {
                                tmpStr = tmpData.substring(0, commaPos);
                                tmpData = tmpData.substring(commaPos + 1, tmpData.length());
                            }
                            else
                            {
                                // The last value has no trailing comma, so it is parsed here
                                // before the loop is left early.
                                intArray[i] = new Integer(tmpData);
                                break;
                            }
                            intArray[i] = new Integer(tmpStr);
                        }
                        m_optionInfo.setFontSizeMap(intArray);
                    }
                }
                else if (key.equalsIgnoreCase("bDisplayRelativeFontSize"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setDisplayRelativeFontSize(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setDisplayRelativeFontSize(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bSupportRFC1942_cols"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setSupportRFC1942cols(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setSupportRFC1942cols(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bNbspEmptyCells"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setNbspEmptyCells(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setNbspEmptyCells(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("SATableBorder"))
                {
                    // Empty values for these keys leave the reset default in place instead of
                    // failing to parse.
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        m_optionInfo.setTableBorder(value);
                    }
                }
                else if (key.equalsIgnoreCase("nTableBorderWidth"))
                {
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        // Parsed with new Integer, so text such as "2px" throws
                        // NumberFormatException and ends the parse.
                        m_optionInfo.setTableBorderWidth(new Integer(value));
                    }
                }
                else if (key.equalsIgnoreCase("szBaseURL"))
                {
                    m_optionInfo.setBaseURL(value);
                }
                else if (key.equalsIgnoreCase("szMainURL"))
                {
                    m_optionInfo.setMainURL(value);
                }
                else if (key.equalsIgnoreCase("szDefaultOutputDirectory"))
                {
                    m_optionInfo.setDefaultOutputDirectory(value);
                }
                else if (key.equalsIgnoreCase("szPicPath"))
                {
                    m_optionInfo.setPicturePath(value);
                }
                else if (key.equalsIgnoreCase("szPicURL"))
                {
                    m_optionInfo.setPictureURL(value);
                }
                else if (key.equalsIgnoreCase("szJavaArchive"))
                {
                    m_optionInfo.setJavaArchive(value);
                }
                else if (key.equalsIgnoreCase("szJavaURL"))
                {
                    m_optionInfo.setJavaURL(value);
                }
                else if (key.equalsIgnoreCase("bRemoveFileNameSpaces"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setRemoveFileNameSpaces(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setRemoveFileNameSpaces(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bRasterizeFiles"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setRasterizeFiles(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setRasterizeFiles(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("OutputRasterGraphicType"))
                {
                    m_optionInfo.setOutputRasterGraphicType(value);
                }
                else if (key.equalsIgnoreCase("OutputVectorGraphicType"))
                {
                    m_optionInfo.setOutputVectorGraphicType(value);
                }
                else if (key.equalsIgnoreCase("cxVectorToRasterXRes"))
                {
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        // Resolution values are parsed as integers; an empty value keeps the 0 set
                        // by clearOptionInfo.
                        m_optionInfo.setVectorToRasterXRes(new Integer(value));
                    }
                }
                else if (key.equalsIgnoreCase("cyVectorToRasterYRes"))
                {
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        m_optionInfo.setVectorToRasterYRes(new Integer(value));
                    }
                }
                else if (key.equalsIgnoreCase("bGenerateURLs"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setGenerateURLs(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setGenerateURLs(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("lcbMaxMemUsage"))
                {
                    // Both "LONG_MAX" and an empty value store 0; any other value is parsed with
                    // new Long.
                    if (value.equalsIgnoreCase("LONG_MAX"))
                    {
                        m_optionInfo.setMaximumMemoryUsage(new Long(0)); 
                    }
                    else if (value.length() == 0)
                    {
                        m_optionInfo.setMaximumMemoryUsage(new Long(0));
                    }
                    else
                    {
                        m_optionInfo.setMaximumMemoryUsage(new Long(value));
                    }
                }
                else if (key.equalsIgnoreCase("bSupportColumnHeadings"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setSupportColumnHeadings(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setSupportColumnHeadings(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bSupportRowHeadings"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setSupportRowHeadings(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setSupportRowHeadings(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bSupportCellSpan"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setSupportCellSpan(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setSupportCellSpan(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bSupportRowSpan"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setSupportRowSpan(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setSupportRowSpan(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bSupportColumnWidth"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setSupportColumnWidth(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setSupportColumnWidth(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bRemoveEmptyColumns"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setRemoveEmptyColumns(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setRemoveEmptyColumns(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("nRowsBeforeSplit"))
                {
                    // An empty rows-before-split value stores 0, the same as the reset default.
                    if (value.length() == 0)
                    {
                        m_optionInfo.setRowsBeforeSplit(new Integer(0));
                    }
                    else
                    {
                        m_optionInfo.setRowsBeforeSplit(new Integer(value));
                    }
                }
                else if (key.equalsIgnoreCase("OutputLanguageID"))
                {
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        m_optionInfo.setOutputLanguageID(value);
                    }
                }
                else if (key.equalsIgnoreCase("eStyleSheetType"))
                {
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        m_optionInfo.setStyleSheetType(value);
                    }
                }
                else if (key.equalsIgnoreCase("bTabsToTables"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setTabsToTables(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setTabsToTables(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bForceOutputCharSet"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setForceOutputCharSet(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setForceOutputCharSet(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bEnableEmptyRows"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setEnableEmptyRows(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setEnableEmptyRows(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("cReplaceChar"))
                {
                    // Stores the first byte of the value encoded with the platform default
                    // charset. For a single ASCII character that is the character's byte; for a
                    // character that needs several bytes only the first is kept. An empty value
                    // stores 0.
                    if (value.length() == 0)
                    {
                        m_optionInfo.setReplaceCharacter(new Byte((byte)0));
                    }
                    else
                    {
                        byte[] tmp = value.getBytes();
                        m_optionInfo.setReplaceCharacter(new Byte(tmp[0]));
                    }
                }
                else if (key.equalsIgnoreCase("cRedact"))
                {
                    // Same first-byte rule as cReplaceChar, including 0 for an empty value.
                    if (value.length() == 0)
                    {
                        m_optionInfo.setRedact(new Byte((byte)0));
                    }
                    else
                    {
                        byte[] tmp = value.getBytes();
                        m_optionInfo.setRedact(new Byte(tmp[0]));
                    }
                }
                else if (key.equalsIgnoreCase("eSrcCharSet"))
                {
                    m_optionInfo.setSourceCharSet(value);
                }
                else if (key.equalsIgnoreCase("bForceSrcCharSet"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setForceSourceCharSet(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setForceSourceCharSet(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("nCompressionQuality"))
                {
                    // An empty compression quality stores 0; anything else must parse as an
                    // integer.
                    if (value.length() == 0)
                    {
                        m_optionInfo.setCompressionQuality(new Integer(0));
                    }
                    else
                    {
                        m_optionInfo.setCompressionQuality(new Integer(value));
                    }
                }
                else if (key.equalsIgnoreCase("bRemoveEmptyRows"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setRemoveEmptyRows(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setRemoveEmptyRows(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("bNoPictures"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_optionInfo.setNoPictures(new Boolean(true));
                    }
                    else
                    {
                        m_optionInfo.setNoPictures(new Boolean(false));
                    }
                }
                
                break;
                case 3: //***************************KVHTMLHeadingInfo**************************
                // Heading section. Each key holds up to six comma-separated values, one per
                // heading level starting at index 0, and every key is split the same way.
                if (key.equalsIgnoreCase("minParaLen"))
                {
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        // Example: "10,20" sets index 0 to 10, then sets index 1 to 20 from the
                        // comma-less remainder and breaks with i at 1. The loop after it then sets
                        // entries 2 to 5 of the heading array to null.
                        String tmpData = value;
                        int i;
                        
                        //process the string.
                        for (i = 0; i < 6; ++i)
                        {
                            String tmpStr;
                            if ((pos = tmpData.indexOf(",")) != -1)
                            {
                                tmpStr       = tmpData.substring(0, pos);
                                tmpData = tmpData.substring(pos + 1, tmpData.length());
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setMinParaLen(new Integer(tmpData));
                                break;
                            }
                            
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setMinParaLen(new Integer(tmpStr));
                        }
                        // Starts one past the last level set. When six or more values were given,
                        // i ends at 5 or 6, so this loop does nothing.
                        for (++i; i < 6; ++i)
                        {
                            // transformTOCOption stops at the first null entry of the array
                            // getHtmlHeadingInfo returns, so the number of values given here
                            // limits the levels it walks.
                            m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                        }
                    }
                }
                else if (key.equalsIgnoreCase("maxParaLen"))
                {
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        //process the string.
                        String tmpData = value;
                        int i;
                        
                        // Same split as minParaLen: a comma-less remainder is the last value and
                        // ends the loop.
                        for (i = 0; i < 6; ++i)
                        {
                            String tmpStr;
                            if ((pos = tmpData.indexOf(",")) != -1)
                            {
                                tmpStr = tmpData.substring(0, pos);
                                tmpData = tmpData.substring(pos + 1, tmpData.length());
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setMaxParaLen(new Integer(tmpData));
                                break;
                            }

                            m_tocOptionInfo.getHtmlHeadingInfo(i).setMaxParaLen(new Integer(tmpStr));
                        }
                        for (++i; i < 6; ++i)
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                        }
                    }
                }
                else if (key.equalsIgnoreCase("fontSizeMin"))
                {
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        //process the string.
                        String tmpData = value;
                        int i;
                        
                        // Font size limits follow the same per-level split; a value that is not an
                        // integer throws NumberFormatException.
                        for (i = 0; i < 6; ++i)
                        {
                            String tmpStr;
                            if ((pos = tmpData.indexOf(",")) != -1)
                            {
                                tmpStr = tmpData.substring(0, pos);
                                tmpData = tmpData.substring(pos + 1, tmpData.length());
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setFontSizeMin(new Integer(tmpData));
                                break;
                            }

                            m_tocOptionInfo.getHtmlHeadingInfo(i).setFontSizeMin(new Integer(tmpStr));
                        }
                        for (++i; i < 6; ++i)
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                        }
                    }
                }
                else if (key.equalsIgnoreCase("fontSizeMax"))
                {
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        //process the string.
                        String tmpData = value;
                        int i;
                        
                        for (i = 0; i < 6; ++i)
                        {
                            String tmpStr;
                            if ((pos = tmpData.indexOf(",")) != -1)
                            {
                                tmpStr = tmpData.substring(0, pos);
                                tmpData = tmpData.substring(pos + 1, tmpData.length());
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setFontSizeMax(new Integer(tmpData));
                                break;
                            }

                            m_tocOptionInfo.getHtmlHeadingInfo(i).setFontSizeMax(new Integer(tmpStr));
                        }
                        for (++i; i < 6; ++i)
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                        }
                    }
                }
                else if (key.equalsIgnoreCase("bMustBeBold"))
                {
                    // Flag keys here have no empty-value check. An empty string goes through the
                    // comma-less branch, sets level 0 to false and then sets entries 1 to 5 to
                    // null.
                    String tmpData = value;
                    int i;
                    
                    for (i = 0; i < 6; ++i)
                    {
                        String tmpStr;
                        if ((pos = tmpData.indexOf(",")) != -1)
                        {
                            tmpStr = tmpData.substring(0, pos);
                            tmpData = tmpData.substring(pos + 1, tmpData.length());
                        }
                        else
                        {
                            // Per level, only "TRUE" in any letter case counts as true; any other
                            // text is false.
                            if (tmpData.equalsIgnoreCase("TRUE"))
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeBold(new Boolean(true));
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeBold(new Boolean(false));
                            }
                            break;
                        }

                        if (tmpStr.equalsIgnoreCase("TRUE"))
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeBold(new Boolean(true));
                        }
                        else
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeBold(new Boolean(false));
                        }
                    }
                    for (++i; i < 6; ++i)
                    {
                        m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                    }
                }
                else if (key.equalsIgnoreCase("bMustBeItalic"))
                {
                    // Italic flags are split exactly like bMustBeBold, including nulling the
                    // levels past the last value.
                    String tmpData = value;
                    int i;
                    
                    for (i = 0; i < 6; ++i)
                    {
                        String tmpStr;
                        if ((pos = tmpData.indexOf(",")) != -1)
                        {
                            tmpStr = tmpData.substring(0, pos);
                            tmpData = tmpData.substring(pos + 1, tmpData.length());
                        }
                        else
                        {
                            if (tmpData.equalsIgnoreCase("TRUE"))
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeItalic(new Boolean(true));
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeItalic(new Boolean(false));
                            }
                            break;
                        }

                        if (tmpStr.equalsIgnoreCase("TRUE"))
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeItalic(new Boolean(true));
                        }
                        else
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeItalic(new Boolean(false));
                        }
                    }
                    for (++i; i < 6; ++i)
                    {
                        m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                    }
                }
                else if (key.equalsIgnoreCase("bMustBeUnderlined"))
                {
                    String tmpData = value;
                    int i;
                    
                    for (i = 0; i < 6; ++i)
                    {
                        String tmpStr;
                        if ((pos = tmpData.indexOf(",")) != -1)
                        {
                            tmpStr = tmpData.substring(0, pos);
                            tmpData = tmpData.substring(pos + 1, tmpData.length());
                        }
                        else
                        {
                            if (tmpData.equalsIgnoreCase("TRUE"))
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeUnderlined(new Boolean(true));
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeUnderlined(new Boolean(false));
                            }
                            break;
                        }

                        if (tmpStr.equalsIgnoreCase("TRUE"))
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeUnderlined(new Boolean(true));
                        }
                        else
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setMustBeUnderlined(new Boolean(false));
                        }
                    }
                    for (++i; i < 6; ++i)
                    {
                        m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                    }
                }
                else if (key.equalsIgnoreCase("bNonZeroIndent"))
                {
                    String tmpData = value;
                    int i;
                    
                    for (i = 0; i < 6; ++i)
                    {
                        String tmpStr;
                        if ((pos = tmpData.indexOf(",")) != -1)
                        {
                            tmpStr = tmpData.substring(0, pos);
                            tmpData = tmpData.substring(pos + 1, tmpData.length());
                        }
                        else
                        {
                            if (tmpData.equalsIgnoreCase("TRUE"))
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setNonZeroIndent(new Boolean(true));
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setNonZeroIndent(new Boolean(false));
                            }
                            break;
                        }

                        if (tmpStr.equalsIgnoreCase("TRUE"))
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setNonZeroIndent(new Boolean(true));
                        }
                        else
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setNonZeroIndent(new Boolean(false));
                        }
                    }
                    for (++i; i < 6; ++i)
                    {
                        m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                    }
                }
                else if (key.equalsIgnoreCase("bNoTabs"))
                {
                    String tmpData = value;
                    int i;
                    
                    for (i = 0; i < 6; ++i)
                    {
                        String tmpStr;
                        if ((pos = tmpData.indexOf(",")) != -1)
                        {
                            tmpStr = tmpData.substring(0, pos);
                            tmpData = tmpData.substring(pos + 1, tmpData.length());
                        }
                        else
                        {
                            if (tmpData.equalsIgnoreCase("TRUE"))
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setNoTabs(new Boolean(true));
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setNoTabs(new Boolean(false));
                            }
                            break;
                        }

                        if (tmpStr.equalsIgnoreCase("TRUE"))
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setNoTabs(new Boolean(true));
                        }
                        else
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setNoTabs(new Boolean(false));
                        }
                    }
                    for (++i; i < 6; ++i)
                    {
                        m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                    }
                }
                else if (key.equalsIgnoreCase("bNoMultiSpaces"))
                {
                    String tmpData = value;
                    int i;
                    
                    for (i = 0; i < 6; ++i)
                    {
                        String tmpStr;
                        if ((pos = tmpData.indexOf(",")) != -1)
                        {
                            tmpStr = tmpData.substring(0, pos);
                            tmpData = tmpData.substring(pos + 1, tmpData.length());
                        }
                        else
                        {
                            if (tmpData.equalsIgnoreCase("TRUE"))
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setNoMultiSpaces(new Boolean(true));
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setNoMultiSpaces(new Boolean(false));
                            }
                            break;
                        }

                        if (tmpStr.equalsIgnoreCase("TRUE"))
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setNoMultiSpaces(new Boolean(true));
                        }
                        else
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setNoMultiSpaces(new Boolean(false));
                        }
                    }
                    for (++i; i < 6; ++i)
                    {
                        m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                    }
                }
                else if (key.equalsIgnoreCase("mSpaceBefore"))
                {
                    // Space values parse like minParaLen: up to six integers, with an empty value
                    // skipped entirely.
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        String tmpData = value;
                        int i;
                        
                        //process the string.
                        for (i = 0; i < 6; ++i)
                        {
                            String tmpStr;
                            if ((pos = tmpData.indexOf(",")) != -1)
                            {
                                tmpStr       = tmpData.substring(0, pos);
                                tmpData = tmpData.substring(pos + 1, tmpData.length());
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setSpaceBefore(new Integer(tmpData));
                                break;
                            }
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setSpaceBefore(new Integer(tmpStr));
                        }
                        for (++i; i < 6; ++i)
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                        }
                    }
                }
                else if (key.equalsIgnoreCase("mSpaceAfter"))
                {
                    if (value.length() == 0)
                    {
                        // skip this one
                    }
                    else
                    {
                        String tmpData = value;
                        int i;
                        
                        //process the string.
                        for (i = 0; i < 6; ++i)
                        {
                            String tmpStr;
                            if ((pos = tmpData.indexOf(",")) != -1)
                            {
                                tmpStr       = tmpData.substring(0, pos);
                                tmpData = tmpData.substring(pos + 1, tmpData.length());
                            }
                            else
                            {
                                m_tocOptionInfo.getHtmlHeadingInfo(i).setSpaceAfter(new Integer(tmpData));
                                break;
                            }
                            m_tocOptionInfo.getHtmlHeadingInfo(i).setSpaceAfter(new Integer(tmpStr));
                        }
                        for (++i; i < 6; ++i)
                        {
                            m_tocOptionInfo.getHtmlHeadingInfo()[i] = null; 
                        }
                    }
                }
                break;
                case 4: // ***************************KVHTMLTOCOptions**************************
                // TOC section: only two keys are read, and anything else here is ignored.
                if (key.equalsIgnoreCase("bAllowHeadingsInTables"))
                {
                    if (value.equalsIgnoreCase("TRUE"))
                    {
                        m_tocOptionInfo.setAllowHeadingsInTables(new Boolean(true));
                    }
                    else
                    {
                        m_tocOptionInfo.setAllowHeadingsInTables(new Boolean(false));
                    }
                }
                else if (key.equalsIgnoreCase("headingCreateType"))
                {
                    // Passed as text to a setter that takes the coded name; the names it accepts
                    // are decided there.
                    m_tocOptionInfo.setHeadingCreateType(value);
                }
                   break;

                case 5: //***************************KVStyle***************************   
                // A positive NumStyles replaces the style mapping array with that many fresh
                // entries. styleNum is not reset, so a second NumStyles line after some Flags
                // lines keeps writing at the old index. An empty, zero or negative count leaves
                // the current mapping in place.
                if (key.equalsIgnoreCase("NumStyles"))
                {
                    if (value.length() == 0)
                    {
                        // Skip this one
                    }
                    else
                    {
                        // new Integer throws NumberFormatException for non-numeric text; the
                        // finally block still closes the readers.
                        int num = new Integer(value).intValue();
                        if (num > 0)
                        {
                            // Each slot gets its own new StyleMapping, so the StyleName,
                            // MarkUpStart, MarkUpEnd and Flags lines that follow have an object to
                            // fill.
                            StyleMapping[] map = new StyleMapping[num];
                            for (int i = 0; i < num; i++)
                            {
                                map[i] = new StyleMapping();
                            }
                            // Replaces any mapping set earlier, including one set through
                            // setStyleMapping before this file was read.
                            setStyleMapping(map);
                        }
                    }
                }
                else if (key.equalsIgnoreCase("StyleName"))
                {
                    // Fills the entry at styleNum; the entry moves on only after its Flags line.
                    getStyleMapping(styleNum).setStyleName(value);
                }
                else if (key.equalsIgnoreCase("MarkUpStart"))
                {
                    getStyleMapping(styleNum).setMarkupStart(value);
                }
                else if (key.equalsIgnoreCase("MarkUpEnd"))
                {
                    getStyleMapping(styleNum).setMarkupEnd(value);
                }
                else if (key.equalsIgnoreCase("Flags"))
                {
                    if (value.length() == 0)
                    {
                        // Skip this one
                    }
                    else
                    {
                        // Values that start with "K" are stored as flag names exactly as given;
                        // anything else must parse as an integer.
                        if (value.startsWith("K")) // Flag given by name
                        {
                            getStyleMapping(styleNum).setProcessFlag(value);
                        }
                        else // Numeric flag, mapped to its name
                        {
                            // Only the single values 1, 2, 4 and so on up to 2048 map to names.
                            // Any other number, including a combination such as 6 (2+4), maps to
                            // KVSTYLE_DEFAULT.
                            Integer v = new Integer(value);
                            String process = null;
                            switch(v.intValue())
                            {
                                case 1:
                                    process = "KVSTYLE_PRE";
                                    break;
                                case 2:
                                    process = "KVSTYLE_HEADING1";
                                    break;
                                case 4:
                                    process = "KVSTYLE_HEADING2";
                                    break;
                                case 8:
                                    process = "KVSTYLE_HEADING3";
                                    break;
                                case 16:
                                    process = "KVSTYLE_HEADING4";
                                    break;
                                case 32:
                                    process = "KVSTYLE_HEADING5";
                                    break;
                                case 64:
                                    process = "KVSTYLE_HEADING6";
                                    break;
                                case 128:
                                    process = "KVSTYLE_ORDERLIST";
                                    break;
                                case 256:
                                    process = "KVSTYLE_UNORDEREDLIST";
                                    break;
                                case 512:
                                    process = "KVSTYLE_DELETECONTENT";
                                    break;
                                case 1024:
                                    process = "KVSTYLE_ONCONSECUTIVEPARAGRAPHS";
                                    break;
                                case 2048:
                                    process = "KVSTYLE_REDACT";
                                    break;
                                default:
                                    process = "KVSTYLE_DEFAULT";
                                    break;
                            }

                            getStyleMapping(styleNum).setProcessFlag(process);
                        }

                        // Increment the styleNum after the last value is found
                        styleNum++;
                    }
                }
        
          }
        }
        }
        finally
        {
        // Closes the BufferedReader and then the FileReader it wraps, even after a parse error.
        // Closing the already closed FileReader again has no further effect.
        in.close();
        fileInput.close();
        }
    }
    
    /**
     * Reports whether a config option type is accepted for HTML export: true only for the
     * constants listed here and false for any other value. The CFG_ constants defined in this
     * class are among those listed.
     */
    protected boolean validateConfigOpType(int type)
    {
        if (type != CFG_SETHIFIPDF &&
            type != CFG_SETTEXTROTATE &&
            type != CFG_SUPPRESSTOCPRINTIMAGE &&
            type != CFG_PDFINVISTEXTTOGGLE &&
            type != CFG_SETPDFINVISTEXTOPACITY &&
            type != CFG_TABNAVIGATION &&
            type != CFG_SETXMLCONFIGINFO &&
            type != CFG_SETTEMPDIRECTORY &&
            type != CFG_DELSOFTHYPHEN &&
            type != CFG_WP_NOCOMMENTS &&
            type != CFG_WP_SHOWHIDDENTEXT &&
            type != CFG_WP_SHOWDATEFIELDCODE &&
            type != CFG_WP_SHOWFILENAMEFIELDCODE &&
            type != CFG_SS_SHOWHIDDENINFOR &&
            type != CFG_SS_SHOWCOMMENTS &&
            type != CFG_SS_SHOWFORMULA &&
            type != CFG_PG_HIDEHIDDENSLIDE &&
            type != CFG_PG_HIDECOMMENT &&
            type != CFG_PG_SHOWCOMMENTSSLIDE &&
            type != CFG_PG_SHOWSLIDENOTES &&
            type != CFG_SETPASSWORD &&
            type != CFG_EXTRACTIMAGES &&
            type != CFG_SETMETADATACHARSET &&
            type != CFG_POSITIONINFOOUTPUTTYPE)
        {
            return false;
        }
        return true;
    }

    /**
     * Resets option fields to fixed defaults: false for flags, empty strings for paths and URLs, 0
     * for numbers, and set names for charsets, language, graphic types, style sheet type and table
     * border. FontSizeMap, maximum memory usage, redact and replace character are left as they
     * were.
     */
    private void clearOptionInfo()
    {
        // One Boolean instance is shared by every flag field. Boolean values are immutable, so
        // sharing it does not link the fields to each other.
        Boolean b = new Boolean(false);
        m_optionInfo.setBaseURL("");
        m_optionInfo.setCompressionQuality(new Integer(0));
        m_optionInfo.setDefaultOutputDirectory("");
        m_optionInfo.setDisplayRelativeFontSize(b);
        m_optionInfo.setEnableEmptyRows(b);
        m_optionInfo.setForceOutputCharSet(b);
        m_optionInfo.setForceSourceCharSet(b);
        m_optionInfo.setGenerateURLs(b);
        m_optionInfo.setJavaArchive("");
        m_optionInfo.setJavaURL("");
        m_optionInfo.setMainURL("");
        m_optionInfo.setNbspEmptyCells(b);
        m_optionInfo.setNoPictures(b);
        m_optionInfo.setPicturePath("");
        m_optionInfo.setPictureURL("");
        m_optionInfo.setRasterizeFiles(b);
        m_optionInfo.setRemoveEmptyColumns(b);
        m_optionInfo.setRemoveEmptyRows(b);
        m_optionInfo.setRemoveFileNameSpaces(b);
        m_optionInfo.setRowsBeforeSplit(new Integer(0));
        m_optionInfo.setSupportCellSpan(b);
        m_optionInfo.setSupportColumnHeadings(b);
        m_optionInfo.setSupportColumnWidth(b);
        m_optionInfo.setSupportFontFace(b);
        m_optionInfo.setSupportRFC1942cols(b);
        m_optionInfo.setSupportRowHeadings(b);
        m_optionInfo.setSupportRowSpan(b);
        m_optionInfo.setSupportUserFontSizeMapping(b);
        m_optionInfo.setTableBorderWidth(new Integer(0));
        m_optionInfo.setTabsToTables(b);
        m_optionInfo.setUseDocumentColors(b);
        m_optionInfo.setUseDocumentFontInfo(b);
        m_optionInfo.setVectorToRasterXRes(new Integer(0));
        m_optionInfo.setVectorToRasterYRes(new Integer(0));
        // The coded-name setters are wrapped in a catch that ignores ExportException. If one of
        // them throws, the setters after it in this block are skipped and those fields keep their
        // earlier values.
        try
        {
            // Coded names in the form these setters expect; transformOption later sends their
            // getCode() values.
            m_optionInfo.setOutputCharSet("KVCS_UNKNOWN");
            m_optionInfo.setOutputLanguageID("Language_UNKNOWN");
            m_optionInfo.setOutputRasterGraphicType("KVGFX_JPEG");
            m_optionInfo.setOutputVectorGraphicType("KVGFX_JPEG");
            m_optionInfo.setSourceCharSet("KVCS_UNKNOWN");
            m_optionInfo.setStyleSheetType("STYLESHEET_DISABLED");
            m_optionInfo.setTableBorder("SA_BaseOnDocument");                      
        }
        catch (ExportException exp)
        {
        }
    }

    /**
     * Resets only the heading-in-table flag and the heading create type; the per-level heading
     * settings keep whatever they held.
     */
    private void clearTOCOptionInfo()
    {
        Boolean b = new Boolean(false);
        m_tocOptionInfo.setAllowHeadingsInTables(b);
        try
        {
            // An ExportException from this setter is ignored, leaving the previous create type in
            // place.
            m_tocOptionInfo.setHeadingCreateType("KVHC_DocHeadingsOnly");
        }
        catch (ExportException exp)
        {
        }
    }

    /**
     * Sets every template string to empty, the three Boolean template flags to false and the block
     * size to 0.
     */
    private void clearTemplateInfo()
    {
        m_templateInfo.setBlockSize(new Long(0));
        m_templateInfo.setChunkTemplate("");
        m_templateInfo.setEndBlock("");
        m_templateInfo.setFirstH1End("");
        m_templateInfo.setFirstH1Start("");
        m_templateInfo.setH2HTML("");
        m_templateInfo.setH3HTML("");
        m_templateInfo.setH4HTML("");
        m_templateInfo.setH5HTML("");
        m_templateInfo.setH6HTML("");
        m_templateInfo.setHardPageMakesNewBlock(new Boolean(false));
        m_templateInfo.setLastH1End("");
        m_templateInfo.setLastH1Start("");
        m_templateInfo.setMainBottom("");
        m_templateInfo.setMainTop("");
        m_templateInfo.setMiddleH1End("");
        m_templateInfo.setMiddleH1Start("");
        m_templateInfo.setPutBlocksInSeparateFiles(new Boolean(false));
        m_templateInfo.setStartBlock("");
        m_templateInfo.setTableHTML("");
        m_templateInfo.setTableHTMLForSpreadsheetOnly(new Boolean(false));
        m_templateInfo.setTOCH1("");
        m_templateInfo.setTOCH1End("");
        m_templateInfo.setTOCH1LeafNode("");
        m_templateInfo.setTOCH1Start("");
        m_templateInfo.setTOCH2("");
        m_templateInfo.setTOCH2End("");
        m_templateInfo.setTOCH2LeafNode("");
        m_templateInfo.setTOCH2Start("");
        m_templateInfo.setTOCH3("");
        m_templateInfo.setTOCH3End("");
        m_templateInfo.setTOCH3LeafNode("");
        m_templateInfo.setTOCH3Start("");
        m_templateInfo.setTOCH4("");
        m_templateInfo.setTOCH4End("");
        m_templateInfo.setTOCH4LeafNode("");
        m_templateInfo.setTOCH4Start("");
        m_templateInfo.setTOCH5("");
        m_templateInfo.setTOCH5End("");
        m_templateInfo.setTOCH5LeafNode("");
        m_templateInfo.setTOCH5Start("");
        m_templateInfo.setTOCH6("");
        m_templateInfo.setTOCH6End("");
        m_templateInfo.setTOCH6LeafNode("");
        m_templateInfo.setTOCH6Start("");
        m_templateInfo.setUserSummary("");
        m_templateInfo.setXEndBlock("");
        m_templateInfo.setXFile("");
        m_templateInfo.setXStartBlock("");
    }

    /**
     * Flattens m_templateInfo into a 49-slot array in a fixed order, which the native converters
     * and sessions receive as the template argument. The array carries no names, so each entry's
     * meaning is its index alone, and adding or reordering a line shifts every later index.
     */
    private Object[] transformTemplate()
    {
        // The size must match the assignments below: one extra line would throw
        // ArrayIndexOutOfBoundsException, and one fewer would leave a trailing null.
        Object[] template = new Object[49];
        int i = 0;
        // Values go in as stored objects, including null for anything never set, because no
        // defaults are applied here.
        template[i++] = m_templateInfo.getBlockSize();
        template[i++] = m_templateInfo.getChunkTemplate();
        template[i++] = m_templateInfo.getEndBlock();
        template[i++] = m_templateInfo.getFirstH1End();
        template[i++] = m_templateInfo.getFirstH1Start();
        template[i++] = m_templateInfo.getH2HTML();
        template[i++] = m_templateInfo.getH3HTML();
        template[i++] = m_templateInfo.getH4HTML();
        template[i++] = m_templateInfo.getH5HTML();
        template[i++] = m_templateInfo.getH6HTML();
        // Boolean template flags are sent as Boolean objects, not primitives, so a never-set flag
        // arrives as null.
        template[i++] = m_templateInfo.getHardPageMakesNewBlock();
        template[i++] = m_templateInfo.getLastH1End();
        template[i++] = m_templateInfo.getLastH1Start();
        template[i++] = m_templateInfo.getMainBottom();
        template[i++] = m_templateInfo.getMainTop();
        template[i++] = m_templateInfo.getMiddleH1End();
        template[i++] = m_templateInfo.getMiddleH1Start();
        template[i++] = m_templateInfo.getPutBlocksInSeparateFiles();
        template[i++] = m_templateInfo.getStartBlock();
        template[i++] = m_templateInfo.getTableHTML();
        template[i++] = m_templateInfo.getTableHTMLForSpreadsheetOnly();
        template[i++] = m_templateInfo.getTOCH1();
        template[i++] = m_templateInfo.getTOCH1End();
        template[i++] = m_templateInfo.getTOCH1LeafNode();
        template[i++] = m_templateInfo.getTOCH1Start();
        template[i++] = m_templateInfo.getTOCH2();
        template[i++] = m_templateInfo.getTOCH2End();
        template[i++] = m_templateInfo.getTOCH2LeafNode();
        template[i++] = m_templateInfo.getTOCH2Start();
        template[i++] = m_templateInfo.getTOCH3();
        template[i++] = m_templateInfo.getTOCH3End();
        template[i++] = m_templateInfo.getTOCH3LeafNode();
        template[i++] = m_templateInfo.getTOCH3Start();
        template[i++] = m_templateInfo.getTOCH4();
        template[i++] = m_templateInfo.getTOCH4End();
        template[i++] = m_templateInfo.getTOCH4LeafNode();
        template[i++] = m_templateInfo.getTOCH4Start();
        template[i++] = m_templateInfo.getTOCH5();
        template[i++] = m_templateInfo.getTOCH5End();
        template[i++] = m_templateInfo.getTOCH5LeafNode();
        template[i++] = m_templateInfo.getTOCH5Start();
        template[i++] = m_templateInfo.getTOCH6();
        template[i++] = m_templateInfo.getTOCH6End();
        template[i++] = m_templateInfo.getTOCH6LeafNode();
        template[i++] = m_templateInfo.getTOCH6Start();
        template[i++] = m_templateInfo.getUserSummary();
        template[i++] = m_templateInfo.getXEndBlock();
        template[i++] = m_templateInfo.getXFile();
        template[i++] = m_templateInfo.getXStartBlock();
        return template;
    }

    /**
     * Flattens m_optionInfo into 45 positional slots. Coded settings (output charset, language,
     * graphic types, source charset, style sheet type and table border) are sent as their
     * getCode() values, and everything else as the stored object.
     */
    private Object[] transformOption()
    {
        // The size must equal the number of assignments below, for the same reason as in
        // transformTemplate.
        Object[] option = new Object[45];
        int i = 0;
        option[i++] = m_optionInfo.getBaseURL();
        option[i++] = m_optionInfo.getCompressionQuality();
        option[i++] = m_optionInfo.getDefaultOutputDirectory();
        option[i++] = m_optionInfo.getDisplayRelativeFontSize();
        option[i++] = m_optionInfo.getEnableEmptyRows();
        // FontSizeMap goes in as the Integer array itself, which is null until a map has been set.
        option[i++] = m_optionInfo.getFontSizeMap();
        option[i++] = m_optionInfo.getForceOutputCharSet();
        option[i++] = m_optionInfo.getForceSourceCharSet();
        option[i++] = m_optionInfo.getGenerateURLs();
        option[i++] = m_optionInfo.getJavaArchive();
        option[i++] = m_optionInfo.getJavaURL();
        option[i++] = m_optionInfo.getMainURL();
        option[i++] = m_optionInfo.getMaximumMemoryUsage();
        option[i++] = m_optionInfo.getNbspEmptyCells();
        option[i++] = m_optionInfo.getNoPictures();
        // Each getCode() call needs its setting to be non-null, or this throws
        // NullPointerException. clearOptionInfo gives each of these settings a value before an ini
        // parse.
        option[i++] = m_optionInfo.getOutputCharset().getCode();
        option[i++] = m_optionInfo.getOutputLanguageID().getCode();
        option[i++] = m_optionInfo.getOutputRasterGraphicType().getCode();
        option[i++] = m_optionInfo.getOutputVectorGraphicType().getCode();
        option[i++] = m_optionInfo.getPicturePath();
        option[i++] = m_optionInfo.getPictureURL();
        option[i++] = m_optionInfo.getRasterizeFiles();
        option[i++] = m_optionInfo.getRedact();
        option[i++] = m_optionInfo.getRemoveEmptyColumns();
        option[i++] = m_optionInfo.getRemoveEmptyRows();
        option[i++] = m_optionInfo.getRemoveFileNameSpaces();
        option[i++] = m_optionInfo.getReplaceCharacter();
        option[i++] = m_optionInfo.getRowsBeforeSplit();
        // Source charset is sent by code just like the output charset, and it comes from a
        // different getter.
        option[i++] = m_optionInfo.getSourceCharset().getCode();
        option[i++] = m_optionInfo.getStyleSheetType().getCode();
        option[i++] = m_optionInfo.getSupportCellSpan();
        option[i++] = m_optionInfo.getSupportColumnHeadings();
        option[i++] = m_optionInfo.getSupportColumnWidth();
        option[i++] = m_optionInfo.getSupportFontFace();
        option[i++] = m_optionInfo.getSupportRFC1942cols();
        option[i++] = m_optionInfo.getSupportRowHeadings();
        option[i++] = m_optionInfo.getSupportRowSpan();
        option[i++] = m_optionInfo.getSupportUserFontSizeMapping();
        // Table border is sent as its code; nTableBorderWidth goes separately in the next slot as
        // an Integer.
        option[i++] = m_optionInfo.getTableBorder().getCode();
        option[i++] = m_optionInfo.getTableBorderWidth();
        option[i++] = m_optionInfo.getTabsToTables();
        option[i++] = m_optionInfo.getUseDocumentColors();
        option[i++] = m_optionInfo.getUseDocumentFontInfo();
        option[i++] = m_optionInfo.getVectorToRasterXRes();
        option[i++] = m_optionInfo.getVectorToRasterYRes();
        return option;
    }

    /**
     * Builds a variable-length array: two TOC-wide values, then twelve per heading level. Each
     * level's twelve are fontSizeMax, fontSizeMin, maxParaLen and minParaLen, then the six flags,
     * then spaceAfter and spaceBefore. With three levels present, the result has 2 + 3×12 = 38
     * entries.
     */
    private Object[] transformTOCOption()
    {
        Vector v = new Vector();
        v.addElement(m_tocOptionInfo.getAllowHeadingsInTables());
        // The create type is sent as its code, so it must be non-null; clearTOCOptionInfo sets it
        // before an ini parse.
        v.addElement(m_tocOptionInfo.getHeadingCreateType().getCode());

        HtmlHeadingInfo[] headingInfo = m_tocOptionInfo.getHtmlHeadingInfo();
        // With no heading array, only the two TOC-wide values are sent.
        if (headingInfo != null)
        {
            for (int i = 0; i < headingInfo.length; i++)
            {
                // The first null level ends the list, so levels after a gap are never sent.
                // processIniFile relies on this by setting unused trailing levels to null.
                if (headingInfo[i] != null)
                {
                    v.addElement(headingInfo[i].getFontSizeMax());
                    v.addElement(headingInfo[i].getFontSizeMin());
                    v.addElement(headingInfo[i].getMaxParaLen());
                    v.addElement(headingInfo[i].getMinParaLen());
                    v.addElement(headingInfo[i].getMustBeBold());
                    v.addElement(headingInfo[i].getMustBeItalic());
                    v.addElement(headingInfo[i].getMustBeUnderlined());
                    v.addElement(headingInfo[i].getNoMultiSpaces());
                    v.addElement(headingInfo[i].getNonZeroIndent());
                    v.addElement(headingInfo[i].getNoTabs());
                    v.addElement(headingInfo[i].getSpaceAfter());
                    v.addElement(headingInfo[i].getSpaceBefore());
                }
                else
                {
                    break;
                }
            }
        }
        // Vector.toArray returns a new Object[] sized to exactly the entries added.
        return v.toArray();
    }

    /**
     * Builds four entries per non-null style mapping, in the order markup end, markup start,
     * flags, style name. Null entries are skipped rather than ending the list. Returns null, not
     * an empty array, when there are no mappings or all of them are null.
     */
    private Object[] transformStyleMapping()
    {
        Object[] style = null;
        StyleMapping[] styleMapping = getStyleMapping();
        if (styleMapping != null)
        {
            Vector v = new Vector();
            for (int i = 0; i < styleMapping.length; i++)
            {
                StyleMapping map = styleMapping[i];
                if (map != null)
                {
                    // MarkupEnd
                    v.addElement(map.getMarkupEnd());

                    // MarkupStart
                    v.addElement(map.getMarkupStart());
                    
                    // Flags
                    v.addElement(map.getProcessFlags());

                    // StyleName
                    v.addElement(map.getStyleName());
                        
                }
            }
            // Example: mappings [A, null, B] give eight entries, A's four and then B's four;
            // [null] gives null.
            if (!v.isEmpty())
            {
                style = v.toArray();
            }
        }
        return style;
    }
    
    /**
     * Called once from the static initializer, after the native library has loaded.
     */
    private static native void initIDs() throws ExportException;

    /**
     * Writes the converted file on the native side. Its arguments match convertFileToStream, with
     * outputFile inserted after the input name.
     */
    private native void convertFileToFile(String inputFile,
                                          String outputFile,
                                          String exportDirectory,
                                          String iniFile,
                                          String attributeInfo,
                                          boolean continueCallback,
                                          boolean anchorCallback,
                                          boolean auxCallback,
                                          boolean userCallback,
                                          long context,
                                          Object[] configOptions, int configOptionLength,
                                          int reserved, 
                                          Object[] templateInfo,
                                          Object[] optionInfo,
                                          Object[] tocOptionInfo,
                                          Object[] styleInfo) 
        throws ExportException;
 
    /**
     * Returns the converted HTML as bytes, for convertTo(OutputStream) to write.
     */
    private native byte[] convertFileToStream(String inputFile,
                                              String exportDirectory,
                                              String iniFile,
                                              String attributeInfo,
                                              boolean continueCallback,
                                              boolean anchorCallback,
                                              boolean auxCallback,
                                              boolean userCallback,
                                              long context,
                                              Object[] configOptions, int configOptionsLength,
                                              int reserved,
                                              Object[] templateInfo,
                                              Object[] optionInfo,
                                              Object[] tocOptionInfo,
                                              Object[] styleInfo) 
        throws ExportException;
 
    /**
     * Takes the input as a byte array and writes outputFile on the native side.
     */
    private native void convertStreamToFile(byte[] inputStream, 
                                            String outputFile,
                                            String exportDirectory,
                                            String iniFile,
                                            String attributeInfo,
                                            boolean continueCallback,
                                            boolean anchorCallback,
                                            boolean auxCallback,
                                            boolean userCallback,
                                            long context,
                                            Object[] configOptions, int configOptionsLength,
                                            int reserved,
                                            Object[] templateInfo,
                                            Object[] optionInfo,
                                            Object[] tocOptionInfo,
                                            Object[] styleInfo) 
        throws ExportException;
 
    /**
     * Byte array in and byte array out; this is the fully in-memory conversion path.
     */
    private native byte[] convertStreamToStream(byte[] inputStream,
                                                String exportDirectory,
                                                String iniFile,
                                                String attributeInfo,
                                                boolean continueCallback,
                                                boolean anchorCallback,
                                                boolean auxCallback,
                                                boolean userCallback,
                                                long context,
                                                Object[] configOptions, int configOptionsLength,
                                                int reserved,
                                                Object[] templateInfo,
                                                Object[] optionInfo,
                                                Object[] tocOptionInfo,
                                                Object[] styleInfo) 
        throws ExportException;
    
    /**
     * Native side of getAnchor; the context argument is always m_exportContext.
     */
    private native String getDefaultAnchor(long context, int paraIndex, int charpos, String metaContent, int options) 
        throws ExportException;

    /**
     * Returns nothing; getAutoDetectInfo reads the result from m_autoDetectInfo afterwards.
     */
    private native void getStreamAutoDetectInfo(byte[] inputStream,
                                                String exportDirectory,
                                                long context,
                                                int reserved)
        throws ExportException;

    private native void getFileAutoDetectInfo(String inputFile,
                                              String exportDirectory,
                                              long context,
                                              int reserved)
        throws ExportException;


    /**
     * Returns nothing; getSummaryInfo reads the result from m_summaryInfo afterwards.
     */
    private native void getStreamSummaryInfo(byte[] inputStream,
                                             String exportDirectory,
                                             long context,
                                             int reserved)
        throws ExportException;

    private native void getFileSummaryInfo(String inputFile,
                                           String exportDirectory,
                                           long context,
                                           int reserved)
        throws ExportException;


    private native void native_setHighlight(long context, 
                                            String exportDirectory,
                                            int reserved,
                                            HtmlHighlight highlightInfo)
        throws ExportException;

    /**
     * Single native entry for both includeRevisionMark and excludeRevisionMark, selected by
     * inclRev.
     */
    private native boolean native_inclRevisionMark(long context, 
                                                   String exportDirectory, 
                                                   int reserved,
                                                   boolean inclRev)
        throws ExportException;

    /**
     * Releases the native context. It is called only from shutdownExport and finalize, which zero
     * m_exportContext afterwards.
     */
    private native void closeExport(long context) throws ExportException;

    /**
     * Returns the session ID that startOOPSession hands back for a file-name source.
     */
    private native long native_startFileOOPSession(String inputFile, 
                                                   String exportDirectory,
                                                   long context,
                                                   int reserved,
                                                   Object[] template, 
                                                   Object[] options,
                                                   Object[] tocOptionInfo) 
        throws ExportException;

    private native long native_startStreamOOPSession(byte[] inputStream, 
                                                     String exportDirectory,
                                                     long context,
                                                     int reserved,
                                                     Object[] template, 
                                                     Object[] options,
                                                     Object[] tocOptionInfo) 
        throws ExportException;

    /**
     * shouldCleanUp carries the cleanUpFiles flag from endOOPSession.
     */
    private native void native_endOOPSession(long context,
                                             boolean shouldCleanUp)
        throws ExportException;

    private native boolean native_setPDFLogicalOrder(long context, 
                                                     String exportDirectory,
                                                     int logicalOrderFlags,
                                                     int reserved)
        throws ExportException;

    /**
     * In the calls made by the two extOpenDocument overloads, exactly one of inputFile and
     * inputStream is non-null.
     */
    private native long native_extOpenDocument(long context,
                                               String exportDirectory,
                                               ExtOpenDocConfig config,
                                               String inputFile,
                                               byte[] inputStream,
                                               int reserved)
        throws ExportException;

    private native void native_extCloseDocument(long context,
                                                long docId)
        throws ExportException;

    private native ExtMainFileInfo native_extGetMainFileInfo(long context, 
                                                             long docId)
        throws ExportException;

    private native ExtSubFileInfo native_extGetSubFileInfo(long context, 
                                                           int subFileIndex, 
                                                           long docId)
        throws ExportException;

    private native ExtSubFileExtractInfo native_extExtractSubFile(long context, 
                                                                  int subFileIndex, 
                                                                  ExtSubFileExtractConfig config,
                                                                  long docId)
        throws ExportException;

    /**
     * metaDataKeyCount is the length of whichever list is non-null, or 0 when both are null.
     */
    private native ExtSubFileMetadata native_extGetSubFileMetadata(long context,
                                                                   int subFileIndex,
                                                                   int metaDataKeyCount,
                                                                   String metadataKeys[],
                                                                   int metadataIdList[],
                                                                   ExtSubFileMetaConfig config,
                                                                   long docId)
        throws ExportException;


    /**
     * Runs once when the class is initialized. If loadLibrary fails, it throws
     * UnsatisfiedLinkError and the class cannot be used. An ExportException from initIDs is
     * ignored, and the class still loads.
     */
    static
    {
        System.loadLibrary("htmlexport");
        try
        {
            initIDs();
        }
        catch (ExportException exp)
        {
        }
    }

    /**
     * The size of the read buffer in bytes.
     */
    private static final int READ_SIZE_BYTES = 1000;

    /**
     * Special marker to indicate that the read() method on
     * java.io.InputStream has reached the end of the stream.
     */
    private static final int END_MARKER = -1;

    /**
     * HTML template information.
     */
    private HtmlTemplateInfo m_templateInfo = new HtmlTemplateInfo();

    /**
     * Export options flattened by transformOption. They are replaced by setOptionInfo and reset
     * and refilled by processIniFile.
     */
    private HtmlOptionInfo m_optionInfo = new HtmlOptionInfo();
    
    /**
     * TOC and per-level heading settings flattened by transformTOCOption. Its heading array may
     * hold trailing nulls after processIniFile.
     */
    private HtmlTOCOptionInfo m_tocOptionInfo = new HtmlTOCOptionInfo();
    



    /**
     * KVHTML_KVHTML_SETHIFIPDF
     */
    
    public static final int CFG_SETHIFIPDF                              = 0x00000001;
    
    /**
     * KVHTML_KVHTML_SUPPRESSTOCPRINTIMAGE
     */
    
    public static final int CFG_SUPPRESSTOCPRINTIMAGE                   = 0x00000008;
    
    /**
     * KVHTML_KVHTML_SETTEXTROTATE
     */
    
    public static final int CFG_SETTEXTROTATE                           = 0x00000010;
    
    /**
     * KVHTML_KVHTML_PDFINVISTEXTTOGGLE
     */
    
    public static final int CFG_PDFINVISTEXTTOGGLE                      = 0x01000000;
    
    /**
     * KVHTML_KVHTML_SETPDFINVISTEXTOPACITY
     */
    
    public static final int CFG_SETPDFINVISTEXTOPACITY                  = 0x02000000;
    
    /**
     * KVHTML_KVHTML_TABNAVIGATION
     */
    
    public static final int CFG_TABNAVIGATION                           = 0x20000000;

    /**
     * Graphic type for HTML output.
     */
    public static final String GRAPHIC_TYPE_HTML = "KVGFX_HTML";

    /**
     * Inline CSS style sheet type.
     */
    public static final String STYLESHEET_CSS_INLINE = "CSS_INLINE";

    /**
     * CSS style sheet written to a separate file.
     */
    public static final String STYLESHEET_CSS_TOFILE = "CSS_TOFILE";

};
