package com.seltenix.api.filter;

/**
 * Nothing here assigns the fields, so a new instance reports a null name and date, zero size and
 * false flags.
 */
public class ArchivedFileInfo {

	// the archived file name and its time stamp.
    private String m_fileName = null;
    private String m_date = null;

    // defining the file size in bytes
    private long m_size = 0;

    // defining whether the current file is directory or not.
    private boolean m_isDir = false;

    // defining whether the file needs a password to expand or not.
    private boolean m_needPassword = false;

    private long m_flags = 0;   // the flags returned by the filter

    public String getFileName() {
        return m_fileName;
    }

    public String getDate() {
        return m_date;
    }

    public long getSize() {
        return m_size;
    }

    public boolean isDir() {
        return m_isDir;
    }

    public boolean needPassword() {
        return m_needPassword;
    }

    public boolean isEncrypted() {
        // True only when the flags equal exactly 0x01; any other combination, for example 0x03,
        // returns false.
        if(m_flags == 0x01) {
            return true;
        }
        return false;
    }
}
