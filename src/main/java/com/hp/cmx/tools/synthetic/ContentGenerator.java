package com.hp.cmx.tools.synthetic;

import java.security.SecureRandom;

/** Simple random byte array generator in memory. */
public final class ContentGenerator {

    /** SecureRandom instance. */
    private static final SecureRandom RANDOM = 
        new SecureRandom();

    /** Disable constructor. */
    private ContentGenerator() {
    }

    /**
     * Creates a byte array with random content.
     * @param size size
     * @return byte array
     */
    public static byte[] generate(final long size) {
        // The size is cast to int, so values above Integer.MAX_VALUE wrap. A negative result
        // throws NegativeArraySizeException. The whole array is held in memory.
        byte[] bytes = new byte[(int) size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
    
}
