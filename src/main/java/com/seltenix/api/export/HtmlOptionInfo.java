package com.seltenix.api.export;

/**
 * Export options for HTML output. Both constructors fill every field from the inherited
 * m_infoBundle after super(...) runs. Boolean keys count as true only when their text equals
 * "TRUE" ignoring case, so "true" or "True" also work, but "yes", "1" or an empty value give
 * false.
 */
public class HtmlOptionInfo extends OptionInfo
{
	private Boolean                        m_supportFontFace;
	private Boolean                        m_supportUserFontSizeMapping;
	private Integer[]                      m_fontSizeMap;
	private Boolean                        m_displayRelativeFontSize;
	private Boolean                        m_supportRFC1942cols;
	private String                         m_javaArchive;
	private Boolean                        m_tabsToTables;
	private Boolean                        m_noPictures;
	private HtmlGraphicType                m_outputRasterGraphicType;
	private HtmlGraphicType                m_outputVectorGraphicType;
	private HtmlStyleSheetType             m_styleSheetType;

	/** Default constructor */
	public HtmlOptionInfo()
	{
		// "htmlinfo" is the bundle name that the default constructors of HtmlTOCOptionInfo and
		// HtmlTemplateInfo also use.
		super("htmlinfo");

		// bSupportFontFace
		if (m_infoBundle.getString("bSupportFontFace").equalsIgnoreCase("TRUE")) {
			m_supportFontFace = new Boolean(true);
		} else {
			m_supportFontFace = new Boolean(false);
		}

		// bSupportUserFontSizeMapping
		if (m_infoBundle.getString("bSupportUserFontSizeMapping").equalsIgnoreCase("TRUE")) {
			m_supportUserFontSizeMapping = new Boolean(true);
		} else {
			m_supportUserFontSizeMapping = new Boolean(false);
		}

		// FontSizeMap
		String fontSizeMapTemp;
		String fontSizeTemp;
		int commaPos = -1;
		// Defaults for the seven font size slots. Any slot that FontSizeMap does not reach keeps
		// its value from here.
		Integer[] fontSizes = { new Integer(8), new Integer(10), 
									   new Integer(12), new Integer(14), 
									   new Integer(18), new Integer(24), 
									   new Integer(36) };
		fontSizeMapTemp = m_infoBundle.getString("FontSizeMap"); 
		// Takes at most seven comma-separated values from the front of the string, and anything
		// after the seventh is ignored. Example: "9,11,13" gives 9, 11, 13, 14, 18, 24, 36.
		for (int i = 0; i < 7; i++)
		{
			// Each pass cuts the first value off fontSizeMapTemp, so the string shrinks until no
			// comma is left.
			commaPos = fontSizeMapTemp.indexOf(",");
			if (commaPos == -1)
			{
				// The last value has no comma after it. new Integer throws NumberFormatException
				// for empty or non-numeric text. That includes spaces, as in "8, 10", or a
				// trailing comma, as in "8,10,". The exception is not caught here and leaves the
				// constructor.
				Integer intObj = new Integer(fontSizeMapTemp);
				fontSizes[i] = intObj;
				break;
			}
			else
			{
				fontSizeTemp = fontSizeMapTemp.substring(0, commaPos);
				// commaPos+1 drops the comma itself. With "8,10,12" the remainder is "10,12".
				fontSizeMapTemp = fontSizeMapTemp.substring(commaPos+1, fontSizeMapTemp.length());
				Integer intObj = new Integer(fontSizeTemp);
				fontSizes[i] = intObj;
			}
		}
		m_fontSizeMap = fontSizes;

		// bDisplayRelativeFontSize
		if (m_infoBundle.getString("bDisplayRelativeFontSize").equalsIgnoreCase("TRUE")) {
			m_displayRelativeFontSize = new Boolean(true);
		} else {
			m_displayRelativeFontSize = new Boolean(false);
		}

		// bSupportRFC1942_cols
		if (m_infoBundle.getString("bSupportRFC1942_cols").equalsIgnoreCase("TRUE")) {
			m_supportRFC1942cols = new Boolean(true);
		} else {
			m_supportRFC1942cols = new Boolean(false);
		}

		// szJavaArchive
		m_javaArchive = m_infoBundle.getString("szJavaArchive");

		// bTabsToTables
		if (m_infoBundle.getString("bTabsToTables").equalsIgnoreCase("TRUE")) {
			m_tabsToTables = new Boolean(true);
		} else {
			m_tabsToTables = new Boolean(false);
		}

		// bNoPictures
		if (m_infoBundle.getString("bNoPictures").equalsIgnoreCase("TRUE")) {
			m_noPictures = new Boolean(true);
		} else {
			m_noPictures = new Boolean(false);
		}

		// eOutputRasterGraphicType, use the default value if it's not supported
		String tempString;
		tempString = m_infoBundle.getString("eOutputRasterGraphicType"); 
		// valueOf matches only the exact, case-sensitive constant name. Any failure is caught and
		// the default is used, whether the name is unknown or the value is null, so a bad entry
		// here never stops construction.
		try {
			m_outputRasterGraphicType = HtmlGraphicType.valueOf(tempString);
		}
		catch(Exception e)
		{
			m_outputRasterGraphicType = HtmlGraphicType.KVGFX_JPEG;
		}

		// eOutputVectorGraphicType, use the default value if it's not supported
		tempString = m_infoBundle.getString("eOutputVectorGraphicType"); 
		// Vector graphics fall back to the same default as raster graphics, KVGFX_JPEG.
		try {
			m_outputVectorGraphicType = HtmlGraphicType.valueOf(tempString);
		}
		catch(Exception e)
		{
			m_outputVectorGraphicType = HtmlGraphicType.KVGFX_JPEG;
		}

		// eStyleSheetType, use the default value if it's not supported
		tempString = m_infoBundle.getString("eStyleSheetType"); 
		// An unknown or missing name disables style sheets rather than failing.
		try {
			m_styleSheetType = HtmlStyleSheetType.valueOf(tempString);
		}
		catch(Exception e)
		{
			m_styleSheetType = HtmlStyleSheetType.STYLESHEET_DISABLED;
		}
	}


