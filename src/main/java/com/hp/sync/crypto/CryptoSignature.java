package com.hp.sync.crypto;

import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.crypto.exceptions.CryptoException;
import com.hp.sync.exceptions.CoreMessageCode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

/**
 * Generates a signature for a piece of content. Returns a
 * Base64 encoded string representing the digested signature.
 * 
 */
public class CryptoSignature {
    /**
     * MessageDigest is not thread-safe, so one instance must not be shared across threads at once.
     */
    private MessageDigest digester;

    /**
     * UNKNOWN and unlisted types map to names no provider offers, so construction fails with
     * CryptoInvalidAlgorithmParameter.
     */
    public CryptoSignature(MetadataSignatureType signatureType) {
        try {
            String algorithmString = getMetadataSignatureAlgorithmString(signatureType);
            digester = MessageDigest.getInstance(algorithmString);
        } catch (NoSuchAlgorithmException e) {
           throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e); 
        }
    }

    public CryptoSignature(ContentSignatureType signatureType) {
        try {
            String algorithmString = getContentSignatureAlgorithmString(signatureType);
            digester = MessageDigest.getInstance(algorithmString);
        } catch (NoSuchAlgorithmException e) {
           throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e); 
        }
    }

    /**
     * Returns the placeholder "UNKNOWN" or "ERROR" for types with no digest. A null type throws
     * NullPointerException from the switch.
     */
    public static String getMetadataSignatureAlgorithmString(MetadataSignatureType signatureType) {
        switch (signatureType) {
            case UNKNOWN:
                return "UNKNOWN";
            case SHA1:
                return "SHA-1";
        }
        return "ERROR";
    }

    public static String getContentSignatureAlgorithmString(ContentSignatureType signatureType) {
        switch (signatureType) {
            case UNKNOWN:
                return "UNKNOWN";
            case SHA1:
                return "SHA-1";
            case SHA256:
                return "SHA-256";
            case MD5:
                return "MD5";
        }
        return "ERROR";
    }

    /**
     * Adds data from the buffer into the digest
     * @param buffer given buffer from which to add data
     */
    public void update(byte[] buffer) {
        digester.update(buffer);
    }
    
    /**
     * Adds data from the buffer into the digest
     * @param buffer given buffer from which to add data
     * @param nBytes number of bytes to add from the start of the buffer
     */
    public void update(byte[] buffer, int nBytes) {
        // Reads from offset 0. An nBytes larger than the buffer throws IllegalArgumentException.
        digester.update(buffer, 0, nBytes);
    }

    /**
     * Generate the hash corresponding to data that has been added
     * @return String containing Base64 encoded signature for the data added to the signature
     */
    public String digest() {
        // digest() also resets the digester, so the object can hash new data afterwards.
        return Base64.encodeBase64String(digester.digest());
    }
}
