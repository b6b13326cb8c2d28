package com.seltenix.api.export;

/**
 * A subclass of HeadingInfo that contains additional HTML type specific parameters
 * 
 *
 * @see DocFormatInfo
 */
public class HtmlHeadingInfo extends HeadingInfo {}
