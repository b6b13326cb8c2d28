/*
 * Loads an export template's text fragments and a few block settings from a named resource bundle,
 * copying every key once in the constructor into private fields. After construction these values
 * no longer come from the bundle: each getter returns its field and each setter overwrites it with
 * no checks, so a changed value lives only in this object. Subclasses choose the bundle through
 * the constructor argument and can read extra keys through the protected bundle field.
 */
package com.seltenix.api.export;

import java.util.ResourceBundle;

/**
 * TemplateInfo is the set/get functions for the export template
 *
 */
public abstract class TemplateInfo
{
    /**
     * Each String field holds the bundle text as read, possibly empty, and becomes null only if a
     * setter stores null.
     */
    private String  m_mainTop;
    private String  m_mainBottom;
    
    /**
     * The first, middle and last start/end pairs come from six separate keys, so each position can
     * carry its own text.
     */
    private String  m_firstH1Start;
    private String  m_firstH1End;
    private String  m_middleH1Start;
    private String  m_middleH1End;
    private String  m_lastH1Start;
    private String  m_lastH1End;
    
    /**
     * The per-level fields run from 1 to 6 in four parallel groups: Start, plain, End and
     * LeafNode. Adding a level means adding a field, a getString call and an accessor pair in each
     * group.
     */
    private String  m_tocH1Start;
    private String  m_tocH2Start;
    private String  m_tocH3Start;
    private String  m_tocH4Start;
    private String  m_tocH5Start;
    private String  m_tocH6Start;
    
    /**
     * Plain per-level text, read from the szTOC_Hn keys and kept apart from the Start and End text
     * of the same level.
     */
    private String  m_tocH1;
    private String  m_tocH2;
    private String  m_tocH3;
    private String  m_tocH4;
    private String  m_tocH5;
    private String  m_tocH6;
    private String  m_tocH1End;
    private String  m_tocH2End;
    private String  m_tocH3End;
    private String  m_tocH4End;
    private String  m_tocH5End;
    private String  m_tocH6End;
    
    /**
     * The x-prefixed fields and their plain counterparts are filled from separate keys, so neither
     * one defaults from the other.
     */
    private String  m_xFile;
    private String  m_xStartBlock;
    private String  m_xEndBlock;
    private String  m_startBlock;
    private String  m_endBlock;
    
    /**
     * These are boxed Booleans; the constructor always sets them to true or false, but the setters
     * also accept null.
     */
    private Boolean m_putBlocksInSeparateFiles;
    private Boolean m_hardPageMakesNewBlock;
    
    /**
     * The block size as parsed from lcbBlockSize, or 0 when that key's value is empty.
     */
    private Long    m_blockSize;
    private String  m_chunkTemplate;
    
    private String  m_userSummary;
    
    /**
     * Per-level leaf-node text, read from the szTOCHnLeafNode keys.
     */
    private String  m_tocH1LeafNode;
    private String  m_tocH2LeafNode;
    private String  m_tocH3LeafNode;
    private String  m_tocH4LeafNode;
    private String  m_tocH5LeafNode;
    private String  m_tocH6LeafNode;

    /**
     * Kept after construction so subclasses can read keys beyond those copied here.
     */
    protected ResourceBundle m_infoBundle;

