-- Stand-in for the Vertica search database (com.hp.cmx.metadata.connector.vertica): the table the
-- searches read and the insert writes (schema search) and the report tables the users-and-groups
-- search reads (schema reports). vertica.url names this database with the JDBC option
-- stringtype=unspecified, so that the string binds (ids, times) take the column types.
-- Ids are kept in their string forms (locality, asset, parent), realm, revision, workspace and
-- users as numbers, status by name (AssetStatus). Re-runnable.
set client_min_messages = warning;

create schema if not exists search;

create table if not exists search.asset_metadata (
    localityId varchar(36) not null,
    realmId bigint not null,
    assetId varchar(36) not null,
    revId bigint not null,
    workspaceId bigint not null,
    parentId varchar(36),
    name varchar(1024),
    extension varchar(255),
    size bigint,
    modifiedWhen timestamp,
    createdWhen timestamp,
    status varchar(16),
    type varchar(64),
    createdBy bigint,
    primary key (realmId, localityId, assetId, revId)
);

create schema if not exists reports;

-- one row per workspace: its type (WorkspaceType name), realm, locality and owner
create table if not exists reports.workspace_dim (
    workspaceId bigint primary key,
    workspaceType varchar(16) not null,
    customerId bigint not null,
    localityId varchar(36) not null,
    userId bigint,
    groupId bigint,
    emailAddress varchar(255)
);

-- every revision of every asset of the report workspaces
create table if not exists reports.asset_metadata_fact (
    assetId varchar(36) not null,
    revId bigint not null,
    workspaceId bigint not null,
    parentId varchar(36),
    assetName varchar(1024),
    extension varchar(255),
    type varchar(64),
    size bigint,
    status varchar(16),
    createdWhen timestamp,
    modifiedWhen timestamp,
    primary key (assetId, revId)
);
