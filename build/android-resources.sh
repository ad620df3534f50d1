#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars (its classes onto the class path, its res
# into a folder of its own), then runs Debian's aapt: R classes for the app and every AAR
# package, and the resource table target/resources.ap_ (with the AARs' assets) that Robolectric reads.
set -euo pipefail
out=target/aar-res
assets=target/aar-assets
mkdir -p "$out" "$assets" target/classes target/test-classes target/generated-sources/r
dirs=() packages=()
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  classes=target/classes
  case "$name" in monitor-*|espresso-*) classes=target/test-classes ;; esac
  if [ ! -e "$out/$name.done" ]; then
    rm -rf "$out/$name" && mkdir -p "$out/$name"
    unzip -qo "$aar" -d "$out/$name" 'classes.jar' 'res/*' 'assets/*' 'libs/*.jar' 'AndroidManifest.xml' 2>/dev/null || true
    [ -d "$out/$name/assets" ] && cp -r "$out/$name/assets/." "$assets/"
    for jar in "$out/$name"/classes.jar "$out/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
    done
    touch "$out/$name.done"
  fi
  [ "$classes" = target/classes ] || continue
  if [ -d "$out/$name/res" ] && [ -n "$(ls -A "$out/$name/res")" ]; then
    dirs+=(-S "$out/$name/res")
    packages+=("$(grep -o 'package="[^"]*"' "$out/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A "$assets" -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
