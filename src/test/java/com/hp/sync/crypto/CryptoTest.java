/*
 * Exercises the crypto classes with the test settings and keystore loaded once for the class. It
 * checks a key stack in which the bottom key is wrapped by the master key and each higher key by
 * the one beneath it. It also checks a CryptoKey that encrypts through an output stream and, after
 * switching mode, decrypts through an input stream, and a SHA-256 CryptoSignature. Finally it
 * reads a configuration value stored MEK-encrypted.
 */
package com.hp.sync.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.configuration.Configuration;
import com.hp.test.TestSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Keys, key stacks over the master key of the test keystore, encrypting streams, signatures and a
 * MEK-encrypted setting (admin.dbpasswd, listed in test.mek.keys.pg).
 */
public class CryptoTest {
    @BeforeClass
    public static void settings() {
        TestSettings.load();
    }

    @Test
    public void keyStackWrapsEachKeyWithTheOneBelow() {
        WrappedKey customerKey = new WrappedKey(CryptoAlgorithm.REV1KEY);
        WrappedKey userKey = new WrappedKey(CryptoAlgorithm.REV1DATA);
        // After the two pushes, the stack holds the customer key wrapped by the master key and, on
        // top, the user key wrapped by the customer key. popKey and topKey hand back the keys
        // unwrapped, as the asserts below show.
        CryptoKeyStack stack = new CryptoKeyStack().pushKey(customerKey).pushKey(userKey);

        assertNotEquals(customerKey, stack.getKeys().get(0));
        assertEquals(customerKey, stack.getKeys().get(0).unwrapWith(CryptoMEK.getMasterKey()));
        assertNotEquals(userKey, stack.peekKey());
        assertEquals(userKey, stack.peekKey().unwrapWith(customerKey));
        assertEquals(userKey, stack.popKey());
        assertEquals(customerKey, stack.topKey());
    }

    @Test
    public void streamsRoundTripThroughTheKey() throws Exception {
        byte[] plain = "forty-two bytes of content, not a block multiple".getBytes(StandardCharsets.UTF_8);
        CryptoKey key = new CryptoKey(CryptoAlgorithm.REV1DATA);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The ciphertext is read only after try-with-resources has closed the stream, so anything
        // the stream writes on close is included.
        try (OutputStream out = new CryptoOutputStream(encrypted, key)) {
            out.write(plain);
        }
        // ISO-8859-1 maps every byte to one character, so any ciphertext decodes, and the search
        // shows the plaintext does not appear in it.
        assertFalse(new String(encrypted.toByteArray(), StandardCharsets.ISO_8859_1).contains("forty-two"));

        // The same key object was used for encryption and must be switched to DECRYPT_MODE before
        // the input stream uses it.
        key.setMode(Cipher.DECRYPT_MODE);
        try (InputStream in = new CryptoInputStream(new ByteArrayInputStream(encrypted.toByteArray()), key)) {
            assertArrayEquals(plain, IOUtils.toByteArray(in));
        }
    }

    @Test
    public void signatureMatchesItsContentOnly() {
        byte[] content = "block content".getBytes(StandardCharsets.UTF_8);
        String signature = sign(content);
        // The clone has equal bytes in a different array, so the signature depends only on
        // content, not on array identity.
        assertEquals(signature, sign(content.clone()));
        // Flips the lowest bit of byte 3, turning the 'c' of "block" into 'b', so a single-bit
        // change must give a different digest.
        content[3] ^= 1;
        assertNotEquals(signature, sign(content));
    }

    private static String sign(byte[] content) {
        CryptoSignature signature = new CryptoSignature(ContentSignatureType.SHA256);
        signature.update(content);
        return signature.digest();
    }

    @Test
    public void mekEncryptedSettingDecrypts() {
        // The raw setting begins with the current MEK generation followed by a colon;
        // getMEKEncryptedStringProperty decrypts it to the plain password "syncpw".
        assertTrue(Configuration.getStringProperty("admin.dbpasswd").startsWith(CryptoMEK.getMEKGeneration() + ":"));
        assertEquals("syncpw", Configuration.getMEKEncryptedStringProperty("admin.dbpasswd"));
    }
}
