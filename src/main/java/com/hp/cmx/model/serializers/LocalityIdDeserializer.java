/*
 * Jackson deserializer that reads the current token as text and parses it with
 * LocalityId.fromString.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.hp.cmx.model.metadata.LocalityId;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class LocalityIdDeserializer extends JsonDeserializer<LocalityId>{

	@Override
	public LocalityId deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
			JsonProcessingException {
		String idString = jp.getText();
		// Both null and empty token text give a null LocalityId instead of a parse attempt;
		// whitespace-only text is not treated as empty.
		if(StringUtils.isEmpty(idString))
			return null;
		return LocalityId.fromString(idString);
	}

}
