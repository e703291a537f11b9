#!/bin/sh
# Android resources + AAR classes for the Maven build. Run by maven-antrun-plugin in generate-sources,
# from the project base dir (argument: the build directory), after dependency:copy-dependencies has put
# every *.aar into <build>/aar. Needs Debian packages aapt (it ships aapt2), android-framework-res, unzip.
set -eu
T=$(cd "${1:-target}" && pwd)
# Packages that get a copy of the app's R (com.zaltatro.shortvideo.player has its own R.java in the tree).
EXTRA=com.umeng.umzid:com.zaltatro.cx:com.zaltatro.cx.common.push.library:com.zaltatro.gdxanim:com.zaltatro.shortvideo:com.zaltatro.shortvideoapp:com.zaltatro.uilib
FW=/usr/share/android-framework-res/framework-res.apk  # API 29
mkdir -p "$T/classes" "$T/flat" "$T/generated-sources/r" "$T/fwstub/res/values"

# 1. Explode each AAR. Its classes.jar (and libs/*.jar) go into <build>/classes, which is on both
#    javac's and surefire's class path; its res/ is compiled, its assets/ packaged, and its
#    package (if it has an R.txt) gets a copy of R.
R=; A=; P=$EXTRA
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; n=${d##*/}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$T/flat/$n.zip"; fi
  fi
  if [ -f "$T/flat/$n.zip" ]; then R="$R -R $T/flat/$n.zip"; fi
  if [ -d "$d/assets" ]; then A="$A -A $d/assets"; fi
  if [ -s "$d/R.txt" ]; then
    P="$P:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done

# 2. framework-res.apk is API 29, but androidx.core 1.12 uses android:attr/lStar (API 31): give aapt2
#    a stub "android" package that declares it with its real public id (android.R.attr.lStar).
cat > "$T/fwstub/res/values/attrs.xml" <<'X'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
X
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$T/fwstub/AndroidManifest.xml"
aapt2 compile --dir "$T/fwstub/res" -o "$T/fwstub/res.zip"
aapt2 link -x --manifest "$T/fwstub/AndroidManifest.xml" -o "$T/fwstub.apk" "$T/fwstub/res.zip"

# 3. App resources last (the last -R wins), then one link: R.java for the app package and every
#    extra package, and the binary resources APK that Robolectric loads (test_config.properties).
#    src/build/stable-ids.txt keeps the ids that files of the tree write as numbers.
rm -f "$T/flat/app.zip"
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
if [ -d src/main/assets ]; then A="-A src/main/assets $A"; fi
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt2 link -o "$T/resources.ap_" --manifest src/main/AndroidManifest.xml -I "$FW" -I "$T/fwstub.apk" \
  --stable-ids src/build/stable-ids.txt --auto-add-overlay $R -R "$T/flat/app.zip" $A \
  --java "$T/generated-sources/r" --extra-packages "$P"
