#!/bin/sh
# Lays out a Packet Tracer home for the stand-in from the build (run `mvn -B -q package` first):
#   stubs/pthome.sh HOME   then PT5HOME=HOME
set -e
[ $# -eq 1 ] || { echo "usage: $0 HOME" >&2; exit 2; }
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$1/bin" "$1/extensions/ptaplayer"
home=$(cd "$1" && pwd)
cp "$root/target/ptaplayer.jar" "$home/extensions/ptaplayer/ptaplayer.jar"
echo "stand-in PTA player activity" > "$home/extensions/ptaplayer/ptaplayer.pta"
cat > "$home/bin/PacketTracer5" <<SCRIPT
#!/bin/sh
exec java -cp "$home/extensions/ptaplayer/ptaplayer.jar:$root/target/stubs-classes" stubs.PacketTracerStandIn "\$@"
SCRIPT
chmod +x "$home/bin/PacketTracer5"
echo "Packet Tracer home laid out in $home"
