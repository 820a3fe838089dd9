#!/bin/bash
# Unpacks every AAR in $1/aars: its classes.jar into $1/classes, its res/ into $1/res/<package>/res
# (Debian's aapt v1 wants <item type="id"> for bare <id> entries), and lists the packages in
# $1/res/packages.txt for the app's aapt run.
set -euo pipefail
target=$1
rm -rf "$target/res" && mkdir -p "$target/classes" "$target/res"
: > "$target/res/packages.txt"
for aar in "$target"/aars/*.aar; do
  tmp=$(mktemp -d)
  unzip -qo "$aar" -d "$tmp"
  [[ -f $tmp/classes.jar ]] && unzip -qo "$tmp/classes.jar" -d "$target/classes" -x 'META-INF/*'
  if [[ -d $tmp/res ]] && [[ -n $(ls -A "$tmp/res") ]]; then
    pkg=$(grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    mkdir -p "$target/res/$pkg"
    cp -r "$tmp/res" "$target/res/$pkg/res"
    find "$target/res/$pkg/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    echo "$pkg" >> "$target/res/packages.txt"
  fi
  rm -rf "$tmp"
done