    public TemplateInfo(String bundleName)
    {
        // getBundle throws MissingResourceException for a missing bundle, and each getString below
        // does the same for an absent key. The constructor therefore succeeds only when every
        // listed key is present; no key has a default.
        m_infoBundle = ResourceBundle.getBundle(bundleName);
        
        m_mainTop = m_infoBundle.getString("szMainTop");
        m_mainBottom = m_infoBundle.getString("szMainBottom");

        m_firstH1Start = m_infoBundle.getString("szFirstH1Start");
        m_firstH1End = m_infoBundle.getString("szFirstH1End");
        m_middleH1Start = m_infoBundle.getString("szMiddleH1Start");
        m_middleH1End = m_infoBundle.getString("szMiddleH1End");
        m_lastH1Start = m_infoBundle.getString("szLastH1Start");
        m_lastH1End = m_infoBundle.getString("szLastH1End");

        // The per-level keys mix two spellings, szTOCH1Start and szTOC_H1, so a bundle must use
        // exactly these names for each level.
        m_tocH1Start = m_infoBundle.getString("szTOCH1Start");
        m_tocH2Start = m_infoBundle.getString("szTOCH2Start");
        m_tocH3Start = m_infoBundle.getString("szTOCH3Start");
        m_tocH4Start = m_infoBundle.getString("szTOCH4Start");
        m_tocH5Start = m_infoBundle.getString("szTOCH5Start");
        m_tocH6Start = m_infoBundle.getString("szTOCH6Start");
        
        m_tocH1 = m_infoBundle.getString("szTOC_H1");
        m_tocH2 = m_infoBundle.getString("szTOC_H2");
        m_tocH3 = m_infoBundle.getString("szTOC_H3");
        m_tocH4 = m_infoBundle.getString("szTOC_H4");
        m_tocH5 = m_infoBundle.getString("szTOC_H5");
        m_tocH6 = m_infoBundle.getString("szTOC_H6");
        m_tocH1End = m_infoBundle.getString("szTOCH1End");
        m_tocH2End = m_infoBundle.getString("szTOCH2End");
        m_tocH3End = m_infoBundle.getString("szTOCH3End");
        m_tocH4End = m_infoBundle.getString("szTOCH4End");
        m_tocH5End = m_infoBundle.getString("szTOCH5End");
        m_tocH6End = m_infoBundle.getString("szTOCH6End");

        m_xFile = m_infoBundle.getString("szXFile");
        m_xStartBlock = m_infoBundle.getString("szXStartBlock");
        m_xEndBlock = m_infoBundle.getString("szXEndBlock");
        m_startBlock = m_infoBundle.getString("szStartBlock");
        m_endBlock = m_infoBundle.getString("szEndBlock");

        // A case-insensitive match on TRUE gives true; any other value, including an empty one,
        // gives false.
        String val = m_infoBundle.getString("bPutBlocksInSeparateFiles");

        if(val.equalsIgnoreCase("TRUE"))
            m_putBlocksInSeparateFiles = new Boolean(true);
        else
            m_putBlocksInSeparateFiles = new Boolean(false);

        // Same rule as above: true or True gives true, while yes gives false.
        val = m_infoBundle.getString("bHardPageMakesNewBlock");

        if(val.equalsIgnoreCase("TRUE"))
            m_hardPageMakesNewBlock = new Boolean(true);
        else
            m_hardPageMakesNewBlock = new Boolean(false);

        val = m_infoBundle.getString("lcbBlockSize");

        // An empty value maps to 0. Otherwise new Long parses a signed decimal, so 4096 gives
        // 4096, while text with spaces or letters throws NumberFormatException and aborts
        // construction.
        if(val.length() == 0)
            m_blockSize = new Long(0L);
        else
            m_blockSize = new Long(val);

        m_chunkTemplate = m_infoBundle.getString("szChunkTemplate");
        
        m_userSummary = m_infoBundle.getString("szUserSummary");
        
        // Leaf-node text is read from its own keys, separately from the plain per-level text, so
        // the two can differ.
        m_tocH1LeafNode = m_infoBundle.getString("szTOCH1LeafNode");
        m_tocH2LeafNode = m_infoBundle.getString("szTOCH2LeafNode");
        m_tocH3LeafNode = m_infoBundle.getString("szTOCH3LeafNode");
        m_tocH4LeafNode = m_infoBundle.getString("szTOCH4LeafNode");
        m_tocH5LeafNode = m_infoBundle.getString("szTOCH5LeafNode");
        m_tocH6LeafNode = m_infoBundle.getString("szTOCH6LeafNode");
        
    }

    // get/set Template
    public String getMainTop()
    {
        // The accessors below are plain field reads and writes and none touches the bundle, so a
        // value set here is not carried into a new instance built from the same bundle.
        return m_mainTop;
    }

    /**
     * Stores the argument as given, including null or empty text.
     */
    public void setMainTop(String mainTop)
    {
        m_mainTop = mainTop;
    }

    public String getMainBottom()
    {
        return m_mainBottom;
    }

    public void setMainBottom(String mainBottom)
    {
        m_mainBottom = mainBottom;
    }

    public String getFirstH1Start()
    {
        return m_firstH1Start;
    }

