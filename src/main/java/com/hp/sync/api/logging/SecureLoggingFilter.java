package com.hp.sync.api.logging;

import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

/**
 * A Jersey client filter that logs out-bound requests and in-bound responses at debug level, with
 * tokens and passwords masked the same way LoggingFilter masks them on the server side.
 */
public class SecureLoggingFilter extends ClientFilter {

    private static final ISyncLogger LOGGER = LogManager.getLogger(SecureLoggingFilter.class.getName());
    private static final String NOTIFICATION_PREFIX = "* ";
    private static final String REQUEST_PREFIX = "> ";
    private static final String RESPONSE_PREFIX = "< ";

    /**
     * Supplies the masking and entity logging; it is never used as a resource filter here.
     */
    private final LoggingFilter masking = new LoggingFilter(null);

    @Override
    public ClientResponse handle(ClientRequest request) throws ClientHandlerException {
        // With debug off nothing is built and the response stream is left untouched.
        if (!LOGGER.isDebugEnabled()) {
            return getNext().handle(request);
        }
        logRequest(request);
        ClientResponse response = getNext().handle(request);
        logResponse(response);
        return response;
    }

    private void logRequest(ClientRequest request) {
        // As on the server, a failure while logging is only warned about.
        try {
            StringBuilder b = new StringBuilder();
            b.append(NOTIFICATION_PREFIX).append("Client out-bound request").append('\n');
            b.append(REQUEST_PREFIX).append(request.getMethod()).append(" ")
                    .append(masking.maskRequestUri(request.getURI().toASCIIString())).append('\n');
            MultivaluedMap<String, String> headers = new MultivaluedMapImpl();
            for (Map.Entry<String, List<Object>> e : request.getHeaders().entrySet()) {
                for (Object value : e.getValue()) {
                    headers.add(e.getKey(), ClientRequest.getHeaderValue(value));
                }
            }
            masking.printRequestHeaders(b, headers);
            if (isJson(headers.getFirst(HttpHeaders.CONTENT_TYPE))) {
                masking.logOutboundEntity(b, request.getEntity());
            }
            LOGGER.debug(b.toString());
        } catch (Exception e) {
            LOGGER.warn(e, "Could not log request");
        }
    }

    private void logResponse(ClientResponse response) {
        try {
            StringBuilder b = new StringBuilder();
            b.append(NOTIFICATION_PREFIX).append("Client in-bound response").append('\n');
            b.append(RESPONSE_PREFIX).append(Integer.toString(response.getStatus())).append('\n');
            for (Map.Entry<String, List<String>> e : response.getHeaders().entrySet()) {
                for (String value : e.getValue()) {
                    b.append(RESPONSE_PREFIX).append(e.getKey()).append(": ").append(value).append('\n');
                }
            }
            b.append(RESPONSE_PREFIX).append('\n');
            MediaType contentType = response.getType();
            if (response.hasEntity() && contentType != null
                    && contentType.isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
                // The rewound stream replaces the original so the caller still reads the whole body.
                response.setEntityInputStream(masking.logInboundEntity(b, response.getEntityInputStream()));
            }
            LOGGER.debug(b.toString());
        } catch (Exception e) {
            LOGGER.warn(e, "Could not log response");
        }
    }

    private static boolean isJson(String contentType) {
        return contentType != null && MediaType.valueOf(contentType).isCompatible(MediaType.APPLICATION_JSON_TYPE);
    }
}
