/*
 * Jackson deserializer that turns the current token's text into a StorageDeviceId via
 * StorageDeviceId.fromString.
 */
package com.hp.cmx.model.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.hp.cmx.model.metadata.StorageDeviceId;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class StorageDeviceIdDeserializer extends JsonDeserializer<StorageDeviceId> {

	@Override
	public StorageDeviceId deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		String idString = jp.getText();
		// Null or empty text gives a null StorageDeviceId; the fromString call reads the same
		// token text again.
		if(StringUtils.isEmpty(idString))
			return null;
		return StorageDeviceId.fromString(jp.getText());
	}

}
