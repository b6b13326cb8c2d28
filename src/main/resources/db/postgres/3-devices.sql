-- Part 3 of the sync schema: devices and their configuration, data hosts, localities and their
-- workspaces, notification templates and retry records, schedules, agent versions, text indexes and
-- the admin look-ups. Re-runnable. Every function returns rows, as the DAOs call them with
-- {call fn(?,...)}. Raised SQLSTATEs follow com.hp.sync.exceptions.PostgresErrorCode:
-- 02000 no data, 23503 foreign key, 23P01 stale version, 42710 duplicate link, 57014 rejected,
-- 99902 node violation, 99903 no such role, 99904 no such excluded node, 99911 not authorized,
-- 99913 no such group, 99938 no such data host, 99975 pending delete. Tables of parts 1 and 2
-- (partner, customer, customer_feature, feature, users, groups, roles) are read by name.

set client_min_messages = warning;

-- ---------------------------------------------------------------- devices
create table if not exists platform_types (
    platform_type_id int primary key,
    name varchar(32) not null unique
);
insert into platform_types values (0, 'UNKNOWN'), (1, 'ALL'), (2, 'WINDOWS'), (3, 'MAC'), (4, 'ANDROID'), (5, 'IOS')
    on conflict do nothing;

-- Column names are the labels DeviceDao reads (JDBC matches them case-insensitively).
create table if not exists devices (
    permanent_id bigint primary key,
    user_id bigint not null,
    name varchar(255) not null,
    operatingSystemName varchar(255),
    operatingSystemVersion varchar(255),
    native_id varchar(255),
    deviceManufacturer varchar(255),
    deviceModel varchar(255),
    agentVersion varchar(64),
    status int not null,
    status_detail int not null,
    deviceType int not null,
    platformType varchar(32),
    version varchar(64) not null default gen_random_uuid()::text,
    sysCreatedWhen timestamptz not null default now(),
    sysModifiedWhen timestamptz not null default now(),
    sysDeletedWhen timestamptz,
    upgradedWhen timestamptz,
    startBackupTime timestamptz,
    endBackupTime timestamptz,
    purge_after timestamptz,
    created_by bigint,
    modified_by bigint
);
-- device names are unique per user among devices not deleted (status 3)
create unique index if not exists devices_user_name on devices (user_id, lower(name)) where status <> 3;

-- Looks a device up for a caller limited to the given realms: 02000 when missing, 99911 when its
-- owner's realm is not among them, 99975 when it waits for deletion (status 5) and that counts.
create or replace function device_check(p_device bigint, p_realms bigint[], p_pending boolean)
returns devices language plpgsql as $$
declare
    d devices;
begin
    select * into d from devices where permanent_id = p_device;
    if not found then
        raise sqlstate '02000' using message = 'no such device ' || p_device;
    end if;
    if p_realms is not null and not exists (select 1 from users u where u.permanent_id = d.user_id
            and u.realm_permanent_id = any (p_realms)) then
        raise sqlstate '99911' using message = 'not authorized for device ' || p_device;
    end if;
    if p_pending and d.status = 5 then
        raise sqlstate '99975' using message = 'device pending delete ' || p_device;
    end if;
    return d;
end $$;

create or replace function device_create(p_id bigint, p_name varchar, p_os_name varchar, p_os_version varchar,
    p_native_id varchar, p_manufacturer varchar, p_model varchar, p_agent_version varchar, p_status int,
    p_device_type int, p_platform_type varchar, p_user bigint, p_auth_user bigint)
returns setof devices language plpgsql as $$
begin
    if not exists (select 1 from platform_types where name = p_platform_type) then
        raise sqlstate '02000' using message = 'no such platform type ' || coalesce(p_platform_type, 'null');
    end if;
    if not exists (select 1 from users where permanent_id = p_user) then
        raise sqlstate '23503' using message = 'no such user ' || p_user;
    end if;
    return query insert into devices (permanent_id, user_id, name, operatingSystemName, operatingSystemVersion,
            native_id, deviceManufacturer, deviceModel, agentVersion, status, status_detail, deviceType,
            platformType, created_by, modified_by)
        values (p_id, p_user, p_name, p_os_name, p_os_version, p_native_id, p_manufacturer, p_model,
            p_agent_version, p_status, 1, p_device_type, p_platform_type, p_auth_user, p_auth_user)
        returning *;
end $$;

create or replace function device_retrieve_by_device_id(p_device bigint, p_auth_user bigint, p_realms bigint[])
returns setof devices language plpgsql as $$
begin
    return next device_check(p_device, p_realms, true);
end $$;

-- p_version is the version the caller read; another one means the row changed since (23P01).
create or replace function device_update(p_device bigint, p_name varchar, p_os_name varchar, p_os_version varchar,
    p_native_id varchar, p_manufacturer varchar, p_model varchar, p_agent_version varchar, p_version varchar,
    p_auth_user bigint, p_realms bigint[], p_upgraded_when timestamptz)
returns setof devices language plpgsql as $$
declare
    d devices := device_check(p_device, p_realms, true);
begin
    if d.version <> p_version then
        raise sqlstate '23P01' using message = 'device changed since read ' || p_device;
    end if;
    return query update devices set name = p_name, operatingSystemName = p_os_name,
            operatingSystemVersion = p_os_version, native_id = p_native_id, deviceManufacturer = p_manufacturer,
            deviceModel = p_model, agentVersion = p_agent_version,
            upgradedWhen = coalesce(p_upgraded_when, upgradedWhen), version = gen_random_uuid()::text,
            sysModifiedWhen = now(), modified_by = p_auth_user
        where permanent_id = p_device returning *;
end $$;

create or replace function device_update_start_backup_time(p_device bigint, p_start timestamptz, p_auth_user bigint)
returns setof devices language plpgsql as $$
begin
    perform device_check(p_device, null, false);
    return query update devices set startBackupTime = p_start, sysModifiedWhen = now()
        where permanent_id = p_device returning *;
end $$;

-- The end time belongs to the backup that started at p_start; a later start makes it stale.
create or replace function device_update_end_backup_time(p_device bigint, p_start timestamptz, p_end timestamptz,
    p_auth_user bigint)
