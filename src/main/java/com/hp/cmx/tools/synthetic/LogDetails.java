/*
 * Immutable log file settings, built through Builder, whose setters swap null or blank input for
 * defaults. The defaults are file name "synthetic-tran-tool.log", level "DEBUG" and a location
 * chosen by operating system. A setter that is never called leaves its field null, or false for
 * overwrite.
 */
package com.hp.cmx.tools.synthetic;

public final class LogDetails {
	private String fileName;
	private String fileLocation;
	private String level;
	private boolean overwrite;

	public static class Builder {
		private String fileName;
		private String fileLocation;
		private String level;
		private boolean overwrite;

		public Builder fileName(String name) {
			if (name == null || name.trim().length() == 0) {
				fileName = "synthetic-tran-tool.log";
			} else {
				fileName = name;
			}
			return this;
		}

		public Builder fileLocation(String location) {
			if(location == null || location.trim().length() == 0) {
				String os = System.getProperty("os.name");
				// Only an os.name of exactly "Linux" gets "/tmp". Any other system, such as "Mac
				// OS X", gets "C:", which LogConfiguration joins into
				// "C:/synthetic-tran-tool.log".
				if (os.equals("Linux")) {
					fileLocation =  "/tmp";
				} else {
					fileLocation = "C:";
				}
			} else {
				fileLocation = location;
			}
					
			return this;
		}

		public Builder level(String logLevel) {
			if (logLevel == null || logLevel.trim().length() == 0) {
				level = "DEBUG";
			} else {
				level = logLevel;
			}
			return this;
		}

		public Builder overwrite(boolean over) {
			overwrite = over;
			return this;
		}

		public LogDetails build() {
			return new LogDetails(this);
		}
	}

	
	private LogDetails(Builder builder) {
		fileName = builder.fileName;
		fileLocation = builder.fileLocation;
		level = builder.level;
		overwrite = builder.overwrite;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public String getLevel() {
		return level;
	}
	
	public boolean isOverwrite() {
		return overwrite;
	}

	
}
