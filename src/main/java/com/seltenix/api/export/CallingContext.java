package com.seltenix.api.export;

/**
 * The CallingContext Interface is a place holder for context
 * passed to export callbacks.
 */
public interface CallingContext
{
}
