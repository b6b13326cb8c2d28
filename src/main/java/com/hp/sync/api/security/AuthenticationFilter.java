/*
 * Jersey asks create for each resource method's filters, and each marked method gets one Filter
 * that runs before the method to authenticate and after it to clear the thread's security context.
 * A TokenAuthenticated method is checked only against the request's token query parameter. Other
 * methods authenticate a user from the Authorization header or the auth cookie, then check
 * permissions, then load the device named by the Device header if there is one. Everything found
 * goes into RequestSecurityContextSource's thread-local, which the permission checks and the
 * device lookup read back. Failures end the request as an UNAUTHORIZED AuthenticationException or
 * an AccessForbiddenException.
 */
package com.hp.sync.api.security;

import com.google.common.base.Optional;
import com.hp.cmx.model.metadata.AccessPermissionType;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.Token;
import com.hp.cmx.model.metadata.TokenType;
import com.hp.sync.api.constants.RestConstants;
import com.hp.sync.api.security.oauth.OAuthAuthenticator;
import com.hp.sync.common.api.exceptions.APIMessageCode;
import com.hp.sync.device.DeviceStorage;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.security.AuthenticatedUser;
import com.hp.sync.security.RequestSecurityContext;
import com.hp.sync.security.RequestSecurityContextSource;
import com.hp.sync.security.SecurityUtil;
import com.hp.sync.security.TokenUser;
import com.hp.sync.token.TokenRepositoryFactory;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

/**
 * Authenticates the requests of every resource method marked, on the method or its class, with
 * {@link Authenticated}, {@link RequiresPermission}, {@link RequiresAnyPermission} or
 * {@link TokenAuthenticated}, unless {@link Unauthenticated} exempts it; named in web.xml. What it
 * finds is the request's security context, cleared when the response leaves.
 */
public class AuthenticationFilter implements ResourceFilterFactory {

    /** The header with which a client names the device it calls from. */
    private static final String DEVICE_HEADER = "Device";

    /** The query parameter of a token-authenticated request (masked by LoggingFilter). */
    private static final String TOKEN_PARAM = "token";

    @Override
    public List<ResourceFilter> create(AbstractMethod am) {
        // Unauthenticated wins over every other mark, and a method with none of the four marks
        // gets no filter.
        if (annotation(am, Unauthenticated.class) != null
                || (annotation(am, Authenticated.class) == null && annotation(am, RequiresPermission.class) == null
                && annotation(am, RequiresAnyPermission.class) == null
                && annotation(am, TokenAuthenticated.class) == null)) {
            return null;
        }
        return Collections.<ResourceFilter>singletonList(new Filter(am));
    }

    /**
     * The annotation on the method, else on its class; null with neither.
     */
    private static <A extends Annotation> A annotation(AbstractMethod am, Class<A> type) {
        // A method annotation hides the class one entirely rather than merging with it: with
        // RequiresPermission on both, only the method's list is checked.
        final A onMethod = am.getAnnotation(type);
        return onMethod != null ? onMethod : am.getResource().getAnnotation(type);
    }

    private static AuthenticationException unauthorized(String details) {
        return new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.UNAUTHORIZED, details);
    }

    /**
     * The same instance serves as request and response filter for every call of its method;
     * per-request data lives only in the thread-local.
     */
    private static final class Filter implements ResourceFilter, ContainerRequestFilter, ContainerResponseFilter {
        private final TokenAuthenticated tokenAuthenticated;
        private final RequiresPermission requiresPermission;
        private final RequiresAnyPermission requiresAnyPermission;

        Filter(AbstractMethod am) {
            // A non-null tokenAuthenticated switches the filter to token mode, in which the
            // permission annotations are ignored.
            tokenAuthenticated = annotation(am, TokenAuthenticated.class);
            requiresPermission = annotation(am, RequiresPermission.class);
            requiresAnyPermission = annotation(am, RequiresAnyPermission.class);
        }

        @Override
        public ContainerRequestFilter getRequestFilter() {
            return this;
        }

        @Override
        public ContainerResponseFilter getResponseFilter() {
            return this;
        }

        @Override
        public ContainerRequest filter(ContainerRequest request) {
            if (tokenAuthenticated != null) {
                // Only the first token parameter counts; with none, getFirst gives null, which
                // authenticateToken rejects.
                RequestSecurityContextSource.set(authenticateToken(request.getQueryParameters().getFirst(TOKEN_PARAM)));
                return request;
            }
            final AuthenticatedUser user = authenticateUser(request);
            // the permission checks and the device's realms read the user from the context
            RequestSecurityContextSource.set(new RequestSecurityContext(user, null, null, null));
            // This must come after the set above, because the permission checks read the user from
            // the context.
            checkPermissions();
            final String deviceId = request.getHeaderValue(DEVICE_HEADER);
            if (deviceId != null) {
                // The lookup is limited to the user's id and to the realms that SecurityUtil
                // derives from the context just set.
                final Device device = new DeviceStorage().retrieveByDeviceIdAndUserId(Id.fromString(deviceId),
                        user.getUserId(), SecurityUtil.getApplicableRealmIds());
                // This replaces the context with one that keeps the same user and adds the device.
                RequestSecurityContextSource.set(new RequestSecurityContext(user, device, null, null));
            }
            return request;
        }

        @Override
        public ContainerResponse filter(ContainerRequest request, ContainerResponse response) {
            // Removing the thread-local keeps a pooled thread from carrying this identity into the
            // next request it serves.
            RequestSecurityContextSource.set(null);
            return response;
        }

        private AuthenticatedUser authenticateUser(ContainerRequest request) {
            // The header takes precedence: when both are present, the cookie is never looked at.
            final String authorization = request.getHeaderValue(HttpHeaders.AUTHORIZATION);
            if (authorization != null) {
                return new OAuthAuthenticator().authenticateHeader(authorization);
            }
            final Cookie cookie = request.getCookies().get(RestConstants.AUTH_COOKIE);
            if (cookie != null) {
                return new OAuthAuthenticator().authenticateCookie(cookie);
            }
            throw unauthorized("Authorization required.");
        }

        private void checkPermissions() {
            // Every listed permission must be held, and the first missing one throws; an empty
            // list passes.
            if (requiresPermission != null) {
                for (final AccessPermissionType permission : requiresPermission.value()) {
                    if (!SecurityUtil.doesUserHavePermission(permission)) {
                        throw new AccessForbiddenException();
                    }
                }
            }
            // At least one listed permission must be held, so an empty list always throws; with
            // both annotations, both checks must pass.
            if (requiresAnyPermission != null) {
                for (final AccessPermissionType permission : requiresAnyPermission.value()) {
                    if (SecurityUtil.doesUserHavePermission(permission)) {
                        return;
                    }
                }
                throw new AccessForbiddenException();
            }
        }

        /**
         * The repository finds only tokens that have not expired.
         */
        private RequestSecurityContext authenticateToken(String tokenString) {
            final TokenType type = tokenAuthenticated.value();
            // A missing parameter never reaches the repository.
            final Optional<Token> token = tokenString == null ? Optional.<Token>absent()
                    : TokenRepositoryFactory.get().getTokenByTokenString(tokenString);
            // The type must match the annotation exactly, so a live token of another type still
            // fails as "Invalid token."
            if (!token.isPresent() || token.get().getTokenType() != type) {
                throw unauthorized("Invalid token.");
            }
            // No user is set, only the token string and a TokenUser that carries the token id.
            return new RequestSecurityContext(null, null, tokenString,
                    new TokenUser.Builder().tokenId(token.get().getTokenId()).build());
        }
    }
}
