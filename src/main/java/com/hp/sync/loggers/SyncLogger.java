/*
 * Adapts a log4j Logger to ISyncLogger: every level method ends in log(level, throwable, msg,
 * params), which returns at once when the level is off. Otherwise it puts the common properties
 * and logger name into the thread's ThreadContext, builds a structured-data prefix with device id,
 * request id and thread id, logs the combined text, and finally removes the keys it put. The
 * deviceId and reqId keys are only read here and become "-" when absent.
 */
package com.hp.sync.loggers;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.message.MessageFormatMessage;
import org.apache.logging.log4j.message.ParameterizedMessage;
import org.apache.logging.log4j.message.StructuredDataMessage;

/**
 * SyncLogger is the internal implementation for the ISyncLogger interface and is
 * used by the Longeron product to log information (trace, debug) and errors.
 */
public class SyncLogger implements ISyncLogger {

    private final Logger logger;

    SyncLogger(final Logger internalLogger) {
        this.logger = internalLogger;
    }

    /**
     * With parameters, msg is formatted with MessageFormat placeholders, not log4j "{}": "id {0}"
     * with 7 gives "id 7". Without parameters msg is used as is. Either way the result is appended
     * after the structured-data text.
     */
    private static ParameterizedMessage createMessage(final StructuredDataMessage structuredData, final String msg,
            final Object... params) {
        if (params != null && params.length > 0) {
            return new ParameterizedMessage("{}{}", structuredData.getFormattedMessage(),
                    new MessageFormatMessage(msg, params).getFormattedMessage());
        } else {
            return new ParameterizedMessage("{}{}", structuredData.getFormattedMessage(), msg);
        }
    }

    /**
     * Copies deviceId and reqId from the thread into the message; it does not change them in the
     * ThreadContext.
     */
    private StructuredDataMessage setLoggerProperties() {
        final String deviceId = ThreadContext.containsKey("deviceId") ? ThreadContext.get("deviceId") : "-";
        final String reqId = ThreadContext.containsKey("reqId") ? ThreadContext.get("reqId") : "-";

        LogManager.setCommonProperties();
        // The wrapped logger's name is exposed through the ThreadContext for the duration of one
        // call.
        ThreadContext.put("loggerName", this.logger.getName());
        StructuredDataMessage structuredData = LogManager.getStructuredDataTemplate();
        structuredData.put("deviceId", deviceId);
        structuredData.put("reqId", reqId);
        structuredData.put("threadId", String.valueOf(Thread.currentThread().getId()));
        return structuredData;
    }

    /**
     * Removes only the keys this class put; deviceId and reqId stay on the thread. Earlier values
     * under the removed keys are not restored.
     */
    private void unsetLoggerProperties() {
        ThreadContext.remove("loggerName");
        LogManager.unsetCommonProperties();
    }

    @Override
    public void trace(final String msg, final Object... params) {
        this.log(Level.TRACE, msg, params);
    }

    @Override
    public void debug(final String msg, final Object... params) {
        this.log(Level.DEBUG, msg, params);
    }

    @Override
    public void info(final String msg, final Object... params) {
        this.log(Level.INFO, msg, params);
    }

    @Override
    public void warn(final String msg, final Object... params) {
        this.log(Level.WARN, msg, params);
    }

    @Override
    public void error(final String msg, final Object... params) {
        this.log(Level.ERROR, msg, params);
    }

    @Override
    public void fatal(final String msg, final Object... params) {
        this.log(Level.FATAL, msg, params);
    }

    @Override
    public void trace(final Throwable t, final String msg, final Object... params) {
        this.log(Level.TRACE, t, msg, params);
    }

    @Override
    public void debug(final Throwable t, final String msg, final Object... params) {
        this.log(Level.DEBUG, t, msg, params);
    }

    @Override
    public void info(final Throwable t, final String msg, final Object... params) {
        this.log(Level.INFO, t, msg, params);
    }

    @Override
    public void warn(final Throwable t, final String msg, final Object... params) {
        this.log(Level.WARN, t, msg, params);
    }

    @Override
    public void error(final Throwable t, final String msg, final Object... params) {
        this.log(Level.ERROR, t, msg, params);
    }

    @Override
    public void fatal(final Throwable t, final String msg, final Object... params) {
        this.log(Level.FATAL, t, msg, params);
    }

    /**
     * A null Throwable means no stack trace is attached.
     */
    protected void log(final Level lvl, final String msg, final Object... params) {
        this.log(lvl, null, msg, params);
    }

    protected void log(final Level lvl, final Throwable t, final String msg, final Object... params) {
        // Checked first, so a disabled level neither formats the message nor touches the
        // ThreadContext.
        if (!this.logger.isEnabled(lvl)) return;

        // A failure while formatting or logging, such as a malformed MessageFormat pattern, is
        // printed to System.err and never reaches the caller.
        try {
            StructuredDataMessage structuredData = this.setLoggerProperties();
            this.logger.log(lvl, createMessage(structuredData, msg, params), t);
        } catch (Exception e) {
            System.err.print("Logging Error: ");
            e.printStackTrace();
        } finally {
            // Runs even after a failure, so the thread's context is cleared on every path past the
            // level check.
            this.unsetLoggerProperties();
        }
    }

    /**
     * The level checks go straight to the wrapped logger and set no context.
     */
    @Override
    public boolean isFatalEnabled() {
        return this.logger.isFatalEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return this.logger.isErrorEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        return this.logger.isWarnEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return this.logger.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return this.logger.isInfoEnabled();
    }

    @Override
    public boolean isTraceEnabled() {
        return this.logger.isTraceEnabled();
    }
}
