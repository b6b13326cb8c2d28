/*
 * Defines a leveled logging contract with six severities, each taking a message and optional
 * parameters, with or without a Throwable, plus one check per level so callers can skip costly
 * argument building when that level is off.
 */
package com.hp.sync.loggers;

/**
 * SyncLogger is an interface to be used by the Longeron
 * product to log information (trace, debug) and errors.
 */
public interface ISyncLogger {
	public void trace(String msg, Object... params);
	public void trace(Throwable t, String msg, Object... params);
	public void debug(String msg, Object... params);
	public void debug (Throwable t, String msg, Object... params);
	public void info(String msg, Object... params);
	public void info(Throwable t, String msg, Object... params);
	public void warn(String msg, Object... params);
	public void warn(Throwable t, String msg, Object... params);
	public void error(String msg, Object... params);
	public void error(Throwable t, String msg, Object... params);
	public void fatal(String msg, Object... params);
	public void fatal(Throwable t, String msg, Object... params);

	/**
	 * Each check tells whether a call at that level would be written at all.
	 */
	public boolean isFatalEnabled();
	public boolean isErrorEnabled();
	public boolean isWarnEnabled();
    public boolean isDebugEnabled();
	public boolean isInfoEnabled();
	public boolean isTraceEnabled();
}
