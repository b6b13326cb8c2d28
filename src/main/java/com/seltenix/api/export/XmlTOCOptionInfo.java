package com.seltenix.api.export;

/**
 * <code>XmlTOCOptionInfo</code> contains a number of specific
 * XML options that are critical to the XML export process.
 * 
 *
 */
public class XmlTOCOptionInfo extends TOCOptionInfo {

	/**
	 * Heading information.
	 * 
	 */
	private XmlHeadingInfo[]		m_headingInfo;

	/**
	 * <code>XmlTOCOptionInfo</code> constructor
	 *
	 */
	public XmlTOCOptionInfo() {
		super("xmlinfo");
		// There is one slot per heading level, indexes 0 to 5. Every slot is pre-filled, so
		// lookups return an object until a setter stores null.
		m_headingInfo = new XmlHeadingInfo[6];
		for (int i=0; i<6; i++)
			m_headingInfo[i] = new XmlHeadingInfo();
	}

	/**
	 * <code>XmlTOCOptionInfo</code> constructor
	 *
	 * @param	baseName <code>String</code>
	 */
	public XmlTOCOptionInfo(String baseName) {
		super(baseName);
		m_headingInfo = new XmlHeadingInfo[6];
		for (int i=0; i<6; i++)
			m_headingInfo[i] = new XmlHeadingInfo();
	}


	/**
	 * Returns the xml heading information.
	 *
	 * @return the <code>XmlHeadingInfo</code> array
	 */
	public XmlHeadingInfo[] getXmlHeadingInfo() { return m_headingInfo; }

	/**
	 * Returns the xml heading information.
	 *
	 * @param	h	<code>int</code>
	 * @return	the <code>XmlHeadingInfo</code>
	 * @exception <code>ExportException</code>
	 */
	public XmlHeadingInfo getXmlHeadingInfo(int h) throws ExportException {
		// check array bounds
		if (h >= 6 || h < 0)
			throw new ExportException("Export Error: index out of boundary [0, 5].");

		// Returns the stored object itself, so changes made through it alter this option set.
		return m_headingInfo[h];
	}

	/**
	 * Sets the xml heading information.
	 *
	 * @param	h <code>XmlHeadingInfo</code> array
	 */
	public void setXmlHeadingInfo(XmlHeadingInfo[] h) {
		int i, endIndex = 0;
		
		// At most six entries are copied, and entries past index 5 are ignored. Slots beyond
		// h.length are cleared: a length-4 array leaves slots 4 and 5 null. A null array throws
		// NullPointerException.
		if (h.length < 6)
			endIndex = h.length;
		else
			endIndex = 6;

		for (i=0; i<endIndex; i++)
			m_headingInfo[i] = h[i];
		while (i<6)
			m_headingInfo[i++] = null;
	}

	/**
	 * Sets the xml heading information.
	 *
	 * @param	h a <code>XmlHeadingInfo</code>
	 * @param	level	a <code>int</code>
	 * @exception <code>ExportException</code>
	 */
	public void setXmlHeadingInfo(XmlHeadingInfo h, int level) throws ExportException {
		// check array bounds
		if (level >=6 || level < 0)
			throw new ExportException("Export Error: index out of boundary [0, 5].");

		// Null is stored as given, so later lookups of this level can return null.
		m_headingInfo[level] = h;
	}
}
