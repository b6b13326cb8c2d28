package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.hp.cmx.model.metadata.UId;

import java.io.IOException;

public class UIdSerializer extends JsonSerializer<UId> {

	@Override
	public void serialize(UId value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		// Writes the UUID text as a JSON string, the form UIdDeserializer parses.
		jgen.writeString(value.toString());
	}

}
