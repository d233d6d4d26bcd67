#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path and has Debian's aapt build
# R for the app and the libraries, plus the resource package and config that Robolectric reads.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")/../.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$build/generated-sources/r
mkdir -p "$build/classes" "$build/aar-unpacked" "$gen" "$build/generated-test-resources/com/android/tools"
res_args=() packages=()
for aar in "$build"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$build/aar-unpacked/$name
  if [ ! -f "$dir.done" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$build/classes"; fi
    touch "$dir.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # com.google.android.gms.ads.R is hand-written in src; its AAR's resources are read through
    # com.google.android.gms.R (play-services-basement's package).
    [ "$package" = com.google.android.gms.ads ] || packages+=("$package")
  fi
done
packages+=(hightlyrecomended.ads.ads)
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m -J "$gen" -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I "$framework" --auto-add-overlay --extra-packages "$extra" -F "$build/resources.ap_"
# The permission class is hand-written in src (com.telsavan.batterysaver.Manifest); aapt's copy would
# be a duplicate.
rm -f "$gen/com/telsavan/batterysaver/Manifest.java"
cat > "$build/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.telsavan.batterysaver
PROPS
