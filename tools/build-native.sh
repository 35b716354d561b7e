#!/usr/bin/env bash
# Builds src/main/c/server_config.c into target/native/libserver_config.so (run by the pom at
# process-classes). JAVA_HOME may be unset: it is then derived from the javac on the PATH.
set -eu
base=${1:-$(cd "$(dirname "$0")/.." && pwd)}
out=${2:-$base/target/native}
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
src="$base/src/main/c/server_config.c"
lib="$out/libserver_config.so"
if [ ! -f "$lib" ] || [ "$src" -nt "$lib" ]; then
  gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$lib" "$src"
fi
