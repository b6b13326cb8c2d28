/*
 * Enumerates two policy values; the constants carry no fields or behavior.
 */
package com.hp.sync.common.model;

public enum UpdateDeletedPolicy
{
    UPDATE_DELETE_OK,
    UPDATE_DELETE_CONFLICT
}
