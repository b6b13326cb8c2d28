/*
 * Holds two table-of-contents options: whether headings may appear inside tables, and which
 * HeadingCreateOptions value builds headings. Both are read once from a named resource bundle in
 * the constructor and can be changed afterwards through the setters. Subclasses pick the bundle by
 * passing its base name, and can read further keys through the protected bundle field.
 */
package com.seltenix.api.export;

import java.util.ResourceBundle;

// The class defines the abstract get/set functions for the Opts Resource.

public abstract class TOCOptionInfo
{
    private Boolean           m_bAllowHeadingsInTables;
    private HeadingCreateOptions           m_headingCreateType;

    protected ResourceBundle m_infoBundle;

    public TOCOptionInfo(String infoBundleName)
    {
        // getBundle and getString throw MissingResourceException when the bundle or a key is
        // absent, so both keys must exist or construction fails.
        m_infoBundle = ResourceBundle.getBundle(infoBundleName);

        String val = m_infoBundle.getString("bAllowHeadingsInTables");

        // Any casing of TRUE gives true; every other text, such as yes or 1, gives false.
        if (val.equalsIgnoreCase("TRUE"))
        {
            m_bAllowHeadingsInTables = new Boolean(true);
        }
        else
        {
            m_bAllowHeadingsInTables = new Boolean(false);
        }
        
        val = m_infoBundle.getString("headingCreateType");
        
        // An unknown constant name falls back to KVHC_DocHeadingsOnly, where the String setter
        // would throw instead.
        try {
            m_headingCreateType = HeadingCreateOptions.valueOf(val);
        } catch (Exception e){
            m_headingCreateType = HeadingCreateOptions.KVHC_DocHeadingsOnly;
        }
    }

    public void setAllowHeadingsInTables(Boolean bAllowHeadingsInTables)
    {
        m_bAllowHeadingsInTables = bAllowHeadingsInTables;
    }

    public Boolean getAllowHeadingsInTables()
    {
        return m_bAllowHeadingsInTables;
    }


    /**
     * A name matching no constant raises ExportException and leaves the current value unchanged.
     */
    public void setHeadingCreateType(String headingCreateType) throws ExportException
    {
        HeadingCreateOptions headingOpts = null;

        try
        {
            headingOpts = HeadingCreateOptions.valueOf(headingCreateType);
        }
        catch (Exception exc)
        {
            throw new ExportException("Invalid heading create type.");
        }
        
        if (headingOpts != null)
        {
            this.m_headingCreateType = headingOpts;
        }
        
    }
    /**
     * A null argument is ignored and the previous value is kept.
     */
    public void setHeadingCreateType(HeadingCreateOptions headingOpt)
    {
        
        if(headingOpt!= null)
        {
            m_headingCreateType  = headingOpt;
        }
    }
    
    public HeadingCreateOptions getHeadingCreateType()
    {
        return m_headingCreateType;
    }

}
