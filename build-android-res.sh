#!/bin/bash
# Called by exec-maven-plugin in generate-sources (after maven-dependency-plugin
# copied the AAR dependencies to target/aars/main and target/aars/test).
#  1. unzips every AAR, puts its classes.jar (and libs/*.jar) into
#     target/classes (compile-scope AARs) or target/test-classes (test-only AARs)
#  2. runs Debian's aapt over the app res + every AAR res folder (+ extra
#     library res folders given in $EXTRA_RES_DIRS) and generates
#     R.java for the app package and for every library package with resources,
#     plus the binary resource apk that Robolectric loads.
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${3:-$BASEDIR/target}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
GEN="$TARGET/generated-sources/aapt"
OUT="$TARGET/aapt"
# extra (non-AAR) library res folders, "dir:package dir:package ..."
EXTRA_RES_DIRS=${2:-}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT" "$TARGET/classes" "$TARGET/test-classes"

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

res_args=(-S "$APP_RES")
extra_pkgs=()

# project library res folders: higher priority than the AARs (like AGP: app > local libs > AARs)
for entry in $EXTRA_RES_DIRS; do
  res_args+=(-S "${entry%%:*}")
  extra_pkgs+=("${entry##*:}")
done

for scope in main test; do
  dest="$TARGET/classes"; [ "$scope" = test ] && dest="$TARGET/test-classes"
  for aar in "$TARGET/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      if unzip -Z1 "$jar" | grep '^META-INF/' >/dev/null; then
        unzip -qq -o "$jar" -x 'META-INF/*' -d "$dest"
      else
        unzip -qq -o "$jar" -d "$dest"
      fi
    done
    if [ "$scope" = main ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
      fi
      # every library whose R.txt is non-empty gets its own R class
      if [ -s "$dir/R.txt" ]; then
        extra_pkgs+=("$(pkg_of "$dir/AndroidManifest.xml")")
      fi
    fi
  done
done

pkgs=$(printf '%s\n' "${extra_pkgs[@]}" | sort -u | paste -sd: -)
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, extra packages: $pkgs"

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$pkgs" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

cp "$MANIFEST" "$OUT/AndroidManifest.xml"
echo "aapt: wrote $OUT/resources.ap_ and $(find "$GEN" -name R.java | wc -l) R.java files"