	/** Parameter constructor */
	public HtmlOptionInfo(String infoName)
	{
		// Same steps as the default constructor, but reading from the named bundle. That bundle
		// must hold every key read below. Keep both constructors in step when adding options.
		super(infoName);

		// bSupportFontFace
		if (m_infoBundle.getString("bSupportFontFace").equalsIgnoreCase("TRUE")) {
			m_supportFontFace = new Boolean(true);
		} else {
			m_supportFontFace = new Boolean(false);
		}

		// bSupportUserFontSizeMapping
		if (m_infoBundle.getString("bSupportUserFontSizeMapping").equalsIgnoreCase("TRUE")) {
			m_supportUserFontSizeMapping = new Boolean(true);
		} else {
			m_supportUserFontSizeMapping = new Boolean(false);
		}

		// FontSizeMap
		String fontSizeMapTemp;
		String fontSizeTemp;
		int commaPos = -1;
		Integer[] fontSizes = { new Integer(8), new Integer(10), 
									   new Integer(12), new Integer(14), 
									   new Integer(18), new Integer(24), 
									   new Integer(36) };
		fontSizeMapTemp = m_infoBundle.getString("FontSizeMap"); 
		// Same parsing as the default constructor: up to seven values, with the built-in defaults
		// for the rest.
		for (int i = 0; i < 7; i++)
		{
			commaPos = fontSizeMapTemp.indexOf(",");
			if (commaPos == -1)
			{
				Integer intObj = new Integer(fontSizeMapTemp);
				fontSizes[i] = intObj;
				break;
			}
			else
			{
				fontSizeTemp = fontSizeMapTemp.substring(0, commaPos);
				fontSizeMapTemp = fontSizeMapTemp.substring(commaPos+1, fontSizeMapTemp.length());
				Integer intObj = new Integer(fontSizeTemp);
				fontSizes[i] = intObj;
			}
		}
		m_fontSizeMap = fontSizes;

		// bDisplayRelativeFontSize
		if (m_infoBundle.getString("bDisplayRelativeFontSize").equalsIgnoreCase("TRUE")) {
			m_displayRelativeFontSize = new Boolean(true);
		} else {
			m_displayRelativeFontSize = new Boolean(false);
		}

		// bSupportRFC1942_cols
		if (m_infoBundle.getString("bSupportRFC1942_cols").equalsIgnoreCase("TRUE")) {
			m_supportRFC1942cols = new Boolean(true);
		} else {
			m_supportRFC1942cols = new Boolean(false);
		}

		// szJavaArchive
		m_javaArchive = m_infoBundle.getString("szJavaArchive");

		// bTabsToTables
		if (m_infoBundle.getString("bTabsToTables").equalsIgnoreCase("TRUE")) {
			m_tabsToTables = new Boolean(true);
		} else {
			m_tabsToTables = new Boolean(false);
         }

		// bNoPictures
		if (m_infoBundle.getString("bNoPictures").equalsIgnoreCase("TRUE")) {
			m_noPictures = new Boolean(true);
		} else {
			m_noPictures = new Boolean(false);
		}

		// eOutputRasterGraphicType, use the default value if it's not supported
		String tempString;
		tempString = m_infoBundle.getString("eOutputRasterGraphicType"); 
		try {
			m_outputRasterGraphicType = HtmlGraphicType.valueOf(tempString);
		}
		catch(Exception e)
		{
			m_outputRasterGraphicType = HtmlGraphicType.KVGFX_JPEG;
		}

		// eOutputVectorGraphicType, use the default value if it's not supported
		tempString = m_infoBundle.getString("eOutputVectorGraphicType"); 
		try {
			m_outputVectorGraphicType = HtmlGraphicType.valueOf(tempString);
		}
		catch(Exception e)
		{
			m_outputVectorGraphicType = HtmlGraphicType.KVGFX_JPEG;
		}

		// eStyleSheetType, use the default value if it's not supported
		tempString = m_infoBundle.getString("eStyleSheetType"); 
		try {
			m_styleSheetType = HtmlStyleSheetType.valueOf(tempString);
		}
		catch(Exception e)
		{
			m_styleSheetType = HtmlStyleSheetType.STYLESHEET_DISABLED;
		}
	}


