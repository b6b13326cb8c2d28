package com.seltenix.api.export;

/**
 * HTML snippets for heading levels H2 to H6 and for tables, each read from the bundle as plain
 * text at construction. The setters store any String, including null, without checks.
 */
public class HtmlTemplateInfo extends TemplateInfo
{
	private String		m_h2HTML;
	private String		m_h3HTML;
	private String		m_h4HTML;
	private String		m_h5HTML;
	private String		m_h6HTML;
	private String		m_tableHTML;
	private Boolean		m_tableHTMLForSpreadsheetOnly;

	/** Default constructor */
	public HtmlTemplateInfo()
	{
		// Uses the same "htmlinfo" bundle name as HtmlOptionInfo. Every key read below must be
		// present in that bundle.
		super("htmlinfo");
		m_h2HTML = m_infoBundle.getString("szH2HTML");
		m_h3HTML = m_infoBundle.getString("szH3HTML");
		m_h4HTML = m_infoBundle.getString("szH4HTML");
		m_h5HTML = m_infoBundle.getString("szH5HTML");
		m_h6HTML = m_infoBundle.getString("szH6HTML");
		// The table snippet is stored unchanged; this class does not parse the HTML.
		m_tableHTML = m_infoBundle.getString("szTableHTML");

		// Only "TRUE", ignoring case, gives true. Any other text, including an empty value, gives
		// false.
		if (m_infoBundle.getString("bTableHTMLForSpreadsheetOnly").equalsIgnoreCase("TRUE")) {
			m_tableHTMLForSpreadsheetOnly = new Boolean(true);
		} else {
			m_tableHTMLForSpreadsheetOnly = new Boolean(false);
		}
	}


	/** Parameter constructor */
	public HtmlTemplateInfo(String infoName)
	{
		// Same loading as the default constructor, but from the named bundle. Keep the two
		// constructors in step when adding keys.
		super(infoName);
		m_h2HTML = m_infoBundle.getString("szH2HTML");
		m_h3HTML = m_infoBundle.getString("szH3HTML");
		m_h4HTML = m_infoBundle.getString("szH4HTML");
		m_h5HTML = m_infoBundle.getString("szH5HTML");
		m_h6HTML = m_infoBundle.getString("szH6HTML");
		m_tableHTML = m_infoBundle.getString("szTableHTML");

		if (m_infoBundle.getString("bTableHTMLForSpreadsheetOnly").equalsIgnoreCase("TRUE")) {
			m_tableHTMLForSpreadsheetOnly = new Boolean(true);
		} else {
			m_tableHTMLForSpreadsheetOnly = new Boolean(false);
		}
	}


	/** Returns the HTML to use for the H2 header paragraph style.
	 *
	 * @return a String that specifies the HTML to use for the H2 header 
	 * paragraph style.
	 */
	public String getH2HTML()
	{
		return m_h2HTML;
	}


	/** Sets the HTML to use for the H2 header paragraph style.
	 * <br><b>Default Setting</b><br>
	 * <P>By default, HTML converts the word &lt;P> to the style appearing 
	 * before it.
	 *
	 * @param h2HTML HTML to use for the H2 header paragraph style.
	 */
	public void setH2HTML(String h2HTML)
	{
		m_h2HTML = h2HTML;
	}


	/** Returns the HTML to use for the H3 header paragraph style.
	 *
	 * @return a String that specifies the HTML to use for the H3 header 
	 * paragraph style.
	 */
	public String getH3HTML()
	{
		return m_h3HTML;
	}


	/** Sets the HTML to use for the H3 header paragraph style.
	 * <br><b>Default Setting</b><br> 
	 * By default, HTML converts the word &lt;P> to the style appearing
	 * before it.
	 *
	 * @param h3HTML HTML to use for the H3 header paragraph style.
	 */
	public void setH3HTML(String h3HTML)
	{
		m_h3HTML = h3HTML;
	}


	/** Returns the HTML to use for the H4 header paragraph style.
	 *
	 * @return a String that specifies the HTML to use for the H4 header 
	 * paragraph style.
	 */
	public String getH4HTML()
	{
		return m_h4HTML;
	}


