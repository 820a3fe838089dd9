#!/bin/bash
# Links src/main/res with the AARs' resources: R classes into $3/generated-sources/r and the
# resource file Robolectric reads, $3/app.ap_.
set -euo pipefail
main=$1 aarres=$2 target=$3
mkdir -p "$target/generated-sources/r"
args=()
for pkg in $(cat "$aarres/packages.txt"); do args+=(-S "$aarres/$pkg/res"); done
# The app's assets (sounds, music) go into the resource file, where Robolectric reads them.
if [ -d "$main/assets" ]; then args+=(-A "$main/assets"); fi
packages=$(paste -sd: "$aarres/packages.txt"):com.ellelin.mobile.android:com.ellelin.mobile.policy
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -J "$target/generated-sources/r" -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/app.ap_"
