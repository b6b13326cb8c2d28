/*
 * Jackson serializer writing a StorageDeviceId as a JSON string of its toString text, which
 * StorageDeviceIdDeserializer hands back to fromString.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.hp.cmx.model.metadata.StorageDeviceId;

import java.io.IOException;

public class StorageDeviceIdSerializer extends JsonSerializer<StorageDeviceId> 
{

	@Override
	public void serialize(StorageDeviceId value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException 
	{
		jgen.writeString(value.toString());
		
	}

}
