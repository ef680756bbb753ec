#!/usr/bin/env bash
# Makes this machine ready to run TalneNia: a local MariaDB server, Debian's package, stands in
# for the MySQL server that the code connects to (jdbc:mysql://localhost/foco as root).
# Idempotent; run as root on Debian: installs mariadb-server when missing, starts it when it is
# not running, gives root@localhost the password TalneNia uses (socket login kept) and loads
# db/foco.sql, which never drops data.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start
  for _ in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
  mariadb-admin ping
fi
mariadb -e "ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('CHANGEME')"
mariadb < foco.sql