	/** Returns the Boolean that specifies whether the HTML output contains 
	 * font tag attributes.  The default value is false.
	 *
	 * @return a Boolean that indicates whether the HTML output contains 
	 * font tag attributes.
	 */
	public Boolean getSupportFontFace()
	{
		return m_supportFontFace;
	}


	/** Sets the Boolean that specifies whether the HTML output contains 
	 * font tag attributes.  The default value is false.  
	 *
	 * <br><b>Settings</b><br>
	 * <dl>
	 *   <dt>true</dt><dd> HTML output contains font tag attributes.</dd>
	 *   <dt>false</dt><dd> HTML output does not contain a font tag.</dd>
	 * </dl>
	 *
	 * @param supportFontFace Specifies whether the HTML output contains
	 * font tag attributes.
	 */
	public void setSupportFontFace(Boolean supportFontFace)
	{
		// Boolean setters store null as given, and the matching getter then returns null.
		m_supportFontFace = supportFontFace;
	}


	/** Returns the Boolean that specifies whether the HTML output 
	 * contains font size tags.  The default value is false.
	 *
	 * @return a Boolean that specifies whether the HTML output 
	 * contains font size tags.
	 */
	public Boolean getSupportUserFontSizeMapping()
	{
		return m_supportUserFontSizeMapping;
	}


