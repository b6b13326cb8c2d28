package com.hp.sync.metadata.model;

/**
 * Per-request information a SecurityContext carries alongside its user and device.
 */
public class RequestContext {
}
