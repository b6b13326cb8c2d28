/*
 * Jackson serializer that writes a PolicyId as a JSON string containing its toString text.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.hp.cmx.model.policy.PolicyId;

import java.io.IOException;

public class PolicyIdSerializer extends JsonSerializer<PolicyId> 
{

	@Override
	public void serialize(PolicyId value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException 
	{
		// This string form is what PolicyIdDeserializer passes to PolicyId.fromString, so the two
		// formats must stay in step.
		jgen.writeString(value.toString());
		
	}

}
