package com.seltenix.api.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * <code>XmlHardPageBreakType</code> is a class that specifies the possible
 * hard page breaks in XML export process.
 *
 */
public enum XmlHardPageBreakType {
    KVHPBT_SUPPRESS(0),
    KVHPBT_EMPTY(1),
    KVHPBT_EMPTYID(2),
    KVHPBT_ID(3);

	/**
	 * Hard Page Break types
	 *
	 */
	private int					m_hardPageBreakType;
    /**
     * Filled once by the static block below, keyed by getCode(). Codes must stay unique, or an
     * earlier constant is overwritten in the map.
     */
    private static final Map<Integer,XmlHardPageBreakType> lookup = new HashMap<Integer,XmlHardPageBreakType>();
    static {
        for (XmlHardPageBreakType s : EnumSet.allOf(XmlHardPageBreakType.class)) {
             lookup.put(s.getCode(), s);
        }
    }

	/**
	 * <code>XmlHardPageBreakType</code> constructor.
	 *
	 * @param	hardPageBreakType	a <code>XmlHardPageBreakType</code>
	 */
    private XmlHardPageBreakType(int hardPageBreakType) {
        m_hardPageBreakType = hardPageBreakType;
    }

	/**
	 * Returns the int type code of this <code>XmlHardPageBreakType</code>
	 *
	 * @return	the int enum code
	 */
    public int getCode() {
        return m_hardPageBreakType;
    }

    /**
     * Returns null for a code with no constant, for example get(4), so callers must check the
     * result.
     */
    public static XmlHardPageBreakType get(int code) { 
         return lookup.get(code); 
    }

}
