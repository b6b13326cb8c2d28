package com.seltenix.api.export;

/**
 * <code>XmlTemplateInfo</code> is a class that specifies the additional information
 * needed for processing XML exporting.
 * 
 *
 */
public class XmlTemplateInfo extends TemplateInfo {

	/**
	 * H2TX Template for XML
	 *
	 */
	private String				 m_h2XML;

	/**
	 * H3TX Template for XML
	 *
	 */
	private String				 m_h3XML;

	/**
	 * H4TX Template for XML
	 *
	 */
	private String				 m_h4XML;

	/**
	 * H5TX Template for XML
	 *
	 */
	private String				 m_h5XML;

	/**
	 * H6TX Template for XML
	 *
	 */
	private String				 m_h6XML;

	/**
	 * <code>XmlTemplateInfo</code> 
	 *
	 */
	public XmlTemplateInfo() {
		// Reads the five heading templates, H2 to H6, from the "xmlinfo" bundle. There is no H1
		// field in this class. Each key read here must also be read in the baseName constructor
		// below, which loads the same set.
		super("xmlinfo");
		m_h2XML = m_infoBundle.getString("szH2XML");
		m_h3XML = m_infoBundle.getString("szH3XML");
		m_h4XML = m_infoBundle.getString("szH4XML");
		m_h5XML = m_infoBundle.getString("szH5XML");
		m_h6XML = m_infoBundle.getString("szH6XML");
	}

	/**
	 * <code>XmlTemplateInfo</code>
	 *
	 * @param	baseName	a <code>String</code>
	 */
	public XmlTemplateInfo(String baseName) {
		// Same keys as the no-argument constructor, but loaded from the bundle named by baseName.
		// Adding or renaming a template key needs changes in both places.
		super(baseName);
		m_h2XML = m_infoBundle.getString("szH2XML");
		m_h3XML = m_infoBundle.getString("szH3XML");
		m_h4XML = m_infoBundle.getString("szH4XML");
		m_h5XML = m_infoBundle.getString("szH5XML");
		m_h6XML = m_infoBundle.getString("szH6XML");
	}

	/**
	 * Returns the H2TX template for XML export.
	 *
	 * @return <code>String</code>
	 */
	public String getH2XML() { return m_h2XML; }
	/**
	 * Sets the H2TX template for XML export.
	 *
	 * @param	h2XML	a <code>String</code>
	 */
	public void setH2XML(String h2XML) { m_h2XML = h2XML; }

	/**
	 * Returns the H3TX template for XML export.
	 *
	 * @return	the <code>String</code>
	 */
	public String getH3XML() { return m_h3XML; }

	/**
	 * Sets the H3TX template for XML export.
	 *
	 * @param	h3XML	a <code>String</code>
	 */
	public void setH3XML(String h3XML) { m_h3XML = h3XML; }

	/**
	 * Returns the H4TX template for XML export.
	 *
	 * @return	the <code>String</code>
	 */
	public String getH4XML() { return m_h4XML; }

	/**
	 * Sets the H4TX template for XML export.
	 *
	 * @param	h4XML	a <code>String</code>
	 */
	public void setH4XML(String h4XML) { m_h4XML = h4XML; }

	/**
	 * Returns the H5TX template for XML export.
	 *
	 * @return	the <code>String</code>
	 */
	public String getH5XML() { return m_h5XML; }

	/**
	 * Sets the H5TX template for XML export.
	 *
	 * @param	h5XML	a <code>String</code>
	 */
	
	public void setH5XML(String h5XML) { m_h5XML = h5XML; }

	/**
	 * Returns the H6TX template for XML export.
	 *
	 * @return	the <code>String</code>
	 */
	public String getH6XML() { return m_h6XML; }

	/**
	 * Sets the H6TX template for XML export.
	 *
	 * @param	h6XML	a <code>String</code>
	 */
	public void setH6XML(String h6XML) { m_h6XML = h6XML; }

}
