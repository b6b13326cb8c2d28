package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.hp.cmx.model.metadata.LocalityId;

import java.io.IOException;

public class LocalityIdSerializer extends JsonSerializer<LocalityId> {

	@Override
	public void serialize(LocalityId value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		// Writes the UUID text as a JSON string, which LocalityIdDeserializer hands to fromString.
		jgen.writeString(value.toString());
	}

}
