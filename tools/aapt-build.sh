#!/usr/bin/env bash
# Explode the AARs copied by maven-dependency-plugin, put their classes on the
# class path (target/classes resp. target/test-classes), compile all res/ with
# Debian's aapt (v1) into R.java (app + every library package) and a binary
# resources.ap_, and write Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=${2:-$BASE/target}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
# optional: comma-separated AAR file-name prefixes (groupId.artifactId) of pre-AndroidX
# (android.support.*) libraries to rewrite with jetifier, and the dir holding jetifier's jars
JETIFY=${3:-}
JETIFIER_LIB=${4:-$T/jetifier}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

X=$T/aar-exploded
GEN=$T/generated-sources/r
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

unjar() { # unjar ZIP DESTDIR  (uses the JDK's jar tool, always present)
  (cd "$2" && jar xf "$1")
}

res_args=(-S "$BASE/src/main/res")
pkgs=()
declare -A main_aar=()
for aar in "$T"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar); main_aar[$n]=1
  for pre in ${JETIFY//,/ }; do
    if [[ $n == "$pre"-* ]]; then
      mkdir -p "$T/aar-jetified"
      java -cp "$JETIFIER_LIB/*" "$BASE/tools/Jetify.java" "$aar" "$T/aar-jetified/$n.aar"
      aar=$T/aar-jetified/$n.aar; echo "jetified $n"
    fi
  done
  d=$X/$n; mkdir -p "$d"; unjar "$aar" "$d"
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$T/classes"
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && unjar "$j" "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt 1 rejects: <id name="x"/> in values -> <item type="id" .../>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id #<item type="id" #g' -e 's#</id>#</item>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # aapt2 accepts forward @id/ references inside a layout, aapt 1 needs @+id/
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
  # library package = package attribute of its manifest; it needs an R class
  # only if it has symbols (non-empty R.txt)
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
done
# test-only AARs (e.g. androidx.test:monitor from Robolectric): classes only
for aar in "$T"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar); [ -n "${main_aar[$n]:-}" ] && continue
  d=$X/test/$n; mkdir -p "$d"; unjar "$aar" "$d"
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$T/test-classes"
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && unjar "$j" "$T/test-classes"; done
done
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# the keyboard code also reads R through these packages of its own
pkgs+=(com.android.inputmethod.latin com.bytedance)
extra=$(IFS=:; echo "${pkgs[*]}")
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FW" -J "$GEN" ${extra:+--extra-packages "$extra"} \
  --output-text-symbols "$T" \
  -F "$T/resources.ap_"
set +x

app_pkg=$(tr '\n' ' ' < "$MANIFEST" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$app_pkg
EOF
echo "aapt-build: ${#pkgs[@]} library R packages, $(find "$GEN" -name R.java | wc -l) R.java files"
