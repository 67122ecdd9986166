#!/bin/bash
# generate-sources step: put every AAR's classes on the class path and build R + the resource apk.
# Args: <basedir> <target dir> <framework-res.apk>
set -euo pipefail
BASE=$1; T=$2; FW=$3
AARS=$T/aars; CLS=$T/classes; GEN=$T/generated-sources/r; AP=$T/app-resources.ap_
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$CLS" "$GEN" "$AARS"

# 0. unzip each copied .aar into target/aars/<file name>/ (only when new or changed)
for f in "$T"/aar-files/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    # aapt v1 fix-up: a styleable that re-declares a framework attr with a format
    # (<attr format="float" name="android:alpha"/>) is an error for aapt v1; drop the format.
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    # aapt v1 fix-up: android:lStar (API 31) is unknown to framework-res (API 29)
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
  fi
done

# 1. AAR classes.jar (and libs/*.jar) -> target/classes, so javac and surefire see them
stamp=$T/aar-classes.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$AARS" -newer "$stamp" -name classes.jar -print -quit)" ]; then
  for d in "$AARS"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$CLS"; fi
    done
  done
  rm -f "$CLS/module-info.class"; touch "$stamp"
fi

# 1b. ch.boye.httpclientandroidlib: the served Apache HttpClient 4.5 and HttpCore, relocated (stubs/httpclientandroidlib.rules)
for j in "$T"/relocate/*.jar; do
  out=$T/relocated/$(basename "$j")
  if [ ! -f "$out" ] || [ "$j" -nt "$out" ]; then mkdir -p "$T/relocated"
    java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process "$BASE/stubs/httpclientandroidlib.rules" "$j" "$out"
    unzip -qo "$out" -d "$CLS" -x 'META-INF/*'
  fi
done

# 2. res dirs of the AARs, and which AAR packages need an R class
RES=(-S "$BASE/src/main/res"); FULLR=()
declare -A PKG_RTXT=()
for d in "$AARS"/*/; do
  [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] && RES+=(-S "${d}res")
  p=$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  [ -z "$p" ] || [ "$p" = com.meltelin ] && continue
  if [ -f "${d}R.txt" ]; then PKG_RTXT[$p]+=" ${d}R.txt"; elif [ -n "$(ls -A "${d}res" 2>/dev/null)" ]; then FULLR+=("$p"); fi
done

# 3. aapt v1: the app's R.java (every symbol, final ids), R.txt, and the resource apk
rm -rf "$GEN" "$T/rtxt"; mkdir -p "$GEN" "$T/rtxt"
EXTRA=()
[ ${#FULLR[@]} -gt 0 ] && EXTRA=(--extra-packages "$(printf '%s\n' "${FULLR[@]}" | sort -u | paste -sd: -)")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${EXTRA[@]}" -A "$BASE/src/main/assets" \
  -I "$FW" -J "$GEN" -F "$AP" --output-text-symbols "$T/rtxt"

# 3b. each library package gets an R class holding only the symbols in its AAR's R.txt,
#     with the app's final values (as the Android Gradle plugin does); keeps javac input small
for p in "${!PKG_RTXT[@]}"; do
  out=$GEN/${p//.//}/R.java; mkdir -p "$(dirname "$out")"
  awk -v pkg="$p" '
    FNR==NR { k=$2" "$3; app[k]=$0; next }             # app R.txt: "int[] styleable X { ... }"
    { k=$2" "$3; if (k in app && !(k in seen)) { seen[k]=1; l=app[k]; t=$2; n=split(l,f," ");
        typ=f[1]; name=f[3]; val=substr(l, index(l, name)+length(name)+1);
        if (typ=="int[]") { gsub(/[{}]/,"",val); body[t]=body[t] "    public static final int[] " name " = {" val "};\n" }
        else body[t]=body[t] "    public static final int " name " = " val ";\n"; } }
    END { print "package " pkg ";\npublic final class R {";
          for (t in body) print "  public static final class " t " {\n" body[t] "  }";
          print "}" }' "$T/rtxt/R.txt" ${PKG_RTXT[$p]} > "$out"
done

# 3b'. the first commit's androidx/recyclerview/R.java holds values aapt v1 cannot give, so both copies stay out of
#      the main compile (one exclusion pattern covers every source root) and this generated one is compiled here
javac -nowarn -d "$CLS" "$GEN/androidx/recyclerview/R.java"

# 3c. AIDL interfaces (src/main/aidl) -> Java, with Debian's aidl
AIDL_OUT=$T/generated-sources/aidl; rm -rf "$AIDL_OUT"; mkdir -p "$AIDL_OUT"
if [ -d "$BASE/src/main/aidl" ]; then
  command -v aidl >/dev/null || { echo "aidl missing: apt-get install aidl" >&2; exit 1; }
  for f in $(grep -lE '^\s*(oneway\s+)?interface' -r "$BASE/src/main/aidl" --include='*.aidl'); do
    aidl -I "$BASE/src/main/aidl" -o "$AIDL_OUT" "$f"
  done
fi

# 4. Robolectric reads this from the test class path
mkdir -p "$CLS/com/android/tools"
cat > "$CLS/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$AP
android_custom_package=com.meltelin
P
echo "aapt.sh: ${#PKG_RTXT[@]} library R classes from R.txt, ${#FULLR[@]} full (no R.txt), R generated in $GEN, resources in $AP"
