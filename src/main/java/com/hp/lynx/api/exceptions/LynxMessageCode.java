/*
 * Enumerates the message codes the Lynx API raises, grouped by comments into OAuth, object store,
 * access and auth failures, and adapts each one to the MessageCode interface. Every constant
 * answers getName with its own declared identifier and getResBundleName with one shared bundle
 * name, so renaming or removing a constant changes the string callers receive.
 */
package com.hp.lynx.api.exceptions;

import com.hp.sync.exceptions.MessageCode;

public enum LynxMessageCode implements MessageCode {
	// OAuth error messages.
	AuthorizationCodeRequired,
	InvalidClientID,
	InvalidCodeResponseType,
	InvalidClientSecret,
	InvalidResponseType,
	InvalidGrantType,
	InvalidEmailAddress,
	CheckPasswordArgumentError,
	ClientContextExceedMaxSize,
	ClientIdRequired,
	ClientIdRequiredForCodeGrantType,
	CodeRequiredForCodeGrantType,
	RefreshTokenRequiredForRefreshTokenGrantType,
	AccessTokenNotFound,

	// Object store error messages.
	AssetNotFound,
	BlockBeneathMinSize,
	BlockConflict,
	BlockExceedsMaxSize,
	ContentTypeHeaderNotFound,
	DeleteConflictFolderHasContent,
	ExtraneousBlocksUploaded,
	FieldUriMismatch,
	FileConflict,
	FileDeleteInFolderLocalityMismatch,
	FileExceedsMaxSize,
	FileExtensionDoesNotApply,
	FileExtensionMismatch,
	FileMetadataUpdateBlockSizeNotAllowed,
	FileUploadFromWebLimitedToSingleContentBlock,
	FolderConflict,
	FolderHasBeenAlreadyDeleted,
	GroupAlreadyExists,
	GroupNotActive,
	InvalidContentDispositionHeader,
	InvalidCustomerId,
	InvalidFormat,
	InvalidGroupName,
	InvalidIfMatch,
	InvalidInvalidContentTypeHeader,
	InvalidQueryParam,
	InvalidUpload,
	JSONParseError,
	LdapInvalidPasswordSupplied,
	LdapPasswordExistsInHistory,
	MalformedIfMatch,
	MalformedManifest,
	MissingBlocks,
	MissingField,
	MissingHeader,
	MissingKey,
	MultipartStreamBoundaryMissing,
	NoActiveUpload,
	NoSuchGroup,
	NoSuchUser,
	ParentFolderNotFound,
	RedirectionUriRequired,
	RevisionConflict,
	TypeNotFolder,
	UnableAddUser,
	UnableCloseStream,
	UnableCreateMultipartStream,
	UnableGetNextInMultipartStream,
	UnableGetUser,
	UnableInitMultipartStream,
	UnableParseAssetMetadata,
	UnableReadAssetMetadata,
	UnableReadBlockMetadata,
	UnableReadContentPartFromMultipartStream,
	UnableReadHeadersFromMultipartStream,
	UnableUpdateUser,
	UnauthorizedUserUploadCancel,
	UserLoginNameConflict,

	// Access API messages.
	SessionTokenExpired,

	// auth errors
	InvalidAuthConfig,
	AuthenticationError,
	UnknownHostException,
	BadAuthRequest,
	/**
	 * The semicolon ends the constant list, so new codes go before it; since the enum has no
	 * constructor, each constant carries nothing beyond its name.
	 */
	UnableGetAccessInformation;

	@Override
	public String getName() {
		// name() returns the exact declared identifier, so InvalidGrantType yields
		// "InvalidGrantType", whatever toString might be made to return.
		return this.name();
	}

	@Override
	public String getResBundleName() {
		// This literal is the same for every constant, so all codes point at a single bundle.
		return "LynxMessages";
	}
}
