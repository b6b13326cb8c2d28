package com.hp.sync.util;

import org.apache.hadoop.hbase.coprocessor.CoprocessorException;

/**
 * Helper class to parse HBase related exception.
 */
public final class HBaseExceptionSupport {
    private HBaseExceptionSupport() {
    }

    /**
     * Test if a throwable is a CoprocessorException.
     * @param e throwable
     * @return true if the throwable is an instance of CoprocessorException. false otherwise.
     */
    public static boolean isCoprocessorException(Throwable e) {
        return (e instanceof CoprocessorException);
    }

    /**
     * Test if a throwable is a Co-Processor exception with a specified error code.
     * @param e The throwable
     * @param corprocesserState Co-processor error code
     * @return true if the throwable is a Co-processor exception with that error code. false otherwise.
     */
    public static boolean isCoprocessorException(Throwable e, String corprocesserState) {
        if (isCoprocessorException(e)) {
            // The code comparison ignores case, so "conflict" matches "CONFLICT". A throwable with
            // a null message makes parsing throw NullPointerException.
            return parseCoprocessorExceptionCode(e).equalsIgnoreCase(corprocesserState);
        } else {
            return false;
        }
    }

    /**
     * Test if the exception is conflict exception.
     * @param e The throwable
     * @return true if the throwable is a conflict co-processor exception.
     */
    public static boolean isConflictCoprocessorException(Throwable e) {
        return isCoprocessorException(e, "CONFLICT");
    }

    /**
     * Test the exception is not found exception.
     * @param e The throwable
     * @return true if the throwable is a parent not found co-processor exception.
     */
    public static boolean isNotFoundCoprocessorException(Throwable e) {
        return isCoprocessorException(e, "PARENT_NOT_FOUND");
    }

    /**
     * Parse the co-processor exception code.
     * @param e The throwable
     * @return String error code.
     */
    public static String parseCoprocessorExceptionCode(Throwable e) {
        // Only the first line counts: over RPC the message also carries the region server's stack
        // trace. The code starts two characters after the first colon, which skips a single space. If
        // there is a second colon, the code ends at the last colon. For example, "x: CONFLICT:42"
        // gives "CONFLICT", "x: CONFLICT" gives "CONFLICT", and "a: B:C:D" gives "B:C".
        final String message = e.getMessage().split("\n", 2)[0];
        final int beginIndex = message.indexOf(":");
        final int endIndex = message.lastIndexOf(":");
        if (beginIndex != endIndex) {
            return message.substring(beginIndex + 2, endIndex);
        } else {
            return message.substring(beginIndex + 2);
        }
    }

    /**
     * Parse the co-processor exception value.
     * @param e The throwable
     * @return String error value. Returns null if the error code does not have value field.
     */
    public static String parseCoprocessorExceptionValue(Throwable e) {
        // The value is everything after the last colon, with no space skipped. For example, "x:
        // CONFLICT:42" gives "42". A message with only one colon has no value and gives null.
        final String message = e.getMessage().split("\n", 2)[0];
        final int beginIndex = message.indexOf(":");
        final int endIndex = message.lastIndexOf(":");
        if (beginIndex != endIndex) {
            return message.substring(endIndex + 1);
        } else {
            return null;
        }
    }
}
