#!/usr/bin/env bash
# Run by Maven before compile: unpacks the AndroidX and material classes into target/classes,
# makes R and the resource apk with Debian's aapt, and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target; C=$T/classes
mkdir -p "$C/com/android/tools" "$T/aar" "$T/gen"
res=(); packages=()
for aar in "$T"/libs/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$C" -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
for jar in "$T"/libs/*.jar; do unzip -qo "$jar" -d "$C" -x 'META-INF/*'; done
aapt package -f -m -J "$T/gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.apk"
javac -nowarn -d "$C" $(find "$T/gen" -name R.java)
cat > "$C/com/android/tools/test_config.properties" <<END
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.gmsh
END
