#!/usr/bin/env bash
# Run by the build (generate-sources) in app/: copies ../src/main/java less the files in
# left-out.txt to target/generated-sources/app, makes R and the resource apk with aapt from
# ../src/main/res and every AAR's res/, and tells Robolectric where they are.
set -euo pipefail
top=$(cd .. && pwd)
gen=target/generated-sources
mkdir -p $gen target/test-classes/com/android/tools

rm -rf $gen/app && mkdir -p $gen/app
grep -v '^\s*\(#\|$\)' left-out.txt > target/left-out.list || true
(cd "$top/src/main/java" && find . -type f | sed 's#^\./##' | grep -vxF -f "$top/app/target/left-out.list" \
    | tar -cf - -T -) | tar -xf - -C $gen/app

res=(-S "$top/src/main/res")
[ -d "$top/src/main/assets" ] && res+=(-A "$top/src/main/assets")
packages=com.torletec.zhuozan.framework.base:com.torletec.zhuozan.baby.business:com.youzan.basic
for aar in ../libs/target/aars/*; do
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=":$pkg"
done
rm -rf $gen/r && mkdir -p $gen/r
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $gen/r --extra-packages "$packages" -F target/resources.ap_

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/app/target/resources.ap_
android_custom_package=com.torletec.zhuozan.baby
PROPS
