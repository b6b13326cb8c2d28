/*
 * The action a CircuitBreaker runs; any exception it throws counts as a failure.
 */
package com.hp.cmx.messaging.rabbitmq;

import java.io.IOException;

public interface ProtectedCommand {
    public void run() throws IOException;
}
