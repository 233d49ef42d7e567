#!/usr/bin/env bash
# Puts the AARs' classes on the class path (monitor's, for the tests, as target/aar/monitor.jar) and has aapt make R and the resource table.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
for a in support-compat crashreport; do
  unzip -p target/aar/$a.aar classes.jar > target/aar/$a.jar
  unzip -qo target/aar/$a.jar -d target/classes -x 'META-INF/*'
done
unzip -p target/aar/monitor.aar classes.jar > target/aar/monitor.jar
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
  --extra-packages com.tencent.gcloud.msdk.core \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
