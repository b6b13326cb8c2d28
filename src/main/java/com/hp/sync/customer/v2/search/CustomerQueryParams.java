/*
 * Holds the parameters for a customer search, a name and an order flag, which are set through the
 * nested Builder and read through getters.
 */
package com.hp.sync.customer.v2.search;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.hp.cmx.model.metadata.QueryParams;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Serialization leaves out null fields, and unknown JSON properties are ignored on reading.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
public final class CustomerQueryParams extends QueryParams {
	
	/**
	 * Bean Validation rejects a null or empty name when the object is validated.
	 */
	@NotEmpty
	@Size(min = 1)
	private String name;
	private boolean order;

	private CustomerQueryParams(){}

	public String getName() { return name;	}
	
	public boolean getOrder() { return order; }
	
	public static class Builder extends QueryParams.Builder<CustomerQueryParams> {
		
		public Builder() {	super(new CustomerQueryParams());	}
		
		/**
		 * Each setter writes straight into the instance returned by build() and returns the
		 * builder for chaining.
		 */
		public Builder name(String name) { build().name = name; return this; }
		
		public Builder order(boolean order) {build().order = order; return this; }
	}

}