	/** Sets the Boolean that specifies whether the HTML output 
	 * contains font size tags.  The default value is false.
	 *
	 * <br><b>Settings</b><br>
	 * <dl>
	 *   <dt>true</dt><dd> HTML output contains font size tags.</dd>
	 *   <dt>false</dt><dd> HTML output does not contain font size tags.</dd>
	 * </dl>
	 *
	 * @param supportUserFontSizeMapping Specifies whether the HTML 
	 * output contains font size tags.
	 */
	public void setSupportUserFontSizeMapping(Boolean supportUserFontSizeMapping)
	{
		m_supportUserFontSizeMapping = supportUserFontSizeMapping;
	}


	/** Returns an Integer array of font sizes that are mapped to the font
	 * sizes in the HTML output.  By mapping the fonts you can control how 
	 * exported documents appear. 
	 * <br><b>Notes:</b> KeyView converts Microsoft Word font sizes as follows:
	 * <ul><li>8pt fonts to #1
	 * <li>10pt fonts and 12pt fonts to #2
	 * <li>14pt fonts to #3
	 * <li>18pt fonts to #4
	 * <li>24pt and 36pt fonts to #5
	 * </ul><br>
	 * <b>Related sections</b>:<br>
	 * Refer to the HTML specifications for font tags and to Section 7.5.2, 
	 * "Controlling Font Sizes" for an example of font size mapping.
	 *
	 * @return an Integer array of font sizes to be mapped.
	 */
	public Integer[] getFontSizeMap()
	{
		// Returns the stored array itself, not a copy. Writing into it changes this object's map.
		return m_fontSizeMap;
	}


	/** Sets an Integer array of font sizes that are mapped to the font
	 * sizes in the HTML output.  By mapping the fonts you can control how
	 * exported documents appear.  The array defined by this method replaces 
	 * the default font sizes specified for the export option.  The array must 
	 * have seven elements, where the first and second elements, which map to
	 * fonts size #1 and #2 respectively, must be in ascending order.  If the 
	 * array has fewer than seven elements, the default font sizes are used
	 * for the missing elements.
	 * <br><b>Default:</b> 8, 10, 12, 14, 18, 24, 36.
	 * <br><b>Notes:</b> KeyView converts Microsoft Word font sizes as follows:
	 * <ul><li>8pt fonts to #1
	 * <li>10pt fonts and 12pt fonts to #2
	 * <li>14pt fonts to #3
	 * <li>18pt fonts to #4
	 * <li>24pt and 36pt fonts to #5
	 * </ul>
	 * For example, if you set the 8pt font size to 12, then KeyView maps 8pt 
	 * fonts to 12pt fonts.  If you set 10pt and 12pt fonts to 12pt, then 10pt 
	 * and 12pt fonts are mapped to 12pt fonts.
	 * <br><b>Related sections</b>:
	 * Refer to the HTML specifications for font tags and the FAQ document 
	 * that is supplied with your software version for an example of font 
	 * size mapping.
	 * <br><b>Notes</b>:
	 * The defined array replaces the default font sizes specified for the 
	 * HTML export. The array must have seven elements, where the first and 
	 * second elements, which map to fonts #1 and #2 respectively, are in 
	 * ascending order. If the array has fewer than seven elements, the default
	 * font sizes are used for the missing elements. KeyView assigns mappings 
	 * from the previous element to the current element, except the first font
	 * size (#1), which maps to all font sizes smaller than the second element
	 * (#2). KeyView assigns mappings from the previous element to the current
	 * element over the entire specified array. Consequently, to control font
	 * sizes that are around a mapped value, you must set a font size that is
	 * just above and below the specified font size.<br><br>
	 * For example, if you set font 1 to 8 and font 2 to 10 for 
	 * Microsoft Word, font sizes less than 8pt or equal to 8pt are mapped to 8.
	 * Font sizes that are equal to or greater than 10pt and less than 12pt are
	 * mapped to 10. Font sizes that are equal to or greater than than 12pt but
	 * less than 14pt are mapped to 12pt.
	 *
	 * @param fontSizeMap An Integer array of font sizes to be mapped.
	 */
	public void setFontSizeMap(Integer[] fontSizeMap)
	{
		// The array must have seven elements where the
		// fst and 2nd elements map the font sizes #1
		// and #2, and are in ascending order.
		// Elements that are not given keep their
		// default sizes.

		Integer[] fontSizeMapTemp = { new Integer(8), new Integer(10), 
									  new Integer(12), new Integer(14), 
									  new Integer(18), new Integer(24), 
									  new Integer(36) };
		// Copies at most seven entries. A shorter array leaves the remaining slots at the built-in
		// defaults, not at values loaded from the bundle. A longer array has its extra entries
		// ignored. Example: {12} gives 12, 10, 12, 14, 18, 24, 36. A null array throws
		// NullPointerException here.
		int maxFontSize = 7;
		if (fontSizeMap.length < maxFontSize)
			maxFontSize = fontSizeMap.length;

		// Entries are copied exactly as given, so null elements and any ordering are stored
		// unchanged.
		for (int i = 0; i < maxFontSize; i++)
			fontSizeMapTemp[i] = fontSizeMap[i];

		// A new array is stored, so later changes to the caller's array do not reach this object.
		m_fontSizeMap = fontSizeMapTemp;
	}


