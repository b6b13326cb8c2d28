package com.hp.sync.common.hbase;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;

/**
 * Lazily creates and holds a single shared HBase connection.
 */

public final class HBaseConnectionFactory {

	private static volatile Configuration conf;

	private static volatile HConnection connection;

	private HBaseConnectionFactory() {
	}

	/**
	 * Gets the HBase connection, creating it with its corresponding configuration on first use.
	 * 
	 * @return HConnection for handling HBase operations.
	 * @throws IOException
	 */
	public static HConnection getConnection() throws IOException {
		// The volatile field lets this unlocked first check see a fully created connection. The
		// second check inside the lock stops two threads from each creating a connection.
		if (connection == null) {
			synchronized (HBaseConnectionFactory.class) {
				if (connection == null) {
					conf = new HBaseConfigurationFactory().getConfiguration();
					// If createConnection throws, connection stays null and the next call tries
					// again.
					connection = HConnectionManager.createConnection(conf);
				}
			}
		}
		return connection;
	}
}
