#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied into
# target/aars (and target/aars-test), puts their classes on the class path, compiles the
# manifest and resources with Debian's aapt into com.talnetec.immc.R and target/resources.ap_,
# and writes the test_config.properties through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
# the packages whose R.java the first commit holds stay out of --extra-packages
own=" cn.ixvaren me.dm7.barcodescanner.zbar tv.danmaku.ijk.media.player "
res=() pkgs=()
unpack() { # $1: aar, $2: where its classes go
  local n d
  n=$(basename "$1" .aar); d=$T/aar/$n
  if [ ! -d "$d" ] || [ "$1" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do   # unzip's 11: nothing to leave out
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
    touch "$d"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    local p; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$own" in *" $p "*) ;; *) pkgs+=("$p") ;; esac
  fi
}
for a in "$T"/aars/*.aar; do [ -f "$a" ] && unpack "$a" "$T/classes"; done
for a in "$T"/aars-test/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-classes"; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
mkdir -p src/main/assets
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.talnetec.immc
PROPS
