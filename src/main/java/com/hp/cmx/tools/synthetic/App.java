/*
 * Runs one synthetic check against an API server chosen on the command line. main parses the
 * options, sets up the file logger, then runs this object on a pool thread while the main thread
 * enforces the time limit. run logs in with one retry, loads the user and two named devices,
 * executes the selected scenario and then deletes what AssetCleaner queued. Options, API objects
 * and the scenario name live in static fields shared by the two threads. The process ends through
 * System.exit, with a code taken from a Status, on whichever thread reaches it first.
 */
package com.hp.cmx.tools.synthetic;

import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.sdk.api.AdminApi;
import com.hp.cmx.sdk.api.ApiContext;
import com.hp.cmx.sdk.api.AssetApi;
import com.hp.cmx.sdk.api.ResourceHelper;
import com.hp.sync.crypto.WrappedKey;

import java.io.FileInputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.log4j.Logger;

public final class App implements Runnable {

	static Logger syntheticTransLogger;

	private static final String DEVICE_NAME1 = "Synthetic Tool Device1";
	private static final String DEVICE_NAME2 = "Synthetic Tool Device2";

	private static final long INITIAL_WAIT_TIME = 10000;
	private static ToolOptions options;

	private Device device1;
	private Device device2;

	private ResourceHelper resHelper;

	private static ApiContext apiContext;
	private static AdminApi adminApi;
	private static AssetApi assetApi;
	private static WrappedKey workspacekey;
	/**
	 * Stays empty until run reads the scenario, so a failure logged before that point reads
	 * "Scenario failed: " with no name.
	 */
	private static String scenarioName = "";

	/**
	 * Parsing here fills the static options before main builds the log settings. A parse failure
	 * propagates to main's catch, which exits with ERROR before any logger exists.
	 */
	@SuppressWarnings("unused")
	private App(String args[]) throws Exception {

		CommandLineHelper cmdLineHelper = new CommandLineHelper();
		options = cmdLineHelper.parseArguments(args);
		
	}
	
	public static void main(final String args[]) {
		try {
			// Worker threads of a cached pool are not daemon threads, so System.exit is what stops
			// the idle worker from keeping the JVM alive.
			final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
					.newCachedThreadPool();
			final App thisApp = new App(args);

			// Must come after the constructor, because getLogDetails reads the static options that
			// the constructor sets.
			LogDetails logDetails = getLogDetails();
			syntheticTransLogger = LogConfiguration
					.getSyntheticTransLogger(logDetails);
			
			// The scenario runs on the pool thread while main sleeps. With the default
			// appMaxRunTime of 40000 ms, main checks after 10000 ms, sleeps another 30000 ms, and
			// then cancels. An appMaxRunTime below 10000 skips the second sleep, so main
			// cancels right after the first check.
			Future<?> app = executor.submit(thisApp);
			// Main always sleeps the full 10000 ms, even when the scenario finishes sooner, unless
			// the worker thread ends the JVM first.
			Thread.sleep(INITIAL_WAIT_TIME);

			if (!app.isDone()) {
				Thread.sleep(Math.max(0L, options.getAppMaxRunTime()
						- INITIAL_WAIT_TIME));

				if (!app.isDone()) {
					// cancel(true) interrupts the worker, and the WARNING exit follows whether or
					// not the scenario reacts to it.
					app.cancel(true);
					syntheticTransLogger.warn(
							"App is taking too long to execute.");
					exit(Status.WARNING);
				}
			}
		} catch (Exception e) {
			exit(Status.ERROR);
		}
		// Reached only when the worker returned within the limit without calling exit, which means
		// both the scenario and cleanup reported GOOD.
		syntheticTransLogger.info(Status.GOOD);
		exit(Status.GOOD);
		
	}

	/**
	 * Logs "STATUS:message" and then ends the JVM with the status code; for example, exit("Clean
	 * errors", WARNING) writes "WARNING:Clean errors".
	 */
	private static void exit(String msg, final Status status) {
		syntheticTransLogger.info(status.name() + ":" + msg);
		System.exit(status.getStatus());
	}

	/**
	 * Unlike the two-argument form, this writes nothing to the log.
	 */
	private static void exit(final Status status) {
		System.exit(status.getStatus());
	}

	private static String getScenarioName() {
		return scenarioName;
	}

