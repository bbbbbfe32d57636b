#!/bin/bash
# Unpacks the AARs (classes into target/classes, resources beside them), compiles the app's resources
# with theirs into target/resources.ap_ and writes R.java for the app, each AAR package and the packages
# the code imports R from. androidx.core's R is the first commit's own (fixed ids): not generated.
set -e
res=(-S src/main/res); pkgs=(com.qk.custom com.qq.e com.tencent.qqmini.sdk)
mkdir -p target/classes target/generated-sources/r
for f in target/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#g' {} +
    res+=(-S "$d/res"); p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$p" != androidx.core ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
rm -rf target/generated-sources/r/androidx/core
mkdir -p target/native target/classes/com/android/tools
gcc -shared -fPIC -o target/native/libmsaoaidsec.so stubs/native/msaoaidsec.c
cat > target/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.lanlabex.app
P
