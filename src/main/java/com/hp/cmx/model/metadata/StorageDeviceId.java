package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.serializers.StorageDeviceIdDeserializer;
import com.hp.cmx.model.serializers.StorageDeviceIdSerializer;

@JsonSerialize(using=StorageDeviceIdSerializer.class)
@JsonDeserialize(using=StorageDeviceIdDeserializer.class)
public class StorageDeviceId extends Id {

	  public static final long CLOUD_STORAGE_DEVICE_ID = 1L;
	 
	  public StorageDeviceId(long id) {
	            super(id);
	  }
	 
	  /**
	   * Defaults to CLOUD_STORAGE_DEVICE_ID, which is 1.
	   */
	  public StorageDeviceId() {
	            super(CLOUD_STORAGE_DEVICE_ID);
	  }
	 
	  public StorageDeviceId(Id id) {
	            super(id);
	  }
	 
	  /**
	   *
	   * @param id String representation of a StorageDeviceId. Parsed using Long.parseLong.
	   * @return a new StorageDeviceId whose value is the long representation of the string id
	   */
	  public static StorageDeviceId fromString(String id) {
	            // Long.parseLong throws NumberFormatException on null, empty or non-decimal text;
	            // "12" gives 12.
	            return new StorageDeviceId(Long.parseLong(id));
	  }
	 
	  @Override
	  public String toString() {
	            // Writes the plain decimal form, the same text fromString accepts.
	            return Long.toString(this.value());
	  }

}
