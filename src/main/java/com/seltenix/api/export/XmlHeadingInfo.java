package com.seltenix.api.export;

/**
 * <code>XmlHeadingInfo</code> contains a number of heading specific
 * information that is critical to the export process.
 *
 *
 */
public class XmlHeadingInfo extends HeadingInfo {

}
