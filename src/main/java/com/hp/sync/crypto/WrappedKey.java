/*
 * Holds a key as one portable byte array: bytes 0-1 hold the format version and bytes 2-3 the key
 * length in bits, both low byte first, then byte 4 the algorithm code and byte 5 the IV length in
 * bytes, followed by the IV and then the key bytes. A CryptoKey is packed into this layout, and
 * wrapWith or unwrapWith runs only the key bytes through another key's cipher, keeping header and
 * IV. validate checks the layout against the algorithm, and a short SHA-256 fingerprint identifies
 * a key.
 */
package com.hp.sync.crypto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;

import java.security.MessageDigest;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

/** Encapsulates the portable representation of a crypto or key wrapping key
 */
@JsonAutoDetect
public class WrappedKey {
    /**
     * Byte offsets of the header fields; the IV starts right after the six header bytes and the
     * key bytes follow the IV.
     */
    static int VERSION_INDEX    = 0;
    static int KEYLEN_INDEX     = 2;
    static int ALGORITHM_INDEX  = 4;
    static int IVLEN_INDEX      = 5;
    static int IV_INDEX         = 6;

    /**
     * Highest format version written and accepted; validate rejects any larger version.
     */
    private static int VERSION = 1;
    private byte[] keyData;
    
    public WrappedKey() {
        this.keyData = new byte[0];
    }
    
    /**
     * Builds a fresh CryptoKey for the algorithm and keeps only its packed bytes.
     */
    public WrappedKey(CryptoAlgorithm algorithm) {
        this.keyData = new WrappedKey(new CryptoKey(algorithm)).getKeyData();
    }
    
    public WrappedKey(CryptoKey k) {
        // ivLength and keyLength are in bits, and the 48 bits are the six header bytes, so a
        // 128-bit IV and a 256-bit key give (48 + 128 + 256) / 8 = 54 bytes.
        int ivByteLength = k.ivLength() / 8;
        int keyDataLength = (48 + k.ivLength() + k.keyLength())/8;
        this.keyData = new byte[keyDataLength];
        keyData[VERSION_INDEX] = (byte)(VERSION & 0xFF);
        keyData[VERSION_INDEX + 1] = (byte)(VERSION >> 8 & 0xFF);
        // A length outside 1 to Short.MAX_VALUE is stored as zero, and the key copy loop below
        // then copies nothing.
        Short keyLength = trimKeyLength(k.keyLength());
        keyData[KEYLEN_INDEX] = (byte)(keyLength & 0xFF);
        keyData[KEYLEN_INDEX + 1] = (byte)(keyLength >> 8 & 0xFF);
        keyData[ALGORITHM_INDEX] = k.getCryptoAlgorithm().getCode();
        keyData[IVLEN_INDEX] = (byte)(ivByteLength & 0xFF);
        byte[] iv = k.getIV();
        byte[] encodedKey = k.getEncoded();
        
        // Put the iv into the array
        for (int i=0; i < ivByteLength; i++) {
            this.keyData[IV_INDEX + i] = iv[i];
        }
        
        // Put the key into the array
        for (int j=0; j < (keyLength / 8); j++) {
            this.keyData[IV_INDEX + ivByteLength + j] = encodedKey[j];
        }
    }
    
    /**
     * Copies the array and does no validation, unlike the Base64 constructor.
     */
    public WrappedKey(byte[] bytes) {
        this.keyData = bytes != null ? bytes.clone() : null;
    }
    
    public WrappedKey(String base64encoded) {
        this.keyData = Base64.decodeBase64(base64encoded);
        if (!validate()) {
            throw new CoreException(CoreMessageCode.CryptoInvalidKey);
        }
    }

    /**
     * @return WrappedKey with no encryption
     */
    public static WrappedKey defaultKey() {
        return new WrappedKey(new CryptoKey(CryptoAlgorithm.NONE));
    }
    
    /** Use the wrapping key to wrap the key in this wrappedKey
     * 
     * @param wrappingKey a key to wrap this key in
     * @return a new wrapped key
     */
    public WrappedKey wrapWith(CryptoKey wrappingKey) {
        // Works on a copy, so this key keeps its bytes; only the first keyLength/8 bytes of the
        // cipher output replace the key bytes, and the header and IV stay as they were.
        byte[] wrappedKey = this.keyData.clone();
        int len = wrappedKey[IVLEN_INDEX] & 0xff;

        Short keyLength = getKeyLength();
        
        byte[] encrypted = wrappingKey.encrypt(getEncodedKey());

        for (int i=0; i< (keyLength/8); i++) {
            wrappedKey[IV_INDEX+len+i] = encrypted[i];
        }

        return new WrappedKey(wrappedKey);
    }

    public WrappedKey wrapWith(WrappedKey aWrappedKey) {
        CryptoKey key = new CryptoKey(aWrappedKey);
        return wrapWith(key);
    }

    /** Use the wrapping key to unwrap the key in this wrappedKey
     * 
     * @param wrappingKey a key to unwrap this key with
     * @return a new wrapped key
     */
    public WrappedKey unwrapWith(CryptoKey wrappingKey) {
        if (this.keyData == null || wrappingKey == null) {
            throw new CoreException(CoreMessageCode.CryptoInvalidKey);
        }
        byte[] unwrappedKey = this.keyData.clone();
        int len = unwrappedKey[IVLEN_INDEX] & 0xff;

        Short keyLength = getKeyLength();
        // Mirrors wrapWith: the key bytes after the IV are decrypted and written back into a copy,
        // so the result keeps the same length and header.
        byte[] decrypted = wrappingKey.decrypt(getEncodedKey());
        
        for (int i=0; i< (keyLength/8); i++) {
            unwrappedKey[IV_INDEX+len+i] = decrypted[i];
        }

        return new WrappedKey(unwrappedKey);
    }

