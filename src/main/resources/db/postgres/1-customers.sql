-- Admin database, part 1: partners, customers, web URL suffixes, features and CMK settings of
-- customers, federated-auth settings (service provider types, service providers, identity
-- providers, OAuth clients), tokens, user tokens and nonces.
-- Loaded as the schema owner with search_path = sync, before 2-users.sql and 3-devices.sql; it
-- can be run again: tables are created if missing, views and functions are dropped and made anew.
-- Each function is called by the DAOs as {call fn(?,...)}, so each returns rows. Errors are raised
-- with the SQLSTATEs that PostgresErrorCode names: 02000 nothing found, 23505 duplicate,
-- 23P01 stale version, 99901 group of another customer, 99902 no such parent partner,
-- 99911 not authorized (no such parent).

drop view if exists customer_view, auth_provider_view cascade;

-- ---------------------------------------------------------------- federated-auth settings
create table if not exists service_provider_type (
    type_id     serial primary key,
    name        varchar(255) not null unique,
    description varchar(1024)
);

create table if not exists service_provider (
    provider_id                         serial primary key,
    external_base_url                   varchar(1024),
    internal_base_url                   varchar(1024) unique,
    type_id                             integer not null references service_provider_type,
    sso_directory_service_id            varchar(255),
    -- MEK-encrypted (CryptoMEK.encrypt) by whoever stores it; the DAO decrypts it on reading
    sso_directory_service_shared_secret varchar(2048)
);

create table if not exists identity_provider (
    identity_provider_id       serial primary key,
    service_provider_id        integer not null references service_provider,
    identity_provider_url      varchar(1024) not null unique,
    internal_identity_provider boolean not null default false
);

create table if not exists oauth_client (
    client_id     varchar(255) primary key,
    -- MEK-encrypted, or '' for a client without a secret
    client_secret varchar(2048) not null default '',
    type          integer not null
);

-- Service provider 1 and its internal identity provider 1 (the one the code names
-- "DevInternalIDP"), which customers made in the directory sign in through. The base URLs of the
-- service provider belong to the installation: set them with provider_update or an UPDATE.
insert into service_provider_type (type_id, name, description)
    values (1, 'default', 'service provider of the installation') on conflict do nothing;
insert into service_provider (provider_id, type_id) values (1, 1) on conflict do nothing;
insert into identity_provider (identity_provider_id, service_provider_id, identity_provider_url,
        internal_identity_provider)
    values (1, 1, 'DevInternalIDP', true) on conflict do nothing;
do $$ begin
    perform setval(pg_get_serial_sequence('service_provider_type', 'type_id'), max(type_id)) from service_provider_type;
    perform setval(pg_get_serial_sequence('service_provider', 'provider_id'), max(provider_id)) from service_provider;
    perform setval(pg_get_serial_sequence('identity_provider', 'identity_provider_id'), max(identity_provider_id))
        from identity_provider;
end $$;

-- ---------------------------------------------------------------- partners and customers
create sequence if not exists partner_permanent_id_seq start 2;

create table if not exists partner (
    permanent_id         bigint primary key default nextval('partner_permanent_id_seq'),
    name                 varchar(255) not null,
    web_url_suffix       varchar(255),
    status               integer not null default 1,
    partner_key          bytea,
    key_generation       integer,
    identity_provider_id integer,
    partner_dn           varchar(1024),
    parent_permanent_id  bigint references partner,
    createdby            bigint,
    modifiedby           bigint,
    syscreatedwhen       timestamptz not null default now(),
    sysmodifiedwhen      timestamptz not null default now(),
    version              integer not null default 1
);
create unique index if not exists partner_name_uk on partner (lower(name));
create unique index if not exists partner_suffix_uk on partner (lower(web_url_suffix));

-- The top partner: the root entry of the directory, signing in through the internal identity
-- provider (id 1).
insert into partner (permanent_id, name, web_url_suffix, identity_provider_id, partner_dn)
    values (1, 'vendor', 'vendor', 1, 'dc=vendor,dc=example') on conflict do nothing;

create table if not exists customer (
    permanent_id              bigint primary key,
    name                      varchar(255) not null,
    web_url_suffix            varchar(255),
    status                    integer not null,
    customer_key              bytea,
    key_generation            integer,
    mek_id                    varchar(255),
    identity_provider_id      integer,
    group_default_id          bigint,
    parent_permanent_id       bigint not null references partner,
    customer_dn               varchar(1024),
    node_path_id              varchar(1024),
    createdby                 bigint,
    modifiedby                bigint,
    user_limit                bigint not null default 0,
    user_limit_warning_enable boolean not null default false,
    syscreatedwhen            timestamptz not null default now(),
    sysmodifiedwhen           timestamptz not null default now(),
    version                   integer not null default 1
);
create unique index if not exists customer_name_uk on customer (parent_permanent_id, lower(name));
create unique index if not exists customer_suffix_uk on customer (lower(web_url_suffix));

