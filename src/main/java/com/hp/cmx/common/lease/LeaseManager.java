/*
 * Hook that data accessors call to check for expired leases.
 */
package com.hp.cmx.common.lease;

public interface LeaseManager {
    public void checkForExpiredLease();
}
