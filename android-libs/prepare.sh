#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aars: their classes go into this
# module's jar, their resources are linked with the app's ($2: manifest and res) by Debian's aapt
# into the R classes ($1/generated-sources/r) and the resource APK that Robolectric loads.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
target=$1
main=$(cd "$2" && pwd)
cd "$target"
rm -rf aar generated-sources/r resources.ap_ && mkdir -p aar classes generated-sources/r
packages=()
res_args=()
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "aar/$name"
  # the test AARs' Kotlin module files are newer than the Kotlin of this build reads
  skip=()
  case "$name" in monitor-*) skip=(-x 'META-INF/*.kotlin_module') ;; esac
  for jar in "aar/$name/classes.jar" aar/"$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d classes "${skip[@]}"; fi
  done
  if [ -s "aar/$name/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml" | head -1)")
  fi
  [ -d "aar/$name/res" ] && res_args+=(-S "aar/$name/res")
done
python3 "$here/fix_res.py" aar/*/res
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r --extra-packages "$extra" -F resources.ap_
mkdir -p classes/com/android/tools
cat > classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.gartebex.client.veterok
PROPS
