/*
 * Serializes response entities as JSON, adding a true flag only for arrays or collections sent to
 * browser devices.
 */
package com.hp.sync.api.resources;

import com.hp.cmx.model.metadata.DeviceType;
import com.hp.sync.security.Security;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;
import java.util.Collection;

public class AppResource extends Resource
{
	@Override
	protected <T> byte[] serializeEntity(T entity) throws IOException
	{
		// The device is looked up only for arrays or collections, because || short-circuits.
		if((!entity.getClass().isArray() && !(entity instanceof Collection<?>)) || Security.getSecurityContext().getDevice().getDeviceType() != DeviceType.BROWSER)
		{
			return JsonSerializer.serialize(entity);
		}
		return JsonSerializer.serialize(entity, true);
	}
}
