package com.hp.sync.crypto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)

/*
 *  A stack of wrapped keys for a given MEK generation.  The bottom key is wrapped
 *  with the master key, every other key is wrapped with the unwrapped key below it.
 */
@JsonAutoDetect
@JsonDeserialize(builder = CryptoKeyStack.Builder.class)
public class CryptoKeyStack {
	private String mekId;
	private ArrayList<WrappedKey> keys;
	
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {
		private String mekId;
		private ArrayList<WrappedKey> keys;
		
		public Builder() {
			keys = new ArrayList<WrappedKey>();
		}
		
		/*
		 * makes a Builder from an existing CryptoKeyStack
		 */
		public Builder(CryptoKeyStack oldStack) {
			// shallow copy
			mekId 	= oldStack.mekId;
			keys	= oldStack.keys;
		}
		
		@JsonProperty("mekId")
		public Builder mekId(final String mekId) {
			this.mekId = mekId;
			return this;
		}
		
		@JsonProperty("keys")
		public Builder keys(final ArrayList<WrappedKey> keyList) {
			// sets the keyList, replacing previous list
			keys = keyList;
			return this;
		}
		
		public Builder addKey(WrappedKey newKey) {
			// just add the key to the existing  list
			keys.add(newKey);
			return this;
		}
		
		public CryptoKeyStack build() {
			return new CryptoKeyStack(this);
		}
	}
	
	/*
	 * Default constructor
	 */
	public CryptoKeyStack() {
		mekId = String.valueOf(CryptoMEK.getMEKGeneration());
		// This will make sure that the array list is initialized.
		
		keys = new ArrayList<WrappedKey>();
		keys.clear(); 
	}
	
	/*
	 * Custom MEK Constructor
	 */
	public CryptoKeyStack(String mekId) {
		this.mekId = mekId;
		// This will make sure that the array list is initialized.
		
		keys = new ArrayList<WrappedKey>();
		keys.clear(); 
	}
	
	/*
	 * Copy Constructor
	 */
	@SuppressWarnings("unchecked")
	public CryptoKeyStack(CryptoKeyStack keyStack) {
		this.mekId = keyStack.mekId;
		this.keys = (ArrayList<WrappedKey>) keyStack.getKeys().clone();	
	}
	
	/*
	 * Builder Constructor
	 */
	public CryptoKeyStack(Builder builder) {
		this.mekId = builder.mekId;
		this.keys = builder.keys;
	}
		
	
	public String getMekId() {
		return mekId;
	}
	public ArrayList<WrappedKey> getKeys() {
		return keys;
	}
	
	/*
	 * pushWrapped
	 * 
	 * appends the wrappedKey to the end of the list.
	 * 
	 * @returns - a reference to the instance for chaining.
	 */
	public CryptoKeyStack pushWrapped(WrappedKey key) {
		keys.add(keys.size(), key);
		return(this);
	}
	
	/*
	 * pushKey
	 * 
	 * Automatically wraps the passed Key using the previous 'parent' key.  If this is
	 * the first key in the stack, it wraps it with the master key.
	 * appends the wrappedKey to the end of the list. 
	 * 
	 * @returns - a reference to the instance for chaining.
	 */
	public CryptoKeyStack pushKey(WrappedKey key) {
		if(keys.size() == 0) {
			keys.add(key.wrapWith(CryptoMEK.getMasterKey()));
		} else {
			keys.add(key.wrapWith(getUnwrapped(keys.size() - 1)));
		}
		return(this);
	}
	
	/*
	 * peekKey() 
	 * 
	 * - returns a WrappedKey instance for the end of the list.
	 */
	public WrappedKey peekKey() {
		if(keys == null) {
			return(null);
		} else {
			if(keys.size() == 0) {
				return(null);
			}
			return(keys.get(keys.size() - 1));
		}
	}
	
	
	/*
	 * topKey()
	 * 
	 *  - digs all the way down the list until it unwraps and returns the final key.
	 */
	public WrappedKey topKey() {
		if(keys == null) {
			return(null);
		} else {
			if(keys.size() == 0) {
				return(null);
			}
			return(getUnwrapped(keys.size() - 1));
		}
	}
	
	/*
	 * popWrapped 
	 * 
	 *  - returns a reference to the WrappedKey at the end of the stack
	 *    after removing it from the stack.
	 */
	public WrappedKey popWrapped() {
		WrappedKey resultKey = peekKey();
		// guard against pops on the null stack.
		if(resultKey != null) {
			keys.remove(keys.size() - 1);
		} 
		return(resultKey);
	}
	
	/*
	 * popKey
	 * 
	 * Removes the top key and returns the unwrapped form of that top key.
	 * 
	 * @returns -  the recovered unwrapped key
	 */
	public WrappedKey popKey() {
		WrappedKey resultKey = topKey();
		// guard against pops on the null stack.
		if(resultKey != null) {
			keys.remove(keys.size() - 1);
		} 
		return(resultKey);
	}
	
	
	/*
	 * getUnwrapped 
	 * 
	 * Recursively unwraps keys with keys (digs up and unwraps the stack)
	 * 
	 * @param level - the level on the stack to unwrap.
	 * 				  (returns the master key when level is -1)
	 */
	public WrappedKey getUnwrapped(int level) {
		if(level == -1) {
			return(new WrappedKey(CryptoMEK.getMasterKey()));
		} else {
			return(keys.get(level).unwrapWith(getUnwrapped(level - 1)));
		}
	}
	
	@Override
	public boolean equals(final Object other) {
		// check for reference equality.
		if (other == this) {
			return true;
		}

		// Allow for fast extensibility using instanceof 	
		if (!(other instanceof CryptoKeyStack)) {
			return false;
		}

		CryptoKeyStack otherKeyStack = (CryptoKeyStack)other;
		
		// check if the MEK id and size are equivalent.
		if (!mekId.equals(otherKeyStack.getMekId())) return false;
		if (keys.size() != otherKeyStack.getKeys().size()) return false;
		
		/*
		 * Loop through the keys and compare each pair at the
		 * same position, since order matters.
		 */
		for (int i=0; i<keys.size(); i++) {
			if (!keys.get(i).equals(otherKeyStack.getKeys().get(i))) return false;
		}
		
		return true;
	}
	@Override
	public int hashCode() {
		return Objects.hashCode(mekId, keys);
	}
	
	@Override
	public String toString() {
		Objects.ToStringHelper toStringHelper = Objects.toStringHelper(this);

		toStringHelper.add("mekId=", mekId );
		for(int i=0; i<keys.size(); i++) {
			toStringHelper.add("L"+i+"=", getKeys().get(i).toString() );			
		}
		
		return toStringHelper.toString();
	}
}
