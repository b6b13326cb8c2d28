package com.seltenix.api.export;

/** Contains HTML export specific option overrides for TOCs that are 
 * created by Verity Developer Kit.
 *
 */
public class HtmlTOCOptionInfo extends TOCOptionInfo
{
	/**
	 * Always six slots: index 0 is H1 and index 5 is H6.
	 */
	private HtmlHeadingInfo	m_headingInfo[]; 

	/** Default constructor */
	public HtmlTOCOptionInfo()
	{
		super("htmlinfo");
		// Each slot starts with its own new HtmlHeadingInfo, so no slot is null until a setter
		// puts null there.
		m_headingInfo = new HtmlHeadingInfo[6];
		for (int i=0; i<6; i++)
			m_headingInfo[i] = new HtmlHeadingInfo();
	}


	/** Parameter constructor */
	public HtmlTOCOptionInfo(String infoName)
	{
		super(infoName);
		m_headingInfo = new HtmlHeadingInfo[6];
		for (int i=0; i<6; i++)
			m_headingInfo[i] = new HtmlHeadingInfo();
	}


	/** Returns an array of HTML headings that specify whether to 
	 * include BEA information for the six HTML heading tags.
	 *
	 * @return an array of HtmlHeadingInfo objects that specify 
	 * whether to include BEA information for the HTML heading tags 
	 * H1 through H6.
	 */
	public HtmlHeadingInfo[] getHtmlHeadingInfo()
	{
		// Returns the stored array itself, so changes to its elements affect this object.
		return m_headingInfo;
	}


	/** Returns the HtmlHeadingInfo object that specifies whether 
	 * to include BEA information for a specified HTML heading tag.
	 *
	 * @param index A value between 0 and 5 which specifies one
	 * of the H1 through H6 HTML heading tags, respectively.
	 * @return an HtmlHeadingInfo object that specifies whether
	 * to include BEA information for the specified HTML heading tag.
	 */
	public HtmlHeadingInfo getHtmlHeadingInfo(int index)
		throws ExportException
	{
		// Indexes outside 0 to 5 raise ExportException rather than ArrayIndexOutOfBoundsException.
		if (index>=6 || index<0)
			throw new ExportException("Export Error: "
				+ "index out of boundary [0, 5].");
		return m_headingInfo[index];
	}


	/** Sets the array of HTML headings that specify whether to 
	 * include BEA information for the six HTML heading tags.
	 * By default, BEA defined tags are used. Users can use
	 * their own tags by creating an array of HtmlHeadingInfo objects.
	 * <br><b>Default Setting</b><br>
	 * By default, all tags are excluded and a corresponding tag
	 * is not output.
	 *
	 * <br><b>Note</b><br>
	 * The array must have six elements, the first specifies 
	 * how to handle the H1 HTML heading tag. The last element of the 
	 * array specifies how to handle the H6 HTML heading tag. 
	 * If the array has less than six elements, the missing elements 
	 * are set to null.
	 *
	 * @param info an array of HTML headings that specify how to handle 
	 * included BEA information for the H1 through H6 HTML heading tags.
	 */
	public void setHtmlHeadingInfo(HtmlHeadingInfo info[])
	{
		// Copies up to six references. Slots past the end of a shorter array become null, unlike
		// the objects the constructors create. Extra elements in a longer array are ignored. A
		// null array throws NullPointerException.
		int maxIndex = 6;
		if (info.length < maxIndex)
			maxIndex = info.length;

		for (int i=0; i<maxIndex; i++)
			m_headingInfo[i] = info[i];

		// Clearing these slots means a shorter array never leaves earlier heading objects behind.
		for (int i=maxIndex; i<6; i++)
			m_headingInfo[i] = null;
	}


	/** Sets an HtmlHeadingInfo object to specify how to handle 
	 * included BEA information for an H1 through H6 HTML heading tag.
	 * The default value for each level of HTML heading tag is to
	 * exclude it, which means the corresponding tag is not output.  
	 *
	 * @param info An HtmlHeadingInfo object that specifies how 
	 * to handle included BEA information for an H1 through H6 
	 * HTML heading tag.
	 * @param index A value between 0 and 5 which specifies one of 
	 * the H1 through H6 HTML heading tags, respectively.
	 */
	public void setHtmlHeadingInfo(HtmlHeadingInfo info, int index)
		throws ExportException
	{
		if (index>=6 || index<0)
			throw new ExportException("Export Error: "
				+ "index out of boundary [0, 5].");
		// A null info is stored as given and replaces the slot's object.
		m_headingInfo[index] = info;
	}
}
