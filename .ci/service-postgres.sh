#!/usr/bin/env bash
# PostgreSQL 15 from Debian on 127.0.0.1:5432: database sync, login role sync (password syncpw),
# schema sync (the role's search_path), then every src/main/resources/db/postgres/*.sql in name order.
# The database is made afresh each run. Runs as root, also in a container without systemd.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! ls /usr/lib/postgresql/15/bin/postgres >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql-15 postgresql-client-15
fi
if ! pg_lsclusters -h | grep -q '^15 \+main '; then
  pg_createcluster 15 main
fi
if ! pg_lsclusters -h | grep -q '^15 \+main \+5432 \+online'; then
  pg_ctlcluster 15 main start -o "-c listen_addresses=127.0.0.1"
fi
for i in $(seq 1 30); do
  pg_isready -q -h 127.0.0.1 -p 5432 && break
  sleep 1
done
as_pg() { su postgres -s /bin/sh -c "$*"; }
as_pg "psql -v ON_ERROR_STOP=1 -q -d postgres" <<'SQL'
select 'create role sync login password ''syncpw''' where not exists (select from pg_roles where rolname = 'sync')
\gexec
alter role sync set search_path = sync;
SQL
# a fresh database each run: rows left by earlier runs hold values encrypted with other test keystores
as_pg "dropdb --if-exists --force sync && createdb -O sync sync"
as_pg "PGOPTIONS='-c client_min_messages=warning' psql -v ON_ERROR_STOP=1 -q -d sync -c 'create schema if not exists sync authorization sync'"
for f in src/main/resources/db/postgres/*.sql; do
  [ -e "$f" ] || continue
  echo "loading $f"
  PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=syncpw psql -v ON_ERROR_STOP=1 -q -h 127.0.0.1 -p 5432 -U sync -d sync -f "$f"
done
