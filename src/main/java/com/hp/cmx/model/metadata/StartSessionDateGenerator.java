/*
 * Static helper returning the current system time as a session start Date; its private constructor
 * throws, so no instance is ever made.
 */
package com.hp.cmx.model.metadata;

import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

public final class StartSessionDateGenerator {

    private StartSessionDateGenerator() {
        throw new NotImplementedException();
    }

    public static Date newStartSessionDate() {
        return new Date(System.currentTimeMillis());
    }
}
