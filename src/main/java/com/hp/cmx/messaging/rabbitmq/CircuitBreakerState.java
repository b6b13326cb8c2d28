/*
 * States that CircuitBreaker.getState reports to decide whether a call may run.
 */
package com.hp.cmx.messaging.rabbitmq;

public enum CircuitBreakerState {
    OPEN, CLOSED, HALF_OPEN
}
