package com.seltenix.api.export;

/**
 * <code>XmlOptionInfo</code> is a class that defines XML export options.
 * 
 *
 */
public class XmlOptionInfo extends OptionInfo {

	/**
	 * Use Verity DTD
	 *
	 */
	private Boolean					m_useVerityDTD;

	/**
	 * Verity DTD path
	 *
	 */
	private String					 m_verityDTDPath;

	/**
	 * Use Existing Style Sheet
	 *
	 */
	private Boolean					m_useExistingStyleSheet;

	/**
	 * Style sheet file path
	 *
	 */
	private String					 m_styleSheet;

	/**
	 * Index Only flag
	 *
	 */
	private Boolean					m_indexOnly;

	/**
	 * Empty Paragraph Type
	 *
	 */
	private XmlEmptyParaType		 m_emptyParaType;

	/**
	 * Hard page break type
	 *
	 */
	private XmlHardPageBreakType	 m_hardPageBreakType;

	/**
	 * Output raster graphic type
	 *
	 */
	private XmlGraphicType			 m_outputRasterGraphicType;

	/**
	 * Output Vector Graphic Type
	 *
	 */
	private XmlGraphicType			 m_outputVectorGraphicType;

	/**
	 * Style Sheet Type
	 *
	 */
	private XmlStyleSheetType		 m_styleSheetType;

	/**
	 * <code>XmlOptionInfo</code> constructor.
	 *
	 */
	public XmlOptionInfo() {
		// Both constructors read the same keys with the same fallbacks, differing only in the
		// bundle base name. A key or default added to one must be added to the other.
		super("xmlinfo");
		// Only the text "TRUE", in any letter case, gives true. Every other value, including "yes"
		// or "1", gives false.
		if (m_infoBundle.getString("bUseVerityDTD").equalsIgnoreCase("TRUE"))
			m_useVerityDTD = new Boolean(true);
		else
			m_useVerityDTD = new Boolean(false);

		m_verityDTDPath = m_infoBundle.getString("szVerityDTDPath");

		if (m_infoBundle.getString("bUseExistingStyleSheet").equalsIgnoreCase("TRUE"))
			m_useExistingStyleSheet = new Boolean(true);
		else
			m_useExistingStyleSheet = new Boolean(false);

		m_styleSheet = m_infoBundle.getString("szStylesheet");

		if (m_infoBundle.getString("bIndexOnly").equalsIgnoreCase("TRUE"))
			m_indexOnly = new Boolean(true);
		else
			m_indexOnly = new Boolean(false);

		String emptyParaTypeName = m_infoBundle.getString("eEmptyParaType");
		try {
			// valueOf matches the constant name exactly and in the same case, such as
			// "KVEPT_SUPPRESS". Any failure falls back to the default below instead of aborting
			// construction.
			m_emptyParaType = XmlEmptyParaType.valueOf(emptyParaTypeName);
		} catch (Exception e) {
			m_emptyParaType = XmlEmptyParaType.KVEPT_SUPPRESS;
		}

		String hardPageBreakTypeName = m_infoBundle.getString("eHardPageBreakType");
		try {
			m_hardPageBreakType = XmlHardPageBreakType.valueOf(hardPageBreakTypeName);
		} catch (Exception e) {
			m_hardPageBreakType = XmlHardPageBreakType.KVHPBT_SUPPRESS;
		}

		String rasterGraphicTypeName = m_infoBundle.getString("eOutputRasterGraphicType");
		try {
			 // The key holds an XmlGraphicType constant name such as "KVGFX_PNG", not its code
			 // "2". A code, a wrong-case name or a null name all end in the JPEG default.
			 m_outputRasterGraphicType = XmlGraphicType.valueOf(rasterGraphicTypeName);
		} catch (Exception e) {
			m_outputRasterGraphicType = XmlGraphicType.KVGFX_JPEG;
		}

		String vectorGraphicTypeName = m_infoBundle.getString("eOutputVectorGraphicType");
		try {
			 m_outputVectorGraphicType = XmlGraphicType.valueOf(vectorGraphicTypeName);
		} catch (Exception e) {
			// Raster and vector output share the same JPEG fallback.
			m_outputVectorGraphicType = XmlGraphicType.KVGFX_JPEG;
		}

		String styleSheetTypeName = m_infoBundle.getString("eStyleSheetType");
		try {
			m_styleSheetType = XmlStyleSheetType.valueOf(styleSheetTypeName);
		} catch (Exception e) {
			m_styleSheetType = XmlStyleSheetType.STYLESHEET_DISABLED;
		}
	}

