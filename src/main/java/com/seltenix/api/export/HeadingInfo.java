package com.seltenix.api.export;

/**
 * Abstract but with no abstract methods. It only carries default heading rules that subclasses
 * such as HtmlHeadingInfo inherit.
 */
public abstract class HeadingInfo  {

	/**
	 * By default, phrases 3 to 80 long and fonts 14 to 20 qualify. Nothing checks that a minimum
	 * stays at or below its maximum.
	 */
	private Integer m_minParaLen = new Integer(3);
	private Integer m_maxParaLen = new Integer(80);
	private Integer m_fontSizeMin = new Integer(14);
	private Integer m_fontSizeMax = new Integer(20);
	/**
	 * All three style flags default to true, so by default a heading must be bold, italic and
	 * underlined at once.
	 */
	private Boolean m_mustBeBold = new Boolean(true);
	private Boolean m_mustBeItalic = new Boolean(true);;
	private Boolean m_mustBeUnderlined = new Boolean(true);
	/**
	 * These three restrictions are off by default, so tabs, multiple spaces and zero indent are
	 * allowed.
	 */
	private Boolean m_nonZeroIndent = new Boolean(false);
	private Boolean m_noTabs = new Boolean(false);
	private Boolean m_noMultiSpaces = new Boolean(false);
	/**
	 * Both blank-line counts default to -1. The setters accept any value, including null.
	 */
	private Integer m_spaceBefore = new Integer(-1);
	private Integer m_spaceAfter = new Integer(-1);

	/**
	 * @return Minimum length of a heading phrase. Default is 3.
	 */
	public Integer getMinParaLen() {
		// Returns the boxed value, which is null if a caller set null. Unboxing it then throws
		// NullPointerException.
		return m_minParaLen;
	}

	/**
	 * Set the minimum length of a heading phrase.
	 * @param minParaLen
	 */
	public void setMinParaLen(Integer minParaLen){
		m_minParaLen = minParaLen;
	}

	/**
	 * @return Maximum length of a heading phrase. Default is 80.
	 */
	public Integer getMaxParaLen() {
		return m_maxParaLen;
	}

	/**
	 * Set the maximum length of a heading phrase.
	 * @param maxParaLen
	 */
	public void setMaxParaLen(Integer maxParaLen){
		m_maxParaLen = maxParaLen;
	}

	/**
	 * @return Minimum font size that qualifies for a heading. Default is 14.
	 */
	public Integer getFontSizeMin() {
		return m_fontSizeMin;
	}

	/**
	 * Set the minimum font size that qualifies for a heading.
	 * @param fontSizeMin
	 */
	public  void setFontSizeMin(Integer fontSizeMin){
		m_fontSizeMin = fontSizeMin;
	}

	/**
	 * @return Maximum font size that qualifies for a heading. Default is 20.
	 */
	public Integer getFontSizeMax() {
		return m_fontSizeMax;
	}

	/**
	 * Set the maximum font size that qualifies for a heading.
	 * @param fontSizeMax
	 */
	public void setFontSizeMax(Integer fontSizeMax){
		m_fontSizeMax = fontSizeMax;
	}

	/**
	 * @return true if a heading phrase must be in bold to be a heading.
	 */
	public Boolean getMustBeBold() {
		return m_mustBeBold;
	}

	/**
	 * Set if a heading phrase must be in bold to be a heading.
	 * @param mustBeBold
	 */
	public void setMustBeBold(Boolean mustBeBold){
		m_mustBeBold = mustBeBold;
	}

	/**
	 * @return true if a heading phrase must be in italics to be a heading.
	 */
	public Boolean getMustBeItalic() {
		return m_mustBeItalic;
	}

	/**
	 * Set if a heading phrase must be in italics to be a heading.
	 * @param mustBeItalic
	 */
	public void setMustBeItalic(Boolean mustBeItalic){
		m_mustBeItalic = mustBeItalic;
	}

	/**
	 * @return true if a heading phrase must be underlined to be a heading.
	 */
	public Boolean getMustBeUnderlined() {
		return m_mustBeUnderlined;
	}

	 /**
	 * Set if a heading phrase must be underlined to be a heading.
	 * @param mustBeUnderlined
	 */
	public void setMustBeUnderlined(Boolean mustBeUnderlined){
		m_mustBeUnderlined = mustBeUnderlined;
	}

	/**
	 * @return true if a heading phrase must have a non-zero indent to be a heading.
	 */
	public Boolean getNonZeroIndent() {
		return m_nonZeroIndent;
	}

	/**
	 * Set if a heading phrase must have a non-zero indent to be a heading.
	 * @param nonZeroIndent
	 */
	public void setNonZeroIndent(Boolean nonZeroIndent){
		m_nonZeroIndent = nonZeroIndent;
	}

	/**
	 * @return true if headings cannot contain Tabs (ASCII tab, \t, equivalent).
	 */
	public Boolean getNoTabs() {
		return m_noTabs;
	}

	/**
	 * Set if headings cannot contain Tabs (ASCII tab, \t, equivalent).
	 * @param noTabs
	 */
	public void setNoTabs(Boolean noTabs){
		m_noTabs = noTabs;
	}

	/**
	 * @return true if headings cannot contain multiple spaces.
	 */
	public Boolean getNoMultiSpaces() {
		return m_noMultiSpaces;
	}

	/**
	 * Set if headings cannot contain multiple spaces.
	 * @param noMultiSpaces
	 */
	public void setNoMultiSpaces(Boolean noMultiSpaces){
		m_noMultiSpaces = noMultiSpaces;
	}

	/**
	 * @return Number of estimated blank lines before heading.
	 */
	public Integer getSpaceBefore() {
		return m_spaceBefore;
	}

	/**
	 * Set the number of estimated blank lines before heading.
	 * @param spaceBefore
	 */
	public void setSpaceBefore(Integer spaceBefore){
		m_spaceBefore = spaceBefore;
	}

	/**
	 * @return Number of estimated blank lines following heading.
	 */
	public Integer getSpaceAfter() {
		return m_spaceAfter;
	}

	/**
	 * Set the number of estimated blank lines following heading.
	 * @param spaceAfter
	 */
	public void setSpaceAfter(	Integer spaceAfter){
		m_spaceAfter = spaceAfter;
	}
}
