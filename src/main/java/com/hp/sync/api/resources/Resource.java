package com.hp.sync.api.resources;

import com.fasterxml.jackson.databind.MappingJsonFactory;
import com.google.common.base.Strings;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.cmx.model.validators.ObjectValidator;
import com.hp.sync.api.util.Header;
import com.hp.sync.common.api.exceptions.APIMessageCode;
import com.hp.sync.common.api.validation.WebPreconditions;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.security.AuthenticatedUser;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for all sync resources
 */
@Path("v2")
public class Resource
{
	protected static final MappingJsonFactory JSON_FACTORY = new MappingJsonFactory();

	@Context
	protected UriInfo uriInfo;

	@Context
	protected Request request;

	@Context
	private SecurityContext securityContext;

	/**
	 * Gets a logger for the implementing class.
	 *
	 * @return the logger
	 */
	protected ISyncLogger getLogger()
	{
		return LogManager.getLogger(getClass());
	}

	/**
	 * @return the resource name
	 */
	protected String getResourceName()
	{
		return this.getClass().getSimpleName();
	}

	/**
	 * @return Authenticated user.
	 */
	protected AuthenticatedUser getAuthenticatedUser()
	{
		return (securityContext != null ? (AuthenticatedUser)securityContext.getUserPrincipal() : null);
	}

	/**
	 * @param userIdString user string
	 * @return return user id
	 */
	protected Id getUserId(String userIdString)
	{
		Id userId = null;

		try
		{
			if(userIdString == null)
			{
				userId = getAuthenticatedUser().getUserId();
			}
			else
			{
				WebPreconditions.checkIsNumber(userIdString, "A valid user ID is expected.");
				Long.parseLong(userIdString);
				userId = Id.fromString(userIdString);
			}
		}
		catch(NumberFormatException e)
		{
			WebPreconditions.checkNotNullOrEmpty(userIdString, "A valid user ID is expected");
		}

		return userId;
	}

	/**
	 * Build the created response for other HTTP methods like get.
	 *
	 * @param response
	 *            jersey created response from method return.
	 * @param paramValue
	 *            uri param to append to the location.
	 * @return the proper created response with the location set.
	 * @throws Exception
	 *             exception
	 */
	protected Response buildCreatedResponse(Response response, String paramValue) throws Exception
	{
		return buildCreatedResponse(response, null, paramValue);
	}

	/**
	 * Build the created response for other HTTP methods like get.
	 *
	 * @param response
	 *            jersey created response from method return.
	 * @param subResourcePath
	 *            subresource path to append to the location.
	 * @param paramValue
	 *            uri param to append to the location.
	 * @return the proper created response with the location set.
	 * @throws Exception
	 *             exception
	 */
	protected Response buildCreatedResponse(Response response, String subResourcePath, String paramValue)
	    throws Exception
	{
		@SuppressWarnings("unchecked")
		List<Object> locationURIs = (List<Object>)response.getMetadata().get("Location");
		URI newResourceLocation = null;

		if(locationURIs != null)
		{
			URI uri = (URI)locationURIs.get(0);
			String location = uri.getPath();
			if(location != null)
			{

				// Assuming that the index of id is going to be the last "/ddd"
				int lastSlash = location.lastIndexOf("/");
				String id = location.substring(lastSlash + 1);
				if(!id.isEmpty() && StringUtils.isAlphanumeric(id))
				{
					//take out the id
					UriBuilder builder = uriInfo.getBaseUriBuilder().path(getClass());
					if(!Strings.isNullOrEmpty(subResourcePath))
					{
						builder = builder.path(subResourcePath);
					}

					builder = builder.path(id);
					if(Strings.isNullOrEmpty(paramValue))
					{
						newResourceLocation = builder.build();
					}
					else
					{
						newResourceLocation = builder.build(paramValue);
					}
				}
			}
		}

		return Response.fromResponse(response).location(newResourceLocation).build();
	}

	/**
	 * Builds the created response.
	 *
	 * @param <T>
	 *            the generic type
	 * @param entity
	 *            the return entity
	 * @param id
	 *            the new id
	 * @return the response
	 * @throws Exception
	 *             the exception
	 */
	protected <T> Response buildCreatedResponse(T entity, String id) throws Exception
	{
		return buildCreatedResponse(entity, id, null, null, false, null);
	}

	/**
	 * Builds the created response.
	 *
	 * @param <T>
	 *            the generic type
	 * @param entity
	 *            the return entity
	 * @param id
	 *            the new id
	 * @param mediaType the media type
	 * @return the response
	 * @throws Exception
	 *             the exception
	 */
	protected <T> Response buildCreatedResponse(T entity, String id, String mediaType) throws Exception
	{
		return buildCreatedResponse(entity, id, null, null, false, mediaType);
	}

	/**
	 * Builds the created response.
	 *
	 * @param <T>
	 *            the generic type
	 * @param entity
	 *            the return entity
	 * @param id
	 *            the new id
	 * @param httpHeader
	 *            Header to add to the response.
	 * @return the response
	 * @throws Exception
	 *             the exception
	 */
	protected <T> Response buildCreatedResponse(T entity, String id, Header httpHeader) throws Exception
	{
		return buildCreatedResponse(entity, id, null, httpHeader, false, null);
	}

