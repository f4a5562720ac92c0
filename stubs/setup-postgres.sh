#!/usr/bin/env bash
# Stand-in set-up of the database server that the runs and tests use: installs PostgreSQL from Debian's
# packages when it is missing, starts its cluster, creates the DBA, the target user and the database of
# stubs/mrua.properties, and lays down the repository (stubs/odi-repository.sql). Run as root.
set -euo pipefail
cd "$(dirname "$0")/.."
setting() { sed -n "s/^$1=//p" stubs/mrua.properties; }

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
if [ -z "$(pg_lsclusters -h)" ]; then
    pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -1)" main
fi
read -r version cluster _ status _ <<<"$(pg_lsclusters -h | head -1)"
[ "$status" = online ] || pg_ctlcluster "$version" "$cluster" start

database=$(setting DBConnectString); database=${database##*/}
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -v dba="$(setting SYSUserName)" -v dbapass="$(setting SYSPassword)" \
    -v target="$(setting ODITargetUserName)" -v targetpass="$(setting ODITargetPassword)" -v database="$database" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN SUPERUSER', :'dba') WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = :'dba') \gexec
SELECT format('CREATE ROLE %I LOGIN', :'target') WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = :'target') \gexec
ALTER ROLE :"dba" PASSWORD :'dbapass';
ALTER ROLE :"target" PASSWORD :'targetpass';
SELECT format('CREATE DATABASE %I OWNER %I', :'database', :'dba') WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = :'database') \gexec
SQL
host=$(setting DBConnectString); host=${host#//}; host=${host%%/*}
PGPASSWORD=$(setting SYSPassword) PGOPTIONS='-c client_min_messages=warning' psql -q -v ON_ERROR_STOP=1 \
    -h "${host%:*}" -p "${host##*:}" -U "$(setting SYSUserName)" -d "$database" -f stubs/odi-repository.sql
