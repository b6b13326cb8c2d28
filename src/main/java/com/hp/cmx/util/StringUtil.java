/*
 * Doubles every backslash, then every single quote, in a string; null or empty input is returned
 * unchanged.
 */
package com.hp.cmx.util;

import org.apache.commons.lang.StringUtils;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Escapes backslashes and single quotes in a string
     */
    public static String formatForPostgres(String inputString) {
        if (StringUtils.isEmpty(inputString)) {
            return inputString;
        } else {
            String slashEscape = inputString.replace("\\", "\\\\");
            // Example: a'b\c becomes a''b\\c.
            return slashEscape.replace("'", "''");
        }
    }
}
