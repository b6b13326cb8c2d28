/*
 * Logs each inbound request and outbound response of a resource method at debug level, masking
 * credentials along the way. One instance serves as both request and response filter. Each filter
 * call builds a single text block of "* ", "> " or "< " lines, adds the entity when the media type
 * is JSON-compatible, and writes the block in one debug call. The request body is peeked with
 * mark/reset, and the possibly wrapped stream is put back on the request so the resource can still
 * read it all. Any failure while logging is caught and logged as a warning, so the request or
 * response is still returned.
 */
package com.hp.sync.api.logging;

import com.hp.sync.api.security.AuthCookieValue;
import com.hp.sync.api.security.OAuthToken;
import com.hp.sync.common.model.Password;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.util.JsonSerializer;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

/**
 * A Jersey resource filter that logs requests and responses.
 *
 */
@Provider
public class LoggingFilter implements ResourceFilter, ContainerRequestFilter, ContainerResponseFilter {

    /**
     * At most 3072 bytes of a request body or 3072 characters of a response entity are logged;
     * anything longer ends with "...more...".
     */
    public final static int DEFAULT_MAX_ENTITY_SIZE = 3 * 1024;

    private final int maxEntitySize = LoggingFilter.DEFAULT_MAX_ENTITY_SIZE;
    private final static ISyncLogger LOGGER = LogManager.getLogger(LoggingFilter.class.getName());
    private static final String NOTIFICATION_PREFIX = "* ";
    private static final String REQUEST_PREFIX = "> ";
    private static final String RESPONSE_PREFIX = "< ";
    /**
     * Replacement text for tokens, passwords and Authorization credentials written to the log.
     */
    private final String maskedValue = "xxxxxxxxxxxx";
    private final String authorization = "authorization";
    private final String bearer = "Bearer";
    private final String token = "?token=";

    private final AbstractMethod method;

    /**
     * @param method
     *            the resource method
     */
    public LoggingFilter(AbstractMethod method) {
        this.method = method;
    }

    /**
     * @see com.sun.jersey.spi.container.ResourceFilter#getRequestFilter()
     */
    @Override
    public ContainerRequestFilter getRequestFilter() {
        // Both getters return this instance, so request and response go through the same object.
        return this;
    }

    /**
     * @see com.sun.jersey.spi.container.ResourceFilter#getResponseFilter()
     */
    @Override
    public ContainerResponseFilter getResponseFilter() {
        return this;
    }

    /**
     * This method logs the request.
     *
     * @param request the request
     * @return the request.
     */
    @SuppressWarnings("nls")
    @Override
    public ContainerRequest filter(ContainerRequest request) {
        // With debug off, nothing is built and the request entity is never read.
        if (!LOGGER.isDebugEnabled()) {
            return request;
        }

        try {
            StringBuilder b = new StringBuilder();

            printRequestLine(b, request);

            printRequestHeaders(b, request.getRequestHeaders());

            MediaType contentType = request.getMediaType();
            if (contentType != null && contentType.isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
                // logInboundEntity may return a new BufferedInputStream that already holds the
                // peeked bytes, so it must replace the request's stream or those bytes would be
                // lost to the resource.
                request.setEntityInputStream(logInboundEntity(b, request.getEntityInputStream()));
            }
            LOGGER.debug(b.toString());
        } catch (Exception e) {
            LOGGER.warn(e, "Could not log request");
        }

        return request;
    }

    private void printRequestLine(StringBuilder b, ContainerRequest request) {
        // The URI is masked before logging, so a token query parameter does not reach the log.
        String requestUriToLog = maskRequestUri(request.getRequestUri().toASCIIString());
        b.append(NOTIFICATION_PREFIX).append("Server in-bound request").append('\n');
        b.append(REQUEST_PREFIX).append(request.getMethod()).append(" ").append(requestUriToLog).append('\n');
    }

    String maskRequestUri(String requestUri) {
        String requestUriToLog = requestUri;
        // Masks the value after "?token=" or "&token=" up to the next "?" or the end. For example,
        // "/a?token=abc?x=1" is logged as "/a?token=xxxxxxxxxxxx?x=1".
        int beginIndex = requestUri.indexOf(token);
        // "&token=" is searched only when "?token=" is absent, and only the first match is masked.
        if (beginIndex == -1) {
            beginIndex = requestUri.indexOf("&token=");
        }
        if (beginIndex != -1) {
            int endIndex = requestUri.indexOf("?", beginIndex + 1);
            // Keeps the "?" or "&" at beginIndex, writes "token=" and the mask, and resumes only
            // at the next "?". Example: "/a?token=abc&x=1" has no later "?" and becomes
            // "/a?token=xxxxxxxxxxxx".
            requestUriToLog = requestUri.substring(0, beginIndex + 1) + "token=" + maskedValue + (endIndex == -1 ? "" : requestUri.substring(endIndex));
        }
        return requestUriToLog;
    }

