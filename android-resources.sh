#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied, puts their classes in
# target/classes, links the app's and the libraries' resources with aapt (making R for each package) and tells
# Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/aapt"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/aapt" "$t/android" "$t/test-config/com/android/tools"
res=() pkgs=()
for f in "$t"/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/aapt" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F "$t/android/app.ap_"
cat > "$t/test-config/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$t/android/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.services.lugger.shopkeeper
CONF
