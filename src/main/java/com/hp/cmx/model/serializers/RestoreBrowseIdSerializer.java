package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.hp.cmx.model.metadata.RestoreBrowseId;

import java.io.IOException;

public class RestoreBrowseIdSerializer extends JsonSerializer<RestoreBrowseId> {

	@Override
	public void serialize(RestoreBrowseId value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		// Writes the UUID text as a JSON string, which RestoreBrowseIdDeserializer hands to fromString.
		jgen.writeString(value.toString());
	}

}