returns setof devices language plpgsql as $$
begin
    if (device_check(p_device, null, false)).startBackupTime is distinct from p_start then
        raise sqlstate '23P01' using message = 'another backup started on device ' || p_device;
    end if;
    return query update devices set endBackupTime = p_end, sysModifiedWhen = now()
        where permanent_id = p_device returning *;
end $$;

create or replace function device_update_backup_times(p_device bigint, p_start timestamptz, p_end timestamptz,
    p_auth_user bigint)
returns setof devices language plpgsql as $$
begin
    perform device_check(p_device, null, false);
    return query update devices set startBackupTime = p_start, endBackupTime = p_end, sysModifiedWhen = now()
        where permanent_id = p_device returning *;
end $$;

create or replace function device_delete(p_device bigint, p_auth_user bigint, p_realms bigint[])
returns setof devices language plpgsql as $$
begin
    perform device_check(p_device, p_realms, false);
    return query update devices set status = 3, status_detail = 5, sysDeletedWhen = now(), sysModifiedWhen = now(),
            version = gen_random_uuid()::text, modified_by = p_auth_user
        where permanent_id = p_device returning *;
end $$;

create or replace function device_activate(p_device bigint, p_auth_user bigint)
returns setof devices language plpgsql as $$
begin
    perform device_check(p_device, null, false);
    return query update devices set status = 1, status_detail = 1, sysDeletedWhen = null, purge_after = null,
            sysModifiedWhen = now(), version = gen_random_uuid()::text, modified_by = p_auth_user
        where permanent_id = p_device returning *;
end $$;

-- The device is purged once p_grace_days have passed (see the grace period retrieval below).
create or replace function device_pending_delete(p_device bigint, p_realms bigint[], p_grace_days int, p_auth_user bigint)
returns setof devices language plpgsql as $$
begin
    perform device_check(p_device, p_realms, false);
    return query update devices set status = 5, status_detail = 6, purge_after = now() + make_interval(days => p_grace_days),
            sysModifiedWhen = now(), version = gen_random_uuid()::text, modified_by = p_auth_user
        where permanent_id = p_device returning *;
end $$;

create or replace function pending_delete_devices_retrieve_by_graceperiod()
returns setof devices language sql as $$
    select * from devices where status = 5 and purge_after <= now() order by purge_after;
$$;

-- Name, operating system and version are LIKE patterns (null matches all); device type 7 and
-- status 6 mean all; the realm path and e-mail select the owners; a limit of 0 means none.
create or replace function device_retrieve_by_name_opsysname_opsysver(p_name varchar, p_email varchar,
    p_os_name varchar, p_os_version varchar, p_device_type int, p_status int, p_sort varchar, p_realm_path varchar,
    p_limit int, p_skip int, p_ascending boolean, p_auth_user bigint)
returns setof devices language plpgsql as $$
begin
    return query select d.* from devices d join users u on u.permanent_id = d.user_id
        where d.name ilike coalesce(p_name, '%') and coalesce(d.operatingSystemName, '') ilike coalesce(p_os_name, '%')
            and coalesce(d.operatingSystemVersion, '') ilike coalesce(p_os_version, '%')
            and (p_device_type = 7 or d.deviceType = p_device_type) and (p_status = 6 or d.status = p_status)
            and (p_email is null or u.loginname ilike p_email)
            and (p_realm_path is null or exists (select 1 from customer c where c.permanent_id = u.realm_permanent_id
                and c.node_path_id || '.' like p_realm_path || '.%'))
        order by case when p_ascending then case lower(p_sort) when 'opsysname' then d.operatingSystemName
                when 'opsysver' then d.operatingSystemVersion else d.name end end asc,
            case when not p_ascending then case lower(p_sort) when 'opsysname' then d.operatingSystemName
                when 'opsysver' then d.operatingSystemVersion else d.name end end desc,
            d.permanent_id
        limit nullif(p_limit, 0) offset p_skip;
end $$;

-- 02000 when the user does not exist; device type 7 and status 6 mean all, and a non-empty
-- status list narrows further.
create or replace function device_retrieve_by_user_id(p_user bigint, p_realms bigint[], p_device_type int,
    p_status int, p_auth_user bigint, p_statuses bigint[])
returns setof devices language plpgsql as $$
begin
    if not exists (select 1 from users where permanent_id = p_user) then
        raise sqlstate '02000' using message = 'no such user ' || p_user;
    end if;
    if not exists (select 1 from users where permanent_id = p_user and realm_permanent_id = any (p_realms)) then
        raise sqlstate '99911' using message = 'not authorized for user ' || p_user;
    end if;
    return query select * from devices where user_id = p_user
            and (p_device_type = 7 or deviceType = p_device_type) and (p_status = 6 or status = p_status)
            and (cardinality(p_statuses) = 0 or status = any (p_statuses))
        order by syscreatedwhen, permanent_id;
end $$;

-- The device passes to p_target_user; the triggering user is recorded as its modifier.
create or replace function device_migrate_user(p_device bigint, p_triggering_user bigint, p_target_user bigint,
    p_realms bigint[])
returns setof devices language plpgsql as $$
begin
    perform device_check(p_device, p_realms, true);
    if not exists (select 1 from users where permanent_id = p_target_user) then
        raise sqlstate '02000' using message = 'no such user ' || p_target_user;
    end if;
    return query update devices set user_id = p_target_user, status_detail = 3, sysModifiedWhen = now(),
            version = gen_random_uuid()::text, modified_by = p_triggering_user
        where permanent_id = p_device returning *;
end $$;

create or replace function device_retrieve_by_device_id_user_id(p_device bigint, p_user bigint, p_realms bigint[],
    p_user_statuses bigint[])
returns setof devices language plpgsql as $$
begin
    return query select d.* from devices d join users u on u.permanent_id = d.user_id
        where d.permanent_id = p_device and d.user_id = p_user and u.realm_permanent_id = any (p_realms)
            and u.status = any (p_user_statuses);
    if not found then
        raise sqlstate '02000' using message = 'no such device ' || p_device || ' for user ' || p_user;
    end if;
end $$;

-- the users whose workspaces live on the device: its owner plus those of its locality workspaces
create or replace function get_users_count_for_device(p_device bigint, p_auth_user bigint)
returns table (users_count bigint) language plpgsql as $$
begin
    perform device_check(p_device, null, false);
    return query select count(distinct l.owner_permanent_id) from locality_workspaces w
            join localities l on l.locality_id = w.locality_id
        where w.device_id = p_device and l.owner_permanent_id is not null;