-- Features a product offers (FeatureType and ProductType values); parent 0 is none.
create table if not exists feature (
    feature_type_id        integer not null,
    product_id             integer not null,
    parent_feature_type_id integer not null default 0,
    optional               boolean not null default false,
    primary key (feature_type_id, product_id)
);
insert into feature (feature_type_id, product_id, parent_feature_type_id, optional) values
    (1, 1, 0, false),   -- BACKUP, CMX
    (11, 1, 0, true),   -- SYNC_SHARE, CMX
    (12, 1, 0, true),   -- CUSTOMER_IDENTITY_PROVIDER, CMX
    (21, 1, 11, true),  -- CONTENT_AWARE_SHARING under SYNC_SHARE, CMX
    (22, 1, 0, true),   -- FULL_TEXT_SEARCH, CMX
    (3, 1, 0, true),    -- COLLABORATION, CMX
    (13, 1, 0, true),   -- CUSTOMER_MANAGED_KEYS, CMX
    (2, 2, 0, false),   -- SERVER_PROTECTION, SP
    (3, 3, 0, true)     -- COLLABORATION, PPS
    on conflict do nothing;

create table if not exists customer_feature (
    customer_id     bigint not null references customer on delete cascade,
    feature_type_id integer not null,
    enabled         boolean not null,
    optional        boolean not null,
    primary key (customer_id, feature_type_id)
);

create table if not exists cmk_service (
    customer_id          bigint primary key references customer on delete cascade,
    service_url          varchar(1024),
    cmx_client_cert      bytea,
    cmx_cert_password    varchar(1024),
    device_cert_password varchar(1024)
);

-- ---------------------------------------------------------------- tokens
create table if not exists token (
    token_id              bigint primary key,
    token_type            integer not null,
    -- MEK-encrypted token string
    token_string          varchar(4096) not null unique,
    token_expiration_date timestamptz not null
);

create table if not exists user_token (
    user_id  bigint not null,
    token_id bigint not null unique references token on delete cascade,
    primary key (user_id, token_id)
);

create table if not exists user_nonce (
    user_nonce_id           bigint primary key,
    user_id                 bigint not null,
    nonce_token_id          bigint not null unique references token on delete cascade,
    identity_provider_token text
);

-- ================================================================ functions
-- ---------------------------------------------------------------- service provider types
create or replace function fedauth_service_provider_types_create(p_name varchar, p_description varchar)
returns setof service_provider_type language sql as $$
    insert into service_provider_type (name, description) values (p_name, p_description) returning *;
$$;

create or replace function provider_types_get(p_type_id integer)
returns setof service_provider_type language plpgsql as $$
begin
    return query select * from service_provider_type t where t.type_id = p_type_id;
    if not found then
        raise exception 'no service provider type %', p_type_id using errcode = '02000';
    end if;
end $$;

create or replace function provider_types_update(p_type_id integer, p_name varchar, p_description varchar)
returns setof service_provider_type language plpgsql as $$
begin
    return query update service_provider_type t set name = p_name, description = p_description
        where t.type_id = p_type_id returning t.*;
    if not found then
        raise exception 'no service provider type %', p_type_id using errcode = '02000';
    end if;
end $$;

create or replace function fedauth_service_provider_types_delete(p_type_id integer)
returns table (deleted integer) language plpgsql as $$
begin
    delete from service_provider_type t where t.type_id = p_type_id;
    if not found then
        raise exception 'no service provider type %', p_type_id using errcode = '02000';
    end if;
    return query select 1;
end $$;

-- ---------------------------------------------------------------- service providers
create or replace function fedauth_service_provider_create(p_external_base_url varchar,
        p_internal_base_url varchar, p_type_id integer, p_sso_directory_service_id varchar,
        p_sso_directory_service_shared_secret varchar)
returns setof service_provider language sql as $$
    insert into service_provider (external_base_url, internal_base_url, type_id,
            sso_directory_service_id, sso_directory_service_shared_secret)
        values (p_external_base_url, p_internal_base_url, p_type_id, p_sso_directory_service_id,
            p_sso_directory_service_shared_secret)
        returning *;
$$;

create or replace function fedauth_service_provider_retrieve_by_service_provider_id(p_provider_id integer)
returns setof service_provider language plpgsql as $$
begin
    return query select * from service_provider s where s.provider_id = p_provider_id;
    if not found then
        raise exception 'no service provider %', p_provider_id using errcode = '02000';
    end if;
end $$;

create or replace function provider_update(p_provider_id integer, p_internal_base_url varchar, p_type_id integer)
returns setof service_provider language plpgsql as $$
begin
    return query update service_provider s set internal_base_url = p_internal_base_url, type_id = p_type_id
        where s.provider_id = p_provider_id returning s.*;
    if not found then
        raise exception 'no service provider %', p_provider_id using errcode = '02000';
    end if;
end $$;

create or replace function fedauth_service_provider_delete(p_provider_id integer)
returns table (deleted integer) language plpgsql as $$
begin
    delete from service_provider s where s.provider_id = p_provider_id;
    if not found then
        raise exception 'no service provider %', p_provider_id using errcode = '02000';
    end if;
    return query select 1;
end $$;

-- ---------------------------------------------------------------- identity providers
create or replace function fedauth_identity_provider_create(p_service_provider_id integer,
        p_identity_provider_url varchar, p_internal_identity_provider boolean)