    void printRequestHeaders(StringBuilder b, MultivaluedMap<String, String> headers) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            String header = e.getKey();
            for (String value : e.getValue()) {
                String valuetolog = value;
                // The credentials of any Authorization header are replaced, keeping only the scheme.
                if (header.equalsIgnoreCase(authorization)) {
                    // Example: "Bearer abc" is logged as "Bearer xxxxxxxxxxxx"; a value with no
                    // space is replaced entirely by the mask.
                    int space = value.indexOf(' ');
                    valuetolog = (space == -1 ? "" : value.substring(0, space + 1)) + maskedValue;
                }
                b.append(REQUEST_PREFIX).append(header).append(": ").append(valuetolog).append('\n');
            }
        }
        // A bare "> " line closes the header block.
        b.append(REQUEST_PREFIX).append('\n');
    }

    @SuppressWarnings("nls")
    InputStream logInboundEntity(StringBuilder b, InputStream stream) throws IOException {
        // Rewinding after the peek needs mark/reset. A stream without it is wrapped, and from then
        // on only the wrapper holds the data.
        if (!stream.markSupported()) {
            stream = new BufferedInputStream(stream);
        }
        try {
            // Reads one byte past the limit so that entitySize > maxEntitySize shows the body was
            // longer. A single read may return fewer bytes than are available, so less than the
            // limit can be logged.
            stream.mark(maxEntitySize + 1);
            byte[] entity = new byte[maxEntitySize + 1];
            int entitySize = stream.read(entity);
            // An empty stream (-1) or a zero-byte read adds nothing to the log.
            if (entitySize > 0) {
                // Decoded as UTF-8. Cutting at 3072 bytes can split a multibyte character at the
                // end.
                String entityStr = new String(entity, 0, Math.min(entitySize, maxEntitySize), "UTF-8");
                b.append(maskSecurityEntities(entityStr));
                if (entitySize > maxEntitySize) {
                    b.append("...more...");
                }
                b.append('\n');
            }
        } finally {
            // Resetting in finally rewinds to the mark even if reading throws, so the resource's
            // first read starts at the first byte.
            stream.reset();
        }
        return stream;
    }

    /**
     *
     * @see com.sun.jersey.spi.container.ContainerResponseFilter#filter(com.sun.jersey.spi.container.ContainerRequest, com.sun.jersey.spi.container.ContainerResponse)
     */
    @SuppressWarnings("nls")
    @Override
    public ContainerResponse filter(ContainerRequest request, ContainerResponse response) {
        if (!LOGGER.isDebugEnabled()) {
            return response;
        }
        try {
            StringBuilder b = new StringBuilder();
            printResponseLine(b, response);
            printResponseHeaders(b, response.getHttpHeaders());
            MediaType contentType = response.getMediaType();
            if (contentType != null && contentType.isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
                // The entity object itself is logged, as a String or through toString, rather than
                // the bytes actually written.
                logOutboundEntity(b, response.getEntity());
            }
            LOGGER.debug(b.toString());
        } catch (Exception e) {
            LOGGER.warn(e, "Could not log response");
        }

        return response;
    }

    @SuppressWarnings("nls")
    void logOutboundEntity(StringBuilder b, Object entity) throws IOException {
        // A response without an entity adds no body line.
        if (entity == null) {
            return;
        }
        String entityString;
        if (entity instanceof String) {
            entityString = (String) entity;
        } else {
            entityString = entity.toString();
        }
        int entitySize = entityString.length();
        // Here the limit counts characters, not bytes as on the request side.
        String entityStr = entityString.substring(0, Math.min(entitySize, maxEntitySize));
        b.append(maskSecurityEntities(entityStr));
        if (entitySize > maxEntitySize) {
            b.append("...more...");
        }
        b.append('\n');
    }

    private void printResponseLine(StringBuilder b, ContainerResponse response) {
        b.append(NOTIFICATION_PREFIX).append("Server out-bound response").append('\n');
        b.append(RESPONSE_PREFIX).append(Integer.toString(response.getStatus())).append('\n');
    }

    private void printResponseHeaders(StringBuilder b, MultivaluedMap<String, Object> headers) {
        for (Map.Entry<String, List<Object>> e : headers.entrySet()) {
            String header = e.getKey();
            for (Object value : e.getValue()) {
                b.append(RESPONSE_PREFIX).append(header).append(": ").append(ContainerResponse.getHeaderValue(value)).append('\n');
            }
        }
        b.append(RESPONSE_PREFIX).append('\n');
    }

    /**
     * Picks a masking case by substring. Any "password" wins; "access_token" without
     * "refresh_token" is treated as an AuthCookieValue, and with both as an OAuthToken. The entity
     * is parsed as that class, then replaced by a newly built object of that class with masked
     * secret fields, serialized back to JSON. For OAuth tokens, expiresIn and tokenType are kept
     * from the parsed token. Entities matching no case are returned unchanged.
     */
    private String maskSecurityEntities(String entity) {
        String retEntity = entity;
        boolean isPasswordClass = entity.contains("password");
        boolean isAuthCookieClass = (entity.contains("access_token") && !entity.contains("refresh_token"));
        boolean isOauthTokenClass = (entity.contains("access_token") && entity.contains("refresh_token"));

        try {
            if (isPasswordClass) {
                // The parsed value is unused; if parsing throws, control goes to the catch.
                JsonSerializer.deserialize(entity, Password.class);
                Password maskedpwd = new Password.Builder().password(maskedValue).confirmPassword(maskedValue).build();
                retEntity = JsonSerializer.serializeToString(maskedpwd);
            } else if (isAuthCookieClass) {
                JsonSerializer.deserialize(entity, AuthCookieValue.class);
                AuthCookieValue maskedauthCookie = new AuthCookieValue.Builder().accessToken(maskedValue).build();
                retEntity = JsonSerializer.serializeToString(maskedauthCookie);
            } else if (isOauthTokenClass) {
                OAuthToken retOauthToken = JsonSerializer.deserialize(entity, OAuthToken.class);
                OAuthToken maskedOauthToken = new OAuthToken.Builder().accessToken(maskedValue).refreshToken(maskedValue).expiresIn(retOauthToken.getExpiresin()).tokenType(retOauthToken.getTokenType()).build();
                retEntity = JsonSerializer.serializeToString(maskedOauthToken);
            }
            return retEntity;
        } catch (Exception e) {
            // On any failure, a password-bearing entity is replaced wholly by the mask, and any
            // other entity is returned as it came in.
            return isPasswordClass ? maskedValue : retEntity;
        }
    }
}