	/**
	 * <code>XmlOptionInfo</code> constructor
	 *
	 * @param	baseName	a <code>String</code>
	 */
	public XmlOptionInfo(String baseName) {
		// Mirrors the no-argument constructor, reading from the bundle named by baseName instead
		// of "xmlinfo".
		super(baseName);
		if (m_infoBundle.getString("bUseVerityDTD").equalsIgnoreCase("TRUE"))
			m_useVerityDTD = new Boolean(true);
		else
			m_useVerityDTD = new Boolean(false);

		m_verityDTDPath = m_infoBundle.getString("szVerityDTDPath");

		if (m_infoBundle.getString("bUseExistingStyleSheet").equalsIgnoreCase("TRUE"))
			m_useExistingStyleSheet = new Boolean(true);
		else
			m_useExistingStyleSheet = new Boolean(false);

		m_styleSheet = m_infoBundle.getString("szStylesheet");

		if (m_infoBundle.getString("bIndexOnly").equalsIgnoreCase("TRUE"))
			m_indexOnly = new Boolean(true);
		else
			m_indexOnly = new Boolean(false);

		String emptyParaTypeName = m_infoBundle.getString("eEmptyParaType");
		try {
			m_emptyParaType = XmlEmptyParaType.valueOf(emptyParaTypeName);
		} catch (Exception e) {
			m_emptyParaType = XmlEmptyParaType.KVEPT_SUPPRESS;
		}

		String hardPageBreakTypeName = m_infoBundle.getString("eHardPageBreakType");
		try {
			m_hardPageBreakType = XmlHardPageBreakType.valueOf(hardPageBreakTypeName);
		} catch (Exception e) {
			m_hardPageBreakType = XmlHardPageBreakType.KVHPBT_SUPPRESS;
		}

		String rasterGraphicTypeName = m_infoBundle.getString("eOutputRasterGraphicType");
		try {
			m_outputRasterGraphicType = XmlGraphicType.valueOf(rasterGraphicTypeName);
		} catch (Exception e) {
			m_outputRasterGraphicType = XmlGraphicType.KVGFX_JPEG;
		}

		String vectorGraphicTypeName = m_infoBundle.getString("eOutputVectorGraphicType");
		try {
			m_outputVectorGraphicType = XmlGraphicType.valueOf(vectorGraphicTypeName);
		} catch (Exception e) {
			m_outputVectorGraphicType = XmlGraphicType.KVGFX_JPEG;
		}

		String styleSheetTypeName = m_infoBundle.getString("eStyleSheetType");
		try {
			m_styleSheetType = XmlStyleSheetType.valueOf(styleSheetTypeName);
		} catch (Exception e) {
			m_styleSheetType = XmlStyleSheetType.STYLESHEET_DISABLED;
		}

	}

	/**
	 * Returns the value of the use verity dtd flag.
	 *
	 * @return	the <code>Boolean</code>
	 */
	public Boolean getUseVerityDTD() { return m_useVerityDTD; }

	/**
	 * Sets the value of the use verity dtd flag.
	 *
	 * @param	val	to set
	 */
	public void setUseVerityDTD(Boolean val) { m_useVerityDTD = val; }

	/**
	 * Returns the verity dtd path.
	 *
	 * @return the <code>String</code> objects
	 */
	public String getVerityDTDPath() { return m_verityDTDPath; }

	/**
	 * Sets the verity dtd path.
	 *
	 * @param	val	to set
	 */
	public void setVerityDTDPath(String val) { m_verityDTDPath = val; }

	/**
	 * Returns the value of the use existing style sheet flag.
	 *
	 * @return	the <code>Boolean</code>.
	 */
	public Boolean getUseExistingStyleSheet() { return m_useExistingStyleSheet; }

	/**
	 * Sets the value of the use existing style sheet flag.
	 *
	 * @param	val	to set
	 */
	public void setUseExistingStyleSheet(Boolean val) { m_useExistingStyleSheet = val; }

	/**
	 * Returns the style sheet file path.
	 *
	 * @return	the <code>String</code>
	 */
	public String getStyleSheet() { return m_styleSheet; }

	/**
	 * Sets the style sheet file path.
	 *
	 * @param	val	to set
	 */
	public void setStyleSheet(String val) { m_styleSheet = val; }

	/**
	 * Returns the index only flag.
	 *
	 * @return	the <code>Boolean</code>
	 */
	public Boolean getIndexOnly() { return m_indexOnly; }

	/**
	 * Sets the index only flag.
	 *
	 * @param	val	to set
	 */
	public void setIndexOnly(Boolean val) { m_indexOnly = val; }

	/**
	 * Returns the empty paragraph type.
	 * 
	 * @return	the <code>XmlEmptyParaType</code>
	 */
	public XmlEmptyParaType getEmptyParaType() {
		return m_emptyParaType;
	}

	/**
	 * Sets the empty paragraph type by the <code>String</code> type.
	 *
	 * @param	val	to set
	 * @exception <code>ExportException</code>
	 */
	public void setEmptyParaType(String val) throws ExportException {
	        Object o = null;
	        XmlEmptyParaType ret = null;
	        // An unknown name raises ExportException and leaves the current value untouched. The
	        // name must match a constant exactly, with case significant.
	        try {
                    ret  = XmlEmptyParaType.valueOf(val);    
                }
                catch (Exception e)
                {
                   throw new ExportException("Invalid Empty Paragraph Type.");
                }
		if (ret != null) {
		     m_emptyParaType = ret;
                }
	}

