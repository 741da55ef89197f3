#!/usr/bin/env bash
# Starts the server stand-in (StandInServer.java) in the background, unless it already answers,
# and waits until it listens. Its process id goes to target/stand-in-server.pid, its log to
# target/stand-in-server.log. Run from anywhere; the server runs from the project's root.
set -euo pipefail
cd "$(dirname "$0")/../.."
listening() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
if listening; then exit 0; fi
mkdir -p target
nohup java stubs/server/StandInServer.java > target/stand-in-server.log 2>&1 &
echo $! > target/stand-in-server.pid
for _ in $(seq 1 120); do
  if listening && [ -f stubs/server/tls/truststore.p12 ]; then exit 0; fi
  if ! kill -0 "$(cat target/stand-in-server.pid)" 2>/dev/null; then cat target/stand-in-server.log; exit 1; fi
  sleep 0.5
done
echo "stand-in server did not start" >&2; exit 1
