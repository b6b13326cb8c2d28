package com.hp.sync.crypto;

import java.io.InputStream;

import javax.crypto.CipherInputStream;

public class CryptoInputStream extends CipherInputStream {
	/*
	 * CryptoInputStream
	 * a wrapper for javax.crypto.CipherInputStream that uses the
	 * cipher of the given CryptoKey in its current mode.
	 */
	public CryptoInputStream(InputStream input, CryptoKey key){
		super(input, key.getCipher());
	}
}