returns setof identity_provider language sql as $$
    insert into identity_provider (service_provider_id, identity_provider_url, internal_identity_provider)
        values (p_service_provider_id, p_identity_provider_url, p_internal_identity_provider)
        returning *;
$$;

create or replace function provider_id_get(p_identity_provider_id integer)
returns setof identity_provider language plpgsql as $$
begin
    return query select * from identity_provider i where i.identity_provider_id = p_identity_provider_id;
    if not found then
        raise exception 'no identity provider %', p_identity_provider_id using errcode = '02000';
    end if;
end $$;

create or replace function fedauth_provider_retrieve_by_identity_provider_url(p_url varchar)
returns setof identity_provider language plpgsql as $$
begin
    return query select * from identity_provider i where i.identity_provider_url = p_url;
    if not found then
        raise exception 'no identity provider %', p_url using errcode = '02000';
    end if;
end $$;

create or replace function provider_id_update(p_identity_provider_id integer, p_service_provider_id integer,
        p_url varchar)
returns setof identity_provider language plpgsql as $$
begin
    return query update identity_provider i
        set service_provider_id = p_service_provider_id, identity_provider_url = p_url
        where i.identity_provider_id = p_identity_provider_id returning i.*;
    if not found then
        raise exception 'no identity provider %', p_identity_provider_id using errcode = '02000';
    end if;
end $$;

create or replace function fedauth_identity_provider_delete_by_service_provider_id(p_service_provider_id integer)
returns table (deleted integer) language plpgsql as $$
declare
    n integer;
begin
    delete from identity_provider i where i.service_provider_id = p_service_provider_id;
    get diagnostics n = row_count;
    if n = 0 then
        raise exception 'no identity provider of service provider %', p_service_provider_id
            using errcode = '02000';
    end if;
    return query select n;
end $$;

-- An identity provider with its service provider: what a realm signs in through.
create view auth_provider_view as
    select s.type_id, s.provider_id as service_provider_id, s.external_base_url, s.internal_base_url,
           i.identity_provider_url as provider_url, i.identity_provider_id, i.internal_identity_provider
    from identity_provider i join service_provider s on s.provider_id = i.service_provider_id;

create or replace function fedauth_provider_retrieve_by_identity_provider_id(p_identity_provider_id integer)
returns setof auth_provider_view language plpgsql as $$
begin
    return query select * from auth_provider_view a where a.identity_provider_id = p_identity_provider_id;
    if not found then
        raise exception 'no identity provider %', p_identity_provider_id using errcode = '02000';
    end if;
end $$;

-- A realm is a customer or a partner.
create or replace function fedauth_provider_retrieve_by_realm_id(p_realm_id bigint)
returns setof auth_provider_view language plpgsql as $$
begin
    return query select a.* from auth_provider_view a
        where a.identity_provider_id = (select c.identity_provider_id from customer c where c.permanent_id = p_realm_id
                                        union all
                                        select p.identity_provider_id from partner p where p.permanent_id = p_realm_id
                                        limit 1);
    if not found then
        raise exception 'no identity provider for realm %', p_realm_id using errcode = '02000';
    end if;
end $$;

create or replace function fedauth_provider_retrieve_by_web_url_suffix(p_suffix varchar)
returns setof auth_provider_view language plpgsql as $$
begin
    return query select a.* from auth_provider_view a
        where a.identity_provider_id = (select c.identity_provider_id from customer c
                                        where lower(c.web_url_suffix) = lower(p_suffix)
                                        union all
                                        select p.identity_provider_id from partner p
                                        where lower(p.web_url_suffix) = lower(p_suffix)
                                        limit 1);
    if not found then
        raise exception 'no identity provider for suffix %', p_suffix using errcode = '02000';
    end if;
end $$;

create or replace function fedauth_provider_retrieve_by_customer_name(p_name varchar)
returns setof auth_provider_view language plpgsql as $$
begin
    return query select a.* from auth_provider_view a
        where a.identity_provider_id = (select c.identity_provider_id from customer c
                                        where lower(c.name) = lower(p_name) limit 1);
    if not found then
        raise exception 'no identity provider for customer %', p_name using errcode = '02000';
    end if;
end $$;

create or replace function fedauth_provider_retrieve_by_partner_name(p_name varchar)
returns setof auth_provider_view language plpgsql as $$
begin
    return query select a.* from auth_provider_view a
        where a.identity_provider_id = (select p.identity_provider_id from partner p
                                        where lower(p.name) = lower(p_name));
    if not found then
        raise exception 'no identity provider for partner %', p_name using errcode = '02000';
    end if;
end $$;

-- ---------------------------------------------------------------- OAuth clients
create or replace function fedauth_oauth_client_retrieve_by_type(p_type integer)
returns setof oauth_client language plpgsql as $$
begin
    return query select * from oauth_client o where o.type = p_type order by o.client_id limit 1;
    if not found then
        raise exception 'no OAuth client of type %', p_type using errcode = '02000';
    end if;
end $$;

