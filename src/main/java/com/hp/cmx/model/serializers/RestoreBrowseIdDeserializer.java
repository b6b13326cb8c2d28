/*
 * Jackson deserializer that converts the current token's text into a RestoreBrowseId with
 * RestoreBrowseId.fromString.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.hp.cmx.model.metadata.RestoreBrowseId;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class RestoreBrowseIdDeserializer extends JsonDeserializer<RestoreBrowseId> {

	@Override
	public RestoreBrowseId deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		String idString = jp.getText();
		// Null or zero-length text becomes a null RestoreBrowseId; text of only spaces is not
		// caught here and reaches fromString.
		if(StringUtils.isEmpty(idString))
			return null;
		return RestoreBrowseId.fromString(idString);
	}

}
