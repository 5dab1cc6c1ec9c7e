#!/usr/bin/env bash
# Private MariaDB for the tests and the server: own data folder, port and socket, no systemd.
#   scripts/mariadb.sh start|stop       env: DB_DIR (.db)  DB_PORT (3307)  DB_PASSWORD (cestos)
# start creates the database chickenbrick and loads src/main/sql/cestos.sql.
# JDBC: jdbc:mysql://127.0.0.1:$DB_PORT/chickenbrick, user root, password $DB_PASSWORD
set -euo pipefail
cd "$(dirname "$0")/.."
DIR=$(realpath -m "${DB_DIR:-.db}")
PORT=${DB_PORT:-3307}
PASSWORD=${DB_PASSWORD:-cestos}
CNF=$DIR/my.cnf SOCK=$DIR/mysqld.sock PIDF=$DIR/mysqld.pid LOG=$DIR/mysqld.err

answering() { mariadb-admin --defaults-file="$CNF" --connect-timeout=2 ping >/dev/null 2>&1; }

start() {
  mkdir -p "$DIR"
  cat >"$CNF" <<CNF
[mariadbd]
datadir=$DIR/data
socket=$SOCK
pid-file=$PIDF
log-error=$LOG
port=$PORT
bind-address=127.0.0.1
skip-name-resolve
character-set-server=utf8mb4
$([[ $(id -u) == 0 ]] && echo user=root)

[client]
socket=$SOCK
user=$(id -un)
CNF
  if ! answering; then
    if [[ ! -d $DIR/data/mysql ]]; then
      mysql_install_db --defaults-file="$CNF" --skip-test-db --auth-root-authentication-method=socket \
        --auth-root-socket-user="$(id -un)" >"$DIR/install.log" 2>&1 || true
      [[ -d $DIR/data/mysql ]] || { cat "$DIR/install.log" >&2; exit 1; }
    fi
    setsid /usr/sbin/mariadbd --defaults-file="$CNF" </dev/null >>"$LOG" 2>&1 &
    for _ in $(seq 600); do answering && break; sleep 0.1; done
    answering || { tail -n 20 "$LOG" >&2; exit 1; }
  fi
  mariadb --defaults-file="$CNF" <<SQL
CREATE DATABASE IF NOT EXISTS chickenbrick CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'root'@'127.0.0.1';
ALTER USER 'root'@'127.0.0.1' IDENTIFIED BY '$PASSWORD';
GRANT ALL PRIVILEGES ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION;
SQL
  mariadb --defaults-file="$CNF" chickenbrick <src/main/sql/cestos.sql
  echo "MariaDB on 127.0.0.1:$PORT ($DIR)"
}

stop() {
  [[ -s $PIDF ]] || { echo "not running"; return 0; }
  pid=$(cat "$PIDF")
  kill "$pid" 2>/dev/null || true
  while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
  echo "stopped"
}

case ${1:-start} in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 1 ;;
esac
