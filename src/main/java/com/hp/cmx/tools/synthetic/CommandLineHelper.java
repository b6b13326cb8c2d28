/*
 * Turns the raw argument array into a ToolOptions object with Apache Commons CLI. parseArguments
 * parses against the option set from getCommandOptions and rejects a run with no options or with a
 * missing email, URL or scenario. It fills defaults for size, maximum run time and timeout. Each
 * rejection prints the full help, writes a reason to standard error and throws, while the help
 * flag prints help and exits the JVM with the GOOD status code.
 */
package com.hp.cmx.tools.synthetic;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.lang.StringUtils;

public class CommandLineHelper {

	private static final String HELP_OPTION = "h";
	private static final String HELP_LONG_OPTION = "help";
	private static final String EMAIL_OPTION = "emailaddress";
	private static final String URL_OPTION = "url";
	private static final String FILE_TO_UPLOAD_OPTION = "fileToUpload";
	private static final String SIZE_OPTION = "size";
	private static final String APP_MAX_RUNTIME_OPTION = "appMaxRunTime";
	private static final String SCENARIO_OPTION = "scenario";
	private static final String TIMEOUT_OPTION = "timeout";
	private static final String LOG_FILE_NAME = "logFileName";
	private static final String LOG_FILE_LOCATION = "logFileLocation";
	private static final String LOG_LEVEL = "logLevel";
	private static final String LOG_OVERWRITE = "logOverwrite";

	/**
	 * Default -appMaxRunTime in milliseconds; App first waits 10000 ms, then waits the remaining
	 * 30000 ms before cancelling.
	 */
	private static final long MAX_RUNTIME = 40000;
	/**
	 * Default -timeout in milliseconds, which is passed only to the notification scenario.
	 */
	private static final long DEFAULT_TIMEOUT = 30000;

	
	public ToolOptions parseArguments(String[] args) throws Exception {
		CommandLine cmd;
		final CommandLineParser parser = new PosixParser();
		try {
			final Options options = getCommandOptions();
			cmd = parser
					.parse(options, args);
		} catch (ParseException e) {
			// A ParseException, for example from an unknown option, prints help and is rethrown to
			// the caller.
			usage();
			System.err.println("App: unable to parse command line options: "
					+ e.toString());
			throw e;
		}

		// hasOption matches either the short name "h" or the long name "help", so -h and --help
		// both end here. Because of System.exit, parsing never returns in that case.
		if (cmd.hasOption(HELP_LONG_OPTION)) {
			help();
			System.exit(Status.GOOD.getStatus());
		}

		// Catches an empty argument array, for example when the jar is run with no arguments.
		if (cmd.getOptions().length == 0) {
			usage();
			System.err.println("App : missing options.");
			throw new Exception();
		}

		final String emailAddress = cmd.getOptionValue(EMAIL_OPTION);
		// Rejects both an absent option and an empty value such as -emailaddress "".
		if (emailAddress == null || emailAddress.length() == 0) {
			usage();
			System.err.println("-" + EMAIL_OPTION + " <" + EMAIL_OPTION
					+ "> is required");
			throw new Exception();
		}

		final String url = cmd.getOptionValue(URL_OPTION);
		if (url == null || url.length() == 0) {
			usage();
			System.err.println("-" + URL_OPTION + " <" + URL_OPTION
					+ "> is required");
			throw new Exception();
		}

		final String size = cmd.getOptionValue(SIZE_OPTION);
		// Size defaults to 20 when -size is absent or empty. A non-numeric value makes
		// Long.valueOf throw NumberFormatException, and no help is printed.
		Long fileSize = 20L;
		if (! StringUtils.isEmpty(size)) {
			fileSize = Long.valueOf(size);
		}
		final String fileToUpload = cmd.getOptionValue(FILE_TO_UPLOAD_OPTION);

		final String appMaxRunTime = cmd
				.getOptionValue(APP_MAX_RUNTIME_OPTION);
		// Uses 40000 ms unless -appMaxRunTime supplies a number.
		Long maxRunTime = MAX_RUNTIME;
		if (! StringUtils.isEmpty(appMaxRunTime)) {
			maxRunTime = Long.valueOf(appMaxRunTime);
		}

		final String scenarioValue = cmd.getOptionValue(SCENARIO_OPTION);
		// Upper-casing makes the lookup case-insensitive, so "uploadBackup" becomes
		// "UPLOADBACKUP". An absent option becomes "" and is rejected just below.
		final String scenario = scenarioValue == null ? "" : scenarioValue
				.toUpperCase();
		if (scenario.length() == 0) {
			usage();
			System.err
					.println("-scenario <uploadBackup | uploadSync | search | notification> is required");
			throw new Exception();
		}

		ScenarioOptions scenarioOptions = null;
		try {
			// Any exception from the name lookup is reported the same way as a missing scenario
			// and then rethrown unchanged.
			scenarioOptions = ScenarioOptions
					.fromName(scenario);
		} catch (Exception e) {
			usage();
			System.err
					.println("-scenario <uploadBackup | uploadSync | search | notification> is required");
			throw e;
		}
		
		final String appTimeout = cmd.getOptionValue(TIMEOUT_OPTION);
		Long timeout = DEFAULT_TIMEOUT;
		if (! StringUtils.isEmpty(appTimeout)) {
			timeout = Long.valueOf(appTimeout);
		}
		
		// These values may be null; LogDetails.Builder substitutes defaults later, so they need no
		// check here.
		final String logfileName = cmd.getOptionValue(LOG_FILE_NAME);
		final String logFileLocation = cmd.getOptionValue(LOG_FILE_LOCATION);
		final String logLevel = cmd.getOptionValue(LOG_LEVEL);
		// -logOverwrite takes no argument, so its presence alone selects overwrite.
		final Boolean logOverwrite = cmd.hasOption(LOG_OVERWRITE);
		

		return new ToolOptions.Builder()
				.emailAddress(emailAddress).url(url).fileSize(fileSize)
				.fileToUpload(fileToUpload).appMaxRunTime(maxRunTime)
				.scenario(scenarioOptions).timeout(timeout)
				.logFileName(logfileName).logFileLocation(logFileLocation)
				.logLevel(logLevel).logOverwrite(logOverwrite).build();
	}

