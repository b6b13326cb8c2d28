package com.hp.sync.crypto;

import com.hp.sync.configuration.Configuration;
import com.hp.sync.crypto.exceptions.CryptoException;
import com.hp.sync.exceptions.CoreMessageCode;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Manages the master encryption keys held in the keystore
 * 
 */
public final class CryptoMEK {
    /**
     * Configuration property that names the keystore file. A null value makes loadMEK and getMEK
     * throw CryptoKeyStoreException.
     */
    private static final String         KEYSTORE_FILE = "keystore.file";
    private static final String         KEYSTORE_OBFUSCATOR = "keystore.obfuscator";
    private static final String         SEPARATOR = ":";

    /**
     * Keystore password
     */
    private static char[] mekPw;

    /**
     * Cached current key and its generation. -1 means not loaded yet. getMasterKey reloads while
     * it stays -1, so an empty keystore is read again on every call and masterKey stays null.
     */
    private static volatile CryptoKey   masterKey = null;
    private static volatile int         mekGeneration = -1;
    /**
     * Alias looked up when no numeric alias is found. With an empty keystore getKey returns null
     * for it.
     */
    private static volatile String      mekKeyName = "0";
    
    private CryptoMEK() {
    }
    
    /**
     * Loads the latest master encryption key and its generation number from the keystore
     */
    public static void loadMEK() {
        // Every alias must be a decimal generation number. Any other alias fails the whole load
        // with CryptoKeyStoreException. The highest number becomes the current key: aliases 1, 3,
        // 2 select 3.
        FileInputStream fis = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("jceks");
            String keystoreFilename = Configuration.getStringProperty(KEYSTORE_FILE);
            if (keystoreFilename == null) {
                throw new CryptoException(CoreMessageCode.CryptoKeyStoreException);
            }
            String obfuscation = Configuration.getStringProperty(KEYSTORE_OBFUSCATOR);
            // The same configured value is the keystore password and the key password. If the
            // property is missing, this line throws NullPointerException.
            mekPw = obfuscation.toCharArray();

            // A missing keystore file leaves fis null, which loads an empty keystore
            try {
                System.getProperty("user.dir");
                fis = new FileInputStream(keystoreFilename);
            } catch (FileNotFoundException fnfe) {
                fis = null;
            } catch (SecurityException se) {
                throw new CryptoException(CoreMessageCode.CryptoKeyStoreUnreadable, se);
            }

            // A null stream loads an empty keystore, so a missing file is not an error and leaves
            // no current key.
            keyStore.load(fis, mekPw);
            
            if (fis != null) {
                fis.close();
                // Cleared so the finally block does not close the stream a second time.
                fis = null;
            }
            
           int newGeneration = mekGeneration;
           String newKeyName = mekKeyName;
           Enumeration<String> aliases = keyStore.aliases();
           while (aliases.hasMoreElements()) {
               String keyName = aliases.nextElement();
               try {
                   int gen = Integer.parseInt(keyName);
                   // mekGeneration is only ever raised by this load, so a reload never moves to a
                   // lower generation than one already seen.
                   if (gen > newGeneration) {
                       newGeneration = gen;
                       newKeyName = keyName;
                   }                   
               } catch (NumberFormatException nfe) {
                   throw new CryptoException(CoreMessageCode.CryptoKeyStoreException);
               }
           }

           Key mekKey = keyStore.getKey(newKeyName, mekPw);
           if (mekKey == null) {
               // this is ok, and occurs if the keyStore is empty
               return;
           }
           
           // Rebuild the key for the REV1KEY key algorithm from its encoded bytes
           Key secretKey = new SecretKeySpec(mekKey.getEncoded(), CryptoAlgorithm.REV1KEY.keyAlgorithm());
           
           masterKey = new CryptoKey((SecretKey)secretKey, CryptoAlgorithm.REV1KEY, Cipher.ENCRYPT_MODE);
           mekKeyName = newKeyName;
           mekGeneration = newGeneration;
            
        } catch (IllegalArgumentException e) {
            // SecretKeySpec raises this when the stored key has empty encoded bytes.
            throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(CoreMessageCode.CryptoNoSuchAlgorithm); 
        } catch (CertificateException e) {
            throw new CryptoException(CoreMessageCode.CryptoCertificateException, e); 
        } catch (IOException e) {
            throw new CryptoException(CoreMessageCode.CryptoKeyStoreUnreadable, e); 
        } catch (UnrecoverableKeyException e) {
            throw new CryptoException(CoreMessageCode.CryptoKeyUnrecoverable, e); 
        } catch (KeyStoreException e) {
            throw new CryptoException(CoreMessageCode.CryptoKeyStoreException, e); 
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                     throw new CryptoException(CoreMessageCode.CryptoKeyStoreUnreadable, e); 
                }
            }
        }
    }
    
    /**
     * Returns a master encryption key for a given generation, or the current
     * master key if the generation is not in the keystore
     * 
     * @param generation key generation to look up
     * @return the master encryption key
     */
    public static CryptoKey getMEK(int generation) {
        // The current generation comes from the cache. Any other generation reopens the keystore
        // on each call.
        if (generation == mekGeneration) {
            return getMasterKey();
        }
        
        FileInputStream fis = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("jceks");
            String keystoreFilename = Configuration.getStringProperty(KEYSTORE_FILE);
            if (keystoreFilename == null) {
                throw new CryptoException(CoreMessageCode.CryptoKeyStoreException);
            }
            
            // A missing keystore file leaves fis null, which loads an empty keystore
            try {
                fis = new FileInputStream(keystoreFilename);
            } catch (FileNotFoundException fnfe) {
                fis = null;
            } catch (SecurityException se) {
                throw new CryptoException(CoreMessageCode.CryptoKeyStoreUnreadable, se);
            }
            
            String obfuscation = Configuration.getStringProperty(KEYSTORE_OBFUSCATOR);
            mekPw = obfuscation.toCharArray();
            keyStore.load(fis, mekPw);
            
            if (fis != null) {
                fis.close();
            }
            
           Enumeration<String> aliases = keyStore.aliases();
           while (aliases.hasMoreElements()) {
               String keyName = aliases.nextElement();
               try {
                   int gen = Integer.parseInt(keyName);
                   // Matching is numeric, so alias "007" matches generation 7. A non-numeric alias
                   // met before the match throws.
                   if (gen == generation) {
                       Key mekKey = keyStore.getKey(keyName, mekPw);
                       
                       // Rebuild the key for the REV1KEY key algorithm from its encoded bytes
                       Key secretKey = new SecretKeySpec(mekKey.getEncoded(), CryptoAlgorithm.REV1KEY.keyAlgorithm());
                       
                       return new CryptoKey((SecretKey)secretKey, CryptoAlgorithm.REV1KEY, Cipher.ENCRYPT_MODE);
                   }                   
               } catch (NumberFormatException nfe) {
                   throw new CryptoException(CoreMessageCode.CryptoKeyStoreException);
               }
           }

        } catch (IllegalArgumentException e) {
            throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(CoreMessageCode.CryptoNoSuchAlgorithm, e); 
        } catch (CertificateException e) {
            throw new CryptoException(CoreMessageCode.CryptoCertificateException, e); 
        } catch (IOException e) {
            throw new CryptoException(CoreMessageCode.CryptoKeyStoreUnreadable, e); 
        } catch (UnrecoverableKeyException e) {
            throw new CryptoException(CoreMessageCode.CryptoKeyUnrecoverable, e); 
        } catch (KeyStoreException e) {
            throw new CryptoException(CoreMessageCode.CryptoKeyStoreException, e); 
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                     throw new CryptoException(CoreMessageCode.CryptoKeyStoreUnreadable, e); 
                }
            }
        }
        
        // A generation with no alias falls back to the current master key rather than failing.
        return getMasterKey();
    }

    /**
     * Returns Master Encryption Key
     * 
     * @return the current master encryption key
     */
    public static CryptoKey getMasterKey(){
        if (mekGeneration == -1) {
            loadMEK();
        }
        return masterKey;
    }
    
    /**
     * Returns Master Encryption Key generation
     * 
     * @return the current master key generation
     */
    public static int getMEKGeneration(){
        getMasterKey();
        return mekGeneration;
    }
    
    /**
     * Encrypt a string using the MasterKey
     * 
     * @param txt String to encrypt, encoded as UTF-8
     * @return key generation, separator and Base64 encoded representation of the encrypted binary
     */
    public static String encrypt(String txt) {
        try {
            // Null passes through as null.
            if (txt == null) {
                return null;
            }

            // The master secret key is reused under the REV1DATA algorithm for data.
            CryptoKey dataMEK = new CryptoKey(getMasterKey().getSecretKey(), CryptoAlgorithm.REV1DATA, Cipher.ENCRYPT_MODE);
            
            // Output is the generation, ':' and the Base64 ciphertext, e.g. generation 3 gives
            // "3:" followed by the Base64 text. decrypt relies on this layout.
            return String.valueOf(getMEKGeneration())+SEPARATOR+ Base64.encodeBase64String(dataMEK.encrypt(txt.getBytes("UTF-8")));
            
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported", e); 
        }
    }

    /**
     * Decrypt a string using the master key of its generation
     * 
     * @param txt key generation, separator and Base64 encoded representation of the encrypted binary
     * @return decrypted string, decoded as UTF-8
     */
    public static String decrypt(String txt) {
        if (txt == null) {
            return null;
        }
        
        int i = txt.indexOf(SEPARATOR);
        // Rejects both a missing separator (-1) and an empty generation prefix (0).
        if (i < 1) {
            throw new CryptoException(CoreMessageCode.CryptoInvalidKey);
        }
        // A non-numeric prefix throws NumberFormatException, not CryptoException.
        int gen = Integer.parseInt(txt.substring(0, i));

        try {
            CryptoKey dataMEK = new CryptoKey(getMEK(gen).getSecretKey(), CryptoAlgorithm.REV1DATA, Cipher.ENCRYPT_MODE);
            
            // Everything after the first ':' is Base64, which never contains ':'.
            byte[] decryptedBytes = dataMEK.decrypt(Base64.decodeBase64(txt.substring(i+1)));
    
            return new String(decryptedBytes, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported", e); 
        }
    }

}
