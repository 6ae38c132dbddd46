-- XMPP server for the chat (Debian's prosody), started by .ci/prosody.sh: plain login without
-- TLS on localhost only, data in a temp dir, group rooms on conference.localhost that need no
-- owner form and outlive their occupants.
local dir = ENV_XMPP_DIR or "/tmp/mlplayer-xmpp"
data_path = dir
certificates = dir
pidfile = dir .. "/prosody.pid"
log = { warn = dir .. "/prosody.log" }
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }
modules_disabled = { "s2s", "tls" }

VirtualHost "localhost"

Component "conference.localhost" "muc"
	muc_room_locking = false
	muc_room_default_persistent = true
