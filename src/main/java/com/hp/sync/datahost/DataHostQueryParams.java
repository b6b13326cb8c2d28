/*
 * Holds the parameters for data host listings: recursion and order flags, an ancestor id, a search
 * string and an operating system name, all set through the nested Builder. Fields that are never
 * set keep Java defaults, false for the flags and null for the rest.
 */
package com.hp.sync.datahost;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.QueryParams;

public final class DataHostQueryParams extends QueryParams {
	private boolean recursive;
	private boolean order;
	private Id ancestorId;
	private String search;
	private String operatingSystemName;

	/**
	 * Private, so instances are obtained only through Builder.
	 */
	private DataHostQueryParams() {
	}

	public Id getAncestorId() { return ancestorId; }
	public String getSearch() { return search; }
	public String getOperatingSystemName() {
		return operatingSystemName;
	}
	public boolean isOrder() { return order; }
	public boolean getRecursive() { return recursive; }

	public static class Builder extends QueryParams.Builder<DataHostQueryParams> {
		public Builder() { super(new DataHostQueryParams()); }
		/**
		 * Each setter assigns one field on the instance returned by build() and returns this for
		 * chaining.
		 */
		public Builder recursive(boolean recursive) { build().recursive = recursive; return this; }
		public Builder order(boolean order) { build().order = order; return this; }
		public Builder ancestorId(Id ancestorId) {	build().ancestorId = ancestorId; return this; }
		public Builder search(String search) { build().search = search; return this; }
		public Builder operatingSystemName(String operatingSystemName) { build().operatingSystemName = operatingSystemName; return this; }
	}
}
