package com.seltenix.api.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * <code>XmlGraphicType</code> is a XML export format specific graphic
 * type enumeration class.
 *
 */
public enum XmlGraphicType {
    KVGFX_GIF(0),
    KVGFX_JPEG(1),
    KVGFX_PNG(2),
    KVGFX_CGM(3),
    KVGFX_WMF(4),
    KVGFX_JAVA(5);

	/**
	 * A graphic type in XML.
	 *
	 */
    private int					m_xmlGraphicType;
    /**
     * Filled once by the static block below, keyed by getCode(). Two constants sharing a code
     * would leave only the later one reachable through get().
     */
    private static final Map<Integer,XmlGraphicType> lookup = new HashMap<Integer,XmlGraphicType>();
    static {
        for (XmlGraphicType s : EnumSet.allOf(XmlGraphicType.class)) {
             lookup.put(s.getCode(), s);
        }
    }


	/**
	 * <code>XmlGraphicType</code> constructor
	 *
	 * @param	xmlGraphicType	an <code>XmlGraphicType</code>
	 */
    private XmlGraphicType(int xmlGraphicType) {
        m_xmlGraphicType = xmlGraphicType;
    }

	/**
	 * Returns the int XmlGraphicType code.
	 *
	 * @return	the integer representation of XML graphic type
	 */
    public int getCode() {
        return m_xmlGraphicType;
    }

    /**
     * Returns null for a code with no constant, for example get(6), so callers must check the
     * result.
     */
    public static XmlGraphicType get(int code) { 
         return lookup.get(code); 
    }


}
