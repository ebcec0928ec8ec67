#!/usr/bin/env bash
# Android resources with Debian's aapt: unpacks the AARs Maven copied to target/aars, puts their
# classes on the class path, generates R for the app and each AAR package, writes Robolectric's
# test config and the replacement server's self-signed certificate. Argument: keystore password.
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pkgs=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  if [ -d "$d/res" ]; then
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in androidx.cardview|androidx.lifecycle.process|"") ;; *) pkgs+=("$p") ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalnorio.android
PROPS
if [ ! -f $T/stub-trust.p12 ]; then
  keytool -genkeypair -keystore $T/stub-server.p12 -storetype PKCS12 -storepass "$1" -alias server \
    -keyalg RSA -validity 3650 -dname CN=www.sample-portal.example \
    -ext SAN=dns:www.sample-portal.example,dns:google.com,ip:127.0.0.1 2>/dev/null
  keytool -exportcert -keystore $T/stub-server.p12 -storepass "$1" -alias server -file $T/stub-server.crt 2>/dev/null
  keytool -importcert -noprompt -keystore $T/stub-trust.p12 -storetype PKCS12 -storepass "$1" -alias server -file $T/stub-server.crt 2>/dev/null
fi
