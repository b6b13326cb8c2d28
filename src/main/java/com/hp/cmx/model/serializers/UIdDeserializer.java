/*
 * Jackson deserializer that parses the current token's text as a java.util.UUID and wraps it in a
 * new UId.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.hp.cmx.model.metadata.UId;

import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class UIdDeserializer extends JsonDeserializer<UId>{

	@Override
	public UId deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		String uidString = jp.getText();
		if(StringUtils.isEmpty(uidString))
			return null;
		// Null or empty text has already returned null; UUID.fromString throws
		// IllegalArgumentException on text not in UUID form, and nothing here catches it.
		return new UId(UUID.fromString(uidString));
	}

}
