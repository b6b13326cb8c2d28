package com.hp.sync.auditing;

/**
 * Kind of audited event. Jackson writes and reads it by constant name.
 */
public enum AuditType {
    UNKNOWN
}
