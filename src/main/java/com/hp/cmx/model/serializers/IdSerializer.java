package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.hp.cmx.model.metadata.Id;

import java.io.IOException;

public class IdSerializer extends JsonSerializer<Id> {

	@Override
	public void serialize(Id value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		// Writes the decimal toString form as a JSON string; IdDeserializer reads it back with
		// Id.fromString.
		jgen.writeString(value.toString());
	}

}
