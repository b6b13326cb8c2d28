/*
 * Jackson deserializer that parses a RevId from the current token's text using RevId.fromString.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.hp.cmx.model.metadata.RevId;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class RevIdDeserializer extends JsonDeserializer<RevId> {

	@Override
	public RevId deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		String idString = jp.getText();
		// RevIdSerializer writes a JSON number, and getText on a number token returns its digits,
		// so number and string input both reach fromString; null or empty gives null.
		if(StringUtils.isEmpty(idString))
			return null;
		return RevId.fromString(jp.getText());
	}

}
