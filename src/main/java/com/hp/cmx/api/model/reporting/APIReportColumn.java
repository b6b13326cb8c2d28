/*
 * Immutable description of one report column, a label plus a ReportDataType, created through its
 * Builder in code or by Jackson, which calls the label and type builder methods and then build.
 * The type is written by constant name, and a null label or type is left out of the JSON.
 */
package com.hp.cmx.api.model.reporting;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIReportColumn.Builder.class)
public final class APIReportColumn {
	private final String label;
	private final ReportDataType type;
	private APIReportColumn(Builder builder) {
		this.label = builder.label;
		this.type = builder.type;
	}
	
	@JsonProperty
	public String getLabel() {
		return label;
	}
	
	@JsonProperty
	public ReportDataType getType() {
		return type;
	}

	

	/**
	 * Columns are equal when both label and type match; either may be null, which Objects.equal
	 * compares without throwing.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		APIReportColumn otherColumn = (APIReportColumn) other;
		return Objects.equal(label, otherColumn.label) && Objects.equal(type, otherColumn.type);
	}
	@Override
	public int hashCode() {
		return Objects.hashCode(label, type);
	}
	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("label", label)
				.add("type", type)
				.toString();
	}
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {
		private String label;
		private ReportDataType type;
		
		public Builder() {}
		public Builder(APIReportColumn column) {
			this.label = column.getLabel();
			this.type = column.getType();
		}
		
		/**
		 * Unlike the collection setters of the other builders, null is stored here, so label(null)
		 * clears an earlier label.
		 */
		@JsonProperty
		public Builder label(String label) {
			this.label = label;
			return this;
		}
		
		@JsonProperty
		public Builder type(ReportDataType type) {
			this.type = type;
			return this;
		}
		
		public APIReportColumn build() {
			return new APIReportColumn(this);
		}
	}
}
