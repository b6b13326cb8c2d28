/*
 * Converts an object into the byte body of a message.
 */
package com.hp.cmx.messaging;

import java.io.IOException;

public interface MessageWriter {

    <T> byte[] writeBody(final T body) throws IOException;

}
