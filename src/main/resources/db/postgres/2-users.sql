-- Part 2 of the admin schema: users, user localities and workspaces, groups, roles, role templates,
-- access permissions and features, with the functions their DAOs call as {call fn(?,...)}.
-- Re-runnable. SQLSTATEs raised (see com.hp.sync.exceptions.PostgresErrorCode): 02000 not found,
-- 23000 group not active, 23503 missing referenced object, 23505 duplicate, 23P01 and 99907 stale
-- version, 42P10 unknown sort column, 99900 customer's default group, 99902 node still in use,
-- 99903 role not in the realm, 99911 not authorized, 99970 group moved below itself, 99973 invalid parent.
-- Realms (tables customer and partner) and the feature catalogue (feature) are part 1's, read by name.
set client_min_messages = warning;

-- ---------------------------------------------------------------- tables
create table if not exists groups (
    permanent_id bigint primary key,
    name text not null,
    description text,
    status int not null default 1,
    realm_permanent_id bigint not null,
    parent_permanent_id bigint not null,
    parent_type_id int not null,
    node_path_id text not null,
    created_by bigint,
    modified_by bigint,
    syscreatedwhen timestamptz not null default now(),
    sysmodifiedwhen timestamptz not null default now(),
    version text not null default gen_random_uuid()::text
);
create unique index if not exists groups_realm_name on groups (realm_permanent_id, lower(name));

create table if not exists roles (
    permanent_id bigint primary key,
    name text not null,
    description text,
    realm_permanent_id bigint not null,
    rank int not null,
    can_access_unowned_data boolean not null default false,
    created_by bigint,
    syscreatedwhen timestamptz not null default now()
);
create unique index if not exists roles_realm_name on roles (realm_permanent_id, lower(name));

-- status: 1 active, 2 inactive, 3 deleted, 4 suspended, 5 pending delete (UserStatus)
create table if not exists users (
    permanent_id bigint primary key,
    permanent_id_key bytea,
    group_permanent_id bigint not null,
    role_permanent_id bigint not null,
    realm_permanent_id bigint not null,
    status int not null,
    firstname text,
    middlename text,
    lastname text,
    loginname text not null,
    locality text,
    street text,
    country text,
    phonenumber text,
    state text,
    postalcode text,
    private_locality_id uuid,
    share_locality_id uuid,
    ws_id bigint,
    ldapuid text,
    node_path text,
    collaboration_opt_out boolean not null default false,
    suspension_reason text,
    delete_after timestamptz,
    created_by_id bigint,
    modified_by_id bigint,
    syscreatedwhen timestamptz not null default now(),
    sysmodifiedwhen timestamptz not null default now(),
    version text not null default gen_random_uuid()::text
);
-- a login name belongs to one user that is not deleted
create unique index if not exists users_loginname on users (lower(loginname)) where status <> 3;

create table if not exists user_localities (
    user_permanent_id bigint not null,
    locality_id uuid not null,
    locality_key bytea,
    primary key (user_permanent_id, locality_id)
);

create table if not exists user_workspaces (
    user_permanent_id bigint not null,
    ws_id bigint not null,
    ws_key bytea,
    primary key (user_permanent_id, ws_id)
);

-- access permissions (AccessPermissionType values); a permission without a feature is a default one
create table if not exists access_permissions (
    access_permission_id int primary key,
    name text not null,
    feature_type_id int
);

create table if not exists role_access_permissions (
    role_permanent_id bigint not null,
    access_permission_id int not null,
    access_scope_id int not null,
    primary key (role_permanent_id, access_permission_id)
);

-- template_type is the EntityType of the realm the template's roles are copied into; a template
-- without a realm serves every realm
create table if not exists role_templates (
    permanent_id bigint primary key,
    name text not null,
    description text,
    realm_permanent_id bigint,
    template_type int not null,
    rank int not null,
    can_access_unowned_data boolean not null default false
);

create table if not exists role_template_access_permissions (
    role_template_id bigint not null,
    access_permission_id int not null,
    access_scope_id int not null,
    primary key (role_template_id, access_permission_id)
);

-- products a partner offers (ProductType values); its features are those of part 1's catalogue
create table if not exists partner_product (
    partner_permanent_id bigint not null,
    product_id int not null,
    primary key (partner_permanent_id, product_id)
);

create table if not exists feature_policy_type (
    feature_type_id int not null,
    policy_type_id int not null,
    primary key (feature_type_id, policy_type_id)
);

create table if not exists feature_operation_type (
    feature_type_id int not null,
    operation_type_id int not null,
    primary key (feature_type_id, operation_type_id)
);

-- ---------------------------------------------------------------- catalogue rows
-- AccessPermissionType values; managing devices needs the BACKUP feature
insert into access_permissions (access_permission_id, name, feature_type_id) values
    (1, 'READ_ASSETS', null), (2, 'WRITE_ASSETS', null), (3, 'MANAGE_USERS', null), (4, 'MANAGE_GROUPS', null),
    (5, 'MANAGE_ROLES', null), (6, 'MANAGE_DEVICES', 1), (7, 'MANAGE_POLICIES', null),
    (8, 'MANAGE_CUSTOMERS', null), (9, 'MANAGE_PARTNERS', null)
    on conflict do nothing;

-- the roles a new customer (type 5) gets; scopes 1 self, 2 group, 3 realm
insert into role_templates (permanent_id, name, description, template_type, rank, can_access_unowned_data) values
    (1, 'Admin', 'Customer administrator', 5, 10, true),
    (2, 'User', 'Customer user', 5, 100, false)
    on conflict do nothing;
insert into role_template_access_permissions (role_template_id, access_permission_id, access_scope_id) values
    (1, 1, 3), (1, 2, 3), (1, 3, 3), (1, 4, 3), (1, 5, 3), (1, 6, 3), (1, 7, 3),
    (2, 1, 1), (2, 2, 1), (2, 6, 1)
    on conflict do nothing;

-- the top partner offers every product: CMX, SP, PPS
insert into partner_product (partner_permanent_id, product_id) values (1, 1), (1, 2), (1, 3) on conflict do nothing;

