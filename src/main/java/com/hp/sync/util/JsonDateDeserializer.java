/*
 * Turns a JSON string token into a Date through DateTimeSupport.parseIso, so only the exact UTC
 * form with milliseconds is accepted.
 */
package com.hp.sync.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * Reads the ISO-8601 text JsonDateSerializer writes. Any other text fails the deserialization.
 */
public class JsonDateDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        String text = parser.getText();
        try {
            return DateTimeSupport.parseIso(text);
        } catch (ParseException e) {
            // A ParseException becomes Jackson's weird-string exception with its message, e.g. for
            // "2015-03-04T05:06:07Z", which lacks the milliseconds the strict pattern needs.
            throw context.weirdStringException(text, Date.class, e.getMessage());
        }
    }
}
