#!/usr/bin/env bash
# Packages src/main/res, src/main/assets and the manifest with Debian's aapt into
# target/resources.ap_, pinning every resource id to its value in the committed R.java
# (res/values/public.xml, written here for the names that res/ defines), and writes the
# test_config.properties through which Robolectric loads that package.
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
target=$base/target
rjava=$base/src/main/java/com/soldenor/jwdg/R.java
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/res"
mkdir -p "$target"
cp -r "$base/src/main/res" "$target/res"

# type name: every resource that res/ defines
defined=$target/res-defined.txt
{
  for d in "$target"/res/*/; do
    t=$(basename "$d"); t=${t%%-*}
    [ "$t" = values ] && continue
    for f in "$d"*; do [ -f "$f" ] && { n=$(basename "$f"); echo "$t ${n%%.*}"; }; done
  done
  cat "$target"/res/values*/*.xml | tr '\n' ' ' | grep -oE '<(string|string-array|integer-array|array|color|dimen|style|attr|drawable|item)( [^>]*)?>' |
    sed -nE 's/^<(string|color|dimen|style|attr|drawable)[ >].*name="([^"]+)".*/\1 \2/p;
             s/^<(string-array|integer-array|array)[ >].*name="([^"]+)".*/array \2/p;
             s/^<item [^>]*type="([^"]+)"[^>]*name="([^"]+)".*/\1 \2/p;
             s/^<item [^>]*name="([^"]+)"[^>]*type="([^"]+)".*/\2 \1/p'
} | sort -u > "$defined"

# type name id: every resource of R.java
awk '/public static final class [a-z]+ \{/ { t=$5; next }
     t != "" && t != "styleable" && /public static final int [A-Za-z0-9_]+ = 0x/ {
       n=$5; v=$7; sub(/;.*/, "", v); print t, n, v }' "$rjava" > "$target/r-ids.txt"

missing=$(awk 'NR==FNR { r[$1" "$2]=1; next } !(($1" "$2) in r)' "$target/r-ids.txt" "$defined")
if [ -n "$missing" ]; then
  echo "aapt.sh: res/ defines resources that R.java lacks:" >&2; echo "$missing" >&2; exit 1
fi

mkdir -p "$target/res/values"
awk 'NR==FNR { d[$1" "$2]=1; next }
     FNR==1 { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
     $1=="id" { print "  <item type=\"id\" name=\"" $2 "\"/>" }
     $1=="id" || (($1" "$2) in d) { print "  <public type=\"" $1 "\" name=\"" $2 "\" id=\"" $3 "\"/>" }
     END { print "</resources>" }' "$defined" "$target/r-ids.txt" > "$target/res/values/public.xml"

aapt package -f -M "$base/src/main/AndroidManifest.xml" -S "$target/res" -A "$base/src/main/assets" \
  -I "$framework" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.soldenor.jwdg
EOF
