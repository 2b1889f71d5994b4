#!/usr/bin/env bash
# Builds the reactor and runs every test against a local Community Solid Server, which this script
# installs from server/package-lock.json, starts, waits for, and stops. It runs file-backed in a
# new temporary folder: in memory, CSS 7.2.0 answers non-ASCII text with a wrong Content-Length.
# SOLID_SERVER_URL sets the server's base URL (default http://localhost:3000/).
set -euo pipefail
cd "$(dirname "$0")"
export SOLID_SERVER_URL="${SOLID_SERVER_URL:-http://localhost:3000/}"
port=$(echo "$SOLID_SERVER_URL" | sed -E 's#^[a-z]+://[^:/]+:?([0-9]*).*#\1#')
(cd server && npm ci --no-audit --no-fund --loglevel=error)
data=$(mktemp -d)
server/node_modules/.bin/community-solid-server -c @css:config/file.json -f "$data" \
    -p "${port:-80}" -b "$SOLID_SERVER_URL" -l warn > server/server.log 2>&1 &
server_pid=$!
trap 'kill $server_pid 2>/dev/null || true; rm -rf "$data"' EXIT
for _ in $(seq 120); do
    curl -sf -o /dev/null "$SOLID_SERVER_URL" && break
    kill -0 $server_pid 2>/dev/null || { cat server/server.log; exit 1; }
    sleep 1
done
mvn -B install "$@"
