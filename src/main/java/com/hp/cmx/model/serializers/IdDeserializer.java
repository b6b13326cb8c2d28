/*
 * Jackson deserializer mapping the current token's text to an Id through Id.fromString.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.hp.cmx.model.metadata.Id;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class IdDeserializer extends JsonDeserializer<Id>{

	@Override
	public Id deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		String idString = jp.getText();
		// Null or empty text returns a null Id; any other text, including text made only of
		// spaces, goes to fromString.
		if(StringUtils.isEmpty(idString))
			return null;
		return Id.fromString(idString);
	}

}
