#!/usr/bin/env bash
# Build step run by Maven (generate-sources), after the AARs are copied into target/aar:
#  1. every AAR is unpacked, its classes.jar is unpacked into target/classes (so javac and the tests see it),
#  2. Debian's aapt generates R for the app and for each library package with resources, and
#     packs the resources and src/main/assets into target/resources.ap_,
#  3. com/android/tools/test_config.properties tells Robolectric where that APK and the manifest are.
set -euo pipefail
base=$1
target=$2
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
resdirs=()
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${resdirs[@]}" \
    "${assets[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dalsatec.anglemeterpro
EOF