end $$;

create or replace function is_device_status(p_device bigint, p_status int, p_auth_user bigint)
returns table (is_status boolean) language plpgsql as $$
begin
    return query select (device_check(p_device, null, false)).status = p_status;
end $$;

create or replace function get_platformtype_for_device(p_device bigint)
returns table (platform_type varchar) language sql as $$
    select platformType from devices where permanent_id = p_device;
$$;

-- Settings that policies give a node (a device, user, group or customer). The most specific row
-- wins: the node itself, then for a device its owner, the owner's group and realm.
create table if not exists device_configurations (
    node_permanent_id bigint primary key,
    backup_interval_mins int,
    backup_over_metered boolean,
    backup_enabled_smartscan boolean,
    backup_enabled_download boolean,
    backup_enabled_preview boolean,
    backup_upload_thread_concurrency int,
    sync_upload_thread_concurrency int,
    sync_over_metered_pc boolean,
    sync_over_metered_mobile boolean
);

create or replace function policy_retrieve_device_configuration(p_auth_user bigint, p_node bigint, p_draft boolean)
returns setof device_configurations language plpgsql as $$
begin
    return query select c.* from device_configurations c
            left join (select u.permanent_id, u.group_permanent_id, u.realm_permanent_id from users u
                where u.permanent_id = coalesce((select user_id from devices where permanent_id = p_node), p_node)) o
                on true
        where c.node_permanent_id in (p_node, o.permanent_id, o.group_permanent_id, o.realm_permanent_id)
        order by case c.node_permanent_id when p_node then 0 when o.permanent_id then 1
            when o.group_permanent_id then 2 else 3 end
        limit 1;
end $$;

-- ---------------------------------------------------------------- data hosts
create table if not exists data_hosts (
    permanent_id bigint primary key,
    device_id bigint not null references devices,
    description varchar(1024),
    data_host_type int not null,
    platform_type varchar(32),
    file_system_type varchar(64),
    status int not null,
    group_permanent_id bigint not null,
    version varchar(64) not null default gen_random_uuid()::text,
    sys_created_when timestamptz not null default now(),
    sys_modified_when timestamptz not null default now(),
    sys_deleted_when timestamptz,
    created_by_permanent_id bigint,
    modified_by_permanent_id bigint
);

-- A data host with the names DataHostDao shows: the collector device's name and the group's.
create or replace view data_host_rows as
    select h.*, h.permanent_id as data_host_node_permanent_id, d.name as data_host_node_friendly_name,
            h.group_permanent_id as data_host_parent_node_permanent_id,
            (select g.name from groups g where g.permanent_id = h.group_permanent_id) as data_host_parent_node_name
        from data_hosts h join devices d on d.permanent_id = h.device_id;

-- 99902 when the collector device or the group does not exist.
create or replace function datahost_create(p_id bigint, p_device bigint, p_description varchar, p_type int,
    p_platform_type varchar, p_file_system_type varchar, p_status int, p_group bigint, p_auth_user bigint)
returns setof data_host_rows language plpgsql as $$
begin
    if not exists (select 1 from devices where permanent_id = p_device)
            or not exists (select 1 from groups where permanent_id = p_group) then
        raise sqlstate '99902' using message = 'no device ' || p_device || ' or group ' || p_group;
    end if;
    insert into data_hosts (permanent_id, device_id, description, data_host_type, platform_type, file_system_type,
            status, group_permanent_id, created_by_permanent_id, modified_by_permanent_id)
        values (p_id, p_device, p_description, p_type, p_platform_type, p_file_system_type, p_status, p_group,
            p_auth_user, p_auth_user);
    return query select * from data_host_rows where permanent_id = p_id;
end $$;

-- Hosts in the group p_ancestor, or with p_recursive in any group below it (or below the customer
-- p_ancestor); p_search matches the description in part. 02000 when p_ancestor is no such node.
create or replace function data_host_retrieve_by_parent_id(p_auth_user bigint, p_ancestor bigint, p_recursive boolean,
    p_sort varchar, p_limit int, p_skip int, p_ascending boolean, p_search varchar)
returns setof data_host_rows language plpgsql as $$
begin
    if not exists (select 1 from groups where permanent_id = p_ancestor)
            and not exists (select 1 from customer where permanent_id = p_ancestor) then
        raise sqlstate '02000' using message = 'no such parent ' || p_ancestor;
    end if;
    return query with recursive tree(id) as (
            select p_ancestor
            union select g.permanent_id from groups g join tree t on g.parent_permanent_id = t.id where p_recursive)
        select r.* from data_host_rows r
        where r.group_permanent_id in (select id from tree) and r.status <> 3
            and (p_search is null or r.description ilike '%' || p_search || '%')
        order by case when p_ascending then case lower(p_sort) when 'platformtype' then r.platform_type
                when 'name' then r.data_host_node_friendly_name else r.description end end asc,
            case when not p_ascending then case lower(p_sort) when 'platformtype' then r.platform_type
                when 'name' then r.data_host_node_friendly_name else r.description end end desc,
            r.permanent_id
        limit nullif(p_limit, 0) offset p_skip;
end $$;

-- 99938 when the data host does not exist.
create or replace function data_host_details_retrieve_by_host_id(p_auth_user bigint, p_host bigint)
returns table (data_host_id bigint, data_host_description varchar, data_host_platform_type varchar,
    file_system_type varchar, sys_created_when timestamptz, sys_modified_when timestamptz, data_host_version varchar,
    data_host_group_id bigint, data_host_group_name varchar, device_id bigint, device_name varchar,
    operatingSystemName varchar, operatingSystemVersion varchar, agentVersion varchar,
    device_parent_permanent_id bigint)
language plpgsql as $$
begin
    return query select r.permanent_id, r.description, r.platform_type, r.file_system_type, r.sys_created_when,
            r.sys_modified_when, r.version, r.group_permanent_id, r.data_host_parent_node_name::varchar, d.permanent_id,
            d.name, d.operatingSystemName, d.operatingSystemVersion, d.agentVersion, d.user_id
        from data_host_rows r join devices d on d.permanent_id = r.device_id
        where r.permanent_id = p_host;
    if not found then
        raise sqlstate '99938' using message = 'no such data host ' || p_host;
    end if;
