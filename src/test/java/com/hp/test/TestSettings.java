package com.hp.test;

import com.hp.sync.crypto.CryptoMEK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Settings for tests: test.properties from the test class path plus a JCEKS keystore made with
 * keytool under the build folder, written to a file that the system property "config.file" then
 * names. Keys listed under "test.mek.keys" (or any "test.mek.keys.*" key), comma separated, hold
 * plain values in test.properties and are MEK-encrypted in the written file.
 */
public final class TestSettings {
    public static final String MEK_KEYS = "test.mek.keys";
    /** Keystore password; the generation 1 key is the master encryption key. */
    private static final String KEYSTORE_PASSWORD = "keystore.obfuscator";

    private static Properties plain;
    private static final Set<String> mekKeys = new HashSet<>();
    private static File dir;
    private static int written;

    private TestSettings() {
    }

    /**
     * Makes the keystore and the settings file once and points "config.file" at it.
     */
    public static synchronized void load() {
        if (plain != null) {
            return;
        }
        Properties base = new Properties();
        try (InputStream in = TestSettings.class.getResourceAsStream("/test.properties")) {
            base.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String name : base.stringPropertyNames()) {
            if (name.equals(MEK_KEYS) || name.startsWith(MEK_KEYS + ".")) {
                for (String key : base.getProperty(name).split(",")) {
                    if (!key.trim().isEmpty()) {
                        mekKeys.add(key.trim());
                    }
                }
            }
        }
        dir = new File(buildFolder(), "test-settings");
        dir.mkdirs();
        File keystore = new File(dir, "mek.jceks");
        String password = base.getProperty(KEYSTORE_PASSWORD);
        if (!keystore.isFile()) {
            keytool(keystore, password);
        }
        base.setProperty("keystore.file", keystore.getAbsolutePath());
        plain = base;
        write();
    }

    /**
     * Sets one key (null removes it) and writes a new settings file.
     *
     * @return the previous plain value, to put back after the test
     */
    public static synchronized String set(String key, String value) {
        load();
        String previous = plain.getProperty(key);
        if (value == null) {
            plain.remove(key);
        } else {
            plain.setProperty(key, value);
        }
        write();
        return previous;
    }

    /**
     * Writes the plain values first so that CryptoMEK finds the keystore, then the copy with the
     * MEK keys encrypted. Each write goes to a new file so Configuration sees the change.
     */
    private static void write() {
        store(plain);
        Properties copy = new Properties();
        copy.putAll(plain);
        for (String key : mekKeys) {
            if (copy.getProperty(key) != null) {
                copy.setProperty(key, CryptoMEK.encrypt(copy.getProperty(key)));
            }
        }
        store(copy);
    }

    private static void store(Properties props) {
        File file = new File(dir, "settings-" + (++written) + ".properties");
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, "written by TestSettings");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("config.file", file.getAbsolutePath());
    }

    private static void keytool(File keystore, String password) {
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genseckey", "-alias", "1", "-keyalg", "AES",
                "-keysize", "256", "-storetype", "JCEKS", "-keystore", keystore.getAbsolutePath(),
                "-storepass", password, "-keypass", password);
        pb.redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        try {
            if (pb.start().waitFor() != 0) {
                throw new IllegalStateException("keytool failed for " + keystore);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /**
     * The folder above test-classes, i.e. the Maven build folder.
     */
    private static File buildFolder() {
        try {
            return new File(TestSettings.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .getParentFile();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
