/*
 * Immutable report row holding its cell values as strings plus an optional list of nested rows, so
 * a row can carry its own subrows. Built through its Builder in code or by Jackson; the builder
 * copies each collection it receives and the getters return copies. Null values, childRows and
 * childRowCount are left out of the JSON.
 */
package com.hp.cmx.api.model.reporting;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIReportRow.Builder.class)
public final class APIReportRow {
	private final List<String> values;
	private final List<APIReportRow> childRows;
	private APIReportRow(Builder builder) {
		this.values = builder.values;
		this.childRows = builder.childRows;
	}
	
	@JsonProperty
	public List<String> getValues() {
		if (values == null) {
			return null;
		}
		return new ArrayList<String>(values);
	}
	
	@JsonProperty
	public List<APIReportRow> getChildRows() {
		if (childRows == null) {
			return null;
		}
		return new ArrayList<APIReportRow>(childRows);
	}
	
	/**
	 * Integer rather than int, so a row without children yields null and NON_NULL drops
	 * childRowCount; a row with two children gives 2.
	 */
	@JsonProperty
	public Integer getChildRowCount() {
		if (childRows == null) {
			return null;
		}
		return childRows.size();
	}
	

	/**
	 * Only values decide equality and hash; two rows with the same values but different childRows
	 * are equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		APIReportRow otherRow = (APIReportRow) other;
		return Objects.equal(values, otherRow.values);
	}
	@Override
	public int hashCode() {
		return Objects.hashCode(values);
	}
	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("values", values)
				.toString();
	}
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {
		private List<String> values;
		private List<APIReportRow> childRows;
		
		public Builder() {}
		/**
		 * Copies through the getters, so a null values or childRows stays null in the new builder.
		 */
		public Builder(APIReportRow row) {
			this.values = row.getValues();
			this.childRows = row.getChildRows();
		}
		
		@JsonProperty
		public Builder values(Collection<String> values) {
			if (values != null) {
				this.values = new ArrayList<String>(values);
			}
			return this;
		}
		
		@JsonProperty
		public Builder childRows(Collection<APIReportRow> childRows) {
			// Passing null keeps any earlier childRows rather than clearing them.
			if (childRows != null) {
				this.childRows = new ArrayList<APIReportRow>(childRows);
			}
			return this;
		}
		
		public APIReportRow build() {
			return new APIReportRow(this);
		}
	}
}
