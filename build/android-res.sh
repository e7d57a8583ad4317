#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, then lets
# Debian's aapt build R and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-exploded" "$target/generated-sources/r"

explode() { # $1 = AAR dir, $2 = class output dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-exploded/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit 11: the jar holds nothing but META-INF
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]; fi
    done
  done
}
explode "$target/aars/main" "$target/classes"
# the test scope repeats the compile scope's AARs: only the test-only ones go to test-classes
for aar in "$target"/aars/main/*.aar; do rm -f "$target/aars/test/$(basename "$aar")"; done
explode "$target/aars/test" "$target/test-classes"

res_args=(-S src/main/res)
packages=com.fenvolio.launcherlibrary
for aar in "$target"/aars/main/*.aar; do
  dir="$target/aar-exploded/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
# the app's own assets and the stand-in ones (stubs/assets) go to aapt and Robolectric as one folder
rm -rf "$target/assets" && mkdir -p "$target/assets"
for dir in src/main/assets stubs/assets; do if [ -d "$dir" ]; then cp -R "$dir"/. "$target/assets"/; fi; done

aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A "$target/assets" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$target/assets
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.fenvolio.tchlauncher
PROPS
