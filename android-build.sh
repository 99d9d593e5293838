#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, runs aapt to make R and the resource package,
# and tells Robolectric where they are. Called by Maven (exec-maven-plugin) at generate-sources.
set -e
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar"
RES=() PKGS=com.unity3d.player:com.umeng.umzid
for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for aar in "$T/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)
        rm -rf "$dir"; mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$out" && jar xf "$jar")
        done
        if [ $scope = main ] && [ -d "$dir/res" ]; then
            # aapt 1 knows ids only as <item type="id">
            sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' "$dir"/res/values*/*.xml
            RES+=(-S "$dir/res")
        fi
        if [ $scope = main ] && [ -s "$dir/R.txt" ]; then
            PKGS=$PKGS:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        fi
    done
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" \
    > "$T/test-classes/com/android/tools/test_config.properties"
