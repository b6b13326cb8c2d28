/*
 * Runs a configured set of HealthChecker classes periodically on one shared scheduled pool and
 * folds their results into a single 64-bit status word. The singleton reads the config prefix and
 * the checker class names once, at construction. start instantiates each class, gives it a bit
 * position and schedules it; each run then sets or clears that bit. isOkay reports healthy only
 * while no bit is set.
 */
package com.hp.sync.health;

import com.google.common.base.Strings;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HealthMonitor {
  private static final ISyncLogger LOGGER = LogManager.getLogger(HealthMonitor.class);

  private static final String CONFIG_PREFIX_NAME = "health.monitor.configPrefixName";

  private final String configPrefix;
  private final String[] checkerClasses;
  private final AtomicBoolean running = new AtomicBoolean(false);

  private volatile ScheduledExecutorService scheduledExecutorService;

  /**
   * Consists of bit 0-63.
   * Each health check will be assigned a position.
   * If a health check returns an error status it sets the bit,
   * otherwise it clears the bit.
   */
  private volatile long statusBits = 0;

  private HealthMonitor() {
    configPrefix = Configuration.getStringProperty(CONFIG_PREFIX_NAME);
    // With no prefix the checker list stays empty, so start schedules nothing and isOkay stays
    // true.
    if (Strings.isNullOrEmpty(configPrefix)) {
      checkerClasses = new String[0];
      LOGGER.info("{0} not defined. Health checks not enabled.", CONFIG_PREFIX_NAME);
      return;
    }

    final String checkersConfigName = configPrefix + ".health.checkers";
    checkerClasses = Configuration.getStringArrayProperty(checkersConfigName);
    LOGGER.debug("{0} checker(s) found", checkerClasses.length);
  }

  public static HealthMonitor onlyInstance() {
    return LazyHolder.INSTANCE;
  }

  protected String getConfigPrefix() {
    return configPrefix;
  }

  public synchronized void start() {
    if (running.get()) {
      // do nothing, already started...
      return;
    }

    LOGGER.info("Starting HealthMonitor");

    scheduledExecutorService = Executors.newScheduledThreadPool(5);

    statusBits = 0;
    // Only classes that instantiate get a position, because the increment follows newInstance.
    // Since 1L << n uses n mod 64, a 65th checker would share bit 0 with the first. Resetting
    // statusBits first makes a restart begin healthy.
    int statusBitPosition = 0;
    for (final String checkerClassName : checkerClasses) {
      try {
        /**
         * Instantiate and cast checker to desired type.
         * If cast fails, will throw a ClassCastException.
         */
        final HealthChecker checker = (HealthChecker) Class.forName(checkerClassName).newInstance();
        checker.setStatusBitPosition(statusBitPosition++);
        LOGGER.info("Scheduling {0} every {1}ms",
                checkerClassName, checker.getInterval(TimeUnit.MILLISECONDS));

        // The interval comes from configuration, defaulting to 5000, and is treated as
        // milliseconds. The first run waits one interval, and each later run starts one interval
        // after the previous one ends.
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
          @Override
          public void run() {
            final boolean isOk = checker.check();
            LOGGER.trace("{0} - health check completed, status={1}", checker.getClass().getSimpleName(), isOk);
            setHealthCheckStatus(checker, isOk);
          }
        }, checker.getInterval(TimeUnit.MILLISECONDS),
                checker.getInterval(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
      } catch (Exception e) {
        LOGGER.error("Could not instantiate HealthChecker with classname {0}, error={1}, ignoring",
                checkerClassName,
                e.getMessage());
      }
    }

    running.set(true);
  }

  private synchronized void setHealthCheckStatus(HealthChecker checker, boolean isOk) {
    if (isOk) {
      // Example: with bit position 2 and statusBits 0b101, a pass clears the word to 0b001; a
      // later failure at position 1 then sets it to 0b011.
      statusBits &= ~(1L << checker.getStatusBitPosition());
    } else {
      statusBits |= 1L << checker.getStatusBitPosition();
    }
  }

  public boolean isRunning() {
    return running.get();
  }

  public synchronized void stop() {
    if (!running.get()) {
      // do nothing, not started...
      return;
    }

    LOGGER.info("Stopping HealthMonitor");
    running.set(false);
    // shutdownNow interrupts running checks, but statusBits is kept, so isOkay still reflects the
    // last results after stopping.
    scheduledExecutorService.shutdownNow();
    scheduledExecutorService = null;
  }

  public synchronized boolean isOkay() {
    return statusBits == 0;
  }

  // holder ensures thread safe lazy instantiation of singleton.
  private static class LazyHolder {
    private static final HealthMonitor INSTANCE = new HealthMonitor();
  }
}
