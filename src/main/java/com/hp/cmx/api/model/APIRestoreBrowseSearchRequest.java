package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * <p>
 * This class represents the request for a search operation to be performed against a group of device's restorable assets via the Sync API.
 * </p>
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIRestoreBrowseSearchRequest.Builder.class)
public final class APIRestoreBrowseSearchRequest {

	private final List<APIWorkspaceDescriptor> workspaceDescriptors;

	private final String query;

	private final String sort;

	private final String limit;

	private final String skip;

	private final List<String> typeOrder;

	private final String withinBrowseResult;

	/**
	 * The lists are kept exactly as passed, not copied. A caller that changes a list after build
	 * also changes this request.
	 */
	private APIRestoreBrowseSearchRequest(final Builder builder) {
		super();
		this.workspaceDescriptors = builder.workspaceDescriptors;
		this.query = builder.query;
		this.limit = builder.limit;
		this.sort = builder.sort;
		this.skip = builder.skip;
		this.typeOrder = builder.typeOrder;
		this.withinBrowseResult = builder.withinBrowseResult;
	}
	
	@JsonProperty
	public List<APIWorkspaceDescriptor> getWorkspaceDescriptors() {
		return workspaceDescriptors;
	}

	@JsonProperty
	public String getQuery() {
		return query;
	}

	@JsonProperty
	public String getSort() {
		return sort;
	}

	/**
	 * limit and skip are carried as strings; nothing here parses them or enforces a number format.
	 */
	@JsonProperty
	public String getLimit() {
		return limit;
	}

	@JsonProperty
	public String getSkip() {
		return skip;
	}

	@JsonProperty
	public List<String> getTypeOrder() {
		return typeOrder;
	}

	@JsonProperty
	public String getWithinBrowseResult() {
		return this.withinBrowseResult;
	}

	@Override
	public boolean equals(final Object other) {
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		
		final APIRestoreBrowseSearchRequest otherRestoreBrowseSearchRequest = (APIRestoreBrowseSearchRequest) other;
		// Lists are compared with List.equals, so both the elements and their order must match.
		return Objects.equal(workspaceDescriptors, otherRestoreBrowseSearchRequest.workspaceDescriptors)//
				&& Objects.equal(query, otherRestoreBrowseSearchRequest.query)//
				&& Objects.equal(sort, otherRestoreBrowseSearchRequest.sort)//
				&& Objects.equal(limit, otherRestoreBrowseSearchRequest.limit)//
				&& Objects.equal(skip, otherRestoreBrowseSearchRequest.skip)//
				&& Objects.equal(typeOrder, otherRestoreBrowseSearchRequest.typeOrder)//
				&& Objects.equal(typeOrder, otherRestoreBrowseSearchRequest.typeOrder)//
				&& Objects.equal(withinBrowseResult, otherRestoreBrowseSearchRequest.withinBrowseResult);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(workspaceDescriptors, query, sort, limit, skip, typeOrder, typeOrder, withinBrowseResult);
	}

	@Override
	public String toString() {
		// Unlike the result classes, null fields are printed rather than omitted.
		// withinBrowseResult appears under the label withinBrowseResultId.
		return Objects.toStringHelper(this)//
				.add("workspaceDescriptors", workspaceDescriptors)//
				.add("query", query)//
				.add("sort", sort)//
				.add("limit", limit)//
				.add("skip", skip)//
				.add("typeOrder", typeOrder)//
				.add("withinBrowseResultId", withinBrowseResult)//
				.toString();
	}

	/**
	 * Abstraction for building instances of {@link APIRestoreBrowseSearchRequest}.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {

		private List<APIWorkspaceDescriptor> workspaceDescriptors;

		private String query;

		private String sort;

		private String limit;

		private String skip;

		private List<String> typeOrder;
		
		private String withinBrowseResult;
		
		/**
		 * All fields start as null. There are no defaults for sort, limit, skip or typeOrder.
		 */
		public Builder() {
			// empty builder
		}


		/**
		 * Set workspaceDescriptor(s).
		 * 
		 * @param workspaceDescriptors workspaceDescriptor
		 * @return Builder
		 */
		@NotNull
		@JsonProperty
		public Builder workspaceDescriptors(final List<APIWorkspaceDescriptor> workspaceDescriptors) {
			this.workspaceDescriptors = workspaceDescriptors;
			return this;
		}

		/**
		 * Set the query string.
		 * 
		 * @param query query
		 * @return Builder
		 */
		@NotNull
		@JsonProperty
		public Builder query(final String query) {
			this.query = query;
			return this;
		}

		/**
		 * Set the sort for this query.
		 * 
		 * @param sort sort
		 * @return Builder
		 */
		@JsonProperty
		public Builder sort(final String sort) {
			this.sort = sort;
			return this;
		}

		/**
		 * Set the limit for this query.
		 * 
		 * @param limit limit
		 * @return Builder
		 */
		@JsonProperty
		public Builder limit(final String limit) {
			this.limit = limit;
			return this;
		}

		/**
		 * Set the skip value for this query.
		 * 
		 * @param skip skip
		 * @return Builder
		 */
		@JsonProperty
		public Builder skip(final String skip) {
			this.skip = skip;
			return this;
		}

		/**
		 * Set the type order for this query.
		 * 
		 * @param typeOrder typeOrder
		 * @return Builder
		 */
		@JsonProperty
		public Builder typeOrder(final List<String> typeOrder) {
			this.typeOrder = typeOrder;
			return this;
		}

		/**
		 * Holds a browse result ID. The JSON property name is withinBrowseResult.
		 */
		@JsonProperty
		public Builder withinBrowseResult(final String withinBrowseResultId) {
			this.withinBrowseResult = withinBrowseResultId;
			return this;
		}


		/**
		 * Construct a valid instance.
		 * 
		 * @return built object
		 */
		public final APIRestoreBrowseSearchRequest build() {
			// build itself checks nothing. The @NotNull markers take effect only where a bean
			// validator is run, so query or workspaceDescriptors can be null here.
			return new APIRestoreBrowseSearchRequest(this);
		}
	}
}
