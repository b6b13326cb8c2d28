/*
 * Jackson deserializer that builds an EffectivePolicyId from the current token's text via
 * EffectivePolicyId.fromString.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.hp.cmx.model.policy.compiled.EffectivePolicyId;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class EffectivePolicyIdDeserializer extends JsonDeserializer<EffectivePolicyId>{

	@Override
	public EffectivePolicyId deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		String effectiveIdString = jp.getText();
		// Null or empty text yields a null id; otherwise the text is read again below, and getText
		// gives the same value while the parser stays on one token.
		if(StringUtils.isEmpty(effectiveIdString))
			return null;
		String id = jp.getText();
		
		
		return EffectivePolicyId.fromString(id);
	}

}
