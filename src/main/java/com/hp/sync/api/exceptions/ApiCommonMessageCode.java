/*
 * Lists message codes shared across the API. Each constant reports its own enum name as its code
 * name and names one common resource bundle.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.exceptions.MessageCode;

/**
 * All commonly used messages across the API implementations
 */
public enum ApiCommonMessageCode implements MessageCode {
    /**
     * The constant names themselves are the error code text, because getName returns name().
     * Renaming a constant changes the code in every error payload built from it, since the
     * exception mappers pass getName() into ErrorPayload.
     */
    AccessTokenNotFound, AssetNotFound, BlockBeneathMinSize, BlockConflict, BlockExceedsMaxSize, 
    CheckPasswordArgumentError, ContentTypeHeaderNotFound, DeleteConflictFolderHasContent, 
    FieldUriMismatch, FileConflict, FileDeleteInFolderLocalityMismatch, FileDeleteInFolderWorkspaceMismatch,
    FileExceedsMaxSize, FileExtensionMismatch, FileMetadataUpdateBlockSizeNotAllowed,
    FileUploadFromWebLimitedToSingleContentBlock, FolderConflict, FolderHasBeenAlreadyDeleted,
    GroupAlreadyExists, GroupNotActive, InvalidContentDispositionHeader, InvalidCustomerId, 
    InvalidFormat, InvalidGroupName, InvalidIfMatch, InvalidInvalidContentTypeHeader, 
    InvalidQueryParam, InvalidUpload, JSONParseError, LdapInvalidPasswordSupplied, 
    LdapPasswordExistsInHistory, MalformedIfMatch, MalformedManifest, MissingBlocks, MissingField,
    MissingHeader,MultipartStreamBoundaryMissing, NoActiveUpload, NoSuchGroup, NoSuchUser,
    ParentFolderNotFound, RevisionConflict, TypeNotFolder, UnableAddUser, UnableCloseStream, 
    UnableCreateMultipartStream, UnableGetNextInMultipartStream, 
    UnableGetRestoreRequests, UnableGetUser, UnableInitMultipartStream, 
    UnableParseAssetMetadata, UnableReadAssetMetadata,
    UnableReadBlockMetadata, UnableReadContentFromStream, UnableReadContentPartFromMultipartStream,
    UnableReadHeadersFromMultipartStream, UnauthorizedUserUploadCancel, UserLoginNameConflict,
    UnknownHostException, BadAuthRequest;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getResBundleName() {
        // Every constant returns the same bundle name, so the message text for all of them comes
        // from one bundle.
        return "ApiCommonMessages";
    }
}
