/*
 * Test-only JAX-RS resource under v2/examples, built on AppResource, through which the tests drive
 * the service's exception mapping, response helpers and security annotations over HTTP. fail()
 * turns each path kind into one exception. create() and moved() answer through
 * buildCreatedResponse, and list() runs three query validators in turn. me(), permissions() and
 * shared() read the security context that authentication sets for the request. The class is
 * @Authenticated, so only the methods also marked @Unauthenticated answer without credentials.
 */
package com.hp.sync.api.resources;

import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.cmx.model.metadata.AccessPermissionType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.TokenType;
import com.hp.sync.api.exceptions.ServiceException;
import com.hp.sync.api.security.Authenticated;
import com.hp.sync.api.security.AuthenticationException;
import com.hp.sync.api.security.RequiresAnyPermission;
import com.hp.sync.api.security.RequiresPermission;
import com.hp.sync.api.security.TokenAuthenticated;
import com.hp.sync.api.security.Unauthenticated;
import com.hp.sync.api.util.Header;
import com.hp.sync.common.api.exceptions.APIMessageCode;
import com.hp.sync.common.api.exceptions.ConflictException;
import com.hp.sync.common.api.exceptions.RevisionConflictException;
import com.hp.sync.exceptions.APIException;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.FilePreviewException;
import com.hp.sync.exceptions.NotImplementedException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.StaleObjectStateException;
import com.hp.sync.partner.search.PartnerQueryParams;
import com.hp.sync.security.Security;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * A resource on the AppResource base as the service's resources are: it throws what they throw and
 * answers through the base class helpers. WebServiceTest adds it to the classes web.xml names.
 * Its requests are authenticated, but for the methods marked {@link Unauthenticated}.
 */
@Path("v2/examples")
@Authenticated
public class ExampleResource extends AppResource {

    /**
     * ScopedAssetId.fromString parses this for the revision conflict, and tests expect it back
     * unchanged in the Lynx-Conflicting-AssetId header.
     */
    public static final String ASSET = "00000000000000000000000000000001000000000000000000000000000000a2";

    @GET
    @Unauthenticated
    @Path("fail/{kind}")
    public Response fail(@PathParam("kind") String kind) {
        // No case returns. An unknown kind, such as "other", throws IllegalStateException with the
        // kind in its message.
        switch (kind) {
        case "api": throw new APIException(CoreMessageCode.InvalidDateFormat, Status.GONE);
        case "auth": throw new AuthenticationException(APIMessageCode.AuthenticationError, Status.UNAUTHORIZED, "no token");
        case "forbidden": throw new AccessForbiddenException();
        // The Id 5 is what tests expect in the Lynx-Conflicting-Id header.
        case "conflict": throw new ConflictException(CoreMessageCode.UserLoginNameConflict, new String[] {"ann"}, new Id(5));
        // RevId 3 and the name a.txt come back in the RevId and Name conflict headers.
        case "revision": throw new RevisionConflictException(CoreMessageCode.AssetConflict, ScopedAssetId.fromString(ASSET),
                new RevId(3), "a.txt", "file");
        case "coreconflict": throw new CoreConflictException(CoreMessageCode.UnableAddPartner);
        case "core400": throw new CoreException(CoreMessageCode.InvalidDateFormat);
        // Tests expect this as a 500 with generic text, with the "9" hidden.
        case "core500": throw new CoreException(CoreMessageCode.PartnerNotFound, "9");
        case "data": throw new DataAccessException();
        case "preview": throw new FilePreviewException(CoreMessageCode.FilePreviewFormatNotSupported);
        case "notimplemented": throw new NotImplementedException(CoreMessageCode.NotImplemented);
        case "notfound": throw new ObjectNotFoundException(CoreMessageCode.NoSuchUser, "7");
        case "service": throw new ServiceException(CoreMessageCode.ServiceUnavailable);
        case "stale": throw new StaleObjectStateException();
        default: throw new IllegalStateException("no kind " + kind);
        }
    }

    @POST
    @Unauthenticated
    @Consumes(MediaType.APPLICATION_JSON)
    public Response create(Map<String, Integer> entity) throws Exception {
        // "42" is appended to the request URI to form the Location header.
        return buildCreatedResponse(entity, "42", new Header("ETag", "\"1\""));
    }

    @POST
    @Unauthenticated
    @Path("moved")
    public Response moved() throws Exception {
        // This passes a ready response whose location points elsewhere; tests expect only its last
        // segment, 7, to be kept under this resource's URI.
        return buildCreatedResponse(Response.created(URI.create("http://elsewhere/things/7")).build(), null);
    }

    /**
     * limit is a primitive int, so it is 0 when absent and a non-number fails conversion; status
     * defaults to success.
     */
    @GET
    @Unauthenticated
    public Response list(@QueryParam("limit") int limit, @QueryParam("name") String name,
            @QueryParam("deviceid") String deviceId, @QueryParam("status") @DefaultValue("success") String status)
            throws Exception {
        // Only the name goes through PartnerQueryParams, and an empty name fails there with
        // ValidationError.
        validateQueryParams(new PartnerQueryParams.Builder().name(name).build());
        // A negative id such as -1 is refused; tests pass either no deviceid or 12 without error.
        validateDeviceIdQueryParameter(deviceId);
        // The default success and FAILED pass, while lost is refused with InvalidSessionStatus.
        validateSessionStatus(status);
        return buildResponse(Collections.singletonMap("limit", limit), Status.OK);
    }

    @GET
    @Path("me")
    public Response me() throws Exception {
        return buildResponse(Collections.singletonMap("userId", Security.getSecurityContext().getUser().getUserId()),
                Status.OK);
    }

    /** The user's permission types: a list, which AppResource answers as the request's device needs. */
    @GET
    @Path("permissions")
    @RequiresAnyPermission({AccessPermissionType.MANAGE_USERS, AccessPermissionType.MANAGE_DEVICES})
    public Response permissions() throws Exception {
        // The TreeSet sorts the type names and keeps one of each when several permissions share a
        // type.
        TreeSet<String> types = new TreeSet<>();
        for (AccessPermission permission : Security.getSecurityContext().getUser().getAccessPermissions()) {
            types.add(permission.getPermissionType().name());
        }
        return buildResponse(types, Status.OK);
    }

    /**
     * Unlike RequiresAnyPermission above, tests expect a user who holds only one of the two types
     * to be refused.
     */
    @GET
    @Path("users")
    @RequiresPermission({AccessPermissionType.MANAGE_DEVICES, AccessPermissionType.MANAGE_USERS})
    public Response users() throws Exception {
        return buildResponse(Status.OK);
    }

    /**
     * A token of type NONCE opens this method instead of a user login; the method reads the token
     * user set for it.
     */
    @GET
    @Path("shared")
    @TokenAuthenticated(TokenType.NONCE)
    public Response shared() throws Exception {
        return buildResponse(Collections.singletonMap("tokenId", Security.getSecurityContext().getTokenUser().getTokenId()),
                Status.OK);
    }
}
