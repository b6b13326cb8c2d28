/*
 * Returns the log4j logger named "SyntheticTransTool". A file appender built from LogDetails is
 * attached only when that logger has no appender by that name yet, so later calls reuse the first
 * configuration.
 */
package com.hp.cmx.tools.synthetic;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

final class LogConfiguration {

	private LogConfiguration() {
	}

	static Logger getSyntheticTransLogger(LogDetails logDetails) {
		String category = "SyntheticTransTool";

		FileAppender fileAppender = null;

		if (Logger.getLogger(category).getAppender(category) == null) {
			fileAppender = new FileAppender();
			fileAppender.setName(category);
			String fileLocation = logDetails.getFileLocation();

			// For example, "/tmp" and "synthetic-tran-tool.log" give
			// "/tmp/synthetic-tran-tool.log".
			fileAppender.setFile(fileLocation + "/" + logDetails.getFileName());
			fileAppender
					.setLayout(new PatternLayout(
							"<%-5p> %X{version} %d{yyyy-MM-dd'T'HH:mm:ss.SSS'Z'} - [logger= \"%c\"] [%t] - %m%n"));
			// Unrecognised level names such as "VERBOSE" fall back to DEBUG.
			fileAppender.setThreshold(Level.toLevel(logDetails.getLevel(), Level.DEBUG));
			fileAppender.setAppend(!logDetails.isOverwrite());
			// activateOptions opens the file, so it must come after the setters.
			fileAppender.activateOptions();
			Logger.getLogger(category).addAppender(fileAppender);

			return Logger.getLogger(category);

		} else {
			return Logger.getLogger(category);
		}
	}
}
