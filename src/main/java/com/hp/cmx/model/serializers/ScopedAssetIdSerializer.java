/*
 * Jackson serializer that writes a ScopedAssetId as a JSON string of its toString form, the text
 * ScopedAssetIdDeserializer parses with fromString.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.hp.cmx.model.metadata.ScopedAssetId;

import java.io.IOException;

public class ScopedAssetIdSerializer extends JsonSerializer<ScopedAssetId> 
{

	@Override
	public void serialize(ScopedAssetId value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException 
	{
		jgen.writeString(value.toString());
		
	}

}
