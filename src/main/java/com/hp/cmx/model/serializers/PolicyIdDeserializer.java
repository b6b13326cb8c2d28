/*
 * Jackson deserializer that parses the current token's text into a PolicyId, the counterpart of
 * PolicyIdSerializer's string output.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.hp.cmx.model.policy.PolicyId;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class PolicyIdDeserializer extends JsonDeserializer<PolicyId> {

	@Override
	public PolicyId deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		String idString = jp.getText();
		// Empty or null text maps to a null PolicyId; otherwise the token text, read a second
		// time, goes to PolicyId.fromString.
		if(StringUtils.isEmpty(idString))
			return null;
		return PolicyId.fromString(jp.getText());
	}

}