end $$;

-- The group p_group and up to p_levels - 1 groups above it, nearest first, then with
-- p_include_customer its customer; p_desc puts the top first. 99913 when there is no such group.
create or replace function get_group_path(p_auth_user bigint, p_group bigint, p_levels int,
    p_include_customer boolean, p_desc boolean)
returns table (permanent_id bigint, name varchar, nodetype_id int) language plpgsql as $$
begin
    if not exists (select 1 from groups g where g.permanent_id = p_group) then
        raise sqlstate '99913' using message = 'no such group ' || p_group;
    end if;
    return query with recursive path(id, depth) as (
            select p_group, 1
            union all select g.parent_permanent_id, p.depth + 1 from groups g join path p on g.permanent_id = p.id
                where p.depth < p_levels and g.parent_permanent_id in (select g2.permanent_id from groups g2)),
        nodes as (
            select g.permanent_id, g.name::varchar, 2, p.depth from path p join groups g on g.permanent_id = p.id
            union all select c.permanent_id, c.name::varchar, 5, p_levels + 1 from groups g
                join customer c on c.permanent_id = g.realm_permanent_id
                where g.permanent_id = p_group and p_include_customer)
        select n.permanent_id, n.name, n.nodetype_id from nodes n(permanent_id, name, nodetype_id, depth)
        order by case when p_desc then -n.depth else n.depth end;
end $$;

-- ---------------------------------------------------------------- schedules
create table if not exists schedules (
    permanent_id bigint primary key,
    schedule_type smallint not null,
    name varchar(255) not null,
    description varchar(1024),
    parent_permanent_id bigint not null,
    created_by_permanent_id bigint,
    modified_by_permanent_id bigint,
    sys_created_when timestamptz not null default now(),
    sys_modified_when timestamptz not null default now()
);

create table if not exists schedule_items (
    schedule_item_id bigserial primary key,
    schedule_permanent_id bigint not null references schedules on delete cascade,
    name varchar(255) not null,
    cron_encoding varchar(1024) not null,
    json_encoding text not null,
    sys_created_when timestamptz not null default now(),
    sys_modified_when timestamptz not null default now(),
    unique (schedule_permanent_id, name)
);

create or replace function schedule_create(p_id bigint, p_type smallint, p_name varchar, p_description varchar,
    p_parent bigint, p_created_by bigint, p_modified_by bigint)
returns setof schedules language sql as $$
    insert into schedules (permanent_id, schedule_type, name, description, parent_permanent_id,
            created_by_permanent_id, modified_by_permanent_id)
        values (p_id, p_type, p_name, p_description, p_parent, p_created_by, p_modified_by)
        returning *;
$$;

-- 99902 when the schedule does not exist; a second item of the same name gives 23505.
create or replace function schedule_item_create(p_schedule bigint, p_name varchar, p_cron varchar, p_json varchar)
returns setof schedule_items language plpgsql as $$
begin
    if not exists (select 1 from schedules where permanent_id = p_schedule) then
        raise sqlstate '99902' using message = 'no such schedule ' || p_schedule;
    end if;
    return query insert into schedule_items (schedule_permanent_id, name, cron_encoding, json_encoding)
        values (p_schedule, p_name, p_cron, p_json) returning *;
end $$;

create or replace function schedule_retrieve_by_permanent_id(p_schedule bigint, p_auth_user bigint)
returns setof schedules language plpgsql as $$
begin
    return query select * from schedules where permanent_id = p_schedule;
    if not found then
        raise sqlstate '02000' using message = 'no such schedule ' || p_schedule;
    end if;
end $$;

create or replace function schedule_items_retrieve_by_schedule_id(p_schedule bigint, p_auth_user bigint)
returns setof schedule_items language plpgsql as $$
begin
    if not exists (select 1 from schedules where permanent_id = p_schedule) then
        raise sqlstate '02000' using message = 'no such schedule ' || p_schedule;
    end if;
    return query select * from schedule_items where schedule_permanent_id = p_schedule order by schedule_item_id;
end $$;

-- ---------------------------------------------------------------- server backup policies
-- The backup policies that protect a data host, with their schedule and retention policy.
create table if not exists server_backup_policies (
    policy_permanent_id bigint primary key,
    data_host_permanent_id bigint not null references data_hosts,
    policy_name varchar(255) not null,
    policy_description varchar(1024),
    policy_status_id int not null,
    pre_backup_command varchar(2048),
    post_backup_command varchar(2048),
    schedule_permanent_id bigint references schedules,
    retention_permanent_id bigint,
    retention_name varchar(255),
    parent_policy_id bigint,
    rev_id bigint,
    locality_id uuid,
    workspace_id bigint,
    disable boolean not null default false
);

-- 99938 when the data host does not exist.
create or replace function server_backup_policy_config_retrieve_by_datahost(p_auth_user bigint, p_host bigint)
returns table (policy_permanent_id bigint, policy_name varchar, policy_description varchar, policy_status_id int,
    policy_applies_to_id bigint, pre_backup_command varchar, post_backup_command varchar,
    schedule_permanent_id bigint, schedule_name varchar, retention_permanent_id bigint, retention_name varchar,
    data_host_permanent_id bigint, data_host_name varchar, parent_policy_id bigint, rev_id bigint, locality_id uuid,
    workspace_id bigint, disable boolean)
language plpgsql as $$
#variable_conflict use_column
begin
    if not exists (select 1 from data_hosts h where h.permanent_id = p_host) then
        raise sqlstate '99938' using message = 'no such data host ' || p_host;
    end if;
    return query select p.policy_permanent_id, p.policy_name, p.policy_description, p.policy_status_id,
            p.policy_permanent_id, p.pre_backup_command, p.post_backup_command, p.schedule_permanent_id, s.name,
            p.retention_permanent_id, p.retention_name, p.data_host_permanent_id, r.data_host_node_friendly_name,
            p.parent_policy_id, p.rev_id, p.locality_id, p.workspace_id, p.disable
        from server_backup_policies p join data_host_rows r on r.permanent_id = p.data_host_permanent_id
            left join schedules s on s.permanent_id = p.schedule_permanent_id
        where p.data_host_permanent_id = p_host
        order by p.policy_name;
end $$;