	/** Returns the Boolean that specifies whether font sizes are exported
	 * relative to the standard font size.  The default value is false.
	 *
	 * @return a Boolean that specifies whether font sizes are exported 
	 * relative to the standard font size.
	 */
	public Boolean getDisplayRelativeFontSize()
	{
		return m_displayRelativeFontSize;
	}


	/** Sets the Boolean that specifies whether font sizes are exported 
	 * relative to the standard font size.  The default value is false.  
	 *
	 * <br><b>Settings</b><br>
	 * <dl>
	 *   <dt>true</dt><dd> Exports font sizes relative to the standard 
	 * font size.</dd>
	 *   <dt>false</dt><dd> Exports font sizes as an absolute value.</dd>
	 * </dl>
	 *
	 * @param displayRelativeFontSize Specifies whether font sizes are 
	 * exported relative to the standard font size.
	 */
	public void setDisplayRelativeFontSize(Boolean displayRelativeFontSize)
	{
		m_displayRelativeFontSize = displayRelativeFontSize;
	}


	/** Returns the Boolean that specifies whether to add the attribute
	 * cols="*" to <FRAMESET> tags that do not specify the cols attribute.
	 * <br><b>Default</b>: false
	 *
	 * @return a Boolean that specifies whether to add attribute cols="*" 
	 * to <FRAMESET> tags
	 */
	public Boolean getSupportRFC1942cols()
	{
		return m_supportRFC1942cols;
	}


	/** Sets the Boolean that specifies whether to add the attribute
	 * cols="*" to <FRAMESET> tags that do not specify the cols attribute.
	 * <br><b>Default</b>: false
	 *
	 * <br><b>Settings</b><br>
	 * <dl>
	 *   <dt>true</dt><dd> Specifies an asterisk for the cols attribute, 
	 * which specifies the frame layout within the TOC frame.</dd>
	 *   <dt>false</dt><dd> Does not specify an asterisk for the cols 
	 * attribute.</dd>
	 * </dl>
	 *
	 * @param supportRFC1942cols Specifies whether to add attribute 
	 * cols="*" to <FRAMESET> tags
	 */
	public void setSupportRFC1942cols(Boolean supportRFC1942cols)
	{
		m_supportRFC1942cols = supportRFC1942cols;
	}


	/** Returns the String name of the archive of classes that is used with 
	 * the HTML Java applet to render vector graphics.
	 *
	 * <br><b>Default Setting</b><br>
	 * KVGfx.jar
	 *
	 * @return the String name of the archive of classes that is used when 
	 * vector graphics are converted to Java applets
	 */
	public String getJavaArchive()
	{
		return m_javaArchive;
	}


