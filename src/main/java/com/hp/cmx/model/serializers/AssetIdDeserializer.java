/*
 * Jackson deserializer that turns the current JSON token's text into an AssetId through
 * AssetId.fromString.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.hp.cmx.model.metadata.AssetId;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class AssetIdDeserializer extends JsonDeserializer<AssetId>{

	@Override
	public AssetId deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		String assetIdString = jp.getText();
		// StringUtils.isEmpty is true for both null and zero-length text, so either yields a null
		// id rather than reaching fromString.
		if(StringUtils.isEmpty(assetIdString))
			return null;
		return AssetId.fromString(jp.getText());
	}

}
