/*
 * Jackson serializer that writes an AssetId as a JSON string holding its toString form.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.hp.cmx.model.metadata.AssetId;

import java.io.IOException;

public class AssetIdSerializer extends JsonSerializer<AssetId> {

	@Override
	public void serialize(AssetId value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		// Emitted as a string token, which AssetIdDeserializer reads with getText and hands to
		// AssetId.fromString.
		jgen.writeString(value.toString());
		
	}

}
