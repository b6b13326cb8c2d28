package com.hp.sync.util;

import com.hp.sync.exceptions.MessageCode;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resolves message codes to text from resource bundles, each loaded with the context class
 * loader and default locale of the calling thread that loads it.
 */
public final class MessageCodeManager {

    public static final String CORE_RESOURCE_BUNDLE_NAME = "Messages";

    /**
     * Cache to avoid unnecessary repeated loading of the message resources
     */
    private static ResourceBundle coreResBundleCache = null;
    private static ResourceBundle appResBundleCache = null;
    private static String appResBundleCacheName = null;

    private MessageCodeManager() {
    }

    /**
     * Method to load (populate initial reference) or return handle of the core message resource bundle
     */
    private synchronized static ResourceBundle getCoreResourceBundle() {
        // Methods are synchronized, so concurrent first calls load the bundle only once; later
        // locale changes never reload it.
        if (coreResBundleCache == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            coreResBundleCache = ResourceBundle.getBundle(CORE_RESOURCE_BUNDLE_NAME, Locale.getDefault(), loader);
        }

        return coreResBundleCache;
    }

    /**
     * Method to load (populate initial reference) or return handle of the application message resource bundle
     */
    private synchronized static ResourceBundle getAppResourceBundle(String appResBundleName) {
        if (appResBundleCache == null || !appResBundleName.equals(appResBundleCacheName)) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            appResBundleCache = ResourceBundle.getBundle(appResBundleName, Locale.getDefault(), loader);
            appResBundleCacheName = appResBundleName;
        }

        return appResBundleCache;
    }

    /**
     * Method to look up the {@link com.hp.sync.exceptions.MessageCode} association and return the message
     *
     * @param code The code to look up
     */
    public static String getString(final MessageCode code) {
        String resBundleName = code.getResBundleName();

        // The bundle name comparison is exact and case-sensitive. A key missing from the bundle
        // makes getString throw MissingResourceException.
        if (resBundleName.equals(CORE_RESOURCE_BUNDLE_NAME)) {
            return getCoreResourceBundle().getString(code.getName());
        }
        else {
            return getAppResourceBundle(resBundleName).getString(code.getName());
        }
    }
}