	/**
	 * Builds the created response.
	 *
	 * @param <T>
	 *            the generic type
	 * @param entity
	 *            the return entity
	 * @param id
	 *            the new id
	 * @param method
	 *            the subresource endpoint
	 * @param httpHeader
	 *            Header to add to the response.
	 * @param chunked
	 *            the chunked
	 * @param mediaType the media type
	 * @return the response
	 * @throws Exception
	 *             the exception
	 */
	protected <T> Response buildCreatedResponse(T entity, String id,
	    String method, Header httpHeader, boolean chunked, String mediaType) throws Exception
	{
		URI newResourceLocation = null;
		if(Strings.isNullOrEmpty(method))
		{
			UriBuilder uriBuilder = uriInfo.getBaseUriBuilder();
			uriBuilder = uriBuilder.path(getClass());
			uriBuilder = uriBuilder.path(id);
			newResourceLocation = uriBuilder.build();

		}
		else
		{
			newResourceLocation = uriInfo.getBaseUriBuilder().path(getClass()).path(getClass(), method).path(id).build();
		}

		return buildCreatedResponse(entity, newResourceLocation, httpHeader, chunked, mediaType);
	}

	/**
	 * Builds the created response.
	 *
	 * @param <T>
	 *            the generic type
	 * @param entity
	 *            the return entity
	 * @param location
	 *            the new location
	 * @param httpHeader
	 *            Header to add to the response.
	 * @return the response
	 * @throws Exception
	 *             the exception
	 */
	protected <T> Response buildCreatedResponse(T entity, URI location, Header httpHeader) throws Exception
	{
		return buildCreatedResponse(entity, location, httpHeader, false, null);
	}

	/**
	 * Builds the created response.
	 *
	 * @param <T>
	 *            the generic type
	 * @param entity
	 *            the return entity
	 * @param location
	 *            the new location
	 * @param httpHeader
	 *            Header to add to the response.
	 * @param chunked
	 *            the chunked
	 * @param mediaType the media type
	 * @return the response
	 * @throws Exception
	 *             the exception
	 */
	protected <T> Response buildCreatedResponse(T entity, URI location, Header httpHeader, boolean chunked, String mediaType) throws Exception
	{
		try
		{
			ResponseBuilder builder = Response.created(location);
			if(httpHeader != null)
			{
				builder.header(httpHeader.getName(), httpHeader.getValue());
			}

			if(entity != null)
			{
				if(chunked)
				{
					builder.entity(entity);
				}
				else
				{
					byte[] payload = serializeEntity(entity);
					builder.entity(payload);
				}
			}

			if(mediaType != null)
			{
				builder.type(mediaType);
			}
			return builder.build();
		}
		catch(Exception e)
		{
			getLogger().debug("Error creating response object: " + e.toString());
			throw e;
		}
	}

	/**
	 * Builds the response.
	 *
	 * @param <T>
	 *            the generic type
	 * @param status
	 *            the status
	 * @return the response
	 */
	protected <T> Response buildResponse(Status status)
	{
		try
		{
			ResponseBuilder builder = Response.status(status);
			return builder.build();
		}
		catch(RuntimeException e)
		{
			getLogger().debug(String.format("Error creating response object: %s", e.toString()));
			throw e;
		}
	}

	/**
	 * Builds the response.
	 *
	 * @param <T>
	 *            the generic type
	 * @param entity
	 *            the response entity
	 * @param status
	 *            the status
	 * @return the response
	 * @throws Exception
	 *             the exception
	 */
	protected <T> Response buildResponse(T entity, Status status) throws Exception
	{
		return buildResponse(entity, status, false);
	}

	/**
	 * Builds the response.
	 *
	 * @param <T>
	 *            the generic type
	 * @param entity
	 *            the response entity
	 * @param status
	 *            the status
	 * @param chunked
	 *            the chunked
	 * @return the response
	 * @throws Exception
	 *             the exception
	 */
	protected <T> Response buildResponse(T entity, Status status, boolean chunked) throws Exception
	{
		try
		{
			ResponseBuilder builder = Response.status(status);
			if(entity != null)
			{
				if(chunked)
				{
					builder.entity(entity);
				}
				else
				{
					byte[] payload = serializeEntity(entity);
					builder.entity(payload);
				}
			}

			return builder.build();
		}
		catch(Exception e)
		{
			getLogger().debug("Error creating response object: " + e.toString());
			throw e;
		}
	}

	/**
	 * Builds the response.
	 *
	 * @param <T>
	 *            generic type
	 * @param entity
	 *            the response entity
	 * @param status
	 *            the status
	 * @param httpHeader
	 *            Header to add to the response.
	 * @return the response
	 * @throws Exception
	 *             the exception
	 */
	protected <T> Response buildResponse(T entity, Status status, Header httpHeader) throws Exception
	{
		return buildResponse(entity, status, httpHeader, false);
	}

