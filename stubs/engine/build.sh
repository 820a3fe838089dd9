#!/bin/bash
# Engine stand-in: builds libvizornative.so from the JNI headers that javac -h wrote for the
# app's classes ($1), into $2. See gen.py for what each native method does.
set -euo pipefail
jni=$1 out=$2
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out" "$jni"
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
python3 "$here/gen.py" "$jni" > "$out/vizornative.c"
gcc -shared -fPIC -O0 -w -I"$java_home/include" -I"$java_home/include/linux" -I"$jni" \
  -o "$out/libvizornative.so" "$out/vizornative.c"
