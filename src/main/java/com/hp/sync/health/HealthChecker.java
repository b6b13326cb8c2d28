package com.hp.sync.health;

import com.hp.sync.configuration.Configuration;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.util.concurrent.TimeUnit;

public abstract class HealthChecker {
  private static final ISyncLogger LOGGER = LogManager.getLogger(HealthChecker.class);

  /**
   * Default for {@link HealthChecker#getInterval(TimeUnit)}.
   */
  private static final long DEFAULT_INTERVAL = 5000L;

  /**
   * Used in log messages and as the last segment of the interval config key.
   */
  private final String simpleName = getClass().getSimpleName();

  private long statusBitPosition;
  private int count = 0;

  protected HealthChecker() {
  }

  long getStatusBitPosition() {
    return statusBitPosition;
  }

  void setStatusBitPosition(int position) {
    statusBitPosition = position;
  }

  /**
   * Any exception from onCheck yields false. The warning logs only the class name, not the
   * exception.
   */
  boolean check() {
    boolean isOk = false;
    try {
      LOGGER.trace("checking health start");
      isOk = onCheck();
      LOGGER.trace("checking health end");
    } catch (Exception e) {
      LOGGER.warn("{0} - error encountered during health check.", simpleName);
    }

    return isOk;
  }

  /**
   * Subclasses must implement this method. This method must return true if the health status is okay,
   * false otherwise.
   *
   * @return this method must return true if the health status is okay,
   * false otherwise.
   */
  protected abstract boolean onCheck();

  /**
   * Reads key <prefix>.health.checker.<SimpleName>.interval, e.g.
   * "app.health.checker.DbConnectivityHealthChecker.interval". HealthMonitor schedules with this
   * value as milliseconds whatever timeunit is given.
   */
  public long getInterval(TimeUnit timeunit) {
    return Configuration.getLongProperty(HealthMonitor.onlyInstance().getConfigPrefix() + ".health.checker" +
            "." + simpleName + ".interval", DEFAULT_INTERVAL);
  }

  protected void logError(String message, Exception e) {
    // Logs failures 1, 11, 21 and so on. The counter is per instance and is never reset on
    // success.
    if (count++ % 10 == 0) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.error(e, message);
      } else {
        LOGGER.error(message + ":" + e.getMessage());
      }
    }
  }
}
