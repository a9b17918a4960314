#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (paths listed by maven-dependency-plugin), puts their classes on
# the class path (target/classes; test-only AARs in target/test-classes) and links all resources with
# one aapt call: R for com.welratec.btrackdriver and every library package, and resources.ap_ for
# Robolectric (com/android/tools/test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aapt
app_id=$(sed -n 's/.*APPLICATION_ID = "\(.*\)";/\1/p' "$base/src/main/java/com/welratec/btrackdriver/BuildConfig.java")
r_package=com.welratec.btrackdriver
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out" "$target/classes" "$target/test-classes/com/android/tools"

tr ':' '\n' < "$out/aars-main.txt" | sort -u > "$out/main.lst"
tr ':' '\n' < "$out/aars-test.txt" | sort -u | comm -23 - "$out/main.lst" > "$out/test.lst"

res_args=()
packages=()
unpack() {   # $1 aar list, $2 classes dir
    while read -r aar; do
        [ -n "$aar" ] || continue
        dir=$out/aars/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
            done
        fi
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done < "$1"
}
unpack "$out/main.lst" "$target/classes"
unpack "$out/test.lst" "$target/test-classes"

# Manifest for the package: application id as package, class names absolute against the R package.
sed -e "s/package=\"$r_package\"/package=\"$app_id\"/" \
    -e "s/android:name=\"\./android:name=\"$r_package./g" \
    "$base/src/main/AndroidManifest.xml" > "$out/AndroidManifest.xml"

rm -rf "$out/gen"; mkdir -p "$out/gen"
aapt package -f -m --auto-add-overlay -M "$out/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -J "$out/gen" \
    --custom-package "$r_package" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$out/resources.ap_"
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$out/resources.ap_" "$out/AndroidManifest.xml" \
    > "$target/test-classes/com/android/tools/test_config.properties"