	/** Sets the String name of the archive of classes that is used with the 
	 * HTML Java applet to render vector graphics.  
	 *
	 * <br><b>Default Setting</b><br>
	 * KVGfx.jar
	 *
	 * @param javaArchive Name of the archive of classes that is used when 
	 * vector graphics are converted to Java applets.
	 */
	public void setJavaArchive(String javaArchive)
	{
		m_javaArchive = javaArchive;
	}


	/** Returns the Boolean that specifies how a colongruent tabs pattern is 
	 * used in an HTML page.  The default value is TRUE.
	 *
	 * @return a Boolean that specifies how a colongruent tabs pattern is used
	 */
	public Boolean getTabsToTables()
	{
		return m_tabsToTables;
	}


	/** Sets the Boolean that specifies how a colongruent tabs pattern is 
	 * used in an HTML page.  
	 *
	 * <br><b>Default Setting</b><br>
	 * TRUE.
	 *
	 * <br><b>Settings</b>
	 * <dl>
	 *    <dt>TRUE</dt> <dd>the contiguous vertical tab stops are converted into 
	 * an HTML table in the resulting HTML page.  Each cell then corresponds to 
	 * a cell of the table. Consecutive contiguous vertical tab stops are 
	 * consolidated into one cell. Non-contiguous vertical tab stops are 
	 * converted into indention of the text within a cell. All the tabs in a 
	 * line must generate text because the table has no empty cells.</dd>
	 *    <dt>FALSE</dt> <dd> the contiguous vertical tab stops are 
	 * interpreted as a single tab (indention) in the resulting HTML page.</dd>
	 * </dl>
	 *
	 * @param tabsToTables A Boolean that specifies how a colongruent tabs 
	 * pattern is used.
	 */
	public void setTabsToTables(Boolean tabsToTables)
	{
		m_tabsToTables = tabsToTables;
	}


	/** Returns the Boolean that specifies whether pictures are excluded.
	 * 
	 * <br><b>Note:</b> This option applies only to non-Japanese documents. 
	 * If you convert Japanese documents to HTML, use Section 7.8.2.2.
	 * <br><b>Default Setting</b><br>
	 * The default is FALSE, or include pictures, for non-Japanese documents. 
	 *
	 * @return a Boolean that prohibits exporting of pictures.
	 */
	public Boolean getNoPictures()
	{
		return m_noPictures;
	}


	/** Sets the Boolean that specifies whether to omit pictures from exported 
	 * files.
	 * <b>Default Setting</b><br>
	 * The default is FALSE, or include pictures, for non-Japanese documents.
	 *
	 * <P>Settings<br>
	 * <dl>
	 *   <dt>TRUE</dt><dd> Does no output for pictures.</dd>
	 *   <dt>FALSE</dt><dd> Outputs pictures.</dd>
	 * </dl>
	 *
	 * @param noPictures Specifies whether to omit pictures from exported files. 
	 */
	public void setNoPictures(Boolean  noPictures)
	{
		m_noPictures = noPictures;
	}


	/** Sets the style sheet type for exporting an HTML file.
	 * <br><b>Default</b>: <i>STYLESHEET_DISABLED</i>
	 *
	 * @param styleSheetType The style sheet type.
	 * @exception ExportException
	 */
	public void setStyleSheetType(String styleSheetType) throws ExportException
	{
		// valueOf expects the exact constant name, such as "CSS_INLINE". An unknown name or null
		// throws ExportException and leaves the current setting unchanged.
		HtmlStyleSheetType htmlStyleSheetType = null;
		try {
			htmlStyleSheetType = HtmlStyleSheetType.valueOf(styleSheetType);
		}
		catch(Exception e){
			throw new ExportException("Invalid style sheet type."); 
		}
			if (htmlStyleSheetType != null)
			m_styleSheetType = htmlStyleSheetType;
	}


