#!/usr/bin/env bash
# Runs one applet page as a student's machine would: lays out a Packet Tracer home (stubs/pthome.sh),
# starts the XPass stand-in and opens the page in the browser stand-in; stops them when the
# browser's last window closes. Build first: mvn -B package
# Usage: stubs/run.sh PAGE[?param=value&...]    (the query sets the page's applet params)
# Env: PORT (8765); NO_PT_HOME=1 leaves PT5HOME unset; NO_PTA_JAR=1 takes ptaplayer.jar out of the
# home; PT_STANDIN_VERSION goes to the Packet Tracer stand-in.
set -eu
cd "$(dirname "$0")/.."
page=${1:?usage: stubs/run.sh PAGE, e.g. exam-warning.html}
port=${PORT:-8765}
run=$PWD/target/run
rm -rf "$run" target/xpass-data
mkdir -p "$run/tmp" target/xpass-patches
bash stubs/pthome.sh "$run/pt"
[ -z "${NO_PTA_JAR:-}" ] || rm "$run/pt/extensions/ptaplayer/ptaplayer.jar"
# A patch jar that pages may name in ptaplayerpatches: the XPass stand-in serves it, the home lacks it.
jar cf target/xpass-patches/patch1.jar -C target/classes panther/xp
set -m
server= browser=
stop() {
	[ -z "$browser" ] || kill -- -"$browser" 2>/dev/null || true   # and the Packet Tracer stand-ins it left
	[ -z "$server" ] || { kill "$server" 2>/dev/null; wait "$server" 2>/dev/null; } || true
}
trap stop EXIT
java -cp target/stubs-classes stubs.XPassServer "$port" &
server=$!
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do kill -0 "$server"; sleep 0.2; done
if [ -n "${NO_PT_HOME:-}" ]; then unset PT5HOME; else export PT5HOME=$run/pt; fi
java -cp target/stubs-classes -Djava.io.tmpdir="$run/tmp" stubs.Browser "http://127.0.0.1:$port/$page" &
browser=$!
wait "$browser" || true
