/*
 * Search criteria for partners, filled through the nested Builder, which writes straight into the
 * instance handed to the QueryParams.Builder constructor. Jackson omits null fields when writing
 * and ignores unknown properties when reading. The name must be non-empty.
 */
package com.hp.sync.partner.search;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.QueryParams;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
public final class PartnerQueryParams extends QueryParams {
    @NotEmpty
    @Size(min = 1)
    private String name;
    /**
     * A primitive, so it is false unless the Builder sets it.
     */
    private boolean order;
    /**
     * PartnerStorage.search passes this id to PartnerDao.addEncryption before it runs the query.
     */
    private Id realm;

    /**
     * Private, so code outside this class gets instances only through the Builder.
     */
    private PartnerQueryParams() {
        super();
    }

    public String getName() {
        return name;
    }

    public boolean getOrder() {
        return order;
    }

    public Id getRealm() {
        return realm;
    }

    /**
     * Each setter changes the object returned by build() and returns the Builder, so calls can be
     * chained.
     */
    public static class Builder extends QueryParams.Builder<PartnerQueryParams> {
        public Builder() {
            super(new PartnerQueryParams());
        }

        public Builder name(String name) {
            build().name = name;
            return this;
        }

        public Builder order(boolean order) {
            build().order = order;
            return this;
        }

        public Builder realm(Id realm) {
            build().realm = realm;
            return this;
        }
    }
}
