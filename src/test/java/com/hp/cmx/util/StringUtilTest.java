/*
 * Checks StringUtil.formatForPostgres on text containing a quote and a backslash, on empty text
 * and on null.
 */
package com.hp.cmx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void backslashesAndQuotesAreDoubledForPostgres() {
        // The input is O'Brien\x. Each quote and each backslash is doubled.
        assertEquals("O''Brien\\\\x", StringUtil.formatForPostgres("O'Brien\\x"));
        assertEquals("", StringUtil.formatForPostgres(""));
        assertNull(StringUtil.formatForPostgres(null));
    }
}