create or replace function fedauth_oauth_client_retrieve_by_client_id(p_client_id varchar)
returns setof oauth_client language plpgsql as $$
begin
    return query select * from oauth_client o where o.client_id = p_client_id;
    if not found then
        raise exception 'no OAuth client %', p_client_id using errcode = '02000';
    end if;
end $$;

-- ---------------------------------------------------------------- tokens
-- Lookups see only tokens that have not expired.
create or replace function token_create(p_token_id bigint, p_token_type integer, p_token_string varchar,
        p_expiration_date timestamptz)
returns setof token language sql as $$
    insert into token (token_id, token_type, token_string, token_expiration_date)
        values (p_token_id, p_token_type, p_token_string, p_expiration_date) returning *;
$$;

create or replace function token_retrieve_by_token_string(p_token_string varchar)
returns setof token language sql as $$
    select * from token t where t.token_string = p_token_string and t.token_expiration_date > now();
$$;

create or replace function token_retrieve_by_token_id(p_token_id bigint)
returns setof token language sql as $$
    select * from token t where t.token_id = p_token_id and t.token_expiration_date > now();
$$;

create or replace function token_delete_by_token_id(p_token_id bigint)
returns table (deleted integer) language sql as $$
    with d as (delete from token t where t.token_id = p_token_id returning 1)
    select count(*)::integer from d;
$$;

create or replace function token_delete_expired()
returns table (deleted integer) language sql as $$
    with d as (delete from token t where t.token_expiration_date <= now() returning 1)
    select count(*)::integer from d;
$$;

create or replace function user_id_retrieve_by_token_id(p_token_id bigint)
returns table (user_id bigint) language sql as $$
    select u.user_id from user_token u where u.token_id = p_token_id;
$$;

create or replace function token_id_retrieve_by_user_id(p_user_id bigint)
returns table (token_id bigint) language sql as $$
    select u.token_id from user_token u where u.user_id = p_user_id;
$$;

create or replace function user_token_create(p_user_id bigint, p_token_id bigint)
returns setof user_token language sql as $$
    insert into user_token (user_id, token_id) values (p_user_id, p_token_id) returning *;
$$;

create or replace function user_token_delete_by_user_id_token_id(p_user_id bigint, p_token_id bigint)
returns table (deleted integer) language sql as $$
    with d as (delete from user_token u where u.user_id = p_user_id and u.token_id = p_token_id returning 1)
    select count(*)::integer from d;
$$;

create or replace function user_nonce_token_create(p_user_nonce_id bigint, p_user_id bigint,
        p_nonce_token_id bigint, p_identity_provider_token text)
returns setof user_nonce language sql as $$
    insert into user_nonce (user_nonce_id, user_id, nonce_token_id, identity_provider_token)
        values (p_user_nonce_id, p_user_id, p_nonce_token_id, p_identity_provider_token) returning *;
$$;

create or replace function retrieve_user_token_by_nonce(p_nonce_token_id bigint)
returns table (identity_provider_token text) language sql as $$
    select n.identity_provider_token from user_nonce n join token t on t.token_id = n.nonce_token_id
        where n.nonce_token_id = p_nonce_token_id and t.token_expiration_date > now();
$$;

-- The nonce is used once: its token goes, and the nonce with it.
create or replace function delete_user_token_by_nonce(p_nonce_token_id bigint)
returns table (deleted integer) language sql as $$
    with d as (delete from token t where t.token_id = p_nonce_token_id returning 1)
    select count(*)::integer from d;
$$;

-- ---------------------------------------------------------------- partners
create or replace function partner_retrieve_by_name(p_name varchar, p_sort varchar, p_realms bigint[],
        p_limit integer, p_skip integer, p_order boolean, p_requested_by bigint)
returns setof partner language plpgsql as $$
begin
    if lower(coalesce(p_sort, 'name')) not in ('name', 'status', 'syscreatedwhen', 'sysmodifiedwhen') then
        raise exception 'cannot sort by %', p_sort using errcode = '42P10';
    end if;
    return query select p.* from partner p
        where p.name ilike p_name
          and (cardinality(p_realms) = 0 or p.permanent_id = any (p_realms) or p.parent_permanent_id = any (p_realms))
        order by
          case when p_order then case lower(coalesce(p_sort, 'name'))
              when 'name' then lower(p.name) when 'status' then lpad(p.status::text, 10, '0')
              when 'syscreatedwhen' then to_char(p.syscreatedwhen, 'YYYYMMDDHH24MISSUS')
              else to_char(p.sysmodifiedwhen, 'YYYYMMDDHH24MISSUS') end end asc,
          case when not p_order then case lower(coalesce(p_sort, 'name'))
              when 'name' then lower(p.name) when 'status' then lpad(p.status::text, 10, '0')
              when 'syscreatedwhen' then to_char(p.syscreatedwhen, 'YYYYMMDDHH24MISSUS')
              else to_char(p.sysmodifiedwhen, 'YYYYMMDDHH24MISSUS') end end desc,
          p.permanent_id
        limit p_limit offset p_skip;
end $$;

