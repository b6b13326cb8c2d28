package com.hp.sync.crypto;

/**
 * Encryption/Decryption modes, key lengths, and underlying implementations.
 */
public interface ICryptoKey  {

    /**
     * @return the raw bytes of the key
     */
    public byte[] getEncoded();

    /**
     * @param binary binary data to encrypt
     * @return binary encrypted data
     */
    public byte[] encrypt(byte[] binary);

    /**
     * @param binary binary data to decrypt
     * @return binary decrypted data
     */
    public byte[] decrypt(byte[] binary);
    

    /**
     * Both lengths are in bits. WrappedKey divides them by 8 to get byte counts.
     */
    public int ivLength();

    public int keyLength();

}
