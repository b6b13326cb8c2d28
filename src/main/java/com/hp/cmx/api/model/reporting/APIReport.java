/*
 * Immutable report of columns, optional child columns and rows, built through its Builder both in
 * code and by Jackson during deserialization. The builder copies each collection it receives, the
 * report takes the builder's lists, and every getter hands out a fresh copy. Serialization leaves
 * out null properties and adds a computed rowCount.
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
@JsonDeserialize(builder = APIReport.Builder.class)
public final class APIReport {
	
	
	
	private final List<APIReportColumn> columns;
	private final List<APIReportColumn> childColumns;
	private final List<APIReportRow> rows;
	
	private APIReport(Builder builder) {
		columns = builder.columns;
		childColumns = builder.childColumns;
		rows = builder.rows;
	}
	
	@JsonProperty
	public List<APIReportColumn> getColumns() {
		// A null columns list comes back as an empty list, so the JSON shows [] instead of
		// dropping the field.
		if (columns == null) {
			return new ArrayList<APIReportColumn>();
		}
		return new ArrayList<APIReportColumn>(columns);
	}
	
	@JsonProperty
	public List<APIReportColumn> getChildColumns() {
		// Unlike getColumns, null stays null here, so NON_NULL leaves childColumns out of the
		// JSON.
		if (childColumns == null) {
			return null;
		}
		return new ArrayList<APIReportColumn>(childColumns);
	}
	
	@JsonProperty
	public List<APIReportRow> getRows() {
		if (rows == null) {
			return new ArrayList<APIReportRow>();
		}
		return new ArrayList<APIReportRow>(rows);
	}
	
	/**
	 * Written to JSON as rowCount; on input the builder has no rowCount setter and skips it as an
	 * unknown property.
	 */
	@JsonProperty
	public int getRowCount() {
		if (rows == null) {
			return 0;
		}
		return rows.size();
	}
		
	/**
	 * Equality and hash use columns and rows; childColumns is not compared, so reports differing
	 * only there are equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		APIReport otherReport = (APIReport) other;
		return Objects.equal(columns, otherReport.columns) && Objects.equal(rows, otherReport.rows);
	}
	@Override
	public int hashCode() {
		return Objects.hashCode(columns, rows);
	}
	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("columns", columns)
				.add("rowCount", getRowCount())
				.toString();
	}
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {
		private List<APIReportColumn> columns;
		private List<APIReportColumn> childColumns;
		private List<APIReportRow> rows;
		
		public Builder() {}
		/**
		 * Copies through the getters, so a null columns or rows becomes an empty list while a null
		 * childColumns stays null.
		 */
		public Builder(APIReport report) {
			this.columns = report.getColumns();
			this.childColumns = report.getChildColumns();
			this.rows = report.getRows();
		}
		
		@JsonProperty
		public Builder columns(Collection<APIReportColumn> columns) {
			// A null argument leaves the current value in place instead of clearing it.
			if (columns != null) {
				this.columns = new ArrayList<APIReportColumn>(columns);
			}
			return this;
		}
		
		@JsonProperty
		public Builder childColumns(Collection<APIReportColumn> childColumns) {
			if (childColumns != null) {
				this.childColumns = new ArrayList<APIReportColumn>(childColumns);
			}
			return this;
		}
		
		@JsonProperty
		public Builder rows(Collection<APIReportRow> rows) {
			if (rows != null) {
				this.rows = new ArrayList<APIReportRow>(rows);
			}
			return this;
		}
		
		
		public APIReport build() {
			return new APIReport(this);
		}
	}
}