	/** Sets the style sheet type for exporting an HTML file. 
	 * <br><b>Default</b>: <i>STYLESHEET_DISABLED</i>
	 *
	 * @param styleSheetType The style sheet type.
	 */
	public void setStyleSheetType(HtmlStyleSheetType styleSheetType)
	{
		// A null argument is ignored, and the current style sheet type stays.
		if (styleSheetType != null)
			m_styleSheetType = styleSheetType;
	}


	/** Gets the style sheet type for exporting an HTML file.
	 *
	 * <br><b>Default</b>: <i>STYLESHEET_DISABLED</i>
	 *
	 * @return The style sheet type.
	 */
	public HtmlStyleSheetType getStyleSheetType()
	{
		return m_styleSheetType;
	}


	/** Sets the output raster graphic type for exporting an HTML file.
	 * <br><b>Default</b>: <i>KVGFX_JPEG</i>
	 *
	 * @param rasterGraphicType The output raster graphic type.
	 * @exception ExportException
	 */
	public void setOutputRasterGraphicType(String rasterGraphicType) throws ExportException
	{
		// Same rule as setStyleSheetType(String): exact constant name only, with ExportException
		// on failure and the current value kept.
		HtmlGraphicType htmlGraphicType = null;
		try {
			htmlGraphicType = HtmlGraphicType.valueOf(rasterGraphicType);
		}
		catch(Exception e){
			throw new ExportException("Invalid graphic type."); 
		}
			if (htmlGraphicType != null)
			m_outputRasterGraphicType = htmlGraphicType;
	}


	/** Sets the output raster graphic type for exporting an HTML file. 
	 * <br><b>Default</b>: <i>KVGFX_JPEG</i>
	 *
	 * @param rasterGraphicType The output raster graphic type.
	 */
	public void setOutputRasterGraphicType(HtmlGraphicType rasterGraphicType)
	{
		// A null argument keeps the current raster type.
		if (rasterGraphicType != null)
			m_outputRasterGraphicType = rasterGraphicType;
	}


	/** Gets the output raster graphic type for exporting an HTML file.
	 *
	 * <br><b>Default</b>: <i>KVGFX_JPEG</i>
	 *
	 * @return The output raster graphic type.
	 */
	public HtmlGraphicType getOutputRasterGraphicType()
	{
		return m_outputRasterGraphicType;
	}


	/** Sets the output vector graphic type for exporting an HTML file.
	 * <br><b>Default</b>: <i>KVGFX_JPEG</i>
	 *
	 * @param vectorGraphicType The output vector graphic type.
	 * @exception ExportException
	 */
	public void setOutputVectorGraphicType(String vectorGraphicType) throws ExportException
	{
		// Exact constant name only. On failure ExportException is thrown and the vector type is
		// unchanged.
		HtmlGraphicType htmlGraphicType = null;
		try {
			htmlGraphicType = HtmlGraphicType.valueOf(vectorGraphicType);
		}
		catch(Exception e){
			throw new ExportException("Invalid graphic type."); 
		}
			if (htmlGraphicType != null)
			m_outputVectorGraphicType = htmlGraphicType;
	}


	/** Sets the output vector graphic type for exporting an HTML file. 
	 * <br><b>Default</b>: <i>KVGFX_JPEG</i>
	 *
	 * @param vectorGraphicType The output vector graphic type.
	 */
	public void setOutputVectorGraphicType(HtmlGraphicType vectorGraphicType)
	{
		// A null argument keeps the current vector type.
		if (vectorGraphicType != null)
			m_outputVectorGraphicType = vectorGraphicType;
	}


	/** Gets the output vector graphic type for exporting an HTML file.
	 *
	 * <br><b>Default</b>: <i>KVGFX_JPEG</i>
	 *
	 * @return The output vector graphic type.
	 */
	public HtmlGraphicType getOutputVectorGraphicType()
	{
		return m_outputVectorGraphicType;
	}
}
