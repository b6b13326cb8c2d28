package com.hp.cmx.sdk.api.rest;

/**
 * Each constant names one REST call and carries the API version it is sent with. Versions differ
 * per call, so read them from the constant rather than assuming one for all.
 */
public enum RestApiCall {

    // User Related
    GetCurrentUser("v3"),                              // get the company id, workspace and user email etc from dm token
    UserSearch("v2"),                                   // get company user  given user name,used by share dialog
    GetUserDevicesWorkspaces("v3"),                    // get the list of devices given user id

    // File Content related
    FilePreview("v3"),                                 // download the file preview
    Authorize("v3"),                                   // get data admin token
    Token("v3"),                                       // get data admin via refresh
    Authenticate("v3"),                                // get device node given mac address
    CreateDevice("v2"),                                // create Device given mac address.
    DeleteAsset("v3"),                                 // delete asset give list of asset ids
    GetAssetMetadataByRevId("v3"),                     // get asset metadata give list of asset ids
    GetCurrentDeviceConfig("v3"),                      // get the current device configuration
    GetDevices("v2"),                                  // get the devices
    GetTopLevelAssets("v3"),                                   // get the files and folder of root
    GetNotificationOptions("v2"),                      //get the subscription of the user
    SearchAllAssets("v2"),                             // search files
    /**
     * Uses "v4" while SearchAllAssets uses "v2"; changing one version leaves the other unchanged.
     */
    SearchAllAssetsByDataAdmin("v4"),                   // search files as data admin

    // Upload and Download related
    DownloadBlockByAssetVersion("v3"),                 // download the block on the asset id, rev id and block index
    UploadAsset("v3"),                                 // post file metadata given file metadata.
    UploadBlock("v3"),                                 // upload each block
    UploadBlockMetadata("v3"),                         // get the upload block details
    CommitUpload("v3"),                                // commit an upload after the block have been uploaded
    UploadInitiate("v3"),                              // Initiate the upload process
    GetUserPermission("v3")                            //get the user permission
    ;

    private final String version;   // API version of the call

    /**
     * Private, as enum constructors are; the only versions are the ones given in the constant list
     * above.
     */
    private RestApiCall(String versionString) {
        this.version = versionString;
    }

    /**
     * Returns the string exactly as declared, for example "v3" for FilePreview or "v2" for
     * GetDevices.
     */
    public String getVersion() {
        return version;
    }

}
