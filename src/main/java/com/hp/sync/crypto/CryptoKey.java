package com.hp.sync.crypto;

import com.hp.sync.crypto.exceptions.CryptoException;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Container for cryptographic primitives for encryption and decryption
 * along with key generation support.
 */
public class CryptoKey implements ICryptoKey {
	public static final int IV_LENGTH = 128;
	
	private static byte[] DEFAULT_IV = new byte[] {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0a,0x0b,0x0c,0x0d,0x0e,0x0f,0x10};
	private CryptoAlgorithm algorithm;
	private SecretKey secretKey;
	private IvParameterSpec initializationVector;
	private Cipher cipher;
	
	/**
	 * Create a new CryptoKey with a full set of random bits
	 * 
	 * NOTE: This produces a completely randomly initialized key.
	 *       This key CANNOT be shared or used to derive other keys.
	 * @param anAlgorithm - algorithm to use for this particular key.
	 */
	public CryptoKey(final CryptoAlgorithm anAlgorithm){
		algorithm = anAlgorithm;

		String [] algorithmStrings = {algorithm.keyAlgorithm(), algorithm.cipherAlgorithm()};

		// Generate a new secret key
		generateSecretKey(algorithmStrings);

		// If applicable, fill the initialization vector with non-trivial random data
		if(algorithm.equals(CryptoAlgorithm.NONE) || algorithm.equals(CryptoAlgorithm.UNKNOWN)){
			byte[] iv = new byte[0];
			initializationVector = new IvParameterSpec(iv);
		} else {
			SecureRandom ivGenerator = new SecureRandom();
			byte[] iv = new byte[ivLength() / Byte.SIZE];	// IV_LENGTH / 8 will give us the byte size
			ivGenerator.nextBytes(iv);							// Initialization vector fill with random data
			initializationVector = new IvParameterSpec(iv);
		}

		// Load the Cipher
		initCipher(Cipher.ENCRYPT_MODE, algorithmStrings);
	}
	
	public CryptoKey(final CryptoAlgorithm anAlgorithm, boolean reproducible) {
		algorithm = anAlgorithm;

		String[] algorithmStrings = {algorithm.keyAlgorithm(), algorithm.cipherAlgorithm()};

		// Generate a new secret key
		generateSecretKey(algorithmStrings);

		// If applicable, fill the initialization vector with the default or random data
		if (algorithm.equals(CryptoAlgorithm.NONE) || algorithm.equals(CryptoAlgorithm.UNKNOWN)) {
			initializationVector = new IvParameterSpec(new byte[0]);
			return;
		} else {
			if (reproducible) {
				if (DEFAULT_IV.length != 16) {
					throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter);
				}

				initializationVector = new IvParameterSpec(DEFAULT_IV);
			} else {
				SecureRandom ivGenerator = new SecureRandom();
				byte[] iv = new byte[IV_LENGTH / Byte.SIZE];   // IV_LENGTH / 8 will give us the byte size
				ivGenerator.nextBytes(iv);
				initializationVector = new IvParameterSpec(iv);
			}
		}

