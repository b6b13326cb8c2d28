/*
 * Serializes any object into a JSON message body of bytes using JsonSerializer.
 */
package com.hp.cmx.messaging;

import com.hp.sync.util.JsonSerializer;

import java.io.IOException;

public class JSONMessageWriter implements MessageWriter {

    @Override
    public <T> byte[] writeBody(final T body) throws IOException {
        return JsonSerializer.serialize(body);
    }

}
