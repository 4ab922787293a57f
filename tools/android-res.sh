#!/usr/bin/env bash
# Android build step, run by Maven (generate-sources): unpacks each AAR of target/aar, puts its
# classes on the class path (target/classes), then has Debian's aapt turn the app's manifest and
# resources and every library's resources into R.java (app and library packages) and a resource
# package, and writes the config through which Robolectric finds them.
# Usage: android-res.sh <target dir> <framework-res.apk>
set -euo pipefail
T=$1
FW=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
X=$T/aar-x
GEN=$T/generated-sources/r
mkdir -p "$X" "$T/classes" "$GEN" "$T/generated-test-resources/com/android/tools"

res=()
pkgs=()
for a in "$T"/aar/*.aar; do
    n=$(basename "$a" .aar)
    d=$X/$n
    if [ ! -f "$d/.done" ]; then
        rm -rf "$d" && mkdir -p "$d"
        unzip -q -o "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
        done
        rm -f "$T/classes/module-info.class"
        # Debian's aapt reads ids declared as <item type="id">, not the newer <id> tag, and wants an
        # id declared (@+id) before a layout refers to it.
        if [ -d "$d/res" ]; then
            find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
            find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        fi
        touch "$d/.done"
    fi
    # the old support library (com.android.support) lends classes only: its resources are AndroidX's
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && ! grep -q 'package="android.support' "$d/AndroidManifest.xml"; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$ROOT/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res[@]}" \
    -A "$ROOT/src/main/assets" -I "$FW" -J "$GEN" -F "$T/resources.ap_" \
    --extra-packages "$extra"

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=paladin.com.mantra
PROPS
