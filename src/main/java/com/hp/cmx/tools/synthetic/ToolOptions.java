/*
 * Holds the tool's settings as final fields that a nested Builder fills in. Callers chain the
 * builder's setters, and build() copies every builder field into a new ToolOptions exposed through
 * getters. Any setting not given keeps Java's default: null for the strings and the scenario, 0
 * for the numbers and false for logOverwrite. build() performs no validation, so required settings
 * must be checked by whoever reads them.
 */
package com.hp.cmx.tools.synthetic;

public final class ToolOptions {
    private final String url;
    private final String emailAddress;

    private final long fileSize;
    private final String fileToUpload;
    /**
     * Filled from the builder's appMaxRunTime setter, whose parameter is named maxRunTime.
     */
    private final long appMaxRunTime;

    private final ScenarioOptions scenario;
    private final long timeout;

    private final String logFileName;
    private final String logFileLocation;
    private final String logLevel;
    private final boolean logOverwrite;

    public String getUrl() {
        return url;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileToUpload() {
        return fileToUpload;
    }

    public long getAppMaxRunTime() {
        return appMaxRunTime;
    }

    public ScenarioOptions getScenario() {
        return scenario;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public String getLogFileLocation() {
        return logFileLocation;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public boolean getLogOverwrite() {
        return logOverwrite;
    }

    /**
     * Reachable only through Builder.build(); values are copied at that moment, so later changes
     * to the builder do not affect this instance.
     */
    private ToolOptions(Builder builder) {
        this.url = builder.url;
        this.emailAddress = builder.emailAddress;
        this.fileSize = builder.fileSize;
        this.fileToUpload = builder.fileToUpload;
        this.appMaxRunTime = builder.appMaxRunTime;
        this.scenario = builder.scenario;
        this.timeout = builder.timeout;
        this.logFileName = builder.logFileName;
        this.logFileLocation = builder.logFileLocation;
        this.logLevel = builder.logLevel;
        this.logOverwrite = builder.logOverwrite;
    }

    /**
     * Mutable collector of settings; each setter stores its argument and returns the same builder
     * for chaining, and calling a setter twice keeps the last value.
     */
    public static class Builder {
        private String url;
        private String emailAddress;
        private String fileToUpload;
        private long fileSize;
        private long appMaxRunTime;
        private ScenarioOptions scenario;
        private long timeout;
        private String logFileName;
        private String logFileLocation;
        private String logLevel;
        private boolean logOverwrite;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder emailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder fileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder fileToUpload(String fileToUpload) {
            this.fileToUpload = fileToUpload;
            return this;
        }

        public Builder appMaxRunTime(long maxRunTime) {
            this.appMaxRunTime = maxRunTime;
            return this;
        }

        public Builder scenario(ScenarioOptions scenario) {
            this.scenario = scenario;
            return this;
        }

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder logFileName(String logFileName) {
            this.logFileName = logFileName;
            return this;
        }

        public Builder logFileLocation(String logFileLocation) {
            this.logFileLocation = logFileLocation;
            return this;
        }

        public Builder logLevel(String logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder logOverwrite(boolean logOverwrite) {
            this.logOverwrite = logOverwrite;
            return this;
        }

        /**
         * Can be called more than once; each call returns a separate instance holding the
         * builder's values at that time.
         */
        public ToolOptions build() {
            return new ToolOptions(this);
        }
    }
}
