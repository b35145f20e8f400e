#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AndroidX AARs, links the resources with Debian's
# aapt, builds the native library "cross" with g++ and hands the resources to Robolectric.
# Arguments: the target directory and the JDK's home (for the JNI headers).
set -euo pipefail
target=$1
jdk=$2
base=$(cd "$(dirname "$0")" && pwd)

# Each AAR is unpacked beside itself; the app's AARs put their classes on the main class path.
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
    rm -rf "${aar%.aar}"
    unzip -q "$aar" -d "${aar%.aar}"
done
for dir in "$target"/aars/*/; do
    unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
done

# Three spots of these AARs that aapt 1 cannot read as they are.
find "$target/aars" -path '*/res/values*/*.xml' -exec sed -i \
    -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find "$target/aars" -path '*/res/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +

resources=()
packages=()
for dir in "$target"/aars/*/; do
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
gen="$target/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${resources[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$target/resources.ap_"
# The app's own R.java is the hand-written one in src/main/java.
rm "$gen/com/Selvolor/haraka/R.java"

mkdir -p "$target/native"
g++ -std=c++17 -O2 -shared -fPIC -Wno-deprecated-declarations -I"$jdk/include" -I"$jdk/include/linux" \
    "$base"/src/main/cpp/*.cpp -o "$target/native/libcross.so"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.Selvolor.haraka
PROPERTIES
