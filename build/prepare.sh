#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project root, after the AARs were copied.
# 1. Unpacks each AAR; its classes go to target/classes (test-only AARs to target/test-classes).
# 2. Mends what Debian's aapt v1 rejects in the libraries' res/, then makes R for the app and for
#    every library package, and the resource APK that Robolectric reads.
# 3. Copies the source files named in build/include.txt into target/src-included.
set -euo pipefail
shopt -s nullglob globstar

T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack() { # aar, classes dir
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unzip -qo "$jar" -d "$out"; done
    if [ -d "$dir/res" ]; then
      # aapt v1: bare <id> tags, format= on android: attrs, forward @id/ references
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g'
      find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
    fi
    touch "$dir/.done"
  fi
}

libs=()
for aar in $T/aars/*.aar; do unpack "$aar" $T/classes; libs+=("$T/aar/$(basename "$aar" .aar)"); done
for aar in $T/aars-all/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

# R and the resource APK
res_args=(-S src/main/res)
packages=()
for dir in "${libs[@]}"; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${res_args[@]}" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.velredex.android
EOF

# Sources in the build
rm -rf $T/src-included; mkdir -p $T/src-included
cd src/main/java
while read -r line; do
  line=${line%%#*}; line=$(echo "$line" | xargs)
  [ -z "$line" ] && continue
  matched=0
  for f in $line; do
    [ -f "$f" ] || continue
    mkdir -p "$root/$T/src-included/$(dirname "$f")"
    cp "$f" "$root/$T/src-included/$f"; matched=1
  done
  [ $matched = 1 ] || { echo "build/include.txt: no file for $line" >&2; exit 1; }
done < "$root/build/include.txt"
