package com.seltenix.api;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One constant per numeric character set code. The codes run without gaps from 0x0000 to 0x0063 (0
 * to 99). Each one must stay unique, because get resolves a code through a map keyed on it.
 */
public enum Charset 
{

	KVCS_UNKNOWN (0x0000),
	KVCS_SJIS(0x0001),
	KVCS_GB(0x0002),
	KVCS_BIG5(0x0003),
	KVCS_KSC(0x0004),
	KVCS_1250(0x0005),  /* Windows Char Set: Central European */
	KVCS_1251(0x0006),  /* Windows Char Set: Cyrillic */
	KVCS_1252(0x0007),  /* Windows Char Set: Latin 1 */
	KVCS_1253(0x0008),  /* Windows Char Set: Greek */
	KVCS_1254(0x0009),  /* Windows Char Set: Turkish */
	KVCS_1255(0x000a),  /* Windows Char Set: Hebrew */
	KVCS_1256(0x000b),  /* Windows Char Set: Arabic */
	KVCS_1257(0x000c),  /* Windows Char Set: Baltic */
	KVCS_1258(0x000d),  /* Windows Char Set: Vietnamese */
	KVCS_8859_1(0x000e),  /* ISO8859 Char Set: Latin 1 */
	KVCS_8859_2(0x000f),  /* ISO8859 Char Set: Latin 2 */
	KVCS_8859_3(0x0010),  /* ISO8859 Char Set: Latin 3 */
	KVCS_8859_4(0x0011),  /* ISO8859 Char Set: Latin 4 */
	KVCS_8859_5(0x0012),  /* ISO8859 Char Set: Cyrillic */
	KVCS_8859_6(0x0013),  /* ISO8859 Char Set: Arabic */
	KVCS_8859_7(0x0014),  /* ISO8859 Char Set: Greek */
	KVCS_8859_8(0x0015),  /* ISO8859 Char Set: Hebrew */
	KVCS_8859_9(0x0016),  /* ISO8859 Char Set: Latin 5 */
	KVCS_8859_14(0x0017), /* ISO8859 Char Set */
	KVCS_8859_15(0x0018), /* ISO8859 Char Set */
	KVCS_437(0x0019),
	KVCS_737(0x001a),     /* Greek Alternate */
	KVCS_775(0x001b),     /* Baltic Alternate */
	KVCS_850(0x001c),     /* Latin 1 Alternate */
	KVCS_851(0x001d),     /* Greek Alternate 85 */
	KVCS_852(0x001e),     /* Latin 2 Alternate */
	KVCS_855(0x001f),     /* Cyrillic */
	KVCS_857(0x0020),     /* Latin 5 Alternate */
	KVCS_860(0x0021),     /* Portugese */
	KVCS_861(0x0022),     /* Icelandic */
	KVCS_862(0x0023),     /* Hebrew */
	KVCS_863(0x0024),     /* Canadian French */
	KVCS_864(0x0025),     /* Arabic */
	KVCS_865(0x0026),     /* Nordic */
	KVCS_866(0x0027),     /* Cyrillic Russian */
	KVCS_869(0x0028),     /* Greek 2 */
	KVCS_874(0x0029),     /* Windows Char Set */
	KVCS_PDFMACDOC(0x002a),
	KVCS_PDFWINDOC(0x002b),
	KVCS_STDENC(0x002c),
	KVCS_PDFDOC(0x002d),
	KVCS_037(0x002e),
	KVCS_1026(0x002f),
	KVCS_500(0x0030),
	KVCS_875(0x0031),
	KVCS_LMBCS(0x0032),
	KVCS_UNICODE(0x0033),
	KVCS_UTF16(0x0034),
	KVCS_UTF8(0x0035),
	KVCS_UTF7(0x0036),
	KVCS_2022_JP(0x0037),
	KVCS_2022_CN(0x0038),
	KVCS_2022_KR(0x0039),
	KVCS_WP6X(0x003a),
	KVCS_10000(0x003b),  /* WTC Internal name */
	KVCS_KSC5601(0x003c),
	KVCS_GB2312(0x003d),
	KVCS_GB12345(0x003e),
	KVCS_CNS11643(0x003f),
	KVCS_JIS0201(0x0040),
	KVCS_JIS0212(0x0041),
	KVCS_EUC_JP(0x0042),
	KVCS_EUC_GB(0x0043),
	KVCS_EUC_BIG5(0x0044),
	KVCS_EUC_KSC(0x0045),
	KVCS_424(0x0046),
	KVCS_856(0x0047),
	KVCS_1006(0x0048),
	KVCS_KOI8R(0x0049),
	KVCS_PDF_JAPAN1(0x004a),
	KVCS_PDF_KOREA1(0x004b),
	KVCS_PDF_GB1(0x004c),
	KVCS_PDF_CNS1(0x004d),
	KVCS_2022_JP_8(0x004e),  /* ISO2022 Char Set with 8-bit controls */
	KVCS_720(0x004f),  /* DOS Arabic code page 720 */
	KVCS_VISCII( 0x0050 ),  /* Vietnamese */
	KVCS_8859_10( 0x0051 ),
	KVCS_8859_13( 0x0052 ),
	KVCS_57002( 0x0053 ),   /* ISCII Devanagari */
	KVCS_57003( 0x0054 ),   /* ISCII Bengali */
	KVCS_57004( 0x0055 ),   /* ISCII Tamil */
	KVCS_57005( 0x0056 ),   /* ISCII Telugu */
	KVCS_57006( 0x0057 ),   /* ISCII Assamese */
	KVCS_57007( 0x0058 ),   /* ISCII Oriya */
	KVCS_57008( 0x0059 ),   /* ISCII Kannada */
	KVCS_57009( 0x005a ),   /* ISCII Malayalam */
	KVCS_57010( 0x005b ),   /* ISCII Gujarati */
	KVCS_57011( 0x005c ),   /* ISCII Punjabi */
	KVCS_GB18030b2( 0x005d ),
	KVCS_GB18030( 0x005e ),
	KVCS_8859_11( 0x005f ),
	KVCS_8859_16( 0x0060 ),
	KVCS_ARABICMAC( 0x0061 ),
	KVCS_KOI8U( 0x0062 ),
	KVCS_HZGB2312( 0x0063 )
	;

	private int m_charset;

	Charset(int charset) {
		m_charset = charset;
	}
	
	public int getCode() {
		return m_charset;
	}
	
    /**
     * Filled once by the static block below. Enum constants are created before this static
     * initializer runs, so every constant is already there when the loop reads them. Nothing adds
     * to the map after that.
     */
    private static final Map<Integer, Charset> lookup
    	= new HashMap<Integer, Charset>();

    static {
        // EnumSet.allOf iterates in declaration order. If two constants ever shared a code, the
        // later one would replace the earlier in the map and get would never return the earlier
        // one.
        for(Charset s : EnumSet.allOf(Charset.class))
             lookup.put(s.getCode(), s);
   }

    /**
     * Reverse of getCode, so get(0x0035) gives KVCS_UTF8. A code with no constant, such as 100,
     * gives null. That null is different from KVCS_UNKNOWN, which is code 0.
     */
    public static Charset get(int i) 
    { 
    	 return lookup.get(i); 
    }
	
}
