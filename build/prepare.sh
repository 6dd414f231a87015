#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes into the build, lets
# Debian's aapt make R and target/resources.ap_, writes Robolectric's test_config.properties with
# this checkout's paths, and builds the native core's stand-in libsolrevia.so (stubs/solrevia).
set -euo pipefail
root=$(pwd)
t=$root/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/native" "$t/aar"
res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  dest=$t/classes
  case "$name" in androidx.test*) dest=$t/test-classes ;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest" -x "META-INF/*" || [ $? -eq 11 ]; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
  # library assets (such as the time picker's fonts) are packed with the app's, as an Android
  # build merges them
  if [ -d "$dir/assets" ]; then mkdir -p "$t/assets" && cp -r "$dir/assets/." "$t/assets/"; fi
done
extra=$(IFS=:; echo "${packages[*]:-}")
# the icon font that the screens load from assets (Debian's fonts-font-awesome)
mkdir -p "$t/assets/fonts"
cp /usr/share/fonts/truetype/font-awesome/fontawesome-webfont.ttf "$t/assets/fonts/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" ${extra:+--extra-packages "$extra"}
# the tree keeps its own com/elnonia/Manifest.java
rm -f "$t/generated-sources/r/com/elnonia/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.elnonia
PROPS
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -o "$t/native/libsolrevia.so" stubs/solrevia/native/solrevia.c \
  -I"$jdk/include" -I"$jdk/include/linux" -lffi
