package com.hp.sync.api.security.oauth;

/**
 * A provider-specific error body, exposed as a common error code and description.
 */
public interface FedAuthErrorResponse {

    /**
     * @return Provider type for this error response.
     */
    public FedAuthProviderType getProviderType();

    /**
     * @return Get short succinct error code.
     */
    public String getErrorCode();

    /**
     * @return get Error Description
     */

    public String getErrorDescription();

}
