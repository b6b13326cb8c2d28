/*
 * Enumerates the API error codes as MessageCode values. Each constant reports its own declared
 * name through getName and the fixed bundle name "Messages" through getResBundleName.
 */
package com.hp.sync.common.api.exceptions;

import com.hp.sync.exceptions.MessageCode;

public enum APIMessageCode implements MessageCode {
	 AccessForbidden,
	 AuthorizationCodeRequired,
	 AuthenticationError,
	 BadAuthRequest,
	 CheckArgumentError,
	 CheckNotNullOrEmptyError,
	 CheckParameterLength,
	 ClientIdRequired,
	 ClientIdRequiredForCodeGrantType,
	 CodeRequiredForCodeGrantType,
	 DeviceDeleted,
	 DeviceWorkspaceTypeMissing,
	 GroupParentIdExpected,
	 InactiveDevice,
	 InvalidClientID,
	 InvalidEmailAddress,
	 InvalidGetAssetIncludeType,
	 InvalidGrantType,
	 InvalidCodeResponseType,
	 InvalidKMSUrl,
	 InvalidRedirectUri,
	 InvalidResponseType,
	 InvalidStatusType,
	 LdapInvalidPasswordSupplied,
	 MissingHeader,
	 MovingGroupToSelfNotAllowed,
	 NoDeviceAccess,
	 NoFilesToShare,
	 OnlyValidForSync,
	 PolicyViolation,
	 RedirectionUriRequired,
	 RefreshTokenRequiredForRefreshTokenGrantType,
	 SessionTokenExpired,
	 ShareWorkspaceNotAccepted,
	 UnknownHostException,
	 ValidationError;

	 
	/**
	 * Returns the constant's exact declared identifier, for example "InvalidGrantType", so
	 * renaming a constant changes the code name.
	 */
	@Override
	public String getName() {
		return this.name();
	}

	/**
	 * Every constant returns the same bundle name, so all codes resolve from one bundle.
	 */
	@Override
	public String getResBundleName() {
		return "Messages";
	}

}
