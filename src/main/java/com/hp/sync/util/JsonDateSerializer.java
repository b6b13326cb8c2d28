package com.hp.sync.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Date;

/**
 * Writes a Date as the ISO-8601 text of DateTimeSupport, e.g. "2015-03-04T05:06:07.089Z".
 */
public class JsonDateSerializer extends com.fasterxml.jackson.databind.JsonSerializer<Date> {

    @Override
    public void serialize(Date value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeString(DateTimeSupport.formatIso(value));
    }
}
