#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path
# and links the app's and the libraries' resources with Debian's aapt (R.java + the .ap_ that
# Robolectric reads). Called by pom.xml in generate-sources with the build directory.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
out="$target/aar-unpacked"
rdir="$target/generated-sources/r"
mkdir -p "$out" "$rdir" "$target/classes" "$target/test-classes/com/android/tools"

unpack() { # aar, classes dir
  local name; name="$(basename "$1" .aar)"
  local dir="$out/$name"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x "META-INF/*" -d "$2" >/dev/null 2>&1 || true
  done
  return 0
}

res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
  unpack "$aar" "$target/classes"
  dir="$out/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in "$aars"/test/*.aar; do unpack "$aar" "$target/test-classes"; done

# Debian's framework-res is API 29: it has no android:lStar; its aapt takes <item type="id">, not <id>
sed -i '/android:lStar/d' "$out"/core/res/values/values.xml
sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$out"/*/res/values*/*.xml

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/bncx.ap_"
# aapt writes a Manifest.java for the declared permission; the app has its own
rm -f "$rdir/com/ralsaria/bncx/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/bncx.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ralsaria.bncx
android_merged_assets=$base/src/main/assets
PROPS
