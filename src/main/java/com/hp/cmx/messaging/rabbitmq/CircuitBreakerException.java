package com.hp.cmx.messaging.rabbitmq;

import java.io.IOException;

/**
 * Thrown by CircuitBreaker instead of running a call while the breaker is open. It is an
 * IOException, so it travels wherever broker calls declare one.
 */
public class CircuitBreakerException extends IOException {
    private static final long serialVersionUID = 1L;

    public CircuitBreakerException(String message) {
        super(message);
    }
}
