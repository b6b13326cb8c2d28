/*
 * Returns the current system time as a retention run time; the locality argument is not read.
 */
package com.hp.cmx.model.metadata;

import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

public final class RetentionRunTimeGenerator {
    private RetentionRunTimeGenerator() {
        throw new NotImplementedException();
    }

    public static Date newRetentionRunTime(LocalityId localityId) {
        return new Date(System.currentTimeMillis());
    }

}
