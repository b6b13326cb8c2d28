package com.seltenix.api.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Indicates the language to use for the output of the exported HTML file
 *
 */

public enum LanguageID
{
    /** Default language. */
    Language_UNKNOWN(0), //Language::KVLANG_UNKNOWN=0,
    /** Traditional Chinese */
    Language_TRADITIONAL_CHINESE(1), //Language::KVLANG_TRADITIONAL_CHINESE,
    /** Simplified Chinese */
    Language_SIMPLIFIED_CHINESE(2), //Language::KVLANG_SIMPLIFIED_CHINESE,
    /** Czech */
    Language_CZECH(3), //Language::KVLANG_CZECH,
    /** Danish */
    Language_DANISH(4), //Language::KVLANG_DANISH,
    /** Dutch */
    Language_DUTCH(5), //Language::KVLANG_DUTCH,
    /** English */
    Language_ENGLISH(6), //Language::KVLANG_ENGLISH,
    /** Finnish */
    Language_FINNISH(7), //Language::KVLANG_FINNISH,
    /** French */
    Language_FRENCH(8), //Language::KVLANG_FRENCH,
    /** German */
    Language_GERMAN(9), //Language::KVLANG_GERMAN,
    /** Greek */
    Language_GREEK(10), //Language::KVLANG_GREEK,
    /** Hungarian */
    Language_HUNGARIAN(11), //Language::KVLANG_HUNGARIAN,
    /** Icelandic */
    Language_ICELANDIC(12), //Language::KVLANG_ICELANDIC,
    /** Italian */
    Language_ITALIAN(13), //Language::KVLANG_ITALIAN,
    /** Japanese */
    Language_JAPANESE(14), //Language::KVLANG_JAPANESE,
    /** Korean */
    Language_KOREAN(15), //Language::KVLANG_KOREAN,
    /** Norwegian */
    Language_NORWEGIAN(16), //Language::KVLANG_NORWEGIAN,
    /** Polish */
    Language_POLISH(17), //Language::KVLANG_POLISH,
    /** Portuguese */
    Language_PORTUGUESE(18), //Language::KVLANG_PORTUGUESE,
    /** Russian */
    Language_RUSSIAN(19), //Language::KVLANG_RUSSIAN,
    /** Slovak */
    Language_SLOVAK(20), //Language::KVLANG_SLOVAK,
    /** Spanish */
    Language_SPANISH(21), //Language::KVLANG_SPANISH,
    /** Swedish */
    Language_SWEDISH(22), //Language::KVLANG_SWEDISH,
    /** Turkish */
    Language_TURKISH(23), //Language::KVLANG_TURKISH,
    /** Vietnamese */
    Language_VIETNAMESE(24), //Language::KVLANG_VIETNAMESE,
    /** Thai */
    Language_THAI(25), //Language::KVLANG_THAI,
    /** Arabic */
    Language_ARABIC(26), //Language::KVLANG_ARABIC,
    /** Hebrew */
    Language_HEBREW(27), //Language::KVLANG_HEBREW,
    /** Last language ID that has a language heart API registered. */
    Language_LAST_LANG(28); //Language::KVLANG_LAST_LANG

    /**
     * Numeric code of each constant. Here the codes run from 0 to 28 in declaration order.
     * However, get() looks up this stored value, not ordinal(), so reordering the constants does
     * not change their codes.
     */
    private int m_languageID;
	private static final Map<Integer,LanguageID> lookup  = new HashMap<Integer,LanguageID>();
    static
    	{
    		// Built once when the enum loads. Each code must be unique, or the later constant
    		// replaces the earlier one in the map.
    		for(LanguageID p : EnumSet.allOf(LanguageID.class))
    			lookup.put(p.getCode(), p);
    	}

    private LanguageID(int languageID)
    {
        m_languageID = languageID;
    }

    public int getCode()
    {
        return m_languageID;
    }
	
	/**
	 * Returns the Language ID with the designated value.
	 * 
	 * @param code an integer value representing a LanguageID.
	 * @return the LanguageID with the designated value, or null if there
	 *         is none.
	 */
	public static LanguageID get(int code)
	{
		// Returns null for codes with no constant, for example get(29) or get(-1). get(28) returns
		// Language_LAST_LANG.
		return lookup.get(code);
	}
}