create or replace function partner_retrieve_by_permanent_id(p_partner_id bigint, p_requested_by bigint)
returns setof partner language plpgsql as $$
begin
    return query select * from partner p where p.permanent_id = p_partner_id;
    if not found then
        raise exception 'no partner %', p_partner_id using errcode = '02000';
    end if;
end $$;

-- The partner's own row, whose parent id leads one level up.
create or replace function partner_retrieve_parent_for_depth_by_permanent_id(p_partner_id bigint)
returns setof partner language plpgsql as $$
begin
    return query select * from partner p where p.permanent_id = p_partner_id;
    if not found then
        raise exception 'no partner %', p_partner_id using errcode = '02000';
    end if;
end $$;

create or replace function partner_id_retrieve()
returns table (permanent_id bigint) language sql as $$
    select p.permanent_id from partner p order by p.permanent_id;
$$;

-- Gives a partner that has no key yet the wrapped key passed in; a partner keeps its key.
create or replace function partner_set_encryption(p_partner_id bigint, p_partner_key bytea, p_key_generation integer)
returns setof partner language plpgsql as $$
begin
    update partner p set partner_key = p_partner_key, key_generation = p_key_generation
        where p.permanent_id = p_partner_id and p.partner_key is null;
    return query select * from partner p where p.permanent_id = p_partner_id;
    if not found then
        raise exception 'no partner %', p_partner_id using errcode = '02000';
    end if;
end $$;

create or replace function partner_name_retrieve_by_customer_id(p_customer_id bigint)
returns table (name varchar) language plpgsql as $$
begin
    return query select p.name from customer c join partner p on p.permanent_id = c.parent_permanent_id
        where c.permanent_id = p_customer_id;
    if not found then
        raise exception 'no partner for customer %', p_customer_id using errcode = '02000';
    end if;
end $$;

create or replace function partner_dn_retrieve_by_customer_id(p_customer_id bigint)
returns table (partner_dn varchar) language plpgsql as $$
begin
    return query select p.partner_dn from customer c join partner p on p.permanent_id = c.parent_permanent_id
        where c.permanent_id = p_customer_id;
    if not found then
        raise exception 'no partner for customer %', p_customer_id using errcode = '02000';
    end if;
end $$;

create or replace function create_and_initialize_subpartner(p_name varchar, p_partner_dn varchar,
        p_web_url_suffix varchar, p_identity_provider_id integer, p_created_by bigint, p_parent_id bigint)
returns setof partner language plpgsql as $$
begin
    if not exists (select 1 from partner p where p.permanent_id = p_parent_id) then
        raise exception 'no parent partner %', p_parent_id using errcode = '99902';
    end if;
    return query insert into partner (name, web_url_suffix, identity_provider_id, partner_dn,
            parent_permanent_id, createdby, modifiedby)
        values (p_name, p_web_url_suffix, p_identity_provider_id, p_partner_dn, p_parent_id,
            p_created_by, p_created_by)
        returning *;
end $$;

create or replace function update_subpartner(p_partner_id bigint, p_name varchar, p_version varchar,
        p_modified_by bigint)
returns setof partner language plpgsql as $$
declare
    v integer;
begin
    select p.version into v from partner p where p.permanent_id = p_partner_id for update;
    if not found then
        raise exception 'no partner %', p_partner_id using errcode = '02000';
    end if;
    if p_version is not null and p_version <> v::text then
        raise exception 'partner % was changed meanwhile', p_partner_id using errcode = '23P01';
    end if;
    return query update partner p set name = coalesce(p_name, p.name), modifiedby = p_modified_by,
            sysmodifiedwhen = now(), version = p.version + 1
        where p.permanent_id = p_partner_id returning p.*;
end $$;

-- ---------------------------------------------------------------- customers
-- Name of a group (groups are stored by part 2).
create or replace function customer_group_name(p_group_id bigint)
returns varchar language plpgsql stable as $$
begin
    return (select g.name from groups g where g.permanent_id = p_group_id);
end $$;

create view customer_view as
    select c.permanent_id, c.customer_key, c.mek_id, c.key_generation, c.name, c.group_default_id,
           customer_group_name(c.group_default_id) as group_name, c.status, c.syscreatedwhen,
           c.sysmodifiedwhen, c.version::varchar as version, c.identity_provider_id, c.customer_dn,
           c.web_url_suffix, c.node_path_id, c.modifiedby::varchar as modifiedby, c.parent_permanent_id,
           c.user_limit, c.user_limit_warning_enable
    from customer c;

create or replace function customer_create(p_customer_id bigint, p_customer_key bytea, p_key_generation integer,
        p_mek_id varchar, p_name varchar, p_web_url_suffix varchar, p_status integer,
        p_identity_provider_id integer, p_group_default_id bigint, p_parent_id bigint, p_customer_dn varchar,
        p_created_by bigint, p_modified_by bigint, p_user_limit bigint, p_user_limit_warning_enable boolean)
returns setof customer_view language plpgsql as $$
declare
    path varchar;
