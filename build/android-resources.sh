#!/bin/bash
# Puts the AARs' classes on the class path and compiles the app's resources with Debian's aapt:
# R for the app and the library packages, the resource table Robolectric loads, and the
# test_config.properties that tells Robolectric where they are.
set -euo pipefail
base="$1"
t="$base/target"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"

aars() { tr ':' '\n' < "$1" | grep -v '^$' || true; }

# Unpacks an AAR once; its classes.jar and libs/*.jar go into the given class folder.
unpack() {
    local aar="$1" classes="$2" dir="$t/aars/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*' 2>&1 | grep -v '^caution' || true
        done
    fi
    true
}

runtime=$(aars "$t/aar-runtime.txt")
for aar in $runtime; do unpack "$aar" "$t/classes"; done
for aar in $(aars "$t/aar-test.txt"); do
    grep -qxF "$aar" <<< "$runtime" || unpack "$aar" "$t/test-classes"
done

# App resources first: the first -S wins. Library packages whose classes use their own R get it.
res_args=(-S "$base/src/main/res")
packages=()
for aar in $runtime; do
    dir="$t/aars/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/assets/"
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$")" != 0 ]; then
        packages+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$t/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.daltador.batas
PROPS
