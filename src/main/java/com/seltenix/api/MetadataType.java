/*
 * Names metadata value types by integer code, 0 through 12, with a static map from code to
 * constant filled when the class loads so get can convert a raw code.
 */
package com.seltenix.api;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MetadataType {
    KVMetadata_Unknown(0),
    KVMetadata_Bool(1),
    KVMetadata_Binary(2),
    KVMetadata_Int4(3),
    KVMetadata_UInt4(4),
    KVMetadata_Int8(5),
    KVMetadata_UInt8(6),
    KVMetadata_String(7),
    KVMetadata_Unicode(8),
    KVMetadata_DateTime(9),
    KVMetadata_Float(10),
    KVMetadata_Double(11),
    KVMetadata_Last(12);

	private int m_metadataType;
    private static final Map<Integer,MetadataType> lookup
            = new HashMap<Integer,MetadataType>();

    static {
        for (MetadataType s : EnumSet.allOf(MetadataType.class))
            lookup.put(s.getCode(), s);
    }

	MetadataType(int metadataType)
	{
		m_metadataType = metadataType;
	}

    public int getCode() { return m_metadataType; }

    /**
     * Returns null for any code outside 0 to 12, e.g. get(13).
     */
    public static MetadataType get(int i)
    {
        return lookup.get(i);
    }

}