begin
    -- node path: the partner ids from the top down, then the customer's own id
    with recursive up (id, parent, depth) as (
        select p.permanent_id, p.parent_permanent_id, 0 from partner p where p.permanent_id = p_parent_id
        union all
        select p.permanent_id, p.parent_permanent_id, up.depth + 1 from partner p join up on p.permanent_id = up.parent)
    select string_agg(up.id::text, '.' order by up.depth desc) into path from up;
    if path is null then
        raise exception 'no parent partner %', p_parent_id using errcode = '99911';
    end if;
    insert into customer (permanent_id, customer_key, key_generation, mek_id, name, web_url_suffix, status,
            identity_provider_id, group_default_id, parent_permanent_id, customer_dn, node_path_id,
            createdby, modifiedby, user_limit, user_limit_warning_enable)
        values (p_customer_id, p_customer_key, p_key_generation, p_mek_id, p_name, p_web_url_suffix, p_status,
            p_identity_provider_id, p_group_default_id, p_parent_id, p_customer_dn,
            path || '.' || p_customer_id, p_created_by, p_modified_by, p_user_limit,
            p_user_limit_warning_enable);
    return query select * from customer_view v where v.permanent_id = p_customer_id;
end $$;

create or replace function customer_retrieve_by_permanent_id(p_customer_id bigint, p_requested_by bigint)
returns setof customer_view language plpgsql as $$
begin
    return query select * from customer_view v where v.permanent_id = p_customer_id;
    if not found then
        raise exception 'no customer %', p_customer_id using errcode = '02000';
    end if;
end $$;

create or replace function customer_retrieve_by_enabled_feature(p_feature_type_id bigint)
returns setof customer_view language sql as $$
    select v.* from customer_view v
        where exists (select 1 from customer_feature f where f.customer_id = v.permanent_id
                      and f.feature_type_id = p_feature_type_id and f.enabled)
        order by v.permanent_id;
$$;

-- A null name, default group or key keeps the stored one.
create or replace function customer_update(p_customer_id bigint, p_name varchar, p_group_default_id bigint,
        p_status integer, p_version varchar, p_modified_by bigint, p_customer_key bytea, p_mek_id varchar,
        p_user_limit bigint, p_user_limit_warning_enable boolean)
returns setof customer_view language plpgsql as $$
declare
    v integer;
begin
    select c.version into v from customer c where c.permanent_id = p_customer_id for update;
    if not found then
        raise exception 'no customer %', p_customer_id using errcode = '02000';
    end if;
    if p_version is not null and p_version <> v::text then
        raise exception 'customer % was changed meanwhile', p_customer_id using errcode = '23P01';
    end if;
    if p_group_default_id is not null
            and not exists (select 1 from groups g where g.permanent_id = p_group_default_id
                            and g.realm_permanent_id = p_customer_id) then
        raise exception 'group % is not of customer %', p_group_default_id, p_customer_id
            using errcode = '99901';
    end if;
    update customer c set name = coalesce(p_name, c.name),
            group_default_id = coalesce(p_group_default_id, c.group_default_id),
            status = p_status, modifiedby = p_modified_by,
            customer_key = coalesce(p_customer_key, c.customer_key), mek_id = coalesce(p_mek_id, c.mek_id),
            user_limit = p_user_limit, user_limit_warning_enable = p_user_limit_warning_enable,
            sysmodifiedwhen = now(), version = c.version + 1
        where c.permanent_id = p_customer_id;
    return query select * from customer_view cv where cv.permanent_id = p_customer_id;
end $$;

-- Removes the customer with its features and CMK settings; its groups go with it (part 2 deletes
-- them when a customer goes).
create or replace function customer_delete(p_customer_id bigint, p_requested_by bigint)
returns table (deleted integer) language plpgsql as $$
begin
    delete from customer c where c.permanent_id = p_customer_id;
    if not found then
        raise exception 'no customer %', p_customer_id using errcode = '02000';
    end if;
    return query select 1;
end $$;

-- Another customer of the same parent partner with this name, if any.
create or replace function customer_fetch_by_name(p_name varchar, p_requested_by bigint, p_customer_id bigint,
        p_parent_id bigint)
returns setof customer_view language plpgsql as $$
begin
    return query select * from customer_view v
        where lower(v.name) = lower(p_name) and v.parent_permanent_id = p_parent_id
          and v.permanent_id <> p_customer_id;
    if not found then
        raise exception 'no customer %', p_name using errcode = '02000';
    end if;
end $$;

create or replace function customer_retrieve_by_name(p_name varchar, p_sort varchar, p_realms bigint[],
        p_limit integer, p_skip integer, p_order boolean, p_requested_by bigint, p_parent_id bigint)
