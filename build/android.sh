#!/usr/bin/env bash
# Android steps that Maven has no plugin for (see README): unpacks the AARs, jetifies the old ones,
# generates R with Debian's aapt, writes Robolectric's test_config.properties, and copies the Kotlin
# classes (compiled to their own folder) into target/classes before javac.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
if [ "$1" = merge ]; then if [ -d $T/kotlin-classes ]; then cp -r $T/kotlin-classes/. $T/classes/; fi; exit 0; fi
FRAMEWORK=$2
classes() { [ -f "$1" ] || return 0; unzip -q -o "$1" -d "$2" -x "META-INF/*" || [ $? = 11 ]; }
CP="$T/tools/*"
java -cp "$CP" build/Tools.java relocate $T/tools/kotlin-android-extensions-*.jar $T/tools/android-extensions-relocated.jar
rm -rf $T/aar/x $T/test-aar-classes $T/kotlin-classes && mkdir -p $T/aar/x $T/classes $T/test-aar-classes $T/generated-sources/r
RES=(); PKGS=()
for aar in $T/aar/main/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/x/$name
  case "$name" in androidx.*|com.google.*) ;; *) java -cp "$CP" build/Tools.java jetify "$aar" $T/aar/x/$name.jet.aar; aar=$T/aar/x/$name.jet.aar;; esac
  mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do classes "$j" $T/classes; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    RES+=(-S "$dir/res")
  fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in $T/aar/test/*.aar; do
  if [ -f "$T/aar/main/$(basename "$aar")" ]; then continue; fi
  dir=$T/aar/x/test-$(basename "$aar" .aar); mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  classes "$dir/classes.jar" $T/test-aar-classes
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${RES[@]}" \
  --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-aar-classes/com/android/tools
cat > $T/test-aar-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.f.washcar
PROPS
