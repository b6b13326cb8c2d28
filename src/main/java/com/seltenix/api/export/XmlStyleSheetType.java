package com.seltenix.api.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * <code>XmlStyleSheetType</code> is a class specifies the style sheet
 * enumeration type.
 * 
 *
 */
public enum XmlStyleSheetType {
    STYLESHEET_DISABLED(0),
    XML_CSS(1),
    XML_XSL(2);

	/**
	 * Style sheet type.
	 * 
	 */
	private int					m_styleSheetType;
    private static final Map<Integer,XmlStyleSheetType> lookup = new HashMap<Integer,XmlStyleSheetType>();
    static {
        // Keyed by getCode(), so get(1) yields XML_CSS. Duplicate codes would make get() return
        // only the constant registered last.
        for (XmlStyleSheetType s : EnumSet.allOf(XmlStyleSheetType.class)) {
             lookup.put(s.getCode(), s);
        }
    }

	/**
	 * <code>XmlStyleSheetType</code> constructor
	 *
	 * @param	styleSheetType	an <code>XmlStyleSheetType</code>
	 */
    private XmlStyleSheetType(int styleSheetType) {
        m_styleSheetType = styleSheetType;
    }

	/**
	 * Returns the int style sheet type enumeration code.
	 *
	 * @return	the <code>int</code>
	 */
    public int getCode() {
        return m_styleSheetType;
    }

    /**
     * Returns null for a code with no constant, for example get(3), so callers must check the
     * result.
     */
    public static XmlStyleSheetType get(int code) { 
         return lookup.get(code); 
    }


}