	/** Sets the HTML to use for the H4 header paragraph style.
	 * <br><b>Default Setting</b><br>
	 * By default, HTML converts the word &lt;P> to the style appearing
	 * before it.
	 *
	 * @param h4HTML HTML to use for the H4 header paragraph style.
	 */
	public void setH4HTML(String h4HTML)
	{
		m_h4HTML = h4HTML;
	}


	/** Returns the HTML to use for the H5 header paragraph style.
	 *
	 * @return a String that specifies the HTML to use for the H5 header 
	 * paragraph style.
	 */
	public String getH5HTML()
	{
		return m_h5HTML;
	}


	/** Sets the HTML to use for the H5 header paragraph style.
	 * <br><b>Default Setting</b><br>
	 * By default, HTML converts the word &lt;P> to the style appearing
	 * before it.
	 *
	 * @param h5HTML HTML to use for the H5 header paragraph style.
	 */
	public void setH5HTML(String h5HTML)
	{
		m_h5HTML = h5HTML;
	}


	/** Returns the HTML to use for the H6 header paragraph style.
	 *
	 * @return a String that specifies the HTML to use for the H6 header 
	 * paragraph style.
	 */
	public String getH6HTML()
	{
		return m_h6HTML;
	}


	/** Sets the HTML to use for the H6 header paragraph style.
	 * <br><b>Default Setting</b><br>
	 * By default, HTML converts the word &lt;P> to the style appearing
	 * before it.
	 *
	 * @param h6HTML HTML to use for the H6 header paragraph style.
	 */
	public void setH6HTML(String h6HTML)
	{
		m_h6HTML = h6HTML;
	}


	/** Returns the HTML to use for the Table paragraph style.
	 *
	 * @return a String that specifies the HTML to use for the Table
	 * paragraph style.
	 */
	public String getTableHTML()
	{
		return m_tableHTML;
	}


	/** Sets the HTML to use for the Table paragraph style.
	 * <br><b>Default Setting</b><br>
	 * By default, HTML converts the word &lt;TABLE> to the style appearing
	 * before it.
	 *
	 * @param tableHTML HTML to use for the Table paragraph style.
	 */
	public void setTableHTML(String tableHTML)
	{
		m_tableHTML = tableHTML;
	}


	/** Returns the Boolean that specifies whether table HTML is also used 
	 * for non-spreadsheet tables.
	 *
	 * @return a Boolean that specifies whether table HTML is also used for 
	 * non-spreadsheet tables.
	 */
	public Boolean getTableHTMLForSpreadsheetOnly()
	{
		// Returns the stored Boolean as it is. This may be null after
		// setTableHTMLForSpreadsheetOnly(null).
		return m_tableHTMLForSpreadsheetOnly;
	}


	/** Sets the Boolean that specifies whether table HTML is also used 
	 * for non-spreadsheet tables.  By default, HTML converts the word
	 * &lt;TABLE> to the style appearing before it.
	 *
	 * <br><b>Default Setting</b><br>
	 * FALSE.
	 *
	 * <br><b>Settings</b><br>
	 * <dl>
	 * <dt>TRUE</dt><dd> specifies that the table HTML tag is used for all tables.</dd>
	 * <dt>FALSE</dt><dd> specifies that the table HTML tag is used for spreadsheet
	 * tables only.</dd>
	 * </dl>
	 *
	 * <br><b>Note</b><br>
	 * The table HTML tag is specified by the <b>Table</b> paragraph style tag 
	 * or Section 6.4.4, "HTML".
	 *
	 * @param tableHTMLForSpreadsheetOnly Specifies whether table HTML is also 
	 * used for non-spreadsheet tables.
	 */
	public void setTableHTMLForSpreadsheetOnly(
		Boolean  tableHTMLForSpreadsheetOnly)
	{
		m_tableHTMLForSpreadsheetOnly = tableHTMLForSpreadsheetOnly;
	}
}
