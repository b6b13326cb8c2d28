package com.hp.sync.configuration;

import com.hp.sync.crypto.CryptoMEK;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.infinispan.client.hotrod.configuration.ConfigurationBuilder;
import org.infinispan.commons.marshall.JavaSerializationMarshaller;

/**
 * Static access to the settings file named by the system property "config.file". The file is read
 * again when that path or the file's modification time or size changes. An unset path or a
 * missing file gives no settings.
 */
public final class Configuration {
    public static final String CONFIG_FILE_PROPERTY = "config.file";
    /**
     * Hot Rod servers for the distributed cache, as host:port entries separated by commas.
     */
    private static final String HOTROD_SERVERS = "infinispan.hotrod.servers";

    private static Properties properties = new Properties();
    private static String loadedPath;
    private static long loadedModified = -1;
    private static long loadedLength = -1;

    private Configuration() {
    }

    private static synchronized Properties getProperties() {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        File file = path == null ? null : new File(path);
        long modified = file == null ? -1 : file.lastModified();
        long length = file == null ? -1 : file.length();
        if (path == null ? loadedPath != null : !path.equals(loadedPath) || modified != loadedModified
                || length != loadedLength) {
            Properties fresh = new Properties();
            if (file != null && file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    fresh.load(in);
                } catch (IOException e) {
                    throw new UncheckedIOException("Cannot read settings file " + path, e);
                }
            }
            properties = fresh;
            loadedPath = path;
            loadedModified = modified;
            loadedLength = length;
        }
        return properties;
    }

    /**
     * @return the trimmed value, or null when the key is not set
     */
    public static String getStringProperty(String key) {
        String value = getProperties().getProperty(key);
        return value == null ? null : value.trim();
    }

    public static String getStringProperty(String key, String defaultValue) {
        String value = getStringProperty(key);
        return value == null ? defaultValue : value;
    }

    /**
     * @return the value, or null when the key is not set; a value that is not a number throws
     *         NumberFormatException
     */
    public static Integer getIntProperty(String key) {
        String value = getStringProperty(key);
        return value == null ? null : Integer.valueOf(value);
    }

    public static int getIntProperty(String key, int defaultValue) {
        Integer value = getIntProperty(key);
        return value == null ? defaultValue : value;
    }

    /**
     * @return the value, or null when the key is not set; a value that is not a number throws
     *         NumberFormatException
     */
    public static Long getLongProperty(String key) {
        String value = getStringProperty(key);
        return value == null ? null : Long.valueOf(value);
    }

    public static long getLongProperty(String key, long defaultValue) {
        Long value = getLongProperty(key);
        return value == null ? defaultValue : value;
    }

    public static boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getStringProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * @return the comma separated entries, trimmed, without empty ones; an empty array when the key
     *         is not set
     */
    public static String[] getStringArrayProperty(String key) {
        String value = getStringProperty(key);
        List<String> entries = new ArrayList<>();
        if (value != null) {
            for (String entry : value.split(",")) {
                if (!entry.trim().isEmpty()) {
                    entries.add(entry.trim());
                }
            }
        }
        return entries.toArray(new String[entries.size()]);
    }

    public static List<String> getStringList(String key) {
        return new ArrayList<>(Arrays.asList(getStringArrayProperty(key)));
    }

    /**
     * @return the value decrypted with the master encryption key, or null when the key is not set
     */
    public static String getMEKEncryptedStringProperty(String key) {
        return CryptoMEK.decrypt(getStringProperty(key));
    }

    /**
     * Hot Rod client settings for the distributed cache. With no servers set the client uses its
     * own default of 127.0.0.1:11222. Keys and values go as plain Java serialization: the client's
     * default JBoss River marshaller cannot start on Java 9 and later.
     */
    public static org.infinispan.client.hotrod.configuration.Configuration getInfinispanConfiguration() {
        ConfigurationBuilder builder = new ConfigurationBuilder().marshaller(new JavaSerializationMarshaller());
        for (String server : getStringArrayProperty(HOTROD_SERVERS)) {
            builder.addServers(server);
        }
        return builder.build();
    }
}
