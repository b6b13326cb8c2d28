/*
 * Jackson deserializer for the persisted text form of a ScopedAssetId, the form
 * ScopedAssetIdPersistedSerializer writes, parsed with fromPersistedString rather than fromString.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.hp.cmx.model.metadata.ScopedAssetId;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class ScopedAssetIdPersistedDeserializer extends JsonDeserializer<ScopedAssetId> 
{

	@Override
	public ScopedAssetId deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		
		String assetIdString = jp.getText();
		// Null or empty text returns a null id; any other text is read again and handed to
		// fromPersistedString.
		if(StringUtils.isEmpty(assetIdString))
			return null;
		
		String id = jp.getText();
		return ScopedAssetId.fromPersistedString(id);
	}

}
