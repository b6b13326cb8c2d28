/*
 * Converts raw body bytes into an object of a given class.
 */
package com.hp.cmx.messaging;

import java.io.IOException;

public interface MessageReader {
    <T> T getBodyAs(Class<T> jsonClass, byte[] body) throws IOException;
}
