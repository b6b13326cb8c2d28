package com.hp.sync.util;

/**
 * Simple console output for tests; all output goes to standard error.
 */
public final class TestConsole {

    private TestConsole() {
    }

    /**
     * Each overload writes one line, ended by the line separator, to System.err.
     */
    public static void println(String aString) {
        System.err.println(aString);
    }

    public static void println() {
        System.err.println();
    }

    public static void println(int anInt) {
        System.err.println(anInt);
    }
}
