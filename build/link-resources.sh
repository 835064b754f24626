#!/usr/bin/env bash
# Turns the libraries that maven-dependency-plugin copied into target/aar into what the build needs:
# target/classes gets every classes.jar and plain jar (Maven puts no AAR on a class path), the
# linked resources target/resources.ap_ with R classes in target/generated-sources/r (Debian's aapt
# v1), and the Robolectric test_config.properties that points at them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-unpacked $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools

if [ ! -f $T/libraries.done ] || [ pom.xml -nt $T/libraries.done ]; then
  rm -rf $T/aar-unpacked/* $T/aar-res/*
  mkdir -p $T/classes
  for f in $T/aar/*.aar; do
    d=$T/aar-unpacked/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 stops at <id name="x"/> in values; it reads <item type="id" name="x"/>.
      cp -r "$d/res" "$T/aar-res/$(basename "$d")"
      find "$T/aar-res/$(basename "$d")" -path '*/values*' -name '*.xml' \
        -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
  done
  for j in $T/aar/*.jar; do unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  touch $T/libraries.done
fi

args=()
packages=()
for d in $T/aar-res/*/; do
  args+=(-S "$d")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar-unpacked/$(basename "$d")/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
  -I $FRAMEWORK --extra-packages "$extra" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=smarttool.phonecleaner.phoneoptimizer
PROPS
