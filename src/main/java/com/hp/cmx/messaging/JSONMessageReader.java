/*
 * Turns a message body's bytes into an object of the requested class using JsonSerializer.
 */
package com.hp.cmx.messaging;

import com.hp.sync.util.JsonSerializer;

import java.io.IOException;

public class JSONMessageReader implements MessageReader {

    @Override
    public <T> T getBodyAs(final Class<T> jsonClass, final byte[] body) throws IOException {
        return JsonSerializer.deserialize(body, jsonClass);
    }

}
