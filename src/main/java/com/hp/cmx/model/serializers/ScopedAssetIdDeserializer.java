/*
 * Jackson deserializer for the plain text form of a ScopedAssetId, parsed with fromString;
 * ScopedAssetIdPersistedDeserializer handles the persisted form.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.hp.cmx.model.metadata.ScopedAssetId;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class ScopedAssetIdDeserializer extends JsonDeserializer<ScopedAssetId> 
{

	@Override
	public ScopedAssetId deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		
		String assetIdString = jp.getText();
		// Null or empty text gives a null id before any parsing is tried.
		if(StringUtils.isEmpty(assetIdString))
			return null;
		
		String id = jp.getText();
		return ScopedAssetId.fromString(id);
	}

}
