#!/bin/bash
# Android step of the Maven build (exec-maven-plugin, phase initialize). Input: target/aars.txt, the
# paths of all AAR dependencies, written just before by maven-dependency-plugin:build-classpath.
#  1. Robolectric: com/android/tools/test_config.properties -> manifest + resource APK (binary mode)
#  2. AARs: each unzipped to target/aar/<name>/; classes.jar (+ libs/*.jar) unzipped into
#     target/classes, the output directory, which kotlinc, javac and surefire all have on the class path
#  3. aapt (v1, Debian) compiles src/main/res + all AAR res/ against API 29's framework-res.apk into
#     target/resources.ap_; R.java for the app (all names, in package app.resource beside AppResIds)
#     and for each AAR package (its R.txt names)
# Usage: android-res.sh <basedir> <builddir> <framework-res.apk>
set -euo pipefail
BASE=$1; OUT=$2; FW=$3
AAR=$OUT/aar; GEN=$OUT/generated-sources/r; STAMP=$OUT/android-res.stamp; CLS=$OUT/classes
MANIFEST=$BASE/src/main/AndroidManifest.xml
unz() { if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
pkgof() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

# 1. always rewritten (cheap; absolute paths change when the checkout moves)
pkg=$(pkgof "$MANIFEST"); RPKG=app.resource
mkdir -p "$OUT/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$MANIFEST" "$OUT/resources.ap_" "$pkg" > "$OUT/test-classes/com/android/tools/test_config.properties"

# 2. only when the set of AARs changed (then stale classes go too) or target/classes was removed
tr ':' '\n' < "$OUT/aars.txt" | grep '\.aar$' | sort > "$OUT/aars.new"
if ! cmp -s "$OUT/aars.new" "$AAR/.list" || [ ! -f "$CLS/.aar-classes" ]; then
  rm -rf "$AAR" "$CLS" "$STAMP"; mkdir -p "$AAR" "$CLS"
  while read -r f; do     # <repo>/<group dirs>/<artifactId>/<version>/<artifactId>-<version>.aar
    d="$AAR/$(echo "$f" | awk -F/ '{print $(NF-3) "." $(NF-2) "-" $(NF-1)}')"; mkdir -p "$d"; unz "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$CLS"; done
  done < "$OUT/aars.new"
  rm -f "$CLS/META-INF/MANIFEST.MF"; touch "$CLS/.aar-classes"
  # AAR res is written for aapt2; aapt v1 needs: <item type="id"> for the <id/> shorthand; no format=
  # on an android: attr in a declare-styleable; <item type="dimen" format="fraction"> for 30% dimens;
  # @+id/x where a layout names @id/x before defining it; no android:lStar (API 31, androidx.core
  # >= 1.7: put back into R after aapt); no res for API 30+ (-v30..-v39: may name API 31+ framework res)
  grep -rqs '<attr name="android:lStar"' "$AAR"/*/res/values/ && touch "$AAR/.lstar"
  find "$AAR" -path '*/res/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e '/name="android:/ s/ format="[^"]*"//' -e '/<attr name="android:lStar"[[:space:]]*\/>/d' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' {} +
  find "$AAR" -path '*/res/*/*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  find "$AAR"/*/res -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
  mv "$OUT/aars.new" "$AAR/.list"
fi

# 3. only when the AARs, the manifest, res/, assets/ or this script changed
if [ -f "$STAMP" ] && [ -z "$(find "$MANIFEST" "$BASE/src/main/res" "$BASE/src/main/assets" "$0" \
      -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "android-res: up to date"; exit 0
fi
args=(-S "$BASE/src/main/res")                      # app res first: it wins over library res
for d in "$AAR"/*/; do [ -d "$d/res" ] && args+=(-S "$d/res"); done
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
rm -rf "$GEN" "$OUT/aapt-r"; mkdir -p "$GEN" "$OUT/aapt-r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FW" "${args[@]}" \
  -J "$OUT/aapt-r" -F "$OUT/resources.ap_" --output-text-symbols "$OUT"
rm -rf "$OUT/aapt-r"
# android:lStar (0x01010647) back into styleable ColorStateListItem: array sorted by id, indices shifted
[ -f "$AAR/.lstar" ] && awk -v S=ColorStateListItem -v A=android_lStar -v ID=0x01010647 '
  $1=="int[]" && $3==S { s=$0; sub(/.*\{ */, "", s); sub(/ *\}.*/, "", s); n=split(s, ids, /, */)
    p=0; out=""; for (i=1; i<=n; i++) if (ids[i] < ID) p++
    for (i=1; i<=n; i++) { if (i-1==p) out=out ID ", "; out=out ids[i] (i<n ? ", " : "") }
    if (p==n) out=out (n ? ", " : "") ID
    print "int[] styleable " S " { " out " }"; print "int styleable " S "_" A " " p; next }
  $1=="int" && $2=="styleable" && index($3, S "_")==1 && p!="" && $4>=p { $4=$4+1 }
  { print }' "$OUT/R.txt" > "$OUT/R.txt.new" && mv "$OUT/R.txt.new" "$OUT/R.txt"
rjava() {  # <package> <R.txt naming the fields to write>; values from aapt's target/R.txt
  mkdir -p "$GEN/${1//.//}"
  awk -v pkg="$1" '
    FNR==NR { k=$2" "$3; v[k]=substr($0, index($0, " "$3" ")+length($3)+2); next }
    { k=$2" "$3; if (!(k in v) || (k in done)) next; done[k]=1
      if (!($2 in body)) order[++n]=$2
      body[$2]=body[$2] "    public static final " $1 " " $3 " = " v[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (i=1;i<=n;i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$OUT/R.txt" "$2" > "$GEN/${1//.//}/R.java"
}
rjava "$RPKG" "$OUT/R.txt"; n=0
# BuildConfig beside R, as the Android build generates it (the app reads LOG_ENABLE)
printf 'package %s;\npublic final class BuildConfig {\n  public static final boolean LOG_ENABLE = false;\n}\n' "$RPKG" \
  > "$GEN/${RPKG//.//}/BuildConfig.java"
for d in "$AAR"/*/; do
  [ -s "$d/R.txt" ] || continue
  p=$(pkgof "$d/AndroidManifest.xml")
  [ -n "$p" ] && [ "$p" != "$RPKG" ] && rjava "$p" "$d/R.txt" && n=$((n+1))
done
touch "$STAMP"
echo "android-res: $(wc -l < "$AAR/.list") AARs; R.java for $RPKG and $n library packages"
