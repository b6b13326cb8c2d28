package com.seltenix.api.filter;

/**
 * No method here sets the fields, so a fresh instance has a null name and date, size zero and
 * every flag false.
 */
public class ContainerSubFileInfo {

	// the container sub file name and its time stamp.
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
        // This is an exact match on 0x01, so flags such as 0x03 that carry other bits give false.
        if(m_flags == 0x01) {
            return true;
        }
        return false;
    }
}
