#!/usr/bin/env bash
# Links the app's resources with those of the unpacked AARs (../aar/target/aar) and writes R for every package.
set -e
libs=(../aar/target/aar/*/)
args=(); pkgs=()
for d in "${libs[@]}"; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
# The project keeps its own Manifest.java.
rm -f target/generated-sources/r/com/calrevel/mobiledialer/Manifest.java