-- ---------------------------------------------------------------- localities and their workspaces
create table if not exists localities (
    locality_id uuid primary key,
    owner_permanent_id bigint,
    realm_permanent_id bigint not null,
    status int not null,
    locality_type int not null,
    sys_created_when timestamptz not null default now(),
    sys_modified_when timestamptz not null default now()
);

create or replace function locality_create(p_locality uuid, p_owner bigint, p_realm bigint, p_status int, p_type int)
returns setof localities language sql as $$
    insert into localities (locality_id, owner_permanent_id, realm_permanent_id, status, locality_type)
        values (p_locality, p_owner, p_realm, p_status, p_type) returning *;
$$;

create or replace function locality_retrieve_by_locality_id(p_locality uuid)
returns setof localities language plpgsql as $$
begin
    return query select * from localities where locality_id = p_locality;
    if not found then
        raise sqlstate '02000' using message = 'no such locality ' || p_locality;
    end if;
end $$;

-- 23503 while workspaces still live in the locality.
create or replace function locality_delete(p_locality uuid)
returns setof localities language plpgsql as $$
begin
    return query delete from localities where locality_id = p_locality returning *;
    if not found then
        raise sqlstate '02000' using message = 'no such locality ' || p_locality;
    end if;
end $$;

-- status follows ShareStatus for share workspaces: 1 active, 2 stopped
create table if not exists locality_workspaces (
    workspace_id bigint primary key,
    locality_id uuid not null references localities,
    workspace_type varchar(32) not null,
    device_id bigint not null,
    root_asset_id uuid not null,
    ws_key bytea,
    conflict_detection_type_id int not null,
    realm_id bigint not null,
    status int not null default 1,
    sys_created_when timestamptz not null default now(),
    sys_modified_when timestamptz not null default now()
);

create or replace function locality_workspace_create(p_locality uuid, p_type varchar, p_workspace bigint,
    p_device bigint, p_root_asset uuid, p_ws_key bytea, p_conflict_detection_type int, p_customer bigint)
returns setof locality_workspaces language sql as $$
    insert into locality_workspaces (workspace_id, locality_id, workspace_type, device_id, root_asset_id, ws_key,
            conflict_detection_type_id, realm_id)
        values (p_workspace, p_locality, p_type, p_device, p_root_asset, p_ws_key, p_conflict_detection_type, p_customer)
        returning *;
$$;

-- 02000 when the locality does not exist.
create or replace function locality_workspace_retrieve_by_type(p_locality uuid, p_type varchar)
returns setof locality_workspaces language plpgsql as $$
begin
    if not exists (select 1 from localities where locality_id = p_locality) then
        raise sqlstate '02000' using message = 'no such locality ' || p_locality;
    end if;
    return query select * from locality_workspaces where locality_id = p_locality and workspace_type = p_type
        order by workspace_id;
end $$;

-- share workspaces stopped more than 30 days ago
create or replace function retrieve_expired_stopped_share_workspaces(p_locality uuid)
returns table (workspace_id bigint) language sql as $$
    select w.workspace_id from locality_workspaces w where w.locality_id = p_locality and w.workspace_type = 'SHARE'
        and w.status = 2 and w.sys_modified_when < now() - interval '30 days' order by w.workspace_id;
$$;

-- the workspaces of the localities the user owns
create or replace function locality_workspace_retrieve_by_user_id(p_user bigint)
returns setof locality_workspaces language sql as $$
    select w.* from locality_workspaces w join localities l on l.locality_id = w.locality_id
        where l.owner_permanent_id = p_user order by w.workspace_id;
$$;

-- the workspaces on the user's devices whose status is one of p_statuses
create or replace function retrieve_pending_delete_workspaceids(p_user bigint, p_statuses bigint[])
returns table (workspace_id bigint) language sql as $$
    select w.workspace_id from locality_workspaces w join devices d on d.permanent_id = w.device_id
        where d.user_id = p_user and d.status = any (p_statuses) order by w.workspace_id;
$$;

create or replace function locality_workspace_by_device_id(p_locality uuid, p_device bigint)
returns setof locality_workspaces language plpgsql as $$
begin
    return query select * from locality_workspaces where locality_id = p_locality and device_id = p_device;
    if not found then
        raise sqlstate '02000' using message = 'no workspace of device ' || p_device || ' in ' || p_locality;
    end if;
end $$;

create or replace function locality_workspace_retrieve_by_workspace_id(p_workspace bigint)
returns setof locality_workspaces language plpgsql as $$
begin
    return query select * from locality_workspaces where workspace_id = p_workspace;
    if not found then
        raise sqlstate '02000' using message = 'no such workspace ' || p_workspace;
    end if;
end $$;

create or replace function locality_workspace_delete(p_workspace bigint)
returns setof locality_workspaces language plpgsql as $$
begin
    return query delete from locality_workspaces where workspace_id = p_workspace returning *;
    if not found then
        raise sqlstate '02000' using message = 'no such workspace ' || p_workspace;
    end if;
end $$;

create or replace function locality_workspace_update_deviceid(p_locality uuid, p_type varchar, p_from_device bigint,
    p_to_device bigint)
returns setof locality_workspaces language plpgsql as $$
begin
    return query update locality_workspaces set device_id = p_to_device, sys_modified_when = now()
        where locality_id = p_locality and workspace_type = p_type and device_id = p_from_device returning *;
    if not found then
        raise sqlstate '02000' using message = 'no ' || p_type || ' workspace of device ' || p_from_device;
    end if;
end $$;

create or replace function locality_workspace_update_status(p_workspace bigint, p_status int)
returns setof locality_workspaces language plpgsql as $$
begin
    return query update locality_workspaces set status = p_status, sys_modified_when = now()
        where workspace_id = p_workspace returning *;
    if not found then
        raise sqlstate '02000' using message = 'no such workspace ' || p_workspace;
    end if;
end $$;

create or replace function workspace_key_update_for_upgrade(p_workspace bigint, p_ws_key bytea)
returns setof locality_workspaces language sql as $$
    update locality_workspaces set ws_key = p_ws_key, sys_modified_when = now() where workspace_id = p_workspace
        returning *;
$$;

-- the key pair of each owned locality: its owner's user key and the customer key
create or replace function locality_id_user_key_mapping()
returns table (locality_id uuid, permanent_id_key bytea, customer_key bytea) language plpgsql as $$
begin
    return query select l.locality_id, u.permanent_id_key, c.customer_key from localities l
            join users u on u.permanent_id = l.owner_permanent_id
            join customer c on c.permanent_id = l.realm_permanent_id
        order by l.locality_id;