		// Load the Cipher
		initCipher(Cipher.ENCRYPT_MODE, algorithmStrings);
	}
	
	/*
	 * DuplicateCryptoKey
	 * 
	 * This creates a new instance sharing the secret key and initialization vector
	 * of the passed CryptoKey.
	 * 
	 * @param  key - the source key to duplicate
	 */
	public CryptoKey(final CryptoKey key){
		algorithm = key.getCryptoAlgorithm();
		String [] algorithmStrings = {algorithm.keyAlgorithm(), algorithm.cipherAlgorithm()};
		secretKey = key.secretKey;
		initializationVector = key.initializationVector;
		initCipher(Cipher.ENCRYPT_MODE, algorithmStrings);
	}
	
	/*
	 * Constructor
	 * 
	 * Construct a new CryptoKey whose secret key is the SHA256 digest of the passed bytes,
	 * using the default initialization vector, initialized for decryption.
	 * 
	 * @param  hash -          the bytes to digest into the secret key
	 * @param  anAlgorithm -   the cryptographic algorithm to use
	 */
	public CryptoKey(final byte[] hash, final CryptoAlgorithm anAlgorithm){
		algorithm = anAlgorithm;
		MessageDigest digester;
		
		// Get a sha256 instance
		try {
			digester = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e);	
		}
		
		// Hash the passed bytes
		digester.update(hash);
		byte[] key = digester.digest();
		Key secretKey = new SecretKeySpec(key, CryptoAlgorithm.REV1DATA.keyAlgorithm());
		
		// Initialize by secret key
		initBySecretKey((SecretKey)secretKey, DEFAULT_IV, anAlgorithm, Cipher.DECRYPT_MODE);
	}

	public CryptoKey(final SecretKey secretKey, byte[] iv, final CryptoAlgorithm anAlgorithm, int mode){
		initBySecretKey(secretKey, iv, anAlgorithm, mode);
	}
	
	public CryptoKey(final SecretKey secretKey, final CryptoAlgorithm anAlgorithm, int mode){
		initBySecretKey(secretKey, DEFAULT_IV, anAlgorithm, mode);
	}

	public CryptoKey(final WrappedKey wrappedKey){
		if(!wrappedKey.validate()) {
			throw new CoreException(CoreMessageCode.CryptoInvalidKey);
		}
		
		// Get the algorithm & algorithmStrings
		algorithm = wrappedKey.getKeyAlgorithm();
		String [] algorithmStrings = {algorithm.keyAlgorithm(), algorithm.cipherAlgorithm()};
		
		// The keyLengths must match
		int wrappedKeyLength = wrappedKey.getKeyLength().shortValue()/8;
		if(wrappedKeyLength != keyLength()/8) {
			throw new CryptoException(CoreMessageCode.CryptoInvalidKey);
		}
		
		if(algorithmStrings[0].isEmpty()) {
			secretKey = null;
		} else {
			secretKey = new SecretKeySpec(wrappedKey.getEncodedKey(), 0, wrappedKeyLength, algorithmStrings[0]);
		}
		byte[] iv = wrappedKey.getIV();
		initializationVector = new IvParameterSpec(iv);
		
		// Load the Cipher
		initCipher(Cipher.ENCRYPT_MODE, algorithmStrings);
	}	

	/*
	 * getUnwrappedUserKey
	 * 
	 * This is a convenience function to unwrap and return an unwrappedUserKey from 
	 * the provided key objects.
	 * 
	 * @param wrappedUserKey - the wrapped User Key
	 * @param wrappedCustomerKey - the wrapped Customer Key
	 * @param mekGeneration - the generation of the MEK to use to unwrap the wrappedCustomerKey
	 */
	public static WrappedKey getUnwrappedUserKey(WrappedKey wrappedUserKey, WrappedKey wrappedCustomerKey, int mekGeneration){
		WrappedKey unwrappedCustomerKey = wrappedCustomerKey.unwrapWith(CryptoMEK.getMEK(mekGeneration));
		return wrappedUserKey.unwrapWith(unwrappedCustomerKey);
	}
	
	/**
	 * computeBlockKey
	 * Construct a new CryptoKey from the SHA256 digested contents of the passed InputStream. The 
	 * resulting key uses CryptoAlgorithm.REV1DATA and is initialized for encryption.
	 * 
	 * @param inStream
	 */
	public static CryptoKey computeBlockKey(InputStream inStream) {
		MessageDigest digester;
		
		// Get a sha256 instance
		try {
			digester = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e);	
		}
		
		// Hash the contents of the InputStream
		byte[] buf = new byte[4096];
		try {
			int n=0;
			while((n = inStream.read(buf)) != -1){
				digester.update(buf,0,n);
			}
		} catch(IOException e){
			throw new CoreException(CoreMessageCode.InternalServerError, e);
		}
			
		byte[] key = digester.digest();
		Key secretKey = new SecretKeySpec(key, CryptoAlgorithm.REV1DATA.keyAlgorithm());
		return new CryptoKey((SecretKey)secretKey, CryptoAlgorithm.REV1DATA, Cipher.ENCRYPT_MODE);
	}
	
	public static CryptoKey computeBlockKey(byte[] rawBlock){
		ByteArrayInputStream blockKeyByteStream = new ByteArrayInputStream(rawBlock);
		return computeBlockKey(blockKeyByteStream);
	}
	
	/**
	 * computeContentKey
	 * Construct a new CryptoKey from the SHA256 digested contents of the passed InputStream. The 
	 * resulting key uses CryptoAlgorithm.REV1KEY and is initialized for encryption.
	 * 
	 * @param inStream
	 */
	public static CryptoKey computeContentKey(InputStream inStream) {
		MessageDigest digester;
		
		// Get a sha256 instance
		try {
			digester = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e);	
		}
		
		// Hash the contents of the InputStream
		byte[] buf = new byte[4096];
		try {
			int n = inStream.read(buf);
			while(n != -1){
				digester.update(buf,0,n);
				n = inStream.read(buf);
			}
		} catch(IOException e){
			throw new CoreException(CoreMessageCode.InternalServerError, e);
		}
		byte[] key = digester.digest();
		
		Key secretKey = new SecretKeySpec(key, CryptoAlgorithm.REV1KEY.keyAlgorithm());
		return new CryptoKey((SecretKey)secretKey, CryptoAlgorithm.REV1KEY, Cipher.ENCRYPT_MODE);
	}
	
	/*
	 * passwordEncode
	 * 
	 * When passed a password and some arbitrary text, this function encodes the given text and 
	 * returns an encrypted text.
	 * 
	 * @param pwd - secret to use when encoding the given text
	 * @param txt - text to encode using given password
	 */
	public static String passwordEncode(String pwd, String txt){
		// Create key and cipher from password
		CryptoKey keyToUse = CryptoKey.makeDataEncryptionKey(pwd);
		
		// Encrypt the given clear text using the given secret
		try {
			return Base64.encodeBase64String(keyToUse.encrypt(txt.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {		
			// UTF-8 should always be supported in Java VM
			throw new RuntimeException("UTF-8 not supported", e);
		}
	}
	
	/*
	 * passwordDecode
	 * 
	 * When passed a password and some encoded text, this function decodes (decrypts) 
	 * and returns the unencoded text.
	 * 
	 * @param pwd - secret to use when decoding the given text
	 * @param txt - text to decode using given password
	 */
	public static String passwordDecode(String pwd, String txt){
		// Create key and cipher from password
		CryptoKey keyToUse = CryptoKey.makeDataDecryptionKey(pwd);

		// Decode the data and decrypt
		byte[] encryptedBytes = Base64.decodeBase64(txt);
		
		// Decrypt the encoded text using the given secret
		byte[] decryptedBytes = keyToUse.decrypt(encryptedBytes);
		try {
			return new String(decryptedBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 should always be supported in Java VM
			throw new RuntimeException("UTF-8 not supported", e);
		}
	}
	
	
	/*
	 * makeDataEncryptionKey
	 * 
	 * It is assumed that the caller has already locked the password
	 * with an identifier so that low entropy issues are mitigated.  
	 * 
	 * Once you have a locked password you can make a key to use for
	 * encryption via the following four step process:
	 * 
	 * 		1. SHA256 the password
	 * 		2. Turn the SHA256 bytes into a Key
	 * 		3. Create a CryptoKey with the created key and use Cipher.ENCRYPT_MODE
	 *      4. Use CryptoKey.encrypt to encrypt the desired data.
	 * 
	 * Example: 
	 * 		CryptoKey keyToUse = makeDataEncryptionKey(lockedPassword);
	 * 		byte [] encryptedText = keyToUse.encrypt( bytes );
	 * 
	 * @param pwd
	 * @return
	 */
	public static CryptoKey makeDataEncryptionKey(String pwd){
		MessageDigest digester;
		
		// Get a sha256 instance
		try {
			digester = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e);	
		}
		
		// Hash the pwd
		try {
			digester.update(pwd.getBytes("UTF-8"));
		} catch ( UnsupportedEncodingException e) {
			// UTF-8 should always be supported in Java VM
			throw new RuntimeException("UTF-8 not supported", e);
		}
		byte[] key = digester.digest();
		
		// Turn the hash into a secretKey
		Key secretKey = new SecretKeySpec(key, CryptoAlgorithm.REV1DATA.keyAlgorithm());
		
		// Return a CryptoKey that we know can do data encryption via CryptoAlgorithm.REV1DATA
		return new CryptoKey((SecretKey)secretKey, CryptoAlgorithm.REV1DATA, Cipher.ENCRYPT_MODE);
	}
	
	
	/* Make Data Decryption Key
	 * 
	 * SEE MAKE DATA ENCRYPTION KEY - This process is identical
	 * except for step 3, when Cipher.DECRYPT_MODE is used:
	 * 
	 * 		1. SHA256 the password
	 * 		2. Turn the SHA256 bytes into a Key
	 * 		3. Create a CryptoKey with the created key and use Cipher.DECRYPT_MODE
	 *      4. Use CryptoKey.decrypt to decrypt the desired data.
	 * 
	 * Example: 
	 * 		CryptoKey keyToUse = makeDataDecryptionKey(lockedPassword);
	 * 		byte [] clearText = keyToUse.decrypt( encryptedBytes );
	 * 
	 * @param pwd
	 * @return
	 */
	public static CryptoKey makeDataDecryptionKey(String pwd){
		MessageDigest digester;
		
		// Get a sha256 instance
		try {
			digester = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e);	
		}
		
		// Hash the pwd
		try {
			digester.update(pwd.getBytes("UTF-8"));
		} catch ( UnsupportedEncodingException e) {
			// UTF-8 should always be supported in Java VM
			throw new RuntimeException("UTF-8 not supported", e);
		}
		byte[] key = digester.digest();
		
		// Turn the hash into a secretKey
		Key secretKey = new SecretKeySpec(key, CryptoAlgorithm.REV1DATA.keyAlgorithm());
		
		// Return a CryptoKey that we know can do data decryption via CryptoAlgorithm.REV1DATA
		return new CryptoKey((SecretKey)secretKey, CryptoAlgorithm.REV1DATA, Cipher.DECRYPT_MODE);
	}
		
	/*
	 * initBySecretKey
	 * 
	 * Initialize the key from an existing secret key
	 * 
	 * @param secretKey
	 * @param iv - the initialization vector, must be 16 bytes
	 * @param anAlgorithm
	 * @param mode - the initial cipher mode
	 * @throws CryptoException - when the initialization vector is not 16 bytes long
	 */
	private void initBySecretKey(final SecretKey secretKey, byte[] iv, final CryptoAlgorithm anAlgorithm, int mode){
		// Only 16 byte initialization vectors are accepted.
		if(iv.length != 16) {
			throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter);
		}
		
		this.algorithm = anAlgorithm;
		this.secretKey = secretKey;

		this.initializationVector = new IvParameterSpec(iv);
		
		// Initialize the cipher
		setMode(mode);
	}
	
	public SecretKey getSecretKey() {
		return secretKey;
	}

	
	/*
	 * initCipher
	 * 
	 * Initialize the cipher for a particular cryptographic algorithm
	 * 
	 * This method is private and synchronized because we do not want to be manipulating the
	 * cipher by any other mechanism.
	 * 
	 * @param  newMode - the desired initial mode (encrypt or decrypt)
	 * @param  algorithmStrings - the key and cipher algorithm names
	 * @throws CryptoException
	 */
	private synchronized void initCipher(int newMode, String[] algorithmStrings){	
		// Set the mode
		setMode(newMode);
	}

	public Boolean equals(CryptoKey key ) {
		if(algorithm != key.algorithm) {
			return false;
		}
		
		if( keyLength() != key.keyLength()) {
			return false;
		}
		
		if( ivLength() != key.ivLength() ) {
			return false;
		}
		
		byte[] myIV = initializationVector.getIV();
		byte[] theirIV = key.initializationVector.getIV();
		if(!Arrays.equals(myIV, theirIV)) {
			return false;
		}
		
		if( secretKey == null) {
			return key.secretKey == null ?  true : false;
		}
		
		if( key.secretKey == null) {
			return false;
		}
		
		if( !Arrays.equals(secretKey.getEncoded(), key.secretKey.getEncoded() ) ) {
			return false;
		}
		
		return true;
	}		
	
	/*  
	 * ivLength
	 * 
	 * returns 0 for CryptoAlgorithm.NONE and CryptoAlgorithm.UNKNOWN
	 * returns 128 for any other algorithm
	 * 
	 * Internal note: 
	 * 		THIS LOGIC MUST BE MAINTAINED!
	 * 		If you add algorithm's to the algorithm enum, or
	 * 		alter the keyLength and/or ivLength for existing algorithms then please
	 * 		update logic to reflect the correct key and ivLengths 
	 * 		for the relevant algorithms.
	 */	
	@Override
	public int ivLength() {
		if(algorithm == CryptoAlgorithm.NONE) {
			return 0;
		} else if(algorithm == CryptoAlgorithm.UNKNOWN) {
			return 0;
		} else {
			return IV_LENGTH;
		}
	}
	
	/*  
	 * keyLength
	 * 
	 * returns the number of bits in the secret key
	 * 
	 * Internal note: 
	 * 		THIS LOGIC MUST BE MAINTAINED!
	 * 		If you add algorithm's to the algorithm enum, or
	 * 		alter the keyLength and/or ivLength for existing algorithms then please
	 * 		update logic to reflect the correct key and ivLengths 
	 * 		for the relevant algorithms
	 */
	@Override
	public int keyLength() {
		return algorithm.keyLength();
	}
	
	/*
	 * encrypt
	 * 
	 * Encrypts the data found in the plainText byte array
	 * 
	 * @param plainText byte array containing the data you wish to encrypt
	 * @return encrypted bytes
	 */
	@Override
	public synchronized byte[] encrypt(byte[] plainText) {
		setMode(Cipher.ENCRYPT_MODE);		
		return performCipher(plainText);
	}
	
	/*
	 * decrypt
	 * 
	 * Decrypts the data found in the cryptoText byte array
	 * 
	 * @param cryptoText byte array containing the encrypted data to decrypt
	 * @return plain text bytes
	 */
	@Override
	public synchronized byte[] decrypt(byte[] cryptoText){
		setMode(Cipher.DECRYPT_MODE);
		return performCipher(cryptoText);
	}
	
	
	/*
	 * performCipher
	 * 
	 * Optionally performs a cipher operation on the passed bytes
	 * 
	 * @param before - byte array containing the stuff to change
	 */
	private byte[] performCipher(byte[] before) {
		try {
			// For NONE & UNKNOWN algorithms we don't perform any cipher operations
			if(algorithm == CryptoAlgorithm.NONE || algorithm == CryptoAlgorithm.UNKNOWN){
				return before;
			} else {
				return cipher.doFinal(before);
			}
		} catch(IllegalBlockSizeException e) {
			throw new CryptoException(CoreMessageCode.CryptoIllegalBlockSize, e);
		} catch(BadPaddingException e) {
			throw new CryptoException(CoreMessageCode.CryptoBadPadding, e);
		}
	}

	
	/*
	 * setMode
	 * 
	 * Changes the cryptographic operation mode 
	 * 		(Cipher.DECRYPT_MODE or Cipher.ENCRYPT_MODE)
	 * A synchronized call to ensure that only one set 
	 * of data is handled at a time
	 * 
	 * @param newMode
	 * @throws CryptoException
	 */
	public synchronized void setMode(int newMode) {
		// Check for NONE and UNKNOWN
		if(algorithm == CryptoAlgorithm.NONE || algorithm == CryptoAlgorithm.UNKNOWN){
			return;
		} else {

			// Make sure we have a valid mode specification
			if(newMode != Cipher.DECRYPT_MODE && newMode != Cipher.ENCRYPT_MODE){
				String [] modeString = {Integer.toString(newMode)};
				throw new CryptoException(CoreMessageCode.CryptoInvalidMode, modeString );
			}
			try {
				// synchronized means we are guaranteed not to try this from multiple threads
				// Create the cipher with the specified algorithm
				if(!algorithm.cipherAlgorithm().isEmpty()){
					cipher = Cipher.getInstance(algorithm.cipherAlgorithm());
				} else {
					cipher = Cipher.getInstance(CryptoAlgorithm.REV1KEY.cipherAlgorithm()); // default
				}
				// Initialize the cipher for the requested mode with the specified key
				cipher.init(newMode, secretKey, initializationVector);
			} catch (InvalidKeyException e) {
				throw new CryptoException(CoreMessageCode.CryptoInvalidKey, e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e);
			} catch (NoSuchAlgorithmException e) {
				String [] algorithmStrings = {algorithm.keyAlgorithm(), algorithm.cipherAlgorithm()};
				throw new CryptoException(CoreMessageCode.CryptoNoSuchAlgorithm, algorithmStrings, e);
			} catch (NoSuchPaddingException e) {
				String [] algorithmStrings = {algorithm.keyAlgorithm(), algorithm.cipherAlgorithm()};
				throw new CryptoException(CoreMessageCode.CryptoNoSuchPadding, algorithmStrings, e);
			}
		}
	}
	/*
	 * getEncoded
	 * 
	 * Returns the encoded secret key bytes.
	 */
	@Override
	public byte[] getEncoded() {
		// No reason to copy the secret for NONE or UNKNOWN, so we return an empty array.
		if(algorithm == CryptoAlgorithm.NONE || algorithm == CryptoAlgorithm.UNKNOWN){
			return(new byte[0]);
		}
		
		
		return(secretKey.getEncoded());
	}


	/*
	 * getCryptoAlgorithm
	 * 
	 * Returns the crypto algorithm being used by this CryptoKey
	 * 
	 * @return the algorithm being used
	 */
	public CryptoAlgorithm getCryptoAlgorithm(){
		return algorithm;
	}


	/*
	 * getCipher
	 * 
	 * Returns the cipher currently in use (useful for CipherStreams) 
	 * Note: Callers should call SetMode first
	 */
	public synchronized Cipher getCipher(){
		return cipher;
	}

	/*
	 * wrapWith
	 * 
	 * Creates a new WrappedKey from this key, then wraps that key with the provided
	 * CryptoKey.  The resulting WrappedKey is then returned.
	 * 
	 * Note that this is a convenience function, and is not necessarily
	 * something you want to call.  In general, you want the WrappedKey wrapping an unwrapped key, but 
	 * there may be exceptions.
	 * 
	 * @param wrapper - the wrapping key 
	 * @see WrappedKey
	 */
	public WrappedKey wrapWith(CryptoKey wrapper){
		WrappedKey wrapped = new WrappedKey(this);
		return wrapped.wrapWith(wrapper);
	}
	
	/*
	 * wrapWith
	 * 
	 * Creates a new WrappedKey from this key, then wraps that key with the provided
	 * WrappedKey.  The resulting WrappedKey is then returned.
	 * 
	 * Note that this is a convenience function, and is not necessarily
	 * something you want to call.  In general, you want the WrappedKey wrapping an unwrapped key, but 
	 * there may be exceptions.
	 * 
	 * @param wrapper - the wrapping key 
	 * @see WrappedKey
	 */
	public WrappedKey wrapWith(WrappedKey wrapper){
		WrappedKey wrapped = new WrappedKey(this);
		return wrapped.wrapWith(wrapper);
	}

	public void sanitize(){
		// Overwrite the secret with fresh random bits and mark the key as unusable
		String [] algorithmStrings = {algorithm.keyAlgorithm(), algorithm.cipherAlgorithm()};
		generateSecretKey(algorithmStrings);
		algorithm= CryptoAlgorithm.UNKNOWN;
		cipher = null;
	}

	/*
	 * Generate a new random secret key, or none for NONE and UNKNOWN.
	 */
	private void generateSecretKey(String[] algorithmStrings) {
		// Generate a new secret key
		if(algorithm == CryptoAlgorithm.NONE || algorithm == CryptoAlgorithm.UNKNOWN){
			secretKey = null;
		} else {
			KeyGenerator gen;
			try {
				gen = KeyGenerator.getInstance(algorithmStrings[0]); 
			} catch (NoSuchAlgorithmException e) {
				throw new CryptoException(CoreMessageCode.CryptoNoSuchAlgorithm, algorithmStrings, e);			
			}
			gen.init(keyLength());
			secretKey = gen.generateKey();
		}
	}

	public byte[] getIV() {
		return initializationVector.getIV();
	}

	public Boolean validate() {
		// TODO Validate keys
		return true;
	}
}
