#!/usr/bin/env bash
# Links src/main/res with aapt2, each resource keeping the id that the committed R.java gives it, and
# points Robolectric at the linked APK, the manifest and the assets.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/test-classes/com/android/tools
awk '/static final class/ { type = $5 } type != "styleable" && /static final int [A-Za-z0-9_]+ = [0-9]+;/ { sub(";", "", $7); printf "com.telritec.ott.pad:%s/%s = 0x%x\n", type, $5, $7 }' \
  src/main/java/com/telritec/ott/pad/R.java > $t/stable-ids.txt
rm -f $t/res.zip
aapt2 compile --dir src/main/res -o $t/res.zip
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets --manifest src/main/AndroidManifest.xml --stable-ids $t/stable-ids.txt $t/res.zip
(cd $t/monitor && jar xf monitor.aar classes.jar)
cat > $t/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
CONF
