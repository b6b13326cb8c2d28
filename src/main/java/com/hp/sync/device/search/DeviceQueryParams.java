/*
 * Holds the name, operating system name and version, email id and order flag of a device search,
 * read from JSON by Jackson or assembled through the nested Builder. The Builder passes a new or
 * given instance to its QueryParams.Builder parent, and each setter writes one field into the
 * object that build() returns. The three @NotEmpty fields are checked only when a validator runs
 * on the object.
 */
package com.hp.sync.device.search;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.hp.cmx.model.metadata.QueryParams;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Null fields are omitted when serialized, but order is a primitive and so is always written,
 * false by default; unknown input properties are ignored rather than causing a failure.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
public final class DeviceQueryParams extends QueryParams {
    @NotEmpty
	private String name;
    @NotEmpty
	private String opsysname;
    @NotEmpty
	private String opsysver;
    private String emailId;
    private boolean order;

    private DeviceQueryParams() { }

    public String getName() {
        return this.name;
    }

    public String getOpsysname() {
        return this.opsysname;
    }

    public String getOpsysver() { return this.opsysver; }
    
    public String getEmailId() { return this.emailId; }
    
    public boolean getOrder() { return this.order; }

    public static class Builder extends QueryParams.Builder<DeviceQueryParams>  {
		public Builder() {
            super(new DeviceQueryParams());
        }

        public Builder(DeviceQueryParams params) {
            super(params);
        }

        public DeviceQueryParams.Builder name(String name) {
        	this.build().name = name;
            return this;
        }

        public DeviceQueryParams.Builder opsysname(String opsysname) {
        	this.build().opsysname = opsysname;
            return this;
        }

        public DeviceQueryParams.Builder opsysver(String opsysver) {
        	this.build().opsysver = opsysver;
            return this;
        }
        
        public DeviceQueryParams.Builder emailId(String emailId){
        	this.build().emailId = emailId;
        	return this;
        }
        
        public DeviceQueryParams.Builder order(boolean order){
        	this.build().order = order;
        	return this;
        }
    }
}
