package com.hp.sync.common.hbase;

import com.google.common.base.Strings;

import java.io.File;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseConfiguration;

/**
 * HBase Configuration Factory for easy access to HBase configuration instances.
 */
public class HBaseConfigurationFactory {
	private static final String HBASE_URL = "hbase.url";
	private static final String HBASE_ROOTDIR = "hbase.rootdir";
	private static final String HDFS_ROOT = "hadoop.fs";
	private static final String DEFAULT_FS = "fs.defaultFS";

	/**
	 * Applies configured properties and adds override files if they were specified in the configuration file.
	 * 
	 * @param config
	 */
	private static void addOverrides(Configuration config) {
		// Sets the chiefly used HBase configurations.
		applyConfigProperties(config);
		// Adds HBase configurations in resource files.
		addOverrideFile(config, "coresite");
		// Resources added later override earlier ones for the same key, so this order decides
		// which site file wins.
		addOverrideFile(config, "yarnsite");
		addOverrideFile(config, "mapredsite");
		addOverrideFile(config, "hbasesite");
		addOverrideFile(config, "hdfssite");
	}

	/**
	 * Adds configuration file to HBase configuration if the given configuration item is set and the file exists.
	 * 
	 * @param config
	 * @param propName
	 */
	private static void addOverrideFile(Configuration config, String propName) {
		String overrideFilename = com.hp.sync.configuration.Configuration.getStringProperty(propName);

		// An unset or empty property skips that file without any message.
		if (Strings.isNullOrEmpty(overrideFilename)) {
			return;
		}

		File overrideFile = new File(overrideFilename);

		// A path that does not exist is also skipped silently, so a mistyped path simply loses
		// those overrides.
		if (overrideFile.exists()) {
			config.addResource(new Path(overrideFilename));
		}
	}

	/**
	 * Sets configuration properties frequently used by HBase.
	 * 
	 * @param config
	 */
	private static void applyConfigProperties(Configuration config) {
		// setStrings stores the array as one comma-separated value, which is the form expected for
		// a ZooKeeper quorum list.
		config.setStrings("hbase.zookeeper.quorum",
				com.hp.sync.configuration.Configuration.getStringArrayProperty(HBASE_URL));
		config.setStrings("hbase.rootdir",
				com.hp.sync.configuration.Configuration.getStringArrayProperty(HBASE_ROOTDIR));
		// The value of "hadoop.fs" becomes the default filesystem.
		config.setStrings(DEFAULT_FS, com.hp.sync.configuration.Configuration.getStringArrayProperty(HDFS_ROOT));
	}

	/**
	 * Gets a representation of the HBase configuration information.
	 * 
	 * @return Configuration which contains a representation of the HBase configuration information.
	 */
	public Configuration getConfiguration() {
		// create() starts from the HBase default and site resources on the classpath, and the
		// configured overrides are then applied on top.
		Configuration config = HBaseConfiguration.create();

		addOverrides(config);

		return config;
	}

	/**
	 * Creates a representation of the HBase configuration information given an existing configuration.
	 * 
	 * @param suppliedConfig
	 *            The base configuration to build upon.
	 * @return Configuration which contains a representation of the HBase configuration information.
	 */
	public Configuration getConfiguration(Configuration suppliedConfig) {
		// The overrides are applied to the new configuration, not to suppliedConfig itself.
		Configuration config = HBaseConfiguration.create(suppliedConfig);

		addOverrides(config);

		return config;
	}
}