-- PolicyType and OperationType values of the features BACKUP, SERVER_PROTECTION and SYNC_SHARE
insert into feature_policy_type (feature_type_id, policy_type_id) values
    (1, 4), (1, 5), (1, 9), (2, 5), (2, 6), (11, 1), (11, 2), (11, 3)
    on conflict do nothing;
insert into feature_operation_type (feature_type_id, operation_type_id) values
    (1, 5), (1, 6), (1, 7), (1, 8), (2, 5), (2, 6), (2, 7), (11, 1), (11, 2), (11, 3), (11, 4)
    on conflict do nothing;

-- ---------------------------------------------------------------- realms (part 1's tables)
-- EntityType of a realm: 5 customer, 1 partner, 0 none
create or replace function realm_node_type(p_realm bigint) returns int language plpgsql stable as $$
begin
    if exists (select 1 from customer where permanent_id = p_realm) then
        return 5;
    elsif exists (select 1 from partner where permanent_id = p_realm) then
        return 1;
    end if;
    return 0;
end $$;

create or replace function realm_name(p_realm bigint) returns text language plpgsql stable as $$
begin
    return coalesce((select name from customer where permanent_id = p_realm),
                    (select name from partner where permanent_id = p_realm));
end $$;

-- a customer's node path, or the ids of a partner and the partners above it ("1.7")
create or replace function realm_node_path(p_realm bigint) returns text language plpgsql stable as $$
begin
    return coalesce((select node_path_id from customer where permanent_id = p_realm),
        (with recursive up (id, parent, depth) as (
                select permanent_id, parent_permanent_id, 0 from partner where permanent_id = p_realm
                union all
                select p.permanent_id, p.parent_permanent_id, up.depth + 1 from partner p join up on p.permanent_id = up.parent)
            select string_agg(id::text, '.' order by depth desc) from up));
end $$;

-- every partner and customer below the realm, at any depth
create or replace function retrieve_subordinate_realms_by_realm_id(p_realm bigint)
returns table (realm_permanent_id bigint) language plpgsql stable as $$
begin
    return query with recursive sub (id) as (
            select p_realm
            union
            select r.permanent_id from sub join (select permanent_id, parent_permanent_id from partner
                    union all select permanent_id, parent_permanent_id from customer) r
                on r.parent_permanent_id = sub.id)
        select id from sub where id <> p_realm;
end $$;

-- the requesting user may act on its own realm and the realms below it
create or replace function user_can_access_realm(p_auth_user bigint, p_realm bigint)
returns boolean language plpgsql stable as $$
declare
    v_realm bigint;
begin
    select realm_permanent_id into v_realm from users where permanent_id = p_auth_user and status <> 3;
    return v_realm = p_realm
        or exists (select 1 from retrieve_subordinate_realms_by_realm_id(v_realm) s where s.realm_permanent_id = p_realm);
end $$;

-- ---------------------------------------------------------------- rows as the DAOs read them
-- names of a group's ancestors from the realm down, e.g. "Acme/Sales/East"
create or replace function group_name_path(p_group bigint) returns text language sql stable as $$
    with recursive up(id, name, parent, parent_type, realm, depth) as (
        select permanent_id, name, parent_permanent_id, parent_type_id, realm_permanent_id, 0
            from groups where permanent_id = p_group
        union all
        select g.permanent_id, g.name, g.parent_permanent_id, g.parent_type_id, g.realm_permanent_id, up.depth + 1
            from groups g join up on g.permanent_id = up.parent and up.parent_type = 2)
    select concat_ws('/', realm_name(min(realm)), string_agg(name, '/' order by depth desc)) from up;
$$;

create or replace view group_details as
select g.permanent_id, g.name, g.description, g.status, g.realm_permanent_id, g.parent_permanent_id,
       g.parent_type_id,
       case when g.parent_type_id = 2 then p.name else realm_name(g.parent_permanent_id) end as parent_name,
       g.node_path_id, group_name_path(g.permanent_id) as path, g.syscreatedwhen, g.sysmodifiedwhen, g.version,
       g.created_by as createdby, g.modified_by as modifiedby,
       g.created_by as created_by_id, concat_ws(' ', c.firstname, c.lastname) as created_by_name,
       g.modified_by as modified_by_id, concat_ws(' ', m.firstname, m.lastname) as modified_by_name,
       g.parent_type_id as parent_type, g.parent_permanent_id as parent_id,
       case when realm_node_type(g.realm_permanent_id) = 1 then realm_name(g.realm_permanent_id) end as partner_name,
       case when realm_node_type(g.realm_permanent_id) = 5 then realm_name(g.realm_permanent_id) end as customer_name
from groups g
    left join groups p on p.permanent_id = g.parent_permanent_id
    left join users c on c.permanent_id = g.created_by
    left join users m on m.permanent_id = g.modified_by;

create or replace view user_details as
select u.permanent_id, u.permanent_id_key, u.status, u.firstname, u.middlename, u.lastname, u.loginname,
       u.locality, u.street, u.country, u.phonenumber, u.state, u.postalcode,
       u.private_locality_id, u.share_locality_id, u.ws_id, u.ldapuid, u.collaboration_opt_out,
       u.syscreatedwhen, u.sysmodifiedwhen, u.version, u.role_permanent_id, r.name as role_name,
       u.realm_permanent_id, realm_node_path(u.realm_permanent_id) as realm_path_id,
       realm_node_type(u.realm_permanent_id) as realm_node_type_id,
       u.group_permanent_id, g.name as group_name, u.node_path,
       u.created_by_id, concat_ws(' ', c.firstname, c.lastname) as created_by_name,
       u.modified_by_id, concat_ws(' ', m.firstname, m.lastname) as modified_by_name,
       u.suspension_reason, u.delete_after
from users u
    left join groups g on g.permanent_id = u.group_permanent_id
    left join roles r on r.permanent_id = u.role_permanent_id
    left join users c on c.permanent_id = u.created_by_id
    left join users m on m.permanent_id = u.modified_by_id;

-- ORDER BY text for a sort column a caller named; 42P10 for a column the rows don't have
create or replace function order_by_clause(p_sort text, p_ascending boolean, p_allowed text[], p_default text)
returns text language plpgsql immutable as $$
declare
    v_column text := lower(coalesce(nullif(trim(p_sort), ''), p_default));
begin
    if not (v_column = any (p_allowed)) then
        raise sqlstate '42P10' using message = 'cannot sort on ' || p_sort;
    end if;
    return format(' order by %I %s', v_column, case when p_ascending then 'asc' else 'desc' end);
end $$;

-- ---------------------------------------------------------------- users
create or replace function user_create(p_id bigint, p_key bytea, p_group bigint, p_role bigint, p_status int,
    p_firstname text, p_middlename text, p_lastname text, p_loginname text, p_locality text, p_street text,
    p_country text, p_phonenumber text, p_state text, p_postalcode text, p_private_locality uuid,
    p_share_locality uuid, p_ws bigint, p_ldapuid text, p_realms bigint[], p_created_by bigint,
    p_modified_by bigint, p_collaboration_opt_out boolean)
returns setof user_details language plpgsql as $$
declare
    g groups;
begin
    select * into g from groups where permanent_id = p_group;
    if not found then
        raise sqlstate '02000' using message = 'no such group ' || p_group;
    elsif not (g.realm_permanent_id = any (p_realms)) then
        raise sqlstate '99911' using message = 'not authorized for group ' || p_group;
    elsif g.status <> 1 then
        raise sqlstate '23000' using message = 'group not active ' || p_group;
    elsif not exists (select 1 from roles where permanent_id = p_role and realm_permanent_id = g.realm_permanent_id) then
        raise sqlstate '99903' using message = 'no such role in the realm ' || p_role;
    end if;
    insert into users (permanent_id, permanent_id_key, group_permanent_id, role_permanent_id, realm_permanent_id,
            status, firstname, middlename, lastname, loginname, locality, street, country, phonenumber, state,
            postalcode, private_locality_id, share_locality_id, ws_id, ldapuid, node_path, collaboration_opt_out,
            created_by_id, modified_by_id)
        values (p_id, p_key, p_group, p_role, g.realm_permanent_id, p_status, p_firstname, p_middlename, p_lastname,
            p_loginname, p_locality, p_street, p_country, p_phonenumber, p_state, p_postalcode, p_private_locality,
            p_share_locality, p_ws, p_ldapuid, g.node_path_id || '.' || p_id, p_collaboration_opt_out,
            p_created_by, p_modified_by);
    return query select * from user_details where permanent_id = p_id;
end $$;

-- null arguments keep the stored values
create or replace function user_update(p_id bigint, p_group bigint, p_role bigint, p_status int,
    p_firstname text, p_middlename text, p_lastname text, p_loginname text, p_ldapuid text, p_locality text,
    p_street text, p_country text, p_phonenumber text, p_state text, p_postalcode text, p_realms bigint[],
    p_version text, p_modified_by bigint, p_collaboration_opt_out boolean)
returns setof user_details language plpgsql as $$
declare
    u users;
    g groups;
begin
    select * into u from users where permanent_id = p_id and status <> 3;
    if not found then
        raise sqlstate '02000' using message = 'no such user ' || p_id;
    elsif not (u.realm_permanent_id = any (p_realms)) then
        raise sqlstate '99911' using message = 'not authorized for user ' || p_id;
    elsif p_version is not null and p_version <> u.version then
        raise sqlstate '99907' using message = 'stale user ' || p_id;
    end if;
    select * into g from groups where permanent_id = coalesce(p_group, u.group_permanent_id);
    if not found then
        raise sqlstate '23503' using message = 'no such group ' || p_group;
    elsif g.realm_permanent_id <> u.realm_permanent_id then
        raise sqlstate '99973' using message = 'group not in the user''s realm ' || p_group;
    elsif g.status <> 1 then
        raise sqlstate '23000' using message = 'group not active ' || p_group;
    end if;
    update users set group_permanent_id = g.permanent_id,
            role_permanent_id = coalesce(p_role, role_permanent_id),
            status = coalesce(p_status, status),
            firstname = coalesce(p_firstname, firstname),
            middlename = coalesce(p_middlename, middlename),
            lastname = coalesce(p_lastname, lastname),
            loginname = coalesce(p_loginname, loginname),
            ldapuid = coalesce(p_ldapuid, ldapuid),
            locality = coalesce(p_locality, locality),
            street = coalesce(p_street, street),
            country = coalesce(p_country, country),
            phonenumber = coalesce(p_phonenumber, phonenumber),
            state = coalesce(p_state, state),
            postalcode = coalesce(p_postalcode, postalcode),
            collaboration_opt_out = coalesce(p_collaboration_opt_out, collaboration_opt_out),
            node_path = g.node_path_id || '.' || p_id,
            modified_by_id = p_modified_by, sysmodifiedwhen = now(), version = gen_random_uuid()::text
        where permanent_id = p_id;
    return query select * from user_details where permanent_id = p_id;
end $$;

-- the user to change: 02000 when missing or deleted, 99911 outside the realms
create or replace function user_for_change(p_id bigint, p_realms bigint[]) returns users language plpgsql as $$
declare
    u users;
begin
    select * into u from users where permanent_id = p_id and status <> 3;
    if not found then
        raise sqlstate '02000' using message = 'no such user ' || p_id;
    elsif not (u.realm_permanent_id = any (p_realms)) then
        raise sqlstate '99911' using message = 'not authorized for user ' || p_id;
    end if;
    return u;
end $$;

create or replace function user_set_status(p_id bigint, p_status int, p_auth_user bigint, p_reason text,
    p_delete_after timestamptz) returns void language sql as $$
    update users set status = p_status, suspension_reason = p_reason, delete_after = p_delete_after,
            modified_by_id = p_auth_user, sysmodifiedwhen = now(), version = gen_random_uuid()::text
        where permanent_id = p_id;
$$;

create or replace function user_suspend(p_id bigint, p_realms bigint[], p_auth_user bigint, p_reason text)
returns void language plpgsql as $$
begin
    perform user_for_change(p_id, p_realms);
    perform user_set_status(p_id, 4, p_auth_user, p_reason, null);
end $$;

create or replace function user_activate(p_id bigint, p_realms bigint[], p_auth_user bigint)
returns void language plpgsql as $$
begin
    perform user_for_change(p_id, p_realms);
    perform user_set_status(p_id, 1, p_auth_user, null, null);
end $$;

create or replace function user_pending_delete(p_id bigint, p_realms bigint[], p_grace_days int, p_auth_user bigint)
returns void language plpgsql as $$
begin
    perform user_for_change(p_id, p_realms);
    perform user_set_status(p_id, 5, p_auth_user, null, now() + make_interval(days => p_grace_days));
end $$;

create or replace function user_delete(p_id bigint, p_realms bigint[], p_auth_user bigint)
returns void language plpgsql as $$
begin
    perform user_for_change(p_id, p_realms);
    perform user_set_status(p_id, 3, p_auth_user, null, null);
end $$;

-- pending-delete users whose grace period is over
create or replace function pending_delete_users_retrieve_by_graceperiod()
returns table (permanent_id bigint, realm_permanent_id bigint, ldapuid text) language sql as $$
    select permanent_id, realm_permanent_id, ldapuid from users where status = 5 and delete_after <= now();
$$;

-- one user for a look-up: 02000 when none, 99911 when the requesting user may not see its realm
create or replace function user_checked(p_rows user_details[], p_what text, p_auth_user bigint)
returns setof user_details language plpgsql as $$
begin
    if coalesce(array_length(p_rows, 1), 0) = 0 then
        raise sqlstate '02000' using message = 'no such user ' || p_what;
    elsif p_auth_user is not null and not user_can_access_realm(p_auth_user, (p_rows[1]).realm_permanent_id) then
        raise sqlstate '99911' using message = 'not authorized for user ' || p_what;
    end if;
    return query select * from unnest(p_rows);
end $$;

-- status 6 (ALL) matches every status
create or replace function user_retrieve_by_permanent_id(p_id bigint, p_auth_user bigint, p_status int)
returns setof user_details language sql as $$
    select * from user_checked(array(select u from user_details u where permanent_id = p_id
        and p_status in (status, 6)), p_id::text, p_auth_user);
$$;

create or replace function user_retrieve_by_permanent_id_realms(p_id bigint, p_realms bigint[], p_auth_user bigint,
    p_statuses int[])
returns setof user_details language sql as $$
    select * from user_checked(array(select u from user_details u where permanent_id = p_id
        and realm_permanent_id = any (p_realms) and status = any (p_statuses)), p_id::text, p_auth_user);
$$;

create or replace function user_retrieve_by_email_id(p_email text, p_status int)
returns setof user_details language sql as $$
    select * from user_checked(array(select u from user_details u where lower(loginname) = lower(p_email)
        and p_status in (status, 6) order by status = 3, sysmodifiedwhen desc limit 1), p_email, null);
$$;

-- when not only active ones, an active user comes first, then the latest changed
create or replace function user_retrieve_by_ldap_uid(p_ldapuid text, p_only_active boolean)
returns setof user_details language sql as $$
    select * from user_checked(array(select u from user_details u where lower(ldapuid) = lower(p_ldapuid)
        and (status = 1 or not p_only_active) order by status <> 1, sysmodifiedwhen desc limit 1), p_ldapuid, null);
$$;

create or replace function user_retrieve_by_locality_id(p_locality uuid, p_auth_user bigint, p_status int)
returns setof user_details language sql as $$
    select * from user_checked(array(select u from user_details u where p_status in (status, 6)
        and (p_locality in (private_locality_id, share_locality_id) or exists (select 1 from user_localities l
            where l.user_permanent_id = u.permanent_id and l.locality_id = p_locality))
        order by status = 3 limit 1), p_locality::text, p_auth_user);
$$;

create or replace function user_check_access_to_locality(p_locality uuid, p_user bigint, p_permission int)
returns table (has_access boolean) language sql as $$
    select exists (select 1 from users where permanent_id = p_user and status <> 3
            and p_locality in (private_locality_id, share_locality_id))
        or exists (select 1 from user_localities where user_permanent_id = p_user and locality_id = p_locality);
$$;

-- no row for an unknown user, 02000 for a user without a private locality
create or replace function user_retrieve_locality_id(p_id bigint)
returns table (private_locality_id uuid) language plpgsql as $$
declare
    v_locality uuid;
begin
    select u.private_locality_id into v_locality from users u where u.permanent_id = p_id;
    if not found then
        return;
    elsif v_locality is null then
        raise sqlstate '02000' using message = 'no locality for user ' || p_id;
    end if;
    return query select v_locality;
end $$;

create or replace function user_key_retrieve_by_permanent_id(p_id bigint, p_auth_user bigint, p_status bigint)
returns table (permanent_id_key bytea) language sql as $$
    select u.permanent_id_key from user_checked(array(select u from user_details u where permanent_id = p_id
        and p_status in (status, 6)), p_id::text, p_auth_user) u;
$$;

create or replace function user_key_update_partner_user_for_upgrade(p_id bigint, p_key bytea)
returns void language sql as $$
    update users set permanent_id_key = p_key, sysmodifiedwhen = now() where permanent_id = p_id;
$$;

-- the key of the customer a group belongs to; the requesting user must hold one of the statuses
create or replace function customer_key_retrieve_by_group_id(p_group bigint, p_auth_user bigint, p_statuses int[])
returns table (key_generation int, customer_key bytea) language plpgsql as $$
declare
    v_realm bigint;
begin
    select realm_permanent_id into v_realm from groups where permanent_id = p_group;
    if not found then
        raise sqlstate '02000' using message = 'no such group ' || p_group;
    elsif not exists (select 1 from users where permanent_id = p_auth_user and status = any (p_statuses))
            or not user_can_access_realm(p_auth_user, v_realm) then
        raise sqlstate '99911' using message = 'not authorized for group ' || p_group;
    end if;
    return query select c.key_generation, c.customer_key from customer c where c.permanent_id = v_realm;
end $$;

-- users by name, group id and login name patterns (% wildcards)
create or replace function user_retrieve_by_firstname_lastname_groupid(p_firstname text, p_lastname text,
    p_group text, p_loginname text, p_realms bigint[], p_role bigint, p_sort text, p_limit int, p_skip int,
    p_ascending boolean, p_auth_user bigint, p_statuses int[])
returns setof user_details language plpgsql as $$
begin
    return query execute 'select * from user_details where coalesce(firstname, '''') ilike coalesce($1, ''%'')
            and coalesce(lastname, '''') ilike coalesce($2, ''%'') and group_permanent_id::text like coalesce($3, ''%'')
            and loginname ilike coalesce($4, ''%'') and realm_permanent_id = any ($5)
            and ($6::bigint is null or role_permanent_id = $6) and status = any ($7)'
        || order_by_clause(p_sort, p_ascending, array['permanent_id', 'firstname', 'middlename', 'lastname',
            'loginname', 'status', 'group_name', 'role_name', 'syscreatedwhen', 'sysmodifiedwhen'], 'lastname')
        || ' limit $8 offset $9'
        using p_firstname, p_lastname, p_group, p_loginname, p_realms, p_role, p_statuses, nullif(p_limit, 0), p_skip;
end $$;

-- users whose first, last or login name matches one pattern; 02000 for a group that does not exist
create or replace function user_retrieve_by_one_parameter(p_search text, p_realms bigint[], p_group bigint,
    p_role bigint, p_sort text, p_limit int, p_skip int, p_ascending boolean, p_auth_user bigint, p_statuses int[])
returns setof user_details language plpgsql as $$
begin
    if p_group is not null and not exists (select 1 from groups where permanent_id = p_group) then
        raise sqlstate '02000' using message = 'no such group ' || p_group;
    end if;
    return query execute 'select * from user_details where (coalesce(firstname, '''') ilike $1
            or coalesce(lastname, '''') ilike $1 or loginname ilike $1) and realm_permanent_id = any ($2)
            and ($3::bigint is null or group_permanent_id = $3) and ($4::bigint is null or role_permanent_id = $4)
            and status = any ($5)'
        || order_by_clause(p_sort, p_ascending, array['permanent_id', 'firstname', 'middlename', 'lastname',
            'loginname', 'status', 'group_name', 'role_name', 'syscreatedwhen', 'sysmodifiedwhen'], 'lastname')
        || ' limit $6 offset $7'
        using coalesce(p_search, '%'), p_realms, p_group, p_role, p_statuses, nullif(p_limit, 0), p_skip;
end $$;

-- active users by login name pattern
create or replace function user_directory_search(p_loginname text, p_realms bigint[], p_limit int, p_skip int,
    p_auth_user bigint)
returns table (firstname text, middlename text, lastname text, loginname text, collaboration_opt_out boolean)
language sql as $$
    select firstname, middlename, lastname, loginname, collaboration_opt_out from users
        where loginname ilike coalesce(p_loginname, '%') and realm_permanent_id = any (p_realms) and status = 1
        order by loginname limit nullif(p_limit, 0) offset p_skip;
$$;

create or replace function user_login_details_search(p_id bigint, p_realm bigint, p_auth_user bigint)
returns table (firstname text, middlename text, lastname text, loginname text, collaboration_opt_out boolean)
language sql as $$
    select firstname, middlename, lastname, loginname, collaboration_opt_out from users
        where permanent_id = p_id and realm_permanent_id = p_realm and status <> 3;
$$;

-- ids of the users (not deleted) directly in a group
create or replace function group_users_retrieve(p_group bigint, p_auth_user bigint)
returns table (permanent_id bigint) language plpgsql as $$
declare
    v_realm bigint;
begin
    select realm_permanent_id into v_realm from groups where groups.permanent_id = p_group;
    if not found then
        raise sqlstate '02000' using message = 'no such group ' || p_group;
    elsif not user_can_access_realm(p_auth_user, v_realm) then
        raise sqlstate '99911' using message = 'not authorized for group ' || p_group;
    end if;
    return query select u.permanent_id from users u where u.group_permanent_id = p_group and u.status <> 3
        order by u.permanent_id;
end $$;

-- ---------------------------------------------------------------- user localities
create or replace function user_locality_create(p_locality uuid, p_user bigint, p_key bytea)
returns setof user_localities language plpgsql as $$
begin
    if not exists (select 1 from users where permanent_id = p_user) then
        raise sqlstate '23503' using message = 'no such user ' || p_user;
    end if;
    return query insert into user_localities (user_permanent_id, locality_id, locality_key)
        values (p_user, p_locality, p_key) returning *;
end $$;

create or replace function user_locality_retrieve_by_permanent_id(p_user bigint)
returns setof user_localities language sql as $$
    select * from user_localities where user_permanent_id = p_user order by locality_id;
$$;

create or replace function user_locality_key(p_user bigint, p_locality uuid)
returns setof user_localities language sql as $$
    select * from user_localities where user_permanent_id = p_user and locality_id = p_locality;
$$;

create or replace function user_locality_delete(p_user bigint, p_locality uuid)
returns void language plpgsql as $$
begin
    delete from user_localities where user_permanent_id = p_user and locality_id = p_locality;
    if not found then
        raise sqlstate '02000' using message = 'no locality ' || p_locality || ' for user ' || p_user;
    end if;
end $$;

-- ---------------------------------------------------------------- user workspaces
create or replace function user_workspace_create(p_user bigint, p_ws bigint, p_key bytea)
returns setof user_workspaces language plpgsql as $$
begin
    if not exists (select 1 from users where permanent_id = p_user) then
        raise sqlstate '23503' using message = 'no such user ' || p_user;
    end if;
    return query insert into user_workspaces (user_permanent_id, ws_id, ws_key) values (p_user, p_ws, p_key)
        returning *;
end $$;

create or replace view user_workspace_details as
select u.permanent_id, w.ws_id, w.ws_key, u.permanent_id_key as user_key, u.group_permanent_id,
       g.name as group_name, u.loginname, u.realm_permanent_id
from user_workspaces w
    join users u on u.permanent_id = w.user_permanent_id
    left join groups g on g.permanent_id = u.group_permanent_id;

create or replace function user_workspace_retrieve_by_workspace_id(p_ws bigint)
returns setof user_workspace_details language plpgsql as $$
begin
    return query select * from user_workspace_details where ws_id = p_ws;
    if not found then
        raise sqlstate '02000' using message = 'no such workspace ' || p_ws;
    end if;
end $$;

create or replace function user_workspace_retrieve_by_permanent_id(p_user bigint)
returns setof user_workspace_details language plpgsql as $$
begin
    if not exists (select 1 from users where permanent_id = p_user) then
        raise sqlstate '02000' using message = 'no such user ' || p_user;
    end if;
    return query select * from user_workspace_details where permanent_id = p_user order by ws_id;
end $$;

create or replace function user_workspace_retrieve_by_user_ids(p_realm bigint, p_users bigint[])
returns setof user_workspace_details language sql as $$
    select * from user_workspace_details where realm_permanent_id = p_realm and permanent_id = any (p_users)
        order by permanent_id, ws_id;
$$;

create or replace function user_workspace_retrieve_by_group_ids(p_realm bigint, p_groups bigint[])
returns setof user_workspace_details language sql as $$
    select * from user_workspace_details where realm_permanent_id = p_realm and group_permanent_id = any (p_groups)
        order by permanent_id, ws_id;
$$;

create or replace function user_workspace_delete(p_user bigint, p_ws bigint)
returns void language plpgsql as $$
begin
    delete from user_workspaces where user_permanent_id = p_user and ws_id = p_ws;
    if not found then
        raise sqlstate '02000' using message = 'no workspace ' || p_ws || ' for user ' || p_user;
    end if;
end $$;

-- ---------------------------------------------------------------- groups
-- node 2 (GROUP) below a group, else below the realm itself
create or replace function group_create(p_id bigint, p_name text, p_description text, p_status int, p_realm bigint,
    p_created_by bigint, p_modified_by bigint, p_parent bigint)
returns setof group_details language plpgsql as $$
declare
    v_realm_type int := realm_node_type(p_realm);
    v_path text;
begin
    if v_realm_type = 0 then
        raise sqlstate '23503' using message = 'no such realm ' || p_realm;
    end if;
    if p_parent = p_realm then
        v_path := realm_node_path(p_realm);
    else
        select node_path_id into v_path from groups where permanent_id = p_parent and realm_permanent_id = p_realm;
        if not found then
            raise sqlstate '99911' using message = 'parent ' || p_parent || ' not in realm ' || p_realm;
        end if;
    end if;
    insert into groups (permanent_id, name, description, status, realm_permanent_id, parent_permanent_id,
            parent_type_id, node_path_id, created_by, modified_by)
        values (p_id, p_name, p_description, p_status, p_realm, p_parent,
            case when p_parent = p_realm then v_realm_type else 2 end, v_path || '.' || p_id, p_created_by,
            p_modified_by);
    return query select * from group_details where permanent_id = p_id;
end $$;

-- the group to read or change: 02000 when missing, 99911 outside the realms
create or replace function group_checked(p_id bigint, p_realms bigint[]) returns groups language plpgsql as $$
declare
    g groups;
begin
    select * into g from groups where permanent_id = p_id;
    if not found then
        raise sqlstate '02000' using message = 'no such group ' || p_id;
    elsif not (g.realm_permanent_id = any (p_realms)) then
        raise sqlstate '99911' using message = 'not authorized for group ' || p_id;
    end if;
    return g;
end $$;

create or replace function group_retrieve_by_permanent_id(p_id bigint, p_realms bigint[], p_auth_user bigint)
returns setof group_details language plpgsql as $$
begin
    perform group_checked(p_id, p_realms);
    return query select * from group_details where permanent_id = p_id;
end $$;

-- as group_retrieve_by_permanent_id, for a group of the requesting user's own realm only
create or replace function group_retrieve_by_permanent_id_within_realm(p_id bigint, p_realms bigint[],
    p_auth_user bigint)
returns setof group_details language plpgsql as $$
begin
    if (group_checked(p_id, p_realms)).realm_permanent_id
            is distinct from (select realm_permanent_id from users where permanent_id = p_auth_user) then
        raise sqlstate '99911' using message = 'group not in the realm of user ' || p_auth_user;
    end if;
    return query select * from group_details where permanent_id = p_id;
end $$;

-- a null parent keeps the group where it is; a moved group takes its subtree along
create or replace function group_update(p_id bigint, p_name text, p_description text, p_status int,
    p_realms bigint[], p_version text, p_modified_by bigint, p_parent bigint)
returns setof group_details language plpgsql as $$
declare
    g groups := group_checked(p_id, p_realms);
    v_parent_path text;
    v_path text;
begin
    if p_version is not null and p_version <> g.version then
        raise sqlstate '23P01' using message = 'stale group ' || p_id;
    end if;
    if p_parent is not null and p_parent <> g.parent_permanent_id then
        if p_parent = g.realm_permanent_id then
            v_parent_path := realm_node_path(p_parent);
        else
            select node_path_id into v_parent_path from groups
                where permanent_id = p_parent and realm_permanent_id = g.realm_permanent_id;
            if not found then
                raise sqlstate '99973' using message = 'invalid parent ' || p_parent;
            elsif v_parent_path || '.' like g.node_path_id || '.%' then
                raise sqlstate '99970' using message = 'cannot move group ' || p_id || ' below itself';
            end if;
        end if;
        v_path := v_parent_path || '.' || p_id;
        update groups set node_path_id = v_path || substr(node_path_id, length(g.node_path_id) + 1)
            where node_path_id || '.' like g.node_path_id || '.%';
        update users set node_path = v_path || substr(node_path, length(g.node_path_id) + 1)
            where node_path like g.node_path_id || '.%';
        update groups set parent_permanent_id = p_parent,
                parent_type_id = case when p_parent = g.realm_permanent_id then realm_node_type(p_parent) else 2 end
            where permanent_id = p_id;
    end if;
    update groups set name = coalesce(p_name, name), description = coalesce(p_description, description),
            status = coalesce(p_status, status), modified_by = p_modified_by, sysmodifiedwhen = now(),
            version = gen_random_uuid()::text
        where permanent_id = p_id;
    return query select * from group_details where permanent_id = p_id;
end $$;

-- not-found is 02000 (no error for the caller); 99900 for a customer's default group, 99902 for a
-- group with subgroups, 23503 for a group with users
create or replace function group_delete(p_id bigint, p_realms bigint[], p_auth_user bigint, p_force boolean)
returns void language plpgsql as $$
begin
    perform group_checked(p_id, p_realms);
    if exists (select 1 from customer where group_default_id = p_id) then
        raise sqlstate '99900' using message = 'default group of a customer ' || p_id;
    elsif exists (select 1 from groups where parent_permanent_id = p_id and parent_type_id = 2) then
        raise sqlstate '99902' using message = 'group has subgroups ' || p_id;
    elsif exists (select 1 from users where group_permanent_id = p_id and status <> 3) then
        raise sqlstate '23503' using message = 'group has users ' || p_id;
    end if;
    delete from groups where permanent_id = p_id;
end $$;

-- groups by name and description patterns, below a parent when one is given
create or replace function group_search_by_name_description(p_name text, p_description text, p_auth_user bigint,
    p_realms bigint[], p_sort text, p_limit int, p_skip int, p_ascending boolean, p_parent bigint)
returns setof group_details language plpgsql as $$
begin
    if p_parent is not null and not (realm_node_type(p_parent) > 0 and user_can_access_realm(p_auth_user, p_parent))
            and not exists (select 1 from groups where permanent_id = p_parent and realm_permanent_id = any (p_realms)) then
        raise sqlstate '99911' using message = 'not authorized for parent ' || p_parent;
    end if;
    return query execute 'select * from group_details where name ilike coalesce($1, ''%'')
            and coalesce(description, '''') ilike coalesce($2, ''%'') and realm_permanent_id = any ($3)
            and ($4::bigint is null or parent_permanent_id = $4)'
        || order_by_clause(p_sort, p_ascending, array['permanent_id', 'name', 'description', 'status',
            'syscreatedwhen', 'sysmodifiedwhen', 'parent_name', 'path'], 'name')
        || ' limit $5 offset $6'
        using p_name, p_description, p_realms, p_parent, nullif(p_limit, 0), p_skip;
end $$;

create or replace function group_retrieve_by_realm_id(p_realm bigint, p_auth_user bigint)
returns setof group_details language plpgsql as $$
begin
    if not user_can_access_realm(p_auth_user, p_realm) then
        raise sqlstate '99911' using message = 'not authorized for realm ' || p_realm;
    end if;
    return query select * from group_details where realm_permanent_id = p_realm order by node_path_id;
end $$;

-- the groups directly below a group
create or replace function subgroup_retrieve_by_group_id(p_group bigint, p_auth_user bigint)
returns setof group_details language plpgsql as $$
begin
    if not user_can_access_realm(p_auth_user, (select realm_permanent_id from groups where permanent_id = p_group)) then
        raise sqlstate '99911' using message = 'not authorized for group ' || p_group;
    end if;
    return query select * from group_details where parent_permanent_id = p_group and parent_type_id = 2
        order by name;
end $$;

create or replace function group_verify_if_directly_under_customer(p_group bigint, p_auth_user bigint)
returns table (directly_under_customer boolean) language plpgsql as $$
declare
    g groups;
begin
    select * into g from groups where permanent_id = p_group;
    if not found then
        raise sqlstate '02000' using message = 'no such group ' || p_group;
    elsif not user_can_access_realm(p_auth_user, g.realm_permanent_id) then
        raise sqlstate '99911' using message = 'not authorized for group ' || p_group;
    end if;
    return query select g.parent_type_id = 5;
end $$;

-- ids of all groups below a group (p_direct: only the next level)
create or replace function group_descendants(p_group bigint, p_auth_user bigint, p_direct boolean)
returns table (permanent_id bigint) language plpgsql as $$
declare
    g groups;
begin
    select * into g from groups where groups.permanent_id = p_group;
    if not found then
        raise sqlstate '02000' using message = 'no such group ' || p_group;
    end if;
    return query select s.permanent_id from groups s
        where s.node_path_id like g.node_path_id || '.%'
            and (not p_direct or (s.parent_permanent_id = p_group and s.parent_type_id = 2))
        order by s.node_path_id;
end $$;

create or replace function group_retrieve_subgroups(p_group bigint, p_auth_user bigint)
returns table (permanent_id bigint) language sql as $$
    select * from group_descendants(p_group, p_auth_user, false);
$$;

create or replace function group_retrieve_direct_descendants(p_group bigint, p_auth_user bigint)
returns table (permanent_id bigint) language sql as $$
    select * from group_descendants(p_group, p_auth_user, true);
$$;

-- node path of a user's group
create or replace function node_path_from_id(p_user bigint) returns table (node_path_id text) language sql as $$
    select g.node_path_id from users u join groups g on g.permanent_id = u.group_permanent_id
        where u.permanent_id = p_user;
$$;

create or replace function group_directory_search(p_name text, p_realms bigint[], p_limit int, p_skip int,
    p_auth_user bigint)
returns table (permanent_id bigint, name text) language sql as $$
    select permanent_id, name from groups
        where name ilike coalesce(p_name, '%') and realm_permanent_id = any (p_realms) and status = 1
        order by name limit nullif(p_limit, 0) offset p_skip;
$$;

-- ---------------------------------------------------------------- roles
create or replace view role_rows as
select permanent_id, name, description, realm_permanent_id, rank, can_access_unowned_data from roles;

create or replace function role_create(p_id bigint, p_name text, p_description text, p_realm bigint, p_rank int,
    p_can_access_unowned_data boolean, p_auth_user bigint)
returns setof role_rows language plpgsql as $$
begin
    insert into roles (permanent_id, name, description, realm_permanent_id, rank, can_access_unowned_data, created_by)
        values (p_id, p_name, p_description, p_realm, p_rank, p_can_access_unowned_data, p_auth_user);
    return query select * from role_rows where permanent_id = p_id;
end $$;

-- 02000 (no error for the caller) when missing, 23503 while users hold the role
create or replace function role_delete(p_id bigint) returns void language plpgsql as $$
begin
    if exists (select 1 from users where role_permanent_id = p_id and status <> 3) then
        raise sqlstate '23503' using message = 'role in use ' || p_id;
    end if;
    delete from role_access_permissions where role_permanent_id = p_id;
    delete from roles where permanent_id = p_id;
    if not found then
        raise sqlstate '02000' using message = 'no such role ' || p_id;
    end if;
end $$;

-- all roles of a realm, or (p_all false) those the requesting user may assign: of its rank or below
create or replace function role_retrieve_by_realm_id(p_realm bigint, p_auth_user bigint, p_all boolean)
returns setof role_rows language plpgsql as $$
begin
    if not user_can_access_realm(p_auth_user, p_realm) then
        raise sqlstate '99911' using message = 'not authorized for realm ' || p_realm;
    end if;
    return query select * from role_rows where realm_permanent_id = p_realm
            and (p_all or rank >= (select r.rank from users u join roles r on r.permanent_id = u.role_permanent_id
                where u.permanent_id = p_auth_user))
        order by rank, name;
end $$;

create or replace function role_name_retrieve_using_roleid(p_id bigint) returns table (name text) language sql as $$
    select name from roles where permanent_id = p_id;
$$;

create or replace function role_retrieve_using_roleid(p_id bigint) returns setof role_rows language sql as $$
    select * from role_rows where permanent_id = p_id;
$$;

-- templates of a type for a realm, as roles of that realm
create or replace function role_template_retrieve(p_realm bigint, p_type int, p_auth_user bigint)
returns setof role_rows language sql as $$
    select permanent_id, name, description, p_realm, rank, can_access_unowned_data from role_templates
        where template_type = p_type and (realm_permanent_id is null or realm_permanent_id = p_realm)
        order by rank, name;
$$;

-- ---------------------------------------------------------------- access permissions
create or replace function role_access_permission_add(p_role bigint, p_permission int, p_scope int)
returns void language sql as $$
    insert into role_access_permissions (role_permanent_id, access_permission_id, access_scope_id)
        values (p_role, p_permission, p_scope);
$$;

create or replace function role_access_permission_retrieve_by_role_id(p_role bigint)
returns table (access_permission_id int, access_scope_id int) language sql as $$
    select access_permission_id, access_scope_id from role_access_permissions where role_permanent_id = p_role;
$$;

-- the role's permissions that need no feature
create or replace function role_default_access_permission_retrieve_by_role_id(p_role bigint)
returns table (access_permission_id int, access_scope_id int) language sql as $$
    select r.access_permission_id, r.access_scope_id from role_access_permissions r
            join access_permissions p on p.access_permission_id = r.access_permission_id
        where r.role_permanent_id = p_role and p.feature_type_id is null;
$$;

create or replace function role_access_permission_retrieve_by_role_id_by_feature_type_id(p_role bigint,
    p_feature bigint)
returns table (access_permission_id int, access_scope_id int) language sql as $$
    select r.access_permission_id, r.access_scope_id from role_access_permissions r
            join access_permissions p on p.access_permission_id = r.access_permission_id
        where r.role_permanent_id = p_role and p.feature_type_id = p_feature;
$$;

create or replace function role_template_access_permission_retrieve_by_role_id(p_template bigint)
returns table (access_permission_id int, access_scope_id int) language sql as $$
    select access_permission_id, access_scope_id from role_template_access_permissions
        where role_template_id = p_template;
$$;

-- ---------------------------------------------------------------- features
-- 02000 for an id that is not a partner
create or replace function feature_retrieve_by_partner_id(p_partner bigint)
returns table (product_id int, feature_type_id int, parent_feature_type_id int, optional boolean)
language plpgsql as $$
begin
    if realm_node_type(p_partner) <> 1 then
        raise sqlstate '02000' using message = 'no such partner ' || p_partner;
    end if;
    return query select f.product_id, f.feature_type_id, f.parent_feature_type_id, f.optional
        from partner_product pp join feature f on f.product_id = pp.product_id
        where pp.partner_permanent_id = p_partner
        order by f.product_id, f.parent_feature_type_id, f.feature_type_id;
end $$;

create or replace function product_retrieve_by_partner_id(p_partner bigint)
returns table (product_id int) language plpgsql as $$
begin
    if realm_node_type(p_partner) <> 1 then
        raise sqlstate '02000' using message = 'no such partner ' || p_partner;
    end if;
    return query select pp.product_id from partner_product pp where pp.partner_permanent_id = p_partner order by 1;
end $$;

create or replace function policy_type_retrieve_by_feature_id(p_feature bigint)
returns table (policy_type_id int) language plpgsql as $$
begin
    if not exists (select 1 from feature where feature_type_id = p_feature) then
        raise sqlstate '02000' using message = 'no such feature ' || p_feature;
    end if;
    return query select t.policy_type_id from feature_policy_type t where t.feature_type_id = p_feature order by 1;
end $$;

create or replace function operation_type_retrieve_by_feature_id(p_feature bigint)
returns table (operation_type_id int) language plpgsql as $$
begin
    if not exists (select 1 from feature where feature_type_id = p_feature) then
        raise sqlstate '02000' using message = 'no such feature ' || p_feature;
    end if;
    return query select t.operation_type_id from feature_operation_type t where t.feature_type_id = p_feature
        order by 1;
end $$;

-- ---------------------------------------------------------------- a customer's groups and roles go with it
create or replace function customer_realm_removed() returns trigger language plpgsql as $$
begin
    delete from groups where realm_permanent_id = old.permanent_id;
    delete from role_access_permissions where role_permanent_id in
        (select permanent_id from roles where realm_permanent_id = old.permanent_id);
    delete from roles where realm_permanent_id = old.permanent_id;
    return old;
end $$;

drop trigger if exists customer_realm_removed on customer;
create trigger customer_realm_removed after delete on customer for each row execute function customer_realm_removed();
