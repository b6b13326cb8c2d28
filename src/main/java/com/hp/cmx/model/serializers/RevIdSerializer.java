/*
 * Jackson serializer that writes a RevId as a JSON number taken from value(), not as a string like
 * the other id serializers here.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.hp.cmx.model.metadata.RevId;

import java.io.IOException;

public class RevIdSerializer extends JsonSerializer<RevId> {

	@Override
	public void serialize(RevId value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		jgen.writeNumber(value.value());
		
	}

}
