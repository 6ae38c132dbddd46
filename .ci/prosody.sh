#!/usr/bin/env bash
# Starts prosody (.ci/prosody.cfg.lua) in the background on localhost:5222, with fresh data in
# $XMPP_DIR (default /tmp/mlplayer-xmpp), and registers the XMPP accounts of the seed users and
# the manager. One started by this script and still running is kept; Debian's own prosody
# service, which the package may have started, is stopped.
set -eu
cd "$(dirname "$0")/.."
export XMPP_DIR="${XMPP_DIR:-/tmp/mlplayer-xmpp}"
cfg="$PWD/.ci/prosody.cfg.lua"
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if up && [ -f "$XMPP_DIR/prosody.pid" ] && kill -0 "$(cat "$XMPP_DIR/prosody.pid")" 2>/dev/null; then
  echo "prosody: already running"; exit 0
fi
if up; then
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO service prosody stop >/dev/null 2>&1 || $SUDO systemctl stop prosody >/dev/null 2>&1 || true
  for i in $(seq 25); do up || break; sleep 0.2; done
fi
rm -rf "$XMPP_DIR"; mkdir -p "$XMPP_DIR"
# seed.json: one user per line; the manager's jid and password in "xmpp"
sed -n 's/.*"name": *"\([^"]*\)".*"xmpppwd": *"\([^"]*\)".*/\1 \2/p' stubs/server/seed.json |
while read -r u p; do prosodyctl --config "$cfg" register "$u" localhost "$p"; done
sed -n 's/.*"xmpp": *{.*"manager": *"\([^@"]*\)@[^"]*".*"password": *"\([^"]*\)".*/\1 \2/p' stubs/server/seed.json |
while read -r u p; do prosodyctl --config "$cfg" register "$u" localhost "$p"; done
prosody --config "$cfg" -D
for i in $(seq 50); do up && exit 0; sleep 0.2; done
echo "prosody did not start; see $XMPP_DIR/prosody.log" >&2; exit 1
