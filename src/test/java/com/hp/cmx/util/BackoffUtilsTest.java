/*
 * Samples BackoffUtils.exponentialBackoff repeatedly, because its result is random within a range
 * set by the fourth argument.
 */
package com.hp.cmx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class BackoffUtilsTest {

    @Test
    public void delayGrowsInBackoffStepsWithinTheMinimumAndTheCap() {
        // With 0 as the fourth argument, the result is exactly the first argument.
        assertEquals(100L, BackoffUtils.exponentialBackoff(100L, 1000L, 60000L, 0));

        Set<Long> seen = new HashSet<>();
        for (int i = 0; i < 500; i++) {
            long delay = BackoffUtils.exponentialBackoff(100L, 1000L, 60000L, 3);
            // With 3 as the fourth argument, every result is 100 plus a multiple of 1000, from 100
            // up to 7100: 2^3 = 8 possible values.
            assertTrue("delay " + delay, delay >= 100L && delay <= 7100L && (delay - 100L) % 1000L == 0);
            seen.add(delay);
        }
        // 500 draws are expected to hit all 8 values.
        assertEquals(8, seen.size());

        for (int i = 0; i < 100; i++) {
            long delay = BackoffUtils.exponentialBackoff(100L, 1000L, 5000L, 40);
            // With 40, the range is far larger, but the third argument caps each delay at 5000.
            assertTrue("delay " + delay, delay >= 100L && delay <= 5000L);
        }
    }
}
