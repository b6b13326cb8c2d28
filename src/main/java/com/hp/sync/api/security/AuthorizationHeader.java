package com.hp.sync.api.security;

import com.google.common.base.Strings;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.api.exceptions.APIMessageCode;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

/**
 * Class to represent an Authorization header
 */
public final class AuthorizationHeader
{
    public static final String SCHEME_NAME = "Bearer" ;
    private final String scheme;
    private final Id userId;

    /**
     * Constructor
     * @param scheme the authorization scheme
     * @param userId the user id
     */
    public AuthorizationHeader(final String scheme, final Id userId)
    {
        this.scheme = scheme;
        this.userId = userId;
        
        if(!SCHEME_NAME.equalsIgnoreCase(scheme))
        {
            //the specified scheme isn't supported
        	throw new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.UNAUTHORIZED, "invalid scheme specified.");
        }
    }

    /**
     * Validates the authorization header
     * @param value header value
     */
    public AuthorizationHeader(String value)
    {
        if(Strings.isNullOrEmpty(value))
        {
            throw new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.UNAUTHORIZED,"Authorization header value not specified.");
        }

        String[] parts = StringUtils.split(value);
        if(parts.length != 2)
        {
        	throw new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.UNAUTHORIZED, "Authorization header value contains incorrect number of parts.");
        }

        if(!SCHEME_NAME.equalsIgnoreCase(parts[0]))
        {
            //the specified scheme isn't supported
        	throw new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.UNAUTHORIZED, "Invalid scheme specified.");
        }

        scheme = parts[0];
        userId = getUserIdFromAccessToken(parts[1]);
    }

    
    private Id getUserIdFromAccessToken(String accessToken)
    {
    	try 
    	{
    		return Id.fromString(accessToken);
		}
    	catch(NumberFormatException nfe) 
    	{
    		throw new AuthenticationException(APIMessageCode.AuthenticationError,Response.Status.UNAUTHORIZED,"accessToken is incorrect format");
		}
    }
    
    /**
     * @return the userId associated with the authorization header
     */
    public Id getUserId()
    {
        return this.userId;
    }

    /**
     * @return the scheme associated with the authorization header.
     */
    public String getScheme()
    {
        return this.scheme;
    }

    @Override
    public String toString()
    {
        return scheme + " " + userId.toString();
    }
}
