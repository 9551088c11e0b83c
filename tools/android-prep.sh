#!/bin/sh
# Puts the classes of every unpacked AAR on the class path and builds R and the resource table.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r
RES=""
PKGS=""
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && unzip -qo "../$(basename "$a")")
done
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar")
  for j in "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd $T/classes && unzip -qo "../../$j" -x 'META-INF/*')
  done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # The old support library (android.support.*) repeats androidx's resources under the same names with
  # other formats, which aapt refuses; its classes get an R of the same names from the androidx resources.
  case "$p" in android.support.*) PKGS="$PKGS:$p"; continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$p"
  fi
done
# utilcodex's BusUtils only works after its Gradle plugin rewrites the build; stubs/ has a stand-in.
rm -f $T/classes/com/blankj/utilcode/util/BusUtils*.class
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}:com.google.android.utils" \
  -J $T/generated-sources/r -F $T/resources.ap_
