#!/usr/bin/env bash
# Links the app's resources with the unpacked AARs' resources in one aapt run:
# R.java for imagina.imaginaconnect and for every library package (so all ids agree), and the resource APK.
# Usage: link-resources.sh <buildDir> <framework-res.apk>
set -euo pipefail
out=$1; fw=$2
top=$(cd "$(dirname "$0")/.." && pwd)
libres=$out/lib-res
rm -rf "$libres" "$out/generated-sources/r" "$out/aars"; mkdir -p "$libres" "$out/generated-sources/r"
for f in "$out"/aar-files/*.aar; do
  python3 -m zipfile -e "$f" "$out/aars/$(basename "$f" .aar)"
done
res_args=(-S "$top/src/main/res")
packages=()
for aar in "$out"/aars/*/; do
  name=$(basename "$aar")
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$aar/res" ] || continue
  cp -r "$aar/res" "$libres/$name"
  # aapt 1 links against API 29's framework: folders for newer platforms can't link.
  find "$libres/$name" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)\(-.*\)?$' -exec rm -rf {} +
  res_args+=(-S "$libres/$name")
done
# aapt 1 rejects <id> tags, a format on redeclared android: attributes and forward "@id/" references.
find "$libres" -path '*/values/*.xml' -exec sed -i -E 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g; s/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g; s/<id name=/<item type="id" name=/g' {} +
find "$libres" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'imagina.imaginaconnect' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$fw" \
  --custom-package imagina.imaginaconnect --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