	/**
	 * Each non-GOOD path ends the JVM from this thread through exit. Returning normally leaves the
	 * GOOD exit to main.
	 */
	public void run() {
		try {
			final String url = options.getUrl();
			String apiUrl;
			if (url.endsWith("/api")) {
				apiUrl = url;
			} else {
				apiUrl = url + "/api";
			}

			final String emailAddress = options.getEmailAddress();
			ScenarioOptions scenario = options.getScenario();
			scenarioName = scenario.name;
			syntheticTransLogger.info("Running scenario: " + scenarioName);

			this.resHelper = new ResourceHelper(apiUrl, emailAddress);
			apiContext = new ApiContext(this.resHelper);
			adminApi = new AdminApi(apiContext);
			assetApi = new AssetApi(apiContext);

			// Allows two login attempts 10000 ms apart. A second failure is rethrown to the outer
			// catch, which exits with ERROR.
			int retry = 0;
			while (true) {
				try {
					ResourceHelper.login();
					// success
					break;
				} catch (Exception ex) {
					if (retry == 1) {
						// already retried once, now give up
						throw ex;
					}
					// warn and retry only once
					syntheticTransLogger.warn("Login failed: "
							+ getScenarioName(), ex);
					syntheticTransLogger.info("Retrying...");
					Thread.sleep(INITIAL_WAIT_TIME);
					retry++;
				}
			}

			App.initializeUser();
			this.initializeDevices();
			
			// These lines dereference the user and both devices, so they must stay after the two
			// initialize calls.
			syntheticTransLogger.debug("User: " + apiContext.getUser().getUserId().toString());
			syntheticTransLogger.debug("Device1: " + device1.getDeviceId().toString());
			syntheticTransLogger.debug("Device2: " + device2.getDeviceId().toString());

			
			switch (scenario) {
			case UPLOADBACKUP:
				// The backup scenario uses the backup workspace key, while the sync and
				// notification cases fetch the sync key.
				workspacekey = adminApi.getBackUpWorkspaceKey();
				UploadBackupScenario uploadBackupScenario;
				// Without -fileToUpload the scenario gets the configured size. With it, the
				// scenario gets a stream over that file instead.
				if (options.getFileToUpload() == null) {
					uploadBackupScenario = new UploadBackupScenario(resHelper, apiContext.getUser(),
							workspacekey, device1, options.getFileSize(), assetApi);
				} else {
					uploadBackupScenario = new UploadBackupScenario(resHelper, apiContext.getUser(),
							workspacekey, device1, new FileInputStream(
									options.getFileToUpload()), assetApi);
				}
				uploadBackupScenario.run();
				// A non-GOOD status exits here, which ends the process before cleanup runs.
				if (uploadBackupScenario.getStatus() == Status.GOOD) {
				} else {
					syntheticTransLogger.warn("Upload/Download backup failed");
					exit(uploadBackupScenario.getStatus());
				}
				break;
			case UPLOADSYNC:
				workspacekey = adminApi.getSyncWorkspaceKey();
				final UploadSyncScenario uploadSyncScenario = new UploadSyncScenario(
						resHelper, apiContext.getUser(), workspacekey, device1, device2,
						options.getFileSize(), assetApi);
				uploadSyncScenario.run();
				if (uploadSyncScenario.getStatus() == Status.GOOD) {
				} else {
					syntheticTransLogger.warn("Upload/Download sync failed");
					exit(uploadSyncScenario.getStatus());
				}
				break;
			case SEARCH:
				final Scenario searchScenario = new SearchScenario(resHelper, apiContext.getUserId().toString());
				searchScenario.run();
				if (searchScenario.getStatus() == Status.GOOD) {
				} else {
					syntheticTransLogger.warn("Search failed");
					exit(searchScenario.getStatus());
				}
				break;
			case NOTIFICATION:
				workspacekey = adminApi.getSyncWorkspaceKey();
				final NotificationScenario notificationScenario = new NotificationScenario(
						resHelper, device1, device2, options.getTimeout(),
						apiContext.getUser(), workspacekey, options.getFileSize(), assetApi);
				notificationScenario.run();
				if (notificationScenario.getStatus() == Status.GOOD) {
				} else {
					syntheticTransLogger.warn("Notification failed");
					exit(notificationScenario.getStatus());
				}
				break;
			default:
				System.err
						.println("-scenario <uploadBackup | uploadSync | search | notification> is required");
				// This bare exception reaches the outer catch, which logs it and exits with ERROR
				// and the message "null".
				throw new Exception();
			}
			// Deletes each asset queued in AssetCleaner. Any failed delete turns the status into
			// WARNING, which exits with "Clean errors".
			Status cleanUpStatus = cleanup();
			if (cleanUpStatus != Status.GOOD) {
				exit("Clean errors", cleanUpStatus);
			}
		} catch (Exception e) {
			syntheticTransLogger.error("Scenario failed: " + getScenarioName(), e);
			exit(e.getMessage(), Status.ERROR);
		}

	}

	private static void initializeUser() throws Exception {
		apiContext.setUser(adminApi.getCurrentUser());
	}

	/**
	 * Looks up each named device for the user and creates it only when it is absent, so repeated
	 * runs reuse the same two devices. device1 is made the context's device before the current
	 * device config is fetched.
	 */
	private void initializeDevices() throws Exception {
		final String APP_DEVICE1_DEVICEMETADATA = ResourceHelper
				.createDeviceMetadata(DEVICE_NAME1);
		final String APP_DEVICE2_DEVICEMETADATA = ResourceHelper
				.createDeviceMetadata(DEVICE_NAME2);

		device1 = adminApi.getUserDeviceByName(DEVICE_NAME1);
		if (device1 == null) {
			device1 = adminApi.createDevice(APP_DEVICE1_DEVICEMETADATA);
		}

		device2 = adminApi.getUserDeviceByName(DEVICE_NAME2);
		if (device2 == null) {
			device2 = adminApi.createDevice(APP_DEVICE2_DEVICEMETADATA);
		}
		apiContext.setDevice(device1);
		apiContext.setCurrentDeviceConfig(adminApi.getCurrentDeviceConfig());
	}

	private Status cleanup() throws Exception {
		return AssetCleaner.cleanup(resHelper, apiContext.getUserId().toString());
	}
	
	/**
	 * Null or blank values from the options are replaced with defaults by LogDetails.Builder.
	 * overwrite is false unless -logOverwrite was given.
	 */
	private static LogDetails getLogDetails() {
		String fileName = options.getLogFileName();
		String fileLocation = options.getLogFileLocation();
		String level = options.getLogLevel();
		boolean overwrite = options.getLogOverwrite();
		return new LogDetails.Builder().fileName(fileName)
				.fileLocation(fileLocation).level(level)
				.overwrite(overwrite).build();
	}
	
	
}
