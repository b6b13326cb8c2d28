package com.seltenix.api.filter;

import com.seltenix.api.Charset;

import java.io.OutputStream;

/**
 * Options for extracting one sub-file. Output goes to a file path, an extraction directory or an
 * OutputStream, and m_outIsStream records which one; the output setters below keep that flag in
 * step.
 */
public class ExtSubFileExtractConfig {

    /**
     * Both charset codes stay -1 until a setter runs.
     */
    private int           m_sourceCharset       = -1;        // Source Charset
    private int           m_targetCharset       = -1;        // Target Charset
    private boolean       m_isLittleEndian      = false;     // Whether target charset is little endian or not

    private boolean       m_createDirectory     = false;     // Create folders that do not exist
    private boolean       m_overwrite           = false;     // Overwrite files if they exist at the target folder
    private boolean       m_excludeMailHeader   = false;     // Exclude mail headers 
    private boolean       m_getFormattedBody    = false;     // Get formated mail body text
    private boolean       m_delete              = false;     // Whether to delete sub-files after extraction
    private boolean       m_saveAsMSG           = false;     // Whether to extract sub-file mail items as .msg format
           
    private boolean       m_preserveTimeStampInFileMode   = false; // Whether to preserve timestamp when extracting to files

    private String        m_filePath            = null;      // Path name
    private String        m_extractDir;                      // Directory to extract to

    private OutputStream  m_outStream            = null;     // OutputStream object
    private boolean       m_outIsStream          = false;    // Whether output is mode is stream
    
    /**
     * Sets the charset of the source sub-file.
     * Unknown charset names fall back to KVCS_UNKNOWN.
     * @param charsetStr The source charset in string
     */
    public void setSourceCharset(String charsetStr) {
        try{
            // Any exception from the name lookup stores the KVCS_UNKNOWN code, so a bad name
            // overwrites a charset set earlier instead of keeping it.
            m_sourceCharset = Charset.valueOf(charsetStr).getCode();
        }catch (Exception e){
            m_sourceCharset = Charset.KVCS_UNKNOWN.getCode();
        }
    }

    /**
     * Sets the source charset of the sub-file.
     * @param charset
     * @see Charset
     */
    public void setSourceCharset(Charset charset) {
        // A null charset throws NullPointerException from getCode and leaves the field unchanged.
        m_sourceCharset = charset.getCode();
    }

    /**
     * Sets the target charset of the sub-file.
     * Unknown charset names fall back to KVCS_UNKNOWN.
     * @param charsetStr The target charset in string
     */
    public void setTargetCharset(String charsetStr) {
        try{
            // Same fallback as the source setter: any lookup exception replaces an earlier target
            // charset with KVCS_UNKNOWN.
            m_targetCharset = Charset.valueOf(charsetStr).getCode();
        }catch (Exception e){
            m_targetCharset = Charset.KVCS_UNKNOWN.getCode();
        }
    }
    
    /**
     * Sets the target charset of the sub-file.
     * @param charset
     * @see Charset
     */
    public void setTargetCharset(Charset charset) {
        m_targetCharset = charset.getCode();
    }

    /**
     * Sets the little endian of the target charset of the sub-file.
     * @param value
     * @see Charset
     */
    public void setLittleEndian(boolean value) {
        m_isLittleEndian = value;
    }

    /**
     * Sets whether to create folders that do not exist when extracting files 
     * @param isCreate Create a folder
     */
    public void setCreateDirectory(boolean isCreate) {
        m_createDirectory = isCreate;
    }

    /**
     * set the overwrite option, if the file exists, it would be overwritten
     * @param overwrite
     */
    public void setOverWrite(boolean overwrite) {
        m_overwrite = overwrite;
    }

    /**
     * exclude mail header, the mail header information will not be extracted
     * @param excludeMailHeader
     */
    public void setExcludeMailHeader(boolean excludeMailHeader) {
        m_excludeMailHeader = excludeMailHeader;
    }

    /**
     * Sets whether to get the formatted mail body text.
     * @param getFormattedBody
     */
    public void setGetFormattedBody(boolean getFormattedBody) {
        m_getFormattedBody = getFormattedBody;
    }

    /**
     * Sets whether to delete sub-files after extraction.
     * @param isDelete
     */
    public void setDelete(boolean isDelete) {
        m_delete = isDelete;
    }

    /**
     * export sub-file mail items into MSG file.
     * @param option
     */
    public void setSaveAsMSG(boolean option) {
        m_saveAsMSG = option;
    }
    
    /**
     * Set whether to preserve creation, modification and access time when extracting sub-files to a file.
     * @param isPreserve
     */
    public void setPreserveTimeStampInFileMode(boolean isPreserve) {
        m_preserveTimeStampInFileMode = isPreserve;
    }

    /**
     * Set a file name for output.<br>
     * Switches the output mode away from stream and clears the OutputStream.
     * @param filePath Output path name. Required to be an fully qualified path name
     * @see #setCreateDirectory(boolean)
     */
    public void setFilePath(String filePath){
        // m_extractDir is not cleared here, so a path and a directory may both be held at once;
        // only setOutputStream clears both.
        m_filePath = filePath;
        m_outStream = null;
        m_outIsStream = false;
    }

    /**
     * Sets the directory in which to place the extracted file.<br>
     * The file is named based on the sub-file name.<br>
     * Switches the output mode away from stream and clears the OutputStream.
     * 
     * @param directory your extraction directory
     */
    public void setExtractDirectory(String directory) {
        // m_filePath is left as it was.
        m_extractDir   = directory;
        m_outStream    = null;
        m_outIsStream  = false;
    }

    /**
     * Set OutputStream object.<br>
     * m_filePath and m_extractDir will be set to null.
     * @param outStream OutputStream Object
     */
    public void setOutputStream(OutputStream outStream) {
        m_outStream    = outStream;
        // The stream flag is set even when outStream is null, and getOutputStream then returns
        // null.
        m_outIsStream  = true;
        m_filePath     = null;
        m_extractDir   = null;
    }

    /**
     * Returns null whenever setFilePath or setExtractDirectory ran after the last setOutputStream
     * call.
     */
    public OutputStream getOutputStream(){
        return m_outStream;
    }
}
