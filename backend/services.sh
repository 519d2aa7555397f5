#!/usr/bin/env bash
# Starts (or stops) what the app needs on this machine: PostgreSQL (a private cluster on port 54329),
# parse-server with the project's cloud code and seed, and the stand-ins in stubs/ (REST API on 8082
# and its https on 8084, https relay on 8083). Runtime files go to .run/, the database (which the postgres user must
# reach) to /tmp/snaps-pg. Usage: backend/services.sh start|stop
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
run=$root/.run
pg=/tmp/snaps-pg
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
as_postgres() { if [ "$(id -u)" = 0 ]; then su postgres -s /bin/sh -c "$*"; else sh -c "$*"; fi; }

stop() {
  for p in parse rest-api instagram-api; do
    [ -f "$run/$p.pid" ] && kill "$(cat "$run/$p.pid")" 2>/dev/null || true
    rm -f "$run/$p.pid"
  done
  [ -f "$pg/postmaster.pid" ] && as_postgres "$pgbin/pg_ctl -D $pg -m fast -w stop" >/dev/null || true
}

wait_for() { for _ in $(seq 1 120); do curl -s -o /dev/null "$1" && return 0; sleep 0.5; done; echo "no answer from $1" >&2; return 1; }

start() {
  stop
  mkdir -p "$run"
  if [ ! -f "$pg/PG_VERSION" ]; then
    mkdir -p "$pg" && chown postgres "$pg" 2>/dev/null || true
    as_postgres "$pgbin/initdb -D $pg -U postgres -A trust" >/dev/null
  fi
  as_postgres "$pgbin/pg_ctl -D $pg -l $pg/server.log -o '-p 54329 -k /tmp -c listen_addresses=127.0.0.1' -w start" >/dev/null
  psql -h 127.0.0.1 -p 54329 -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='snaps'" | grep -q 1 ||
    psql -h 127.0.0.1 -p 54329 -U postgres -qc "CREATE DATABASE snaps"

  if [ ! -f "$run/truststore.jks" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=api.instagram.com \
      -addext subjectAltName=DNS:api.instagram.com,DNS:api.example,DNS:service.example,DNS:photoapp.example,DNS:api.service.example,DNS:gallery-service.example \
      -keyout "$run/key.pem" -out "$run/cert.pem" 2>/dev/null
    keytool -importcert -noprompt -alias instagram-api -file "$run/cert.pem" -keystore "$run/truststore.jks" -storepass changeit >/dev/null
  fi

  (cd "$root/backend" && exec node node_modules/.bin/parse-server config.json) > "$run/parse.log" 2>&1 & echo $! > "$run/parse.pid"
  node "$root/stubs/rest-api.js" 8082 8084 "$run/key.pem" "$run/cert.pem" > "$run/rest-api.log" 2>&1 & echo $! > "$run/rest-api.pid"
  node "$root/stubs/instagram-api.js" 8083 "$run/key.pem" "$run/cert.pem" > "$run/instagram-api.log" 2>&1 & echo $! > "$run/instagram-api.pid"
  wait_for http://127.0.0.1:1337/parse/health
  wait_for http://127.0.0.1:8082/
  wait_for http://127.0.0.1:8083/
  node "$root/backend/seed.js"
  psql -h 127.0.0.1 -p 54329 -U postgres -d snaps -q -v id=QFpWBjpQa1 -v price=4.99 -v shipping=2.50 \
    -v description=' Instagram prints' -v public='*' <<'SQL'
INSERT INTO info ("objectId", "createdAt", "updatedAt", price, shipping, printdescription)
VALUES (:'id', now(), now(), :'price', :'shipping', :'description') ON CONFLICT DO NOTHING;
-- Users made while parse-server kept them private (its default) become readable, as new users now are.
UPDATE "_User" SET _rperm = array_append(_rperm, :'public') WHERE NOT :'public' = ANY(_rperm);
SQL
}

"${1:-start}"
