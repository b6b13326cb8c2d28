/*
 * Names the policy_audit table, its family a and four columns, and builds keys that order audit
 * records by customer, then policy, then newest first, with the request id keeping records from
 * the same moment apart.
 */
package com.hp.sync.common.hbase;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.policy.PolicyId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Policy Audit entity table.  Each row represents an audit record with
 * the policy name, user name and requested date
 */
public final class HBasePolicyAuditTable
{
    public static final String TABLENAME = "policy_audit";

    public static final String FAMILY_POLICY_AUDIT = "a";
    public static final byte[] FAMILY_POLICY_AUDIT_BYTE = Bytes.toBytes(FAMILY_POLICY_AUDIT);

    public static final String COLUMN_AUDIT_RECORD = "R";
    public static final byte[] COLUMN_AUDIT_RECORD_BYTE = Bytes.toBytes(COLUMN_AUDIT_RECORD);

    public static final String COLUMN_POLICY_NAME = "P";
    public static final byte[] COLUMN_POLICY_NAME_BYTE = Bytes.toBytes(COLUMN_POLICY_NAME);       

    public static final String COLUMN_USER_NAME = "U";
    public static final byte[] COLUMN_USER_NAME_BYTE = Bytes.toBytes(COLUMN_USER_NAME);
    
    public static final String COLUMN_REQUEST_DATE = "D";
    public static final byte[] COLUMN_REQUEST_DATE_BYTE = Bytes.toBytes(COLUMN_REQUEST_DATE);
    
    private HBasePolicyAuditTable()
    {
        // hide
    }

    public static byte[] createRowKey(Id customerId, PolicyId policyId, long timestamp, Id requestId)
    {    
        // The inner adds join customer and policy bytes, then the inverted time and request id;
        // the outer add joins the two halves. Long.MAX_VALUE minus the timestamp puts newer
        // records first: 2000 gives a smaller value than 1000, so it sorts earlier. A negative
        // timestamp overflows, e.g. -1 becomes Long.MIN_VALUE, whose set sign bit sorts it after
        // every non-negative result.
        return Bytes.add(Bytes.add(Bytes.toBytes(customerId.value()), Bytes.toBytes(policyId.value())), Bytes.add(
                Bytes.toBytes(Long.MAX_VALUE-timestamp), Bytes.toBytes(requestId.value())));
    }
   
}
