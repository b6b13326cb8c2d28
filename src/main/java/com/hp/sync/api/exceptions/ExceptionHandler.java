/*
 * Base class for the exception mappers. Each overload builds a JSON response whose status comes
 * from the payload and whose entity is the payload, and two of the overloads also add headers.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.sun.jersey.api.client.ClientResponse;

import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * A utility class that wraps Exceptions into {@link Response}s
 */
public class ExceptionHandler {

    protected Response getErrorResponse(ErrorPayload error) {
        // The payload's status is looked up as a Jersey client Status constant through the enum's
        // valueOf and then used as the response status.
        Response.ResponseBuilder builder = Response.status(ClientResponse.Status.valueOf(error.getHttpStatus()));

        builder.type(MediaType.APPLICATION_JSON_TYPE).entity(error);
        
        return builder.build();
    }

    protected Response getErrorResponse(ErrorPayload error, String headerName, Object headerValue) {
        Response.ResponseBuilder builder = Response.status(ClientResponse.Status.valueOf(error.getHttpStatus()));
        
        // Adds a single header with the value's string form. ConflictExceptionMapper passes its
        // conflicting item here.
        builder.type(MediaType.APPLICATION_JSON_TYPE).header(headerName, headerValue.toString()).entity(error);
        return builder.build();
    }

    protected Response getErrorResponse(ErrorPayload error, Map<String, String> headersMap) {
        Response.ResponseBuilder builder = Response.status(ClientResponse.Status.valueOf(error.getHttpStatus()));

        builder.type(MediaType.APPLICATION_JSON_TYPE).entity(error);
        // A null or empty map adds no headers, leaving a plain JSON error response.
        if (headersMap != null && !headersMap.isEmpty()) {
            Set<String> headers = headersMap.keySet();
            for (String headerName : headers) {
                builder.header(headerName, headersMap.get(headerName));
            }
        }
        return builder.build();
    }
}
