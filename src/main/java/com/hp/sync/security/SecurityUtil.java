package com.hp.sync.security;

import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.cmx.model.metadata.AccessPermissionType;
import com.hp.cmx.model.metadata.AccessScopeType;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.UserStatus;
import com.hp.sync.api.security.AuthenticationException;
import com.hp.sync.common.api.exceptions.APIMessageCode;
import com.hp.sync.user.UserStorage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

/**
 * Every check reads the user from the current security context at the moment of the call.
 */
public final class SecurityUtil {

    /**
     * Header to check for user being posted on behalf of
     */
    private static final String ON_BEHALF_OF = "On_Behalf_Of";

    /**
     * Scope sets widen downward. A REALM-scoped permission passes all three checks, a GROUP one
     * passes the first two, and SELF passes only the first.
     */
    private static final Set<AccessScopeType> SELF_SCOPE_OR_BETTER = new HashSet<>(
            Arrays.asList(new AccessScopeType[]{AccessScopeType.SELF, AccessScopeType.GROUP, AccessScopeType.REALM}));

    private static final Set<AccessScopeType> GROUP_SCOPE_OR_BETTER = new HashSet<AccessScopeType>(
            Arrays.asList(new AccessScopeType[]{AccessScopeType.GROUP, AccessScopeType.REALM}));

    private static final Set<AccessScopeType> REALM_SCOPE = Collections.singleton(AccessScopeType.REALM);

    /**
     * Utility to access users
     */
    private static UserStorage userStorage = new UserStorage();

    private SecurityUtil() {
    }

    /**
     * Is the request authorized to access this relam.
     *
     *
     * @param realmId the realm to check against the context realm
     * @return true if the requested is authorized
     */
    public static boolean isRequestAuthorizedToRealm(final Id realmId) {
        final AuthenticatedUser authUser = Security.getSecurityContext().getUser();
        final Id authUserRealm = authUser.getRealmId();
        // A null realmId never matches the user's own realm, but it is still tested against the
        // sub-realm set.
        if (realmId != null && realmId.equals(authUserRealm)) {
            return true;
        }

        // A missing sub-realm set counts as empty, so access comes only from the user's own realm.
        final Set<Id> authUserSubRealms = authUser.getSubRealmIds();
        if (authUserSubRealms != null && authUserSubRealms.contains(realmId)) {
            return true;
        }
        return false;
    }

    /**
     * Is the user provided allowed to access the auth user's realm based on the
     * provided user id.
     *
     * @param userId the id of the user to check against the auth user realm
     * @param status the status of the provided user
     * @return true if the user's realm is accessible to the current request
     */
    public static boolean isUserAuthorizedToRealm(final Id userId, final UserStatus status) {
        // The checked user's id also serves as the requesting user id for the storage lookup.
        return isUserAuthorizedToRealm(userId, userId, status);
    }

    /**
     * Is the user provided allowed to access the auth user's realm based on the
     * provided user id.
     *
     * @param userId the id of the user to check against the auth user realm
     * @param status the status of the provided user
     * @param authUserId the id of the requesting user, to be used in querying the DB
     * @return true if the user's realm is accessible to the current request
     */
    public static boolean isUserAuthorizedToRealm(final Id userId, final Id authUserId,
            final UserStatus status) {
        final User user = userStorage.retrieveByUserId(userId, authUserId, status);
        // Access depends on the looked-up user's realm compared with the current request's user,
        // not with authUserId.
        return isRequestAuthorizedToRealm(user.getRealmId());
    }

    /**
     * Builds a Set of valid realm ids that the user has access to.
     *
     * @return the set of valid realm ids
     */
    public static Set<Id> getApplicableRealmIds() {
        final AuthenticatedUser authUser = Security.getSecurityContext().getUser();
        final Set<Id> validRealmIds = new HashSet<>();
        // The user's own realm is always added, even if it is null. For example, realm 5 with
        // sub-realms {7, 9} gives {5, 7, 9}.
        validRealmIds.add(authUser.getRealmId());
        final Set<Id> authUserSubRealms = authUser.getSubRealmIds();
        if (authUserSubRealms != null && !authUserSubRealms.isEmpty()) {
            validRealmIds.addAll(authUserSubRealms);
        }
        return validRealmIds;
    }

