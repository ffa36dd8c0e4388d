#!/bin/bash
# Run by Maven in generate-sources: puts the AARs' classes where javac and surefire look, links the
# app's res with every library's res by aapt v1 (patching what it can't read), and makes the test
# host files (Robolectric's test_config.properties, the hosts file and the stand-in server's key).
set -e
cd "$(dirname "$0")/.."
T=$PWD/target FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
if [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml tools pom.xml -newer $T/resources.ap_)" ]; then exit 0; fi
rm -rf $T/lib-res $T/generated-sources/r/* && mkdir -p $T/lib-res/lstar/res/values
unjars() { # aar, destination: its classes.jar and libs/*.jar unpacked
  local d=$(mktemp -d); unzip -qo "$1" classes.jar 'libs/*.jar' -d $d 2>/dev/null || true
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done; rm -rf $d; }
for a in $T/test-aars/*.aar; do unjars $a $T/test-classes; done
S=() P=()
for a in $T/aars/*.aar; do
  unjars $a $T/classes
  n=$T/lib-res/$(basename $a .aar); mkdir -p $n && unzip -qo $a 'res/*' R.txt AndroidManifest.xml -d $n 2>/dev/null || true
  [ -s $n/R.txt ] && P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml))
  [ -d $n/res ] || continue; S+=(-S $n/res)
  rm -rf $n/res/*-v3[0-9] $n/res/*-v[4-9][0-9]
  find $n/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
    s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g;
    s#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g' {} +
  find $n/res \( -path '*/layout*/*.xml' -o -path '*/menu*/*.xml' \) -exec sed -i 's#"@id/#"@+id/#g' {} +
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
# android:lStar (API 31) is newer than the framework aapt has: a tiny "android" package declares it.
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/lib-res/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/lib-res/lstar/res/values/a.xml
aapt package -f -x -M $T/lib-res/lstar/AndroidManifest.xml -S $T/lib-res/lstar/res -I $FW -F $T/lib-res/lstar.apk 2>/dev/null
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -I $FW -I $T/lib-res/lstar.apk \
  --extra-packages $(IFS=:; echo "${P[*]}") -J $T/generated-sources/r -F $T/resources.ap_ 2> >(grep -v "^ResourceType W" >&2)
rm -f $T/generated-sources/r/com/valrevio/animehyper/R.java   # the app's R is the checked-in one
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.valrevio.animehyper\n' \
  $T/resources.ap_ $PWD/src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
H="localhost web.facebook.com www.instagram.com thanks.example cdn.example video.example"
echo "127.0.0.1 $H" > $T/hosts
rm -f $T/webstub.p12
keytool -genkeypair -alias webstub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=$(echo dns:${H// /,dns:}) \
  -storetype PKCS12 -keystore $T/webstub.p12 -storepass changeit -keypass changeit 2>/dev/null
