/*
 * Immutable JSON holder for a list of WrappedKey entries under the property unwrappedKeys; Jackson
 * reads it through its Builder. A builder with no list set yields an empty list. A null list
 * passed to the builder stays null and is left out of serialized output.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.sync.crypto.WrappedKey;

import java.util.Collections;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=UnwrappedKeyList.Builder.class)
public final class UnwrappedKeyList {
	private final List<WrappedKey> unwrappedKeys;
	
	private UnwrappedKeyList(Builder builder){
		// Keeps the builder's list reference as it is, so later changes to that list show through
		// the getter.
		this.unwrappedKeys = builder.unwrappedKeys;
	}

	@JsonProperty("unwrappedKeys")
	public List<WrappedKey> getUnwrappedKeys(){
		return unwrappedKeys;
	}
	
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {

		private List<WrappedKey> unwrappedKeys = Collections.emptyList();

		@JsonProperty("unwrappedKeys")
		public Builder unwrappedKeys(List<WrappedKey> entries) {
			this.unwrappedKeys = entries;
			return this;
		}
		
		public UnwrappedKeyList build(){
			return new UnwrappedKeyList(this);
		}
	}
	
}
