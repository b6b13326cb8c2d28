/*
 * Jackson serializer writing an EffectivePolicyId as a JSON string of its toString form, the text
 * EffectivePolicyIdDeserializer parses with fromString.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.hp.cmx.model.policy.compiled.EffectivePolicyId;

import java.io.IOException;

public class EffectivePolicyIdSerializer extends JsonSerializer<EffectivePolicyId> 
{

	@Override
	public void serialize(EffectivePolicyId value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
		jgen.writeString(value.toString());
		
	}

}