    public WrappedKey unwrapWith(WrappedKey aWrappedKey) {
        CryptoKey key = new CryptoKey(aWrappedKey);
        return unwrapWith(key);
    }

    
    @JsonIgnore
    public int getVersion() {
        int v = this.keyData[VERSION_INDEX] ;
        v &= 0xFF;
        // The low byte is masked to 0..255 and the next byte adds 256 per unit, so bytes 1 and 0
        // give version 1.
        v += ((this.keyData[VERSION_INDEX+1]) << 8);
        return v;
    }
    
    @JsonIgnore
    public Short getKeyLength() {
        short l = (short)this.keyData[KEYLEN_INDEX];
        l &= 0xFF;
        l += ((this.keyData[KEYLEN_INDEX+1]) << 8);
        return l;
    }
    
    @JsonIgnore
    public CryptoAlgorithm getKeyAlgorithm() {
        return CryptoAlgorithm.fromCode(this.keyData[ALGORITHM_INDEX]);
    }
    
    @JsonIgnore
    public byte[] getEncodedKey() {
        // Key length is stored in bits; a 256-bit key gives 32 bytes read from offset 6 plus the
        // IV length.
        int keyLength = (getKeyLength() / 8);
        int len = keyData[IVLEN_INDEX] & 0xff;
        byte[] encoded = new byte[keyLength]; 
        for (int i=0; i < keyLength; i++) {
            encoded[i] = this.keyData[IV_INDEX+len+i];
        }
        return encoded;
    }
    
    @JsonIgnore
    public byte[] getIV() {
        int len = keyData[IVLEN_INDEX] & 0xff;
        byte[] iv = new byte[len];
        for (int i=0; i< len; i++) {
            iv[i] = keyData[IV_INDEX+i];
        }
        return iv;
    }
    
    public byte[] getKeyData() {
        return this.keyData.clone();
    }
    
    public void setKeyData(byte[] bytes) {
        this.keyData = bytes.clone();
    }

    private Short trimKeyLength(int i) {
        // For example 256 is kept, while 0, negative values and 40000 all become 0.
        short keyLength = (short)i;
        if (i <= 0) {
            keyLength = 0;
        }
        if (i > Short.MAX_VALUE) {
            keyLength = 0;
        }
        return keyLength;
    }
    
    /**
     * Zero out all the fields associated with the key and destroy the key
     */
    public void sanitize() {
        // Zeroes only this object's array; copies handed out by getKeyData are separate arrays and
        // keep their bytes.
        for(int i=0; i < this.keyData.length; i++) {
            this.keyData[i] = 0;
        }
    }
    
    /**
     * Check to see if the key is valid.
     * @return true for a valid key, otherwise false
     */
    public boolean validate() {
        // The six header bytes must exist before any header field is read.
        if (keyData.length < IV_INDEX) {
            return false;
        }
        if (getVersion() > VERSION) {
            return false;
        }
        CryptoAlgorithm alg = getKeyAlgorithm();
        if (alg == CryptoAlgorithm.UNKNOWN) {
            return false;
        } else if (alg == CryptoAlgorithm.NONE) {
            if (getKeyLength() != 0) {
                return false;
            }
            return true;
        } else if (alg != CryptoAlgorithm.REV1KEY && alg != CryptoAlgorithm.REV1DATA) {
            return false;
        }
        
        // Needs at least the header, a 16-byte IV and 32 key bytes, 54 bytes in all, before the
        // length checks.
        if (keyData.length < IV_INDEX + 16 + 32) {
            return false;
        }
        
        if (getKeyLength() != alg.keyLength()) {
            return false;
        }
        
        // IV length is stored in bytes
        if ((keyData[IVLEN_INDEX] & 0xff) != 16) {
            return false;
        }
        
        // The array must hold exactly header, IV and key; a 256-bit key gives 6 + 16 + 32 = 54
        // bytes, and any trailing byte fails.
        if (keyData.length != IV_INDEX + 16 + getKeyLength()/8) {
            return false;
        }
    
        return true;
    }

    @Override
    public String toString() {
        return Base64.encodeBase64String(keyData);
    }
    
    @Override
    public boolean equals(Object object) {
        // Compares the full byte arrays, header and IV included, which keeps it consistent with
        // hashCode.
        if (object instanceof WrappedKey) {
            byte[] wrappedKeyData = ((WrappedKey)object).getKeyData();
            if (keyData.length != wrappedKeyData.length) {
                return false;
            }

            for (int i = 0; i < keyData.length; ++i) {
                if (keyData[i] != wrappedKeyData[i]) {
                    return false;
                }
            }

            return true;
        }
        
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(keyData);
    }

    public String computeKeySignature() {
        return computeKeySignature(this.keyData);
    }
    
    private static String computeKeySignature(byte[] keyData) {
        try {
            // The digest covers the whole array, header and IV included, and only its first four
            // bytes are Base64 encoded, so distinct keys can share a signature.
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            digester.update(keyData, 0, keyData.length);
            byte[] assetKeySignatureBytes = digester.digest();
            return Base64.encodeBase64String(Arrays.copyOfRange(assetKeySignatureBytes, 0, 4));
        } catch (Exception e) {
            throw new CoreException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e);
        }
    }
    
    public static String computeKeySignature(CryptoKey cryptoKey) {
        // Packs the CryptoKey into the wrapped layout first so both overloads digest the same kind
        // of bytes.
        return computeKeySignature(new WrappedKey(cryptoKey).getKeyData());
    }
}
