/*
 * Jackson serializer writing a ScopedAssetId as a JSON string of toPersistedString, read back by
 * ScopedAssetIdPersistedDeserializer.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.hp.cmx.model.metadata.ScopedAssetId;

import java.io.IOException;

public class ScopedAssetIdPersistedSerializer extends JsonSerializer<ScopedAssetId> 
{

	@Override
	public void serialize(ScopedAssetId value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException 
	{
		// Text written here is parsed by fromPersistedString, not fromString, so this serializer
		// must be paired with the persisted deserializer.
		jgen.writeString(value.toPersistedString());
		
	}

}
