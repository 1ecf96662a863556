#!/usr/bin/env bash
# Puts each AAR that Maven copied to target/aars on the class path (its jars unzipped into
# target/classes) and makes R and the resources apk with one aapt run over the app's and the AARs' res.
set -euo pipefail
T=target; A=$T/aar; R=$T/generated-sources/r
rm -rf "$A" "$R"; mkdir -p "$A" "$R" $T/classes $T/assets
res=(-S src/main/res); pkgs=com.base:com.common.daoliang
for aar in $T/aars/*.aar; do
  d=$A/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "$d/res/navigation"
    sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res"); pkgs=$pkgs:$pkg
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$R" --extra-packages "$pkgs" -F $T/resources.ap_