end $$;

-- each workspace with the keys that wrap its key and its owner
create or replace function locality_workspace_mapping()
returns table (workspace_id bigint, customer_key bytea, permanent_id_key bytea, ws_key bytea, permanent_id bigint,
    node_type_id int) language plpgsql as $$
begin
    return query select w.workspace_id, c.customer_key, u.permanent_id_key, w.ws_key, u.permanent_id, 3
        from locality_workspaces w join localities l on l.locality_id = w.locality_id
            join users u on u.permanent_id = l.owner_permanent_id
            join customer c on c.permanent_id = w.realm_id
        order by w.workspace_id;
end $$;

-- ---------------------------------------------------------------- notifications
-- Email templates by NotificationType name: FreeMarker text holding <Subject>...</Subject> and
-- <Body>...</Body>, filled from the values EmailEmitter collects.
create table if not exists notification_templates (
    name varchar(64) primary key,
    body text not null
);
insert into notification_templates (name, body) values
    ('reportingjobsuccess', '<Subject>Report ${ReportName!""} is ready</Subject><Body>Hello ${FirstName!""} ${LastName!""},

the report ${ReportName!""} is attached to this message as ${FileName!"a file"}.
${Message!""}
${WebAppUrl!""}</Body>'),
    ('resetpassword', '<Subject>Reset your password</Subject><Body>Hello ${FirstName!""} ${LastName!""},

follow ${PasswordLink!""} within ${NumberOfHours!"24"} hours to choose a new password for ${UserName!To}.</Body>')
    on conflict (name) do update set body = excluded.body;

create or replace function notification_template_retrieve_by_name(p_name varchar)
returns setof notification_templates language plpgsql as $$
begin
    return query select * from notification_templates where name = p_name;
    if not found then
        raise sqlstate '02000' using message = 'no template ' || p_name;
    end if;
end $$;

-- Emails whose sending failed: retried from retry_when on by the host that claims them.
create table if not exists notification_retries (
    notification_retry_id serial primary key,
    notification_type varchar(64) not null,
    notification_info text not null,
    status varchar(32) not null,
    provider_host_name varchar(255),
    retry_when timestamptz not null
);
-- One record per email: storing it again (a retry that fails) is the unique violation the DAO passes over.
create unique index if not exists notification_retries_email
    on notification_retries (notification_type, md5(notification_info));

create or replace function notification_retry_create(p_type varchar, p_info varchar, p_status varchar,
    p_host varchar, p_retry_when timestamptz)
returns setof notification_retries language sql as $$
    insert into notification_retries (notification_type, notification_info, status, provider_host_name, retry_when)
        values (p_type, p_info, p_status, p_host, p_retry_when) returning *;
$$;

create or replace function notification_retry_retrieve(p_status varchar)
returns setof notification_retries language sql as $$
    select * from notification_retries where status = p_status order by notification_retry_id;
$$;

-- Claims one record that is due: it gets the status and host, and its next try at p_retry_when.
create or replace function notification_retry_update_select(p_retry_when timestamptz, p_status varchar, p_host varchar)
returns setof notification_retries language sql as $$
    update notification_retries set status = p_status, provider_host_name = p_host, retry_when = p_retry_when
        where notification_retry_id = (select notification_retry_id from notification_retries
            where retry_when <= now() order by retry_when limit 1 for update skip locked)
        returning *;
$$;

create or replace function notification_retry_delete(p_id int)
returns setof notification_retries language plpgsql as $$
begin
    return query delete from notification_retries where notification_retry_id = p_id returning *;
    if not found then
        raise sqlstate '02000' using message = 'no retry record ' || p_id;
    end if;
end $$;

-- ---------------------------------------------------------------- agent versions
create table if not exists agent_versions (
    agent_version_id bigint primary key,
    product_type_id int not null,
    component_name varchar(255) not null,
    version varchar(64) not null check (version ~ '^[0-9]+(\.[0-9]+)*$'),
    operating_system_name varchar(255),
    config varchar(255),
    download_url varchar(2048),
    supported_platforms varchar(2048) not null default '',
    checksum varchar(255),
    sys_created_when timestamptz not null default now(),
    sys_modified_when timestamptz not null default now()
);

create table if not exists customer_agent_versions (
    customer_agent_version_id bigint primary key,
    customer_id bigint not null,
    agent_version_id bigint not null references agent_versions on delete cascade,
    unique (customer_id, agent_version_id)
);

create table if not exists group_agent_versions (
    group_agent_version_id bigint primary key,
    group_id bigint not null,
    agent_version_id bigint not null references agent_versions on delete cascade,
    unique (group_id, agent_version_id)
);

-- Lists put the newest versions first, parts compared as numbers (1.10 after 1.9).
create or replace function agent_version_retrieve_all()
returns setof agent_versions language sql as $$
    select * from agent_versions
        order by product_type_id, component_name, string_to_array(version, '.')::int[] desc, agent_version_id;
$$;

create or replace function agent_version_retrieve_by_agent_version_id(p_id bigint)
returns setof agent_versions language sql as $$
    select * from agent_versions where agent_version_id = p_id;
$$;

create or replace function agent_version_create(p_id bigint, p_product int, p_component varchar, p_version varchar,
    p_os varchar, p_config varchar, p_download_url varchar, p_platforms varchar, p_checksum varchar)
returns setof agent_versions language sql as $$
    insert into agent_versions (agent_version_id, product_type_id, component_name, version, operating_system_name,
            config, download_url, supported_platforms, checksum)
        values (p_id, p_product, p_component, p_version, p_os, p_config, p_download_url, p_platforms, p_checksum)
        returning *;
$$;

create or replace function agent_version_update(p_id bigint, p_product int, p_component varchar, p_version varchar,
    p_os varchar, p_config varchar, p_download_url varchar, p_platforms varchar, p_checksum varchar)
returns setof agent_versions language sql as $$
    update agent_versions set product_type_id = p_product, component_name = p_component, version = p_version,
            operating_system_name = p_os, config = p_config, download_url = p_download_url,
            supported_platforms = p_platforms, checksum = p_checksum, sys_modified_when = now()
        where agent_version_id = p_id returning *;
$$;

create or replace function agent_version_delete(p_id bigint)
returns setof agent_versions language sql as $$
    delete from agent_versions where agent_version_id = p_id returning *;
$$;

-- 02000 when the customer does not exist.
create or replace function agent_version_retrieve_by_customer_id(p_customer bigint, p_auth_user bigint)
returns setof agent_versions language plpgsql as $$
begin
    if not exists (select 1 from customer where permanent_id = p_customer) then
        raise sqlstate '02000' using message = 'no such customer ' || p_customer;
    end if;
    return query select a.* from agent_versions a join customer_agent_versions c using (agent_version_id)
        where c.customer_id = p_customer
        order by a.product_type_id, a.component_name, string_to_array(a.version, '.')::int[] desc, a.agent_version_id;
end $$;

-- For a customer realm the versions of the products it has features of; for a partner all.
create or replace function agent_version_retrieve_by_realm_id(p_realm bigint, p_auth_user bigint)
returns setof agent_versions language plpgsql as $$
begin
    return query select a.* from agent_versions a
        where not exists (select 1 from customer where permanent_id = p_realm)
            or a.product_type_id in (select f.product_id from customer_feature cf
                join feature f on f.feature_type_id = cf.feature_type_id where cf.customer_id = p_realm and cf.enabled)
        order by a.product_type_id, a.component_name, string_to_array(a.version, '.')::int[] desc, a.agent_version_id;
end $$;

-- 02000 when the customer does not exist, 42710 when the link exists, 23503 for no such version.
create or replace function customer_agent_version_create(p_id bigint, p_customer bigint, p_agent_version bigint,
    p_auth_user bigint)
returns setof customer_agent_versions language plpgsql as $$
begin
    if not exists (select 1 from customer where permanent_id = p_customer) then
        raise sqlstate '02000' using message = 'no such customer ' || p_customer;
    end if;
    if exists (select 1 from customer_agent_versions where customer_id = p_customer
            and agent_version_id = p_agent_version) then
        raise sqlstate '42710' using message = 'version ' || p_agent_version || ' already given to ' || p_customer;
    end if;
    return query insert into customer_agent_versions values (p_id, p_customer, p_agent_version) returning *;
end $$;

create or replace function customer_agent_version_delete_by_customer_id(p_customer bigint, p_auth_user bigint)
returns setof customer_agent_versions language plpgsql as $$
begin
    if not exists (select 1 from customer where permanent_id = p_customer) then
        raise sqlstate '02000' using message = 'no such customer ' || p_customer;
    end if;
    return query delete from customer_agent_versions where customer_id = p_customer returning *;
end $$;

create or replace function group_agent_version_create(p_id bigint, p_group bigint, p_agent_version bigint,
    p_auth_user bigint)
returns setof group_agent_versions language plpgsql as $$
begin
    if not exists (select 1 from groups where permanent_id = p_group) then
        raise sqlstate '02000' using message = 'no such group ' || p_group;
    end if;
    if exists (select 1 from group_agent_versions where group_id = p_group and agent_version_id = p_agent_version) then
        raise sqlstate '42710' using message = 'version ' || p_agent_version || ' already given to ' || p_group;
    end if;
    return query insert into group_agent_versions values (p_id, p_group, p_agent_version) returning *;
end $$;

create or replace function group_agent_version_delete_by_group_id(p_group bigint, p_auth_user bigint)
returns setof group_agent_versions language plpgsql as $$
begin
    if not exists (select 1 from groups where permanent_id = p_group) then
        raise sqlstate '02000' using message = 'no such group ' || p_group;
    end if;
    return query delete from group_agent_versions where group_id = p_group returning *;
end $$;

create or replace function agent_version_retrieve_by_group_id(p_group bigint, p_auth_user bigint)
returns setof agent_versions language plpgsql as $$
begin
    if not exists (select 1 from groups where permanent_id = p_group) then
        raise sqlstate '02000' using message = 'no such group ' || p_group;
    end if;
    return query select a.* from agent_versions a join group_agent_versions g using (agent_version_id)
        where g.group_id = p_group
        order by a.product_type_id, a.component_name, string_to_array(a.version, '.')::int[] desc, a.agent_version_id;
end $$;

-- The versions given to the group, optionally for one operating system and configuration; with
-- p_query_parent a group without any takes those of the nearest node above it (a group or, at the
-- top, the customer).
create or replace function agent_version_retrieve_effective_by_group_id(p_auth_user bigint, p_group bigint,
    p_os varchar, p_config varchar, p_query_parent boolean)
returns setof agent_versions language plpgsql as $$
declare
    v_node bigint;
begin
    if not exists (select 1 from groups where permanent_id = p_group) then
        raise sqlstate '02000' using message = 'no such group ' || p_group;
    end if;
    for v_node in with recursive up(id, depth) as (
                select p_group, 0
                union all select g.parent_permanent_id, u.depth + 1 from groups g join up u on g.permanent_id = u.id
                    where p_query_parent)
            select id from up order by depth loop
        return query select a.* from agent_versions a
            where a.agent_version_id in (select agent_version_id from group_agent_versions where group_id = v_node
                    union select agent_version_id from customer_agent_versions where customer_id = v_node)
                and (p_os is null or a.operating_system_name = p_os) and (p_config is null or a.config = p_config)
            order by a.product_type_id, a.component_name, string_to_array(a.version, '.')::int[] desc,
                a.agent_version_id;
        if found then
            return;
        end if;
    end loop;
end $$;

-- the newest version of each component of the product
create or replace function agent_version_retrieve_recent_version(p_product int)
returns table (version varchar) language sql as $$
    select v.version from (select distinct on (a.component_name, a.operating_system_name, a.config) a.version
            from agent_versions a where a.product_type_id = p_product
            order by a.component_name, a.operating_system_name, a.config, string_to_array(a.version, '.')::int[] desc) v;
$$;

-- ---------------------------------------------------------------- text indexes
-- index_state follows TextIndexStatus: 1 active, 2 inactive
create table if not exists text_indexes (
    permanent_id bigint primary key,
    customer_id bigint not null,
    index_state int not null,
    sys_created_when timestamptz not null
);

-- 57014 when the customer had an index provisioned less than p_grace_seconds before p_created.
create or replace function text_index_provision_by_customer_id(p_customer bigint, p_id bigint, p_grace_seconds bigint,
    p_created timestamptz, p_status int)
returns setof text_indexes language plpgsql as $$
begin
    if exists (select 1 from text_indexes where customer_id = p_customer
            and sys_created_when > p_created - make_interval(secs => p_grace_seconds)) then
        raise sqlstate '57014' using message = 'text index of customer ' || p_customer || ' provisioned recently';
    end if;
    return query insert into text_indexes values (p_id, p_customer, p_status, p_created) returning *;
end $$;

create or replace function text_index_set_status_by_permanent_id(p_id bigint, p_status int)
returns setof text_indexes language plpgsql as $$
begin
    return query update text_indexes set index_state = p_status where permanent_id = p_id returning *;
    if not found then
        raise sqlstate '57014' using message = 'no text index ' || p_id;
    end if;
end $$;

create or replace function text_index_retrieve_active_by_customer_id(p_customer bigint)
returns setof text_indexes language sql as $$
    select * from text_indexes where customer_id = p_customer and index_state = 1 order by sys_created_when desc;
$$;

-- ---------------------------------------------------------------- admin look-ups
create table if not exists etl_properties (
    key varchar(255) primary key,
    value timestamptz
);

create or replace function etl_property_get(p_key varchar)
returns table (result timestamptz) language sql as $$
    select value from etl_properties where key = p_key;
$$;

create or replace function etl_property_set(p_key varchar, p_value timestamptz)
returns setof etl_properties language sql as $$
    insert into etl_properties values (p_key, p_value) on conflict (key) do update set value = excluded.value
        returning *;
$$;

-- the data elements that content analysis reports, with the warning flag each raises
create table if not exists data_elements (
    data_element_name varchar(255) primary key,
    warning_name varchar(255) not null,
    warning_flag_id int not null
);

create or replace function data_element_retrieve_by_name(p_name varchar)
returns setof data_elements language sql as $$
    select * from data_elements where data_element_name = p_name;
$$;

create or replace function retrieve_data_element()
returns setof data_elements language sql as $$
    select * from data_elements order by data_element_name;
$$;

create or replace function platform_type_retrieve_by_name(p_name varchar)
returns table (data_element_name varchar) language sql as $$
    select name from platform_types where name = p_name;
$$;

-- the users changed since the given time, for the reporting extract
create or replace function user_extract(p_since timestamptz)
returns table (loginname text, firstname text, middlename text, lastname text, effective_timestamp timestamptz,
    realm_permanent_id bigint, permanent_id bigint, group_permanent_id bigint, status int, private_locality_id uuid)
language plpgsql as $$
begin
    return query select u.loginname, u.firstname, u.middlename, u.lastname, u.sysmodifiedwhen, u.realm_permanent_id,
            u.permanent_id, u.group_permanent_id, u.status, u.private_locality_id
        from users u where u.sysmodifiedwhen >= p_since order by u.sysmodifiedwhen, u.permanent_id;
end $$;

-- Partners (1), customers (5), groups (2), users (3), schedules (10) and data hosts (11) with the
-- node each lies under.
create or replace view profile_nodes as
    select p.permanent_id as id, 1 as type, p.name::text as name, p.parent_permanent_id as parent,
            null::bigint as role_id, null::text as role_name from partner p
    union all select c.permanent_id, 5, c.name, c.parent_permanent_id, null, null from customer c
    union all select g.permanent_id, 2, g.name, g.parent_permanent_id, null, null from groups g
    union all select u.permanent_id, 3, concat_ws(' ', u.firstname, u.lastname), u.group_permanent_id,
            u.role_permanent_id, r.name from users u left join roles r on r.permanent_id = u.role_permanent_id
    union all select s.permanent_id, 10, s.name, s.parent_permanent_id, null, null from schedules s
    union all select h.permanent_id, 11, d.name, h.group_permanent_id, null, null from data_hosts h
            join devices d on d.permanent_id = h.device_id;

-- The nodes below p_parent (all levels with p_recursive), leaving out p_exclude and what lies
-- below it; a first row of type 0 carries the total count. Node types (empty for all), name
-- pattern and role narrow the search. 02000 for no such parent, 99904 for no such excluded node,
-- 99903 for no such role.
create or replace function profile_retrieve_by_parentid(p_auth_user bigint, p_parent bigint, p_exclude bigint,
    p_recursive boolean, p_types int[], p_name varchar, p_role bigint, p_sort varchar, p_limit int, p_skip int,
    p_ascending boolean)
returns table (permanent_id bigint, profile_type int, name text, roleId bigint, roleName text)
language plpgsql as $$
#variable_conflict use_column
begin
    if not exists (select 1 from profile_nodes where id = p_parent) then
        raise sqlstate '02000' using message = 'no such parent ' || p_parent;
    end if;
    if p_exclude is not null and not exists (select 1 from profile_nodes where id = p_exclude) then
        raise sqlstate '99904' using message = 'no such node to exclude ' || p_exclude;
    end if;
    if p_role is not null and not exists (select 1 from roles r where r.permanent_id = p_role) then
        raise sqlstate '99903' using message = 'no such role ' || p_role;
    end if;
    return query with recursive below(id, type, name, role_id, role_name) as (
            select n.id, n.type, n.name, n.role_id, n.role_name from profile_nodes n
                where n.parent = p_parent and n.id <> p_parent and n.id is distinct from p_exclude
            union select n.id, n.type, n.name, n.role_id, n.role_name from profile_nodes n
                join below b on n.parent = b.id
                where p_recursive and n.id <> n.parent and n.id is distinct from p_exclude),
        found as (
            select * from below b where (cardinality(p_types) = 0 or b.type = any (p_types))
                and (p_name is null or b.name ilike p_name) and (p_role is null or b.role_id = p_role))
        select count(*)::bigint, 0, null::text, null::bigint, null::text from found
        union all (select f.id, f.type, f.name, f.role_id, f.role_name from found f
            order by case when p_ascending then case lower(p_sort) when 'type' then lpad(f.type::text, 3, '0')
                    else lower(f.name) end end asc,
                case when not p_ascending then case lower(p_sort) when 'type' then lpad(f.type::text, 3, '0')
                    else lower(f.name) end end desc,
                f.id
            limit nullif(p_limit, 0) offset p_skip);
end $$;