returns setof customer_view language plpgsql as $$
begin
    if lower(coalesce(p_sort, 'name')) not in ('name', 'status', 'syscreatedwhen', 'sysmodifiedwhen') then
        raise exception 'cannot sort by %', p_sort using errcode = '42P10';
    end if;
    return query select v.* from customer_view v
        where v.name ilike p_name
          and (p_parent_id is null or v.parent_permanent_id = p_parent_id)
          and (cardinality(p_realms) = 0 or v.permanent_id = any (p_realms) or v.parent_permanent_id = any (p_realms))
        order by
          case when p_order then case lower(coalesce(p_sort, 'name'))
              when 'name' then lower(v.name) when 'status' then lpad(v.status::text, 10, '0')
              when 'syscreatedwhen' then to_char(v.syscreatedwhen, 'YYYYMMDDHH24MISSUS')
              else to_char(v.sysmodifiedwhen, 'YYYYMMDDHH24MISSUS') end end asc,
          case when not p_order then case lower(coalesce(p_sort, 'name'))
              when 'name' then lower(v.name) when 'status' then lpad(v.status::text, 10, '0')
              when 'syscreatedwhen' then to_char(v.syscreatedwhen, 'YYYYMMDDHH24MISSUS')
              else to_char(v.sysmodifiedwhen, 'YYYYMMDDHH24MISSUS') end end desc,
          v.permanent_id
        limit p_limit offset p_skip;
end $$;

-- A realm (organization) is a customer (type 5) or a partner (type 1).
create or replace function organization_retrieve_by_permanent_id(p_realm_id bigint, p_requested_by bigint)
returns table (permanent_id bigint, group_default_id bigint, key_generation integer, organization_key bytea,
        name varchar, status integer, syscreatedwhen timestamptz, sysmodifiedwhen timestamptz, version varchar,
        identity_provider_id integer, organization_dn varchar, organization_type integer)
language plpgsql as $$
begin
    return query
        select c.permanent_id, c.group_default_id, c.key_generation, c.customer_key, c.name, c.status,
               c.syscreatedwhen, c.sysmodifiedwhen, c.version::varchar, c.identity_provider_id, c.customer_dn, 5
        from customer c where c.permanent_id = p_realm_id
        union all
        select p.permanent_id, null::bigint, p.key_generation, p.partner_key, p.name, p.status,
               p.syscreatedwhen, p.sysmodifiedwhen, p.version::varchar, p.identity_provider_id, p.partner_dn, 1
        from partner p where p.permanent_id = p_realm_id;
    if not found then
        raise exception 'no realm %', p_realm_id using errcode = '02000';
    end if;
end $$;

create or replace function customer_exist(p_customer_id bigint)
returns table (customer_exist boolean) language sql as $$
    select exists (select 1 from customer c where c.permanent_id = p_customer_id);
$$;

create or replace function customer_set_feature(p_customer_id bigint, p_feature_type_id bigint, p_enabled boolean,
        p_requested_by bigint, p_optional boolean)
returns table (feature_type_id bigint, feature_enabled boolean, feature_optional boolean)
language plpgsql as $$
begin
    if not exists (select 1 from customer c where c.permanent_id = p_customer_id) then
        raise exception 'no customer %', p_customer_id using errcode = '02000';
    end if;
    return query insert into customer_feature as f (customer_id, feature_type_id, enabled, optional)
        values (p_customer_id, p_feature_type_id, p_enabled, p_optional)
        on conflict on constraint customer_feature_pkey
            do update set enabled = excluded.enabled, optional = excluded.optional
        returning f.feature_type_id::bigint, f.enabled, f.optional;
end $$;

create or replace function feature_retrieve_by_customer_id(p_customer_id bigint, p_requested_by bigint)
returns table (feature_type_id bigint, optional boolean, parent_feature_type_id bigint, product_id bigint,
        feature_enabled boolean)
language plpgsql as $$
begin
    if not exists (select 1 from customer c where c.permanent_id = p_customer_id) then
        raise exception 'no customer %', p_customer_id using errcode = '02000';
    end if;
    return query select cf.feature_type_id::bigint, cf.optional, coalesce(f.parent_feature_type_id, 0)::bigint,
            coalesce(f.product_id, 0)::bigint, cf.enabled
        from customer_feature cf
        left join lateral (select * from feature x where x.feature_type_id = cf.feature_type_id
                           order by x.product_id limit 1) f on true
        where cf.customer_id = p_customer_id
        order by cf.feature_type_id;
end $$;

-- The features of the customer a user belongs to (users are stored by part 2).
create or replace function customer_get_features_by_user_id(p_user_id bigint)
returns table (feature_type_id bigint, feature_enabled boolean, feature_optional boolean)
language plpgsql as $$
begin
    if not exists (select 1 from users u where u.permanent_id = p_user_id) then
        raise exception 'no user %', p_user_id using errcode = '02000';
    end if;
    return query select cf.feature_type_id::bigint, cf.enabled, cf.optional
        from customer_feature cf join users u on u.realm_permanent_id = cf.customer_id
        where u.permanent_id = p_user_id
        order by cf.feature_type_id;
end $$;

-- True when the customer has a user limit and more users than it.
create or replace function is_user_limit_exceed(p_customer_id bigint, p_requested_by bigint)
returns table (is_user_limit_exceed boolean) language plpgsql as $$
begin
    return query select c.user_limit > 0
            and (select count(*) from users u where u.realm_permanent_id = c.permanent_id) > c.user_limit
        from customer c where c.permanent_id = p_customer_id;
end $$;

