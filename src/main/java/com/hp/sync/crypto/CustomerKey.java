/*
 * Pairs a key generation number with a WrappedKey, which getKey returns.
 */
package com.hp.sync.crypto;

import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;

/** Object encapsulating a customer key with a generation
 * 
 */
public class CustomerKey {
    private WrappedKey wrappedKey;
    private Integer keyGeneration;
    
    public CustomerKey(Integer gen, WrappedKey wrapped) {
        this.keyGeneration = gen;
        this.wrappedKey = wrapped;
    }
    
        
    /**
     * Raw bytes are copied into a WrappedKey and must pass validate, else a CoreException is
     * thrown; the other constructor stores its key unchecked.
     */
    public CustomerKey(Integer gen, byte[] raw) {
        this.keyGeneration = gen;
        this.wrappedKey = new WrappedKey(raw);
        if (!this.wrappedKey.validate()) {
            throw new CoreException(CoreMessageCode.CryptoInvalidKey);
        }
    }

    
    public WrappedKey getKey() {
        return this.wrappedKey;
    }
}
