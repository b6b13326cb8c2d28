package com.hp.sync.crypto;

import java.io.OutputStream;

import javax.crypto.CipherOutputStream;

/**
 * Writes data through the cipher of the given key, as a
 * javax.crypto.CipherOutputStream.
 * 
 */
public class CryptoOutputStream extends CipherOutputStream {
    /**
     * The key supplies the cipher. The final cipher block is written only when this stream is
     * closed.
     */
    public CryptoOutputStream(OutputStream output, CryptoKey key) {
        super(output, key.getCipher());
    }

}