    /**
     * Returns null if no user is set.
     *
     * @param requestHeaders the request headers to check
     * @return the Email Id provided in On_Behalf_Of header
     */
    public static String getOnBehalfOfHeader(final HttpHeaders requestHeaders) {

        // Only the first header value is used. A missing or empty header yields null.
        final List<String> onBehalfHeader = requestHeaders.getRequestHeader(ON_BEHALF_OF);
        String userEmail = null;
        if (onBehalfHeader != null && !onBehalfHeader.isEmpty()) {
            userEmail = onBehalfHeader.get(0);
        }
        return userEmail;
    }

    /**
     * Authorize a request to the workspace of the provide userEmail.
     *
     * @param userEmail This header determines the user being posted on behalf of
     * @return the workspace id of the userEmail if the request is verified,
     * null otherwise
     */
    public static Id authorizeRequest(final String userEmail) {
        final User user = userStorage.retrieveByEmailId(userEmail);
        // Callers must treat a null workspace as refusal, since no exception is thrown.
        if (!isRequestAuthorizedToRealm(user.getRealmId())) {
            return null;
        }

        return user.getWorkspaceId();
    }

    /**
     * Utility method to determine if the auth user is logged in from a device
     * belonging to this user.
     *
     * @return true if the auth user is logged in from a device belonging to this
     * user.
     * @throws AuthenticationException if the device or its user can't be
     * checked
     */
    public static boolean isAuthenticatedDevice() {
        try {
            Device authenticatedDevice = Security.getSecurityContext().getDevice();
            Id deviceUser = authenticatedDevice.getUserId();
            // A device with no owning user yields false rather than an exception.
            return deviceUser != null &&
                    deviceUser.equals(Security.getSecurityContext().getUser().getUserId());
        } catch (Exception e) {
            throw new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.FORBIDDEN,
                    "Invalid device for user.");
        }
    }

    /**
     * Determines if an auth user has is allowed a certain action type on
     * entities of the specified scope Allowed = permission in the collection of
     * allowed scopes
     *
     * @param permissionType The permission type to be checked for in the
     * auth user's permission set
     * @param allowedScopes The collection of allowed scopes used to check
     * against the permission type
     * @return true if the auth user's permission set contains the provided
     * permission type with a scope included in the provided allowed scopes, false
     * otherwise
     */
    public static boolean doesUserHavePermissionForScope(
            final AccessPermissionType permissionType,
            final Collection<AccessScopeType> allowedScopes) {

        // The user's permission set must be non-null. An empty set gives false.
        boolean hasPermission = false;

        for (final AccessPermission permission : Security.getSecurityContext().getUser().getAccessPermissions()) {
            // A matching type with a disallowed scope does not end the search, so a later entry of
            // the same type can still grant access.
            if (permission.getPermissionType().equals(permissionType)) {
                hasPermission = allowedScopes.contains(permission.getScopeType());
            }

            if (hasPermission) {
                break;
            }

        }
        return hasPermission;
    }

    /**
     * Determines if an authenticated user is allowed to perform a certain type
     * of action on basic data.
     *
     * @param permissionType the access permission to be checked for in the auth
     * user
     * @return true if the auth user has access, false otherwise
     */
    public static boolean doesUserHavePermission(final AccessPermissionType permissionType) {
        // Example: a permission of this type with GROUP scope passes here and for unowned data,
        // but fails the realm check.
        return doesUserHavePermissionForScope(permissionType, SELF_SCOPE_OR_BETTER);
    }

    /**
     * Determines if an authenticated user is allowed to perform a certain type
     * of action on unowned data.
     *
     * @param permissionType the access permission to be checked for in the auth
     * user
     * @return true if the auth user has access, false otherwise
     */
    public static boolean doesUserHavePermissionForUnowned(final AccessPermissionType permissionType) {
        return doesUserHavePermissionForScope(permissionType, GROUP_SCOPE_OR_BETTER);
    }

    /**
     * Utility to determine if a user has permission for realm scope.
     *
     * @param permissionType the access permission type to be compared
     * @return true if the auth user permission type to be compared has access,
     * false otherwise
     */
    public static boolean doesUserHavePermissionForRealm(
            final AccessPermissionType permissionType) {
        return doesUserHavePermissionForScope(permissionType, REALM_SCOPE);
    }
}