	/**
	 * Passing true makes HelpFormatter print an automatic usage line that lists every option after
	 * the given command name.
	 */
	public void help() {
		final HelpFormatter formatter = new HelpFormatter();
		formatter
				.printHelp(
						"java -jar cmx-tools-synthetic-tran-4.0.2-SNAPSHOT-jar-with-dependencies.jar ",
						getCommandOptions(), true);
	}

	/**
	 * Each error path calls this, so each one prints the full help before its own message.
	 */
	public void usage() {
		help();
	}

	/**
	 * OptionBuilder keeps its settings in static state that create() consumes and resets. Each
	 * group of with... and hasArg calls must therefore end in its own create() before the next
	 * option starts. Apart from help ("h"/"help"), each option uses the same string for its short
	 * and long name.
	 */
	private Options getCommandOptions() {
		final Options options = new Options();

		// help
		OptionBuilder.withLongOpt(HELP_LONG_OPTION);
		OptionBuilder.withDescription("Print the help message");
		options.addOption(OptionBuilder.create(HELP_OPTION));

		// URL
		OptionBuilder.withLongOpt(URL_OPTION);
		OptionBuilder.withArgName(URL_OPTION);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("API Server URL");
		options.addOption(OptionBuilder.create(URL_OPTION));

		// Emailaddress
		OptionBuilder.withLongOpt(EMAIL_OPTION);
		OptionBuilder.withArgName(EMAIL_OPTION);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Email Address");
		options.addOption(OptionBuilder.create(EMAIL_OPTION));

		// Size
		OptionBuilder.withLongOpt(SIZE_OPTION);
		OptionBuilder.withArgName(SIZE_OPTION);
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription("File size");
		options.addOption(OptionBuilder.create(SIZE_OPTION));

		// File to upload
		OptionBuilder.withLongOpt(FILE_TO_UPLOAD_OPTION);
		OptionBuilder.withArgName(FILE_TO_UPLOAD_OPTION);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("File to upload");
		options.addOption(OptionBuilder.create(FILE_TO_UPLOAD_OPTION));

		// Set upper limit at which age the app will be terminated
		OptionBuilder.withLongOpt(APP_MAX_RUNTIME_OPTION);
		OptionBuilder.withArgName(APP_MAX_RUNTIME_OPTION + "(ms)");
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription("Configures the app to run for a maximum duration of up to (x) milliseconds.");
		options.addOption(OptionBuilder.create(APP_MAX_RUNTIME_OPTION));

		// Scenario options
		OptionBuilder.withLongOpt(SCENARIO_OPTION);
		OptionBuilder.withArgName(SCENARIO_OPTION);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Scenario <uploadBackup | uploadSync | search | notification>");
		options.addOption(OptionBuilder.create(SCENARIO_OPTION));
		
		// Timeout
		OptionBuilder.withLongOpt(TIMEOUT_OPTION);
		OptionBuilder.withArgName(TIMEOUT_OPTION + "(ms)");
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription("The number of milliseconds to wait for a notification."
						+ " Only applicable when running notification scenario."
						+ " Timeout period should not exceed the appMaxRunTime.");
		options.addOption(OptionBuilder.create(TIMEOUT_OPTION));
		
		// Log File Name option
		OptionBuilder.withLongOpt(LOG_FILE_NAME);
		OptionBuilder.withArgName(LOG_FILE_NAME);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Name of the file to append or overwrite the logs."
						+ " Default fileName is synthetic-tran-tool.log");
		options.addOption(OptionBuilder.create(LOG_FILE_NAME));
		
		// Log file location
		OptionBuilder.withLongOpt(LOG_FILE_LOCATION);
		OptionBuilder.withArgName(LOG_FILE_LOCATION);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Location of the file where the logs are to be appended or overwritten."
						+ " Default location on Linux is /tmp and on Windows is C:\\");
		options.addOption(OptionBuilder.create(LOG_FILE_LOCATION));
		
		// Log level 
		OptionBuilder.withLongOpt(LOG_LEVEL);
		OptionBuilder.withArgName(LOG_LEVEL);
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription("<ALL | DEBUG | ERROR | FATAL | INFO | OFF | TRACE | WARN>."
						+ " Default logLevel is DEBUG.");
		options.addOption(OptionBuilder.create(LOG_LEVEL));
		
		// Overwrite existing file - defaults to append
		OptionBuilder.withLongOpt(LOG_OVERWRITE);
		OptionBuilder
				.withDescription("Overwrite the existing log file."
						+ " If this option is not selected, the tool by default will append the logs to the existing file.");
		// This option has no hasArg call, so it is a flag that takes no value.
		options.addOption(OptionBuilder.create(LOG_OVERWRITE));
		
		return options;
	}
	
}
