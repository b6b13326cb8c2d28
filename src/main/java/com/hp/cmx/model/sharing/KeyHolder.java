/*
 * Immutable holder that bundles a customer key stack with a wrapped user-or-share key and a
 * wrapped workspace key. The nested Builder takes the values in any order, and build() copies them
 * into the holder once. A key that is never set stays null, and nothing is validated.
 */
package com.hp.cmx.model.sharing;

import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;

public final class KeyHolder {
	private final CryptoKeyStack customerKey;
	private final WrappedKey wrappedUserOrShareKey;
	private final WrappedKey wrappedWorkspaceKey;
	
	private KeyHolder(Builder builder){
		this.customerKey = builder.customerKey;
		this.wrappedUserOrShareKey = builder.wrappedUserOrShareKey;
		this.wrappedWorkspaceKey = builder.wrappedWorkspaceKey;
	}
	
	public CryptoKeyStack getCustomerKey() {
		return this.customerKey;
	}
	
	public WrappedKey getWrappedUserOrShareKey(){
		return this.wrappedUserOrShareKey;
	}
	
	public WrappedKey getWrappedWorkspaceKey(){
		return this.wrappedWorkspaceKey;
	}

	public static class Builder {
		private  CryptoKeyStack customerKey;
		private WrappedKey wrappedUserOrShareKey;
		private WrappedKey wrappedWorkspaceKey;
		
		public Builder(){
		}
		
		public Builder customerKey(CryptoKeyStack customerKey){
			this.customerKey = customerKey;
			return this;
		}

		public Builder wrappedUserOrShareKey(WrappedKey userOrShareKey){
			this.wrappedUserOrShareKey = userOrShareKey;
			return this;
		}
		
		public Builder wrappedWorkspaceKey(WrappedKey workspaceKey){
			this.wrappedWorkspaceKey = workspaceKey;
			return this;
		}
		
		/**
		 * Each call returns a new holder with the builder's current keys, so one builder can
		 * produce several holders. Later setter calls do not change holders that were already
		 * built.
		 */
		public KeyHolder build(){
			return new KeyHolder(this);
		}
	}
}
