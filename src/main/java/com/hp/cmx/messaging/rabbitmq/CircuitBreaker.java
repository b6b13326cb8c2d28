/*
 * Counts consecutive failures of a guarded command and refuses to run it for a cooling period once
 * a threshold is reached. getState derives OPEN, CLOSED or HALF_OPEN from the failure count and
 * the time of the last failure. call checks that state, runs the command, then resets on success
 * or records a failure on any exception.
 */
package com.hp.cmx.messaging.rabbitmq;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

class CircuitBreaker {

    private final int failureThreshold;
    private final AtomicInteger failureCount = new AtomicInteger();
    private final long resetTimeout;
    private final String name;
    /**
     * Zero after a reset; otherwise the wall-clock millis of the latest failure.
     */
    private volatile long lastFailureTime;

    /**
     * Initializes a new circuit breaker with the given failure threshold (consecutive errors) and
     * reset timeout in milliseconds.
     *
     * @param name Descriptive name for this breaker.
     */
    public CircuitBreaker(String name, int failureThreshold, long resetTimeout) {
        this.name = name;
        this.failureThreshold = failureThreshold;
        this.resetTimeout = resetTimeout;
    }

    public String getName() {
        return name;
    }

    public synchronized CircuitBreakerState getState() {
        // Example with threshold 3 and timeout 15000: after the third failure the state is OPEN,
        // and once more than 15000 ms have passed it becomes HALF_OPEN, so one more try may run.
        if (getFailureCount() >= failureThreshold) {
            if ((System.currentTimeMillis() - lastFailureTime) > resetTimeout) {
                return CircuitBreakerState.HALF_OPEN;
            } else {
                return CircuitBreakerState.OPEN;
            }
        } else {
            return CircuitBreakerState.CLOSED;
        }
    }

    public void call(ProtectedCommand command) throws IOException {
        try {
            CircuitBreakerState status = getState();

            switch (status) {
                case OPEN:
                    // A refused call neither runs the command nor counts as a failure, so refusals
                    // do not extend the open period.
                    throw new CircuitBreakerException("This operation cannot be performed due to open circuit breaker.");
                case CLOSED:
                case HALF_OPEN:
                    command.run();
                    // Any success, including a HALF_OPEN trial, clears the count and time, which
                    // returns the breaker to CLOSED.
                    reset();
                    break;

                default:
                    throw new IllegalArgumentException("Invalid value for CircuitBreakerStatus: " + status.name());
            }
        } catch (CircuitBreakerException e) {
            throw e;
        } catch (Exception e) {
            // A failed HALF_OPEN trial raises the count past the threshold and refreshes the time,
            // so the breaker is OPEN again for another full timeout.
            recordFailure();
            throw e;
        }
    }

    private int getFailureCount() {
        return failureCount.get();
    }

    private synchronized void reset() {
        failureCount.set(0);
        setLastFailureTime(0);
    }

    private synchronized void setLastFailureTime(long time) {
        this.lastFailureTime = time;
    }

    private void recordFailure() {
        failureCount.incrementAndGet();
        this.setLastFailureTime(System.currentTimeMillis());
    }

}
