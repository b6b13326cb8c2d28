/*
 * Runs HBase commands on the shared connection from HBaseConnectionFactory. When a lease manager
 * is set for the current thread, it checks for an expired lease first.
 */
package com.hp.sync.common.hbase;

import com.hp.cmx.common.lease.LeaseManager;

import java.io.IOException;

import org.apache.hadoop.hbase.client.HConnection;

public final class HBaseDataAccessor {
	private static ThreadLocal<LeaseManager> THREAD_LEASE_MANAGER_INSTANCE = new ThreadLocal<LeaseManager>();

    private HBaseDataAccessor() { }
    
    /**
     * The lease manager is bound to the calling thread only. Pair this call with
     * removeLeaseManager so a reused thread does not keep it.
     */
    public static void setLeaseManager(LeaseManager leaseManager) {
        THREAD_LEASE_MANAGER_INSTANCE.set(leaseManager);
    }
    
    public static void removeLeaseManager() {
    	THREAD_LEASE_MANAGER_INSTANCE.remove();
    }

	private static HConnection getConnection() throws IOException {
		return HBaseConnectionFactory.getConnection();
	}

	public static <T> T executeAndClose(HBaseDaoCommand<T> command) throws IOException {
		HConnection connection = null;
		// Threads with no lease manager skip the lease check.
		if(THREAD_LEASE_MANAGER_INSTANCE.get() != null) {
		    THREAD_LEASE_MANAGER_INSTANCE.get().checkForExpiredLease();
		}
		try {
			connection = getConnection();
			return command.execute(connection);
		} finally {
		}
	}
}
