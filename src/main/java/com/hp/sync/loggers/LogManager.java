/*
 * Hands out one cached ISyncLogger wrapper per log4j logger name and holds the process-wide values
 * that SyncLogger copies into the log4j ThreadContext around each log call. getLogger reads the
 * concurrent map first and enters the synchronized createLogger only on a miss, which checks again
 * so racing threads share one wrapper. configure fills in the process id and application name;
 * until it runs, both stay "-". The template and set/unset helpers are package-private and are
 * called by SyncLogger.
 */
package com.hp.sync.loggers;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.lang.management.ManagementFactory;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.message.StructuredDataMessage;

/**
 * Manages loggers for the Longeron product.
 */
public final class LogManager {

	/**
	 * Hidden constructor
	 */
    private LogManager() {
    }

    private final static String NILVALUE = "-";
    private final static String LongeronVersion = "1";

    /**
     * Stays "-" until configure is called.
     */
    private static String processId = NILVALUE;
    private static String applicationName = NILVALUE;

	/**
	 * Keyed by logger name; written only inside createLogger.
	 */
	private static ConcurrentHashMap<String, ISyncLogger> _syncLoggerMap = new ConcurrentHashMap<String, ISyncLogger>();

    private static String structuredDataId = "hpSDID@11";

    /**
     * Gets the logger with the given source class name
     * @param sourceClazz the class that uses the logger
     * @return the logger
     */
    public static ISyncLogger getLogger(final Class<?> sourceClazz) {
        return getLogger(sourceClazz.getName());
    }

    /**
     * Gets the logger with the given name
     * @param loggerName the name of the logger
     * @return the logger
     */
    public static ISyncLogger getLogger(final String loggerName) {
        // A null or empty name throws IllegalArgumentException before any lookup.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(loggerName), "loggerName cannot be null or empty");

        ISyncLogger logger = _syncLoggerMap.get(loggerName);
        return logger != null ? logger : createLogger(loggerName);
    }

    /**
     * The second lookup under the lock means a thread that lost the race returns the wrapper the
     * winner stored instead of replacing it.
     */
    private static synchronized ISyncLogger createLogger(final String loggerName) {
        if (_syncLoggerMap.containsKey(loggerName)) {
            return _syncLoggerMap.get(loggerName);
        }

        Logger internalLogger = org.apache.logging.log4j.LogManager.getLogger(loggerName);
        ISyncLogger syncLogger = new SyncLogger(internalLogger);
        _syncLoggerMap.put(loggerName, syncLogger);

        return syncLogger;
    }

    static StructuredDataMessage getStructuredDataTemplate()
    {
        // A fresh message each call, so values put by one log call never show up in another.
        return new StructuredDataMessage(structuredDataId, "", "");
    }

    /**
     * Puts the same four keys that unsetCommonProperties removes; the two must stay in step.
     */
    static void setCommonProperties()
    {
        ThreadContext.put("version", LongeronVersion);
        ThreadContext.put("messageId", NILVALUE);
        ThreadContext.put("appName", applicationName);
        ThreadContext.put("procId", processId);
    }

    static void unsetCommonProperties()
    {
        ThreadContext.remove("version");
        ThreadContext.remove("messageId");
        ThreadContext.remove("appName");
        ThreadContext.remove("procId");
    }

    public static void configure(final String appName)
    {
        // process Id
    	String jvmName = ManagementFactory.getRuntimeMXBean().getName();
    	// The text before "@" is taken as the id, e.g. "1234@host" gives "1234"; if that text is
    	// not a number, Long.valueOf throws NumberFormatException.
    	String[] ids = jvmName.split("@");
        String procId = Long.valueOf(ids[0]).toString();

        processId = procId.isEmpty() ? NILVALUE : procId;
        // A null or empty name falls back to "-".
        applicationName = appName == null || appName.isEmpty() ? NILVALUE : appName;
    }
}