-- The schedules of a customer and its groups, with the names and roles of the users who made and
-- last changed them (schedules are stored by part 3, users and roles by part 2).
create or replace function schedule_search_by_authorized_user(p_customer_id bigint, p_requested_by bigint)
returns table (permanent_id bigint, name varchar, description varchar, sys_created_when timestamptz,
        sys_modified_when timestamptz, created_by_permanent_id bigint, created_by_first_name text,
        created_by_middle_name text, created_by_last_name text, created_by_role_id bigint,
        created_by_role_name text, modified_by_permanent_id bigint, modified_by_first_name text,
        modified_by_middle_name text, modified_by_last_name text, modified_by_role_id bigint,
        modified_by_role_name text)
language plpgsql as $$
begin
    return query select s.permanent_id, s.name, s.description, s.sys_created_when, s.sys_modified_when,
            s.created_by_permanent_id, cu.firstname, cu.middlename, cu.lastname, cr.permanent_id, cr.name,
            s.modified_by_permanent_id, mu.firstname, mu.middlename, mu.lastname, mr.permanent_id, mr.name
        from schedules s
        left join users cu on cu.permanent_id = s.created_by_permanent_id
        left join roles cr on cr.permanent_id = cu.role_permanent_id
        left join users mu on mu.permanent_id = s.modified_by_permanent_id
        left join roles mr on mr.permanent_id = mu.role_permanent_id
        where s.parent_permanent_id = p_customer_id
           or s.parent_permanent_id in (select g.permanent_id from groups g where g.realm_permanent_id = p_customer_id)
        order by s.name;
end $$;

create or replace function schedule_item_search_by_authorized_user(p_customer_id bigint, p_requested_by bigint)
returns table (permanent_id bigint, schedule_item_id bigint, syscreatedwhen timestamptz, sysmodifiedwhen timestamptz,
        cron_encoding varchar, name varchar, json_encoding text)
language plpgsql as $$
begin
    return query select i.schedule_permanent_id, i.schedule_item_id, i.sys_created_when, i.sys_modified_when,
            i.cron_encoding, i.name, i.json_encoding
        from schedule_items i join schedules s on s.permanent_id = i.schedule_permanent_id
        where s.parent_permanent_id = p_customer_id
           or s.parent_permanent_id in (select g.permanent_id from groups g where g.realm_permanent_id = p_customer_id)
        order by i.schedule_item_id;
end $$;

create or replace function cmk_retrieve_by_customer_id(p_customer_id bigint, p_requested_by bigint)
returns setof cmk_service language sql as $$
    select * from cmk_service k where k.customer_id = p_customer_id;
$$;

create or replace function cmk_create(p_customer_id bigint, p_requested_by bigint, p_service_url varchar,
        p_cmx_client_cert bytea, p_cmx_cert_password varchar, p_device_cert_password varchar)
returns setof cmk_service language sql as $$
    insert into cmk_service (customer_id, service_url, cmx_client_cert, cmx_cert_password, device_cert_password)
        values (p_customer_id, p_service_url, p_cmx_client_cert, p_cmx_cert_password, p_device_cert_password)
        returning *;
$$;

create or replace function cmk_update(p_customer_id bigint, p_requested_by bigint, p_service_url varchar,
        p_cmx_client_cert bytea, p_cmx_cert_password varchar, p_device_cert_password varchar)
returns setof cmk_service language sql as $$
    update cmk_service k set service_url = p_service_url, cmx_client_cert = p_cmx_client_cert,
            cmx_cert_password = p_cmx_cert_password, device_cert_password = p_device_cert_password
        where k.customer_id = p_customer_id returning k.*;
$$;

-- ---------------------------------------------------------------- web URL suffixes
-- The suffix a customer or partner signs in under.
create or replace function web_url_suffix_retrieve_by_permanent_id(p_realm_id bigint)
returns table (permanent_id bigint, suffix varchar, status integer, identity_provider_id integer)
language plpgsql as $$
begin
    return query
        select c.permanent_id, c.web_url_suffix, c.status, c.identity_provider_id from customer c
        where c.permanent_id = p_realm_id
        union all
        select p.permanent_id, p.web_url_suffix, p.status, p.identity_provider_id from partner p
        where p.permanent_id = p_realm_id;
    if not found then
        raise exception 'no realm %', p_realm_id using errcode = '02000';
    end if;
end $$;

-- Among the given realms and their children; no realms given means all.
create or replace function web_url_suffix_retrieve_by_suffix(p_suffix varchar, p_realms bigint[])
returns table (permanent_id bigint, suffix varchar, status integer, identity_provider_id integer)
language plpgsql as $$
begin
    return query
        select c.permanent_id, c.web_url_suffix, c.status, c.identity_provider_id from customer c
        where lower(c.web_url_suffix) = lower(p_suffix)
          and (cardinality(p_realms) = 0 or c.permanent_id = any (p_realms) or c.parent_permanent_id = any (p_realms))
        union all
        select p.permanent_id, p.web_url_suffix, p.status, p.identity_provider_id from partner p
        where lower(p.web_url_suffix) = lower(p_suffix)
          and (cardinality(p_realms) = 0 or p.permanent_id = any (p_realms) or p.parent_permanent_id = any (p_realms));
    if not found then
        raise exception 'no suffix %', p_suffix using errcode = '02000';
    end if;
end $$;
