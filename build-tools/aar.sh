#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes in
# target/classes, makes R with aapt from src/main/res and the AARs' res, links the sources
# that the pom does not exclude into target/java-src, and writes Robolectric's test_config.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/aar-x"
res_args=() pkgs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$t/aar-x/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x "META-INF/*" -d "$t/classes"
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -A "$base/src/main/assets" \
  "${res_args[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
rm -rf "$t/java-src"; mkdir -p "$t/java-src"
excluded=$(sed -n 's|.*<exclude>\(.*\)</exclude>.*|\1|p' "$base/pom.xml")
(cd "$base/src/main/java" && find . -name '*.kt' -o -name '*.java') | sed 's|^\./||' | while read -r f; do
  grep -qxF "$f" <<<"$excluded" && continue
  mkdir -p "$t/java-src/$(dirname "$f")"; ln -s "$base/src/main/java/$f" "$t/java-src/$f"
done
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.oblato.authpoint
P
