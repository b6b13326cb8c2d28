/*
 * Names summary-information value types by integer code, 1 through 8, and resolves raw codes back
 * to constants through a map built when the class loads.
 */
package com.seltenix.api;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SummaryInfoType {
    KV_String(1),
    KV_Int4(2),
    KV_DateTime(3),
    KV_ClipBoard(4),
    KV_Bool(5),
    KV_Unicode(6),
    KV_IEEE8(7),
    KV_Other(8);

	private int m_summaryInfoType;
    private static final Map<Integer,SummaryInfoType> lookup
            = new HashMap<Integer,SummaryInfoType>();

    static {
        for (SummaryInfoType s : EnumSet.allOf(SummaryInfoType.class))
            lookup.put(s.getCode(), s);
    }

	SummaryInfoType(int summaryInfoType)
	{
		m_summaryInfoType = summaryInfoType;
	}

    public int getCode() { return m_summaryInfoType; }

    /**
     * Numbering starts at 1, so get(0) returns null.
     */
    public static SummaryInfoType get(int i)
    {
        return lookup.get(i);
    }

}