	/**
	 * Builds the response.
	 *
	 * @param <T>
	 *            generic type
	 * @param entity
	 *            the response entity
	 * @param status
	 *            the status
	 * @param httpHeader
	 *            Header to add to the response.
	 * @param chunked
	 *            the chunked
	 * @return the response
	 * @throws Exception
	 *             the exception
	 */
	protected <T> Response buildResponse(T entity, Status status, Header httpHeader, boolean chunked) throws Exception
	{
		try
		{
			ResponseBuilder builder = Response.status(status);
			if(httpHeader != null)
			{
				builder.header(httpHeader.getName(), httpHeader.getValue());
			}

			if(entity != null)
			{
				if(chunked)
				{
					builder.entity(entity);
				}
				else
				{
					byte[] payload = serializeEntity(entity);
					builder.entity(payload);
				}
			}

			return builder.build();
		}
		catch(Exception e)
		{
			getLogger().debug("Error creating response object: " + e.toString());
			throw e;
		}
	}

	/**
	 * Builds the response.
	 *
	 * @param <T>
	 *            the generic type
	 * @param entity
	 *            the response entity
	 * @param status
	 *            the status
	 * @param httpHeaders
	 *            header to add to the response
	 * @return the response
	 * @throws Exception
	 *             the exception
	 */
	protected <T> Response buildResponse(T entity, Status status, Header[] httpHeaders) throws Exception
	{
		try
		{
			ResponseBuilder builder = Response.status(status);
			for(Header header : httpHeaders)
			{
				builder.header(header.getName(), header.getValue());
			}

			if(entity != null)
			{
				//serialize the object
				byte[] payload = serializeEntity(entity);
				builder.entity(payload);
			}

			return builder.build();
		}
		catch(Exception e)
		{
			getLogger().debug("Error creating response object: " + e.toString());
			throw e;
		}
	}

	/**
	 * Builds and returns a delete response.
	 *
	 * @return the response
	 */
	protected Response buildDeleteResponse()
	{
		return Response.noContent().build();
	}

	/**
	 * Validates the resource query parameters.
	 *
	 * @param <T>
	 *            the generic type
	 * @param queryParams
	 *            the query parameters resource
	 */
	protected <T> void validateQueryParams(T queryParams)
	{
		ObjectValidator validator = new ObjectValidator();
		validator.validate(queryParams);
	}

	/**
	 * Sanitize an object for URI paths & query parameters (percent-encoding).
	 * @param o object to sanitize
	 * @return return the sanitized string or a default "type" string (up to the method to check).
	 */
	protected String sanitize(Object o)
	{
		String value = null;

		try
		{
			if(o == null)
			{
				value = "null";
			}
			else if(o instanceof String)
			{
				value = (String)o;
			}
			else
			{
				value = o.toString();
			}
			value = URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e) 
		{
		    //Ignore since UTF-8 is supported. 
		}

		return value;
	}

	/**
	 * Serializes the entity data into the internal byte representation
	 * @param entity entity to serialize
	 * @param <T> the generic type
	 * @return byte array of serialized entity
	 * @throws IOException throws exception on I/O error
	 */
	protected <T> byte[] serializeEntity(T entity) throws IOException
	{
		return JsonSerializer.serialize(entity);
	}

	/**
	 * @param workspaceTypesString
	 *            the string contains the workspace type names.
	 * @return the validated workspace type list.
	 */
	protected List<WorkspaceType> validateAndGetWorkspaceTypes(String workspaceTypesString)
	{
		String[] workspaceTypes = workspaceTypesString.split(", ");

		List<WorkspaceType> workspaceTypesList = new ArrayList<WorkspaceType>();
		for(String workspaceType : workspaceTypes)
		{
			WebPreconditions.checkArgument(workspaceType, WorkspaceType.isValid(workspaceType),
			    "Input is not a valid Workspace Type.");
			workspaceTypesList.add(WorkspaceType.fromString(workspaceType));
		}
		return workspaceTypesList;

	}

	protected Id validateDeviceIdQueryParameter(String deviceIdString)
	{
		Id deviceId = null;

		if(StringUtils.isNotEmpty(deviceIdString))
		{
			WebPreconditions.checkIsPositiveNumber(deviceIdString, "Device id is not a valid number.");
			deviceId = Id.fromString(deviceIdString);
		}

		return deviceId;
	}

	protected void validateSessionStatus(String sessionStatus)
	{
		if(!"success".equalsIgnoreCase(sessionStatus)
		    && !"cancelled".equalsIgnoreCase(sessionStatus)
		    && !"failed".equalsIgnoreCase(sessionStatus)
		    && !"unknown".equalsIgnoreCase(sessionStatus))
		{
			throw new BadRequestException(CoreMessageCode.InvalidSessionStatus, new String[] { sessionStatus });
		}
	}

	/**
	 * @param include
	 *            "non_deleted", "deleted"
	 */
	protected void validateGetAssetMetadataIncludeDirective(String include)
	{
		if(!"non_deleted".equalsIgnoreCase(include)
				&& !"deleted".equalsIgnoreCase(include))
		{
			throw new BadRequestException(APIMessageCode.InvalidGetAssetIncludeType, new String[] { include });
		}
	}
}
