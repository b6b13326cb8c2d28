/*
 * One HBase operation that runs on a supplied connection and returns its result.
 */
package com.hp.sync.common.hbase;

import java.io.IOException;

import org.apache.hadoop.hbase.client.HConnection;

public interface HBaseDaoCommand<T> {
	T execute(HConnection connection) throws IOException;
}
