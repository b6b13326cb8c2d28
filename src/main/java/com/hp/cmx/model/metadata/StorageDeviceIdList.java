/*
 * A serializable ArrayList of StorageDeviceId values, created either empty or as a copy of a given
 * collection.
 */
package com.hp.cmx.model.metadata;

import java.util.ArrayList;
import java.util.Collection;

public class StorageDeviceIdList extends ArrayList<StorageDeviceId> {
	private static final long serialVersionUID = 1L;

	public StorageDeviceIdList() {
		super();
	}

	public StorageDeviceIdList(Collection<? extends StorageDeviceId> storageDeviceIds) {
		super(storageDeviceIds);
	}
}