    public void setFirstH1Start(String firstH1Start)
    {
        m_firstH1Start = firstH1Start;
    }

    public String getFirstH1End()
    {
        return m_firstH1End;
    }

    public void setFirstH1End(String firstH1End)
    {
        m_firstH1End = firstH1End;
    }

    public String getMiddleH1Start()
    {
        return m_middleH1Start;
    }

    public void setMiddleH1Start(String middleH1Start)
    {
        m_middleH1Start = middleH1Start;
    }

    public String getMiddleH1End()
    {
        return m_middleH1End;
    }

    public void setMiddleH1End(String middleH1End)
    {
        m_middleH1End = middleH1End;
    }

    public String getLastH1Start()
    {
        return m_lastH1Start;
    }

    public void setLastH1Start(String lastH1Start)
    {
        m_lastH1Start = lastH1Start;
    }

    public String getLastH1End()
    {
        return m_lastH1End;
    }

    public void setLastH1End(String lastH1End)
    {
        m_lastH1End = lastH1End;
    }

    /**
     * The per-level getters and setters follow one pattern, in which level n uses the field
     * carrying that digit.
     */
    public String getTOCH1Start()
    {
        return m_tocH1Start;
    }
    public void setTOCH1Start(String tocH1Start)
    {
        m_tocH1Start = tocH1Start;
    }

    public String getTOCH2Start()
    {
        return m_tocH2Start;
    }
    public void setTOCH2Start(String tocH2Start)
    {
        m_tocH2Start = tocH2Start;
    }

    public String getTOCH3Start()
    {
        return m_tocH3Start;
    }
    public void setTOCH3Start(String tocH3Start)
    {
        m_tocH3Start = tocH3Start;
    }

    public String getTOCH4Start()
    {
        return m_tocH4Start;
    }
    public void setTOCH4Start(String tocH4Start)
    {
        m_tocH4Start = tocH4Start;
    }

    public String getTOCH5Start()
    {
        return m_tocH5Start;
    }
    public void setTOCH5Start(String tocH5Start)
    {
        m_tocH5Start = tocH5Start;
    }

    public String getTOCH6Start()
    {
        return m_tocH6Start;
    }
    public void setTOCH6Start(String tocH6Start)
    {
        m_tocH6Start = tocH6Start;
    }
    
    public String getTOCH1()
    {
        return m_tocH1;
    }
    
    public void setTOCH1(String tocH1)
    {
        m_tocH1 = tocH1;
    }
    
    public String getTOCH2()
    {
        return m_tocH2;
    }
    
    public void setTOCH2(String tocH2)
    {
        m_tocH2 = tocH2;
    }
    
    public String getTOCH3()
    {
        return m_tocH3;
    }
    
    public void setTOCH3(String tocH3)
    {
        m_tocH3 = tocH3;
    }
    
    public String getTOCH4()
    {
        return m_tocH4;
    }
    
    public void setTOCH4(String tocH4)
    {
        m_tocH4 = tocH4;
    }
    
    public String getTOCH5()
    {
        return m_tocH5;
    }
    
    public void setTOCH5(String tocH5)
    {
        m_tocH5 = tocH5;
    }
    
    public String getTOCH6()
    {
        return m_tocH6;
    }
    
    public void setTOCH6(String tocH6)
    {
        m_tocH6 = tocH6;
    }
    
    
    public String getTOCH1End()
    {
        return m_tocH1End;
    }

    public void setTOCH1End(String tocH1End)
    {
        m_tocH1End = tocH1End;
    }
    
    public String getTOCH2End()
    {
        return m_tocH2End;
    }

    public void setTOCH2End(String tocH2End)
    {
        m_tocH2End = tocH2End;
    }
    
    public String getTOCH3End()
    {
        return m_tocH3End;
    }

    public void setTOCH3End(String tocH3End)
    {
        m_tocH3End = tocH3End;
    }
    
    public String getTOCH4End()
    {
        return m_tocH4End;
    }

    public void setTOCH4End(String tocH4End)
    {
        m_tocH4End = tocH4End;
    }
    
    public String getTOCH5End()
    {
        return m_tocH5End;
    }

    public void setTOCH5End(String tocH5End)
    {
        m_tocH5End = tocH5End;
    }
    
