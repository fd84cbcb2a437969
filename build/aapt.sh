#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, gathers their classes in target/libclasses
# and their assets in target/assets, and runs Debian's aapt: R for the app and for every library
# package with resources, and target/resources.ap_, the resource file Robolectric loads.
set -euo pipefail
t=target
mkdir -p $t/aar $t/libclasses $t/assets $t/generated-sources/r
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/libclasses -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $t/libclasses -x 'META-INF/*'; done
    [ ! -d "$d/assets" ] || cp -r "$d/assets/." $t/assets/
  fi
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
