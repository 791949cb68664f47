#!/usr/bin/env bash
# Unpacks the Android libraries that Maven resolves (AARs and the pull-to-refresh apklib)
# and runs aapt to make R and the resource apk (shared/GUIDE.md: "The build").
# Usage: android-resources.sh <basedir> <target>
set -euo pipefail
BASE="$1"; TARGET="$2"
LIBS="$TARGET/android-libs"; UNPACKED="$TARGET/android-unpacked"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
# Unpacking is redone only when the libraries changed (a stamp file marks the last unpack).
FRESH=1
if [ -f "$UNPACKED/.stamp" ] && [ -z "$(find "$LIBS" -newer "$UNPACKED/.stamp")" ] && [ -d "$TARGET/classes/android" ]; then FRESH=0; fi
if [ $FRESH = 1 ]; then rm -rf "$UNPACKED" "$TARGET/generated-sources/pulltorefresh"; fi
rm -rf "$TARGET/generated-sources/r"
mkdir -p "$UNPACKED" "$TARGET/classes" "$TARGET/test-libs" "$TARGET/generated-sources/r" "$TARGET/generated-sources/pulltorefresh"
RES_ARGS=(-S "$BASE/src/main/res")
PACKAGES=()
for lib in "$LIBS"/*; do
  name=$(basename "$lib"); dir="$UNPACKED/$name"
  if [ $FRESH = 0 ]; then
    case "$name" in androidx.test*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
    continue
  fi
  mkdir -p "$dir"; (cd "$dir" && jar xf "$lib")
  case "$name" in
    androidx.test*) out="$TARGET/test-libs" ;;
    *) out="$TARGET/classes" ;;
  esac
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
  done
  if [[ "$name" == *.apklib ]]; then
    cp -r "$dir/src/." "$TARGET/generated-sources/pulltorefresh/"
  fi
  case "$name" in androidx.test*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
touch "$UNPACKED/.stamp"
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" --custom-package com.zalneno.guiyang --extra-packages "$EXTRA" \
  -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_"
