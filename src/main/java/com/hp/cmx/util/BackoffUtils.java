package com.hp.cmx.util;

import java.util.Random;

/**
 * Utilities for computing retry backoff delays.
 */
public final class BackoffUtils {

    private static final Random RANDOM = new Random(System.currentTimeMillis());

    private BackoffUtils() {
    }

    /**
     * @param minDelay     the minimum amount of delay to return.
     * @param backoffTime  amount of time that is scaled for use in the
     *                     calculation of the next backoff period
     * @param maxDelay     maximum amount of time to return in the calculation of the next backoff period.
     * @param failedAttempts the amount of times that the function has failed and exponential
     *                     backoff is being used in the retry calculation.
     * @return {@link Long}
     *        returns the calculated backoff time.
     */
    public static long exponentialBackoff(long minDelay, long backoffTime, long maxDelay, int failedAttempts) {
        if (failedAttempts == 0) {
            return minDelay;
        }

        // exponent is capped so the shift cannot overflow; the result is bounded by maxDelay anyway
        int upperBound = (1 << Math.min(failedAttempts, 30)) - 1;
        // The multiplier is drawn from 0 to upperBound inclusive. For example, 3 failed attempts
        // give 0..7, so the delay is minDelay plus 0 to 7 backoffTime units before the maxDelay
        // cap. The product is computed as a long.
        long proposedDelay = (nextInt(0, upperBound) * backoffTime) + minDelay;

        return Math.min(proposedDelay, maxDelay);
    }

    /**
     * Returns a pseudo-random uniformly distributed int between two given ints.
     */
    private static int nextInt(int min, int max) {
        // The +1 makes max inclusive. The bound stays positive because max is at most 2^30 - 1
        // here.
        return RANDOM.nextInt((max - min) + 1) + min;
    }
}
