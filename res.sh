#!/bin/bash
# Resource step: unpack the AARs onto the classpath, make R.java and the resource package with Debian's aapt,
# and write the config through which Robolectric finds them. AndroidX AARs give classes only: their res stays out.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
S=""; P=""
for aar in $T/aar/*.aar; do
  d=$T/aar/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qoDD "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qoDD "$j" -d $T/classes; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$pkg" in androidx.*) continue;; esac
  [ -d "$d/res" ] && S="$S -S $d/res"
  [ -n "$pkg" ] && P="$P:$pkg"
done
# stubs/res: the resources of the libraries that stubs/lib stands in for
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "${P#:}:com.lzy.imagepicker:com.donkingliang.labels:com.allen.library" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cn.mimeria.app
EOT
