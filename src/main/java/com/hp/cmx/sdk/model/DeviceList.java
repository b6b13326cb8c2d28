/*
 * Wraps a list of Device objects for JSON exchange. Jackson builds it through the nested Builder,
 * and the list is written out under the name devices by getDevices.
 */
package com.hp.cmx.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.Device;

import java.util.List;

@JsonInclude(value=JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = DeviceList.Builder.class)
public final class DeviceList {

	public static class Builder {

		private List<Device> deviceList;

		public Builder() {
		}

		@JsonProperty
		public Builder deviceList(List<Device> aDeviceList) {
			this.deviceList = aDeviceList;
			return this;
		}

		/**
		 * Lets incoming JSON supply the list as either deviceList or devices; both routes fill the
		 * same builder field.
		 */
		@JsonProperty("devices")
		private Builder devices(List<Device> aDevices) {
			return deviceList(aDevices);
		}

		public DeviceList build() {
			return new DeviceList(this);
		}

	}
	private final List<Device> deviceList;
	@JsonProperty
	public List<Device> getDevices() {
		return deviceList;
	}

	/**
	 * Stores the builder's list reference as-is, so later changes to that list show through
	 * getDevices.
	 */
	private DeviceList(Builder builder) {
		this.deviceList = builder.deviceList;
	}
}
