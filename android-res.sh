#!/usr/bin/env bash
# Build step: unpacks the AAR libraries (classes onto the class path, res to aapt), then makes the
# R classes and the resource APK that Robolectric reads with Debian's aapt.
# Usage: android-res.sh <build dir>
set -euo pipefail
mkdir -p "$1"; out=$(cd "$1" && pwd)
ex=$out/aar-unpacked
rm -rf "$ex" "$out/generated-sources/r"
mkdir -p "$ex" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=com.ixvoro.android.sunxingzhe:com.test.sdklibrary:com.ixvoro.android.verify:qrscan.lib.base
for aar in "$out"/aars/*.aar; do
  d=$ex/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && unzip -qo "$aar")
  [ -f "$d/classes.jar" ] && (cd "$out/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' >/dev/null)
  for lib in "$d"/libs/*.jar; do [ -f "$lib" ] && (cd "$out/classes" && unzip -qo "$lib" -x 'META-INF/*'); done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F "$out/app-res.apk"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app-res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixvoro.android.vehicle
PROPS
