/*
 * Turns Jersey ClientResponse objects into either an accepted status or an exception, and into a
 * JAX-RS Response that passes a downstream reply on to the caller. handleResponse returns the
 * status when it is in the accepted list; otherwise it throws, using a JSON ErrorPayload when the
 * body carries one. propagateResponse copies status, location, body, ETag and selected headers
 * into a new Response. The class holds no state besides its logger.
 */
package com.hp.sync.http.client.utils;

import com.hp.sync.api.exceptions.ServiceException;
import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.http.client.ClientException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.util.JsonSerializer;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.ClientResponse.Status;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

public final class ClientUtils {

    private static final ISyncLogger LOGGER = LogManager.getLogger(ClientUtils.class);

    private ClientUtils() {
    }

    /**
     * Statuses are matched by enum identity; if none are given as acceptable, every response ends
     * in an exception.
     */
    public static Status handleResponse(final URI uri,
                                        final ClientResponse clientResponse,
                                        final Status... acceptableStatuses) {

        final Status actualStatus = clientResponse.getClientResponseStatus();
        for (Status acceptableStatus : acceptableStatuses) {
            if (acceptableStatus == actualStatus) {
                return actualStatus;
            }
        }

        InputStream entityInputStream = null;
        // Only a type equal to application/json is read as an error payload; a type carrying
        // parameters such as a charset is not equal and takes the generic path below.
        if (MediaType.APPLICATION_JSON_TYPE.equals(clientResponse.getType())) {
            try {
                entityInputStream = clientResponse.getEntityInputStream();
                if (entityInputStream != null) {
                    ErrorPayload errorPayload = JsonSerializer.deserialize(entityInputStream, ErrorPayload.class);
                    // Thrown inside the try, so the finally block still closes the stream before
                    // it propagates; the HTTP code is its single message argument.
                    throw new ServiceException(CoreMessageCode.UnexpectedServiceStatus,
                                               errorPayload,
                                               new String[]{Integer.toString(clientResponse.getStatus())});
                }
            } catch (IOException e) {
                LOGGER.error(e, "Error translating payload for URI {0}: {1}", uri);
                // A read or deserialization failure becomes a ClientException holding the original
                // cause.
                throw new ClientException(CoreMessageCode.ErrorHandlingResponse, e);
            } finally {
                try {
                    if (entityInputStream != null) {
                        entityInputStream.close();
                    }
                } catch (IOException ex) {
                    // A failure on close also throws, replacing whatever exception was leaving the
                    // try block.
                    LOGGER.error(ex, "Error translating payload for URI {0}: {1}", uri);
                    throw new ClientException(CoreMessageCode.ErrorHandlingResponse, ex);
                }
            }
        }

        // Reached for non-JSON responses or a JSON one with no entity stream; the body is read as
        // text only for the log, and callers see a generic internal error.
        final String errorString = clientResponse.getEntity(String.class);
        LOGGER.error("Unexpected error (non-error payload) response for URI {0}: {1}", uri, errorString);
        throw new ServiceException(CoreMessageCode.InternalServerError);
    }

    public static Response propagateResponse(final ClientResponse clientResponse, final URI location, final String... conflictHeaders) {
        final Status clientResponseStatus = clientResponse.getClientResponseStatus();
        final ResponseBuilder response = Response.status(clientResponseStatus)
                                                 .location(location);

        final MediaType clientType = clientResponse.getType();
        // With no type and a length of zero or less (for example -1 when unknown), only status and
        // location are returned, without headers or type.
        if ((clientType != null) || (clientResponse.getLength() > 0)) {
            if ((clientType != null) && clientType.equals(MediaType.APPLICATION_JSON_TYPE)) {
                // A JSON body is copied as a string unless the status is 204, which has no body.
                if (clientResponseStatus.getStatusCode() != Status.NO_CONTENT.getStatusCode()) {
                    response.entity(clientResponse.getEntity(String.class));
                }
            } else {
                // Any other body, including one with no type but a positive length, is passed on
                // as the unread stream.
                response.entity(clientResponse.getEntityInputStream());
            }
        } else {
            return response.build();
        }

        final MultivaluedMap<String, String> headers = clientResponse.getHeaders();
        if ((headers != null) && (headers.get("ETag") != null)) {
            // Only the first ETag value is forwarded.
            response.header("ETag", headers.get("ETag").get(0));
        }

        if ((conflictHeaders != null) && (conflictHeaders.length > 0)) {
            for (String header : conflictHeaders) {
                // Each named header present downstream is copied with its first value; null names
                // are skipped.
                if ((header != null) && (headers.get(header) != null)) {
                    response.header(header, headers.get(header).get(0));
                }
            }

        }

        // clientType can be null here when only a length was present.
        return response.type(clientType).build();
    }

}