	/**
	 * Sets the empty paragraph type.
	 *
	 * @param	val	to set
	 */
	public void setEmptyParaType(XmlEmptyParaType val) { 
		  // A null argument is ignored, so this setter never clears the field. The Boolean and
		  // String setters above do store null.
		  if (val != null)
		    m_emptyParaType = val; }

	/**
	 * Returns the hard page break type.
	 *
	 * @return	the <code>XmlHardPageBreakType</code>
	 */
	public XmlHardPageBreakType getHardPageBreakType() { return m_hardPageBreakType; }

	/**
	 * Sets the hard page break type by <code>String</code> input.
	 *
	 * @param	val	to set
	 * @exception	<code>ExportException</code>
	 */
	public void setHardPageBreakType(String val) throws ExportException {
	        XmlHardPageBreakType ret = null;
	        Object o = null;
	        try {
	          // An unknown name raises ExportException and keeps the previous hard page break
	          // type.
	          ret = XmlHardPageBreakType.valueOf(val);
	        }
	        catch (Exception e) 
	        {
	           throw new ExportException("Invalid Hard Page Break type.");
	       }
	       
	       if (ret != null)
	       	 m_hardPageBreakType = ret;
	}

	/**
	 * Sets the hard page break type.
	 * 
	 * @param	val	to set
	 */
	public void setHardPageBreakType(XmlHardPageBreakType val) { 
	    // A null argument is ignored, so the field keeps its last non-null value.
	    if (val != null)
		m_hardPageBreakType = val; 
	}

	/**
	 * Sets the style sheet type by <code>String</code> input.
	 *
	 * @param	val	to set
	 * @exception	<code>ExportException</code>
	 */
	public void setStyleSheetType(String val) throws ExportException {
	        XmlStyleSheetType ret = null;
	        Object o = null;
	        try {
	          // A name such as "XML_CSS" is expected, not the code "1". A failed lookup raises
	          // ExportException and keeps the previous value.
	          ret = XmlStyleSheetType.valueOf(val);
	        }
	        catch (Exception e) 
	        {
	           throw new ExportException("Invalid style sheet type.");
	       }
	       
	       if (ret != null)
	       	 m_styleSheetType = ret;
	}

	/**
	 * Sets the style sheet type.
	 *
	 * @param	val	to set
	 */
	public void setStyleSheetType(XmlStyleSheetType val) { 
                if (val != null )
	           m_styleSheetType = val; 
        }

	/**
	 * Returns the style sheet type.
	 */
	public XmlStyleSheetType getStyleSheetType() { return m_styleSheetType; }

	/**
	 * Sets the output raster graphic type by <code>String</code> input.
	 *
	 * @param	val	to set
	 * @exception	<code>ExportException</code>
	 */
	public void setOutputRasterGraphicType(String val) throws ExportException {
	        XmlGraphicType ret = null;
	        Object o = null;
	        try {
	          // The same name lookup as the vector setter. A code such as "2" is rejected, and the
	          // raster type is left as it was.
	          ret = XmlGraphicType.valueOf(val);
	        }
	        catch (Exception e) 
	        {
	           throw new ExportException("Invalid graphic type.");
	       }
	       
	       if (ret != null)
	       	 m_outputRasterGraphicType = ret;

	}

	/**
	 * Sets the output raster graphic type.
	 * 
	 * @param	val	to set
	 */
	public void setOutputRasterGraphicType(XmlGraphicType val) { 
                if (val != null)
                   m_outputRasterGraphicType = val; 
        }


	/**
	 * Returns the output raster graphic type.
	 * 
	 * @return	the <code>XmlGraphicType</code>
	 */
	public XmlGraphicType getOutputRasterGraphicType() { return m_outputRasterGraphicType; }


	/**
	 * Sets the output vector graphic type by <code>String</code> input.
	 *
	 * @param	val	to set
	 * @exception	<code>ExportException</code>
	 */
	public void setOutputVectorGraphicType(String val) throws ExportException {
	        XmlGraphicType ret = null;
	        Object o = null;
	        try {
	          ret = XmlGraphicType.valueOf(val);
	        }
	        catch (Exception e) 
	        {
	           throw new ExportException("Invalid graphic type.");
	       }
	       
	       if (ret != null)
	       	 m_outputVectorGraphicType = ret;

	}

	/**
	 * Sets the output vector graphic type.
	 * 
	 * @param	val	to set
	 */
	public void setOutputVectorGraphicType(XmlGraphicType val) { 
               if (val != null)
                 m_outputVectorGraphicType = val; 
        }


	/**
	 * Returns the output vector graphic type.
	 * 
	 * @return the <code>XmlGraphicType</code>
	 */
	
	public XmlGraphicType getOutputVectorGraphicType() { return m_outputVectorGraphicType; }	
}
