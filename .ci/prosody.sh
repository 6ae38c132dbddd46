#!/usr/bin/env bash
# Starts prosody (.ci/prosody.cfg.lua) in the background on localhost:5222, with fresh data in
# $XMPP_DIR (default /tmp/mlplayer-xmpp), and registers the XMPP accounts of the seed users and
# the manager. Does nothing when something already listens on 5222.
set -eu
cd "$(dirname "$0")/.."
export XMPP_DIR="${XMPP_DIR:-/tmp/mlplayer-xmpp}"
cfg="$PWD/.ci/prosody.cfg.lua"
if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
  echo "prosody: port 5222 already in use, not started"; exit 0
fi
rm -rf "$XMPP_DIR"; mkdir -p "$XMPP_DIR"
# seed.json: one user per line; the manager jid and its password in "xmpp"
sed -n 's/.*"name": *"\([^"]*\)".*"xmpppwd": *"\([^"]*\)".*/\1 \2/p' stubs/server/seed.json |
while read -r u p; do prosodyctl --config "$cfg" register "$u" localhost "$p"; done
sed -n 's/.*"xmpp": *{.*"manager": *"\([^@"]*\)@[^"]*".*"password": *"\([^"]*\)".*/\1 \2/p' stubs/server/seed.json |
while read -r u p; do prosodyctl --config "$cfg" register "$u" localhost "$p"; done
prosody --config "$cfg" -D
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0; sleep 0.2; done
echo "prosody did not start; see $XMPP_DIR/prosody.log" >&2; exit 1