    public String getTOCH6End()
    {
        return m_tocH6End;
    }

    public void setTOCH6End(String tocH6End)
    {
        m_tocH6End = tocH6End;
    }

    /**
     * The x-prefixed and plain block fields stay independent; setting one leaves the other
     * unchanged.
     */
    public String getXFile()
    {
        return m_xFile;
    }

    public void setXFile(String xFile)
    {
        m_xFile = xFile;
    }

    public String getXStartBlock()
    {
        return m_xStartBlock;
    }

    public void setXStartBlock(String xStartBlock)
    {
        m_xStartBlock = xStartBlock;
    }

    public String getXEndBlock()
    {
        return m_xEndBlock;
    }

    public void setXEndBlock(String xEndBlock)
    {
        m_xEndBlock = xEndBlock;
    }

    public String getStartBlock()
    {
        return m_startBlock;
    }

    public void setStartBlock(String startBlock)
    {
        m_startBlock = startBlock;
    }

    public String getEndBlock()
    {
        return m_endBlock;
    }

    public void setEndBlock(String endBlock)
    {
        m_endBlock = endBlock;
    }

    public Boolean getPutBlocksInSeparateFiles()
    {
        return m_putBlocksInSeparateFiles;
    }

    /**
     * Accepts null, unlike the constructor, which always stores true or false, so callers reading
     * the getter must allow for null after such a set.
     */
    public void setPutBlocksInSeparateFiles(Boolean putBlocksInSeparateFiles)
    {
        m_putBlocksInSeparateFiles = putBlocksInSeparateFiles;
    }

    /**
     * Returns the boxed value; auto-unboxing it after a null set throws NullPointerException.
     */
    public Boolean getHardPageMakesNewBlock()
    {
        return m_hardPageMakesNewBlock;
    }

    public void setHardPageMakesNewBlock(Boolean hardPageMakesNewBlock)
    {
        m_hardPageMakesNewBlock = hardPageMakesNewBlock;
    }

    /**
     * Returns the boxed value: 0 when the bundle held an empty string, or null if setBlockSize was
     * given null.
     */
    public Long getBlockSize()
    {
        return m_blockSize;
    }

    /**
     * There is no range check, so negative values are stored as given.
     */
    public void setBlockSize(Long blockSize)
    {
        m_blockSize = blockSize;
    }

    public String getChunkTemplate()
    {
        return m_chunkTemplate;
    }

    public void setChunkTemplate(String chunkTemplate)
    {
        m_chunkTemplate = chunkTemplate;
    }

    public String getUserSummary()
    {
        return m_userSummary;
    }

    public void setUserSummary(String userSummary)
    {
        m_userSummary = userSummary;
    }

    /**
     * The leaf-node accessors mirror the per-level groups above, one pair per level from 1 to 6.
     */
    public String getTOCH1LeafNode()
    {
        return m_tocH1LeafNode;
    }

    public void setTOCH1LeafNode(String tocH1LeafNode)
    {
        m_tocH1LeafNode = tocH1LeafNode;
    }
    
    public String getTOCH2LeafNode()
    {
        return m_tocH2LeafNode;
    }

    public void setTOCH2LeafNode(String tocH2LeafNode)
    {
        m_tocH2LeafNode = tocH2LeafNode;
    }
    
    public String getTOCH3LeafNode()
    {
        return m_tocH3LeafNode;
    }

    public void setTOCH3LeafNode(String tocH3LeafNode)
    {
        m_tocH3LeafNode = tocH3LeafNode;
    }
    
    public String getTOCH4LeafNode()
    {
        return m_tocH4LeafNode;
    }

    public void setTOCH4LeafNode(String tocH4LeafNode)
    {
        m_tocH4LeafNode = tocH4LeafNode;
    }
    
    public String getTOCH5LeafNode()
    {
        return m_tocH5LeafNode;
    }

    public void setTOCH5LeafNode(String tocH5LeafNode)
    {
        m_tocH5LeafNode = tocH5LeafNode;
    }
    
    public String getTOCH6LeafNode()
    {
        return m_tocH6LeafNode;
    }

    public void setTOCH6LeafNode(String tocH6LeafNode)
    {
        m_tocH6LeafNode = tocH6LeafNode;
    }
}
