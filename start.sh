#!/usr/bin/env bash
# Starts the stand-in game with TellaRix and one player: ./start.sh [name]
# Build first (mvn -B -o install -DskipTests). Runs in ./run (world/ and config/ go there);
# mod jars in ./run/mods are put on the class path. Input is read from standard input.
set -e
cd "$(dirname "$0")"
ROOT="$PWD"
: "${JAVA_HOME:=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}"
CP="$ROOT/mod/target/classes:$(cat "$ROOT/mod/target/classpath.txt")"
for jar in "$ROOT"/run/mods/*.jar; do
    [ -e "$jar" ] && CP="$CP:$jar"
done
mkdir -p run
cd run
exec "$JAVA_HOME/bin/java" -javaagent:"$ROOT/stubs/target/tellarix-stubs.jar" -cp "$CP" net.minecraft.client.main.Main "$@"
