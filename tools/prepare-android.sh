#!/usr/bin/env bash
# Called by the Maven build (pom.xml, generate-sources). It prepares what Maven can't do for an
# Android app:
#  1. copies src/main/java, less the files named in left-out.txt, to target/gen-src/java, the
#     source folder that kotlinc and javac compile;
#  2. unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
#     target/classes (test-scope AARs, from target/aars-test, to target/test-classes; the AARs
#     of target/aars-classes-only give their classes alone);
#  3. runs aapt over src/main/res and the AARs' res/ folders: R for the app and every AAR
#     package, and the resource APK that Robolectric loads, with the assets (the databases
#     built from src/main/sqlite and the files of src/main/assets);
#  4. writes com/android/tools/test_config.properties for Robolectric;
#  5. compiles the Kotlin files of target/gen-src/java into target/classes, with the Java sources
#     beside them in view, so that javac then finds the Kotlin classes.
set -euo pipefail
BASE=$(cd "$1" && pwd)
T=$BASE/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

# 1. sources less the left-out list (exact paths, or folders ending in /)
rm -rf "$T/gen-src/java"; mkdir -p "$T/gen-src/java"
(cd "$BASE/src/main/java" && find . -type f | sed 's|^\./||' | sort) |
  awk 'FILENAME == ARGV[1] { sub(/[ \t\r]+$/, ""); if ($0 != "" && $0 !~ /^#/) out[$0] = 1; next }
       { keep = !($0 in out); p = $0
         while (keep && sub(/[^\/]*\/?$/, "", p) && p != "") if (p in out) keep = 0
         if (keep) print }' "$BASE/left-out.txt" - > "$T/gen-src/files.txt"
tar -C "$BASE/src/main/java" -cf - -T "$T/gen-src/files.txt" | tar -C "$T/gen-src/java" -xf -

# 2. AARs
unpack() { # $1: folder of .aar files, $2: where their classes go
  local aar name
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "$T/aar/$name"; mkdir -p "$T/aar/$name"
    unzip -q -o "$aar" -d "$T/aar/$name"
    for jar in "$T/aar/$name/classes.jar" "$T/aar/$name"/libs/*.jar; do
      # exit 11: a jar with nothing but META-INF (support-v4 is only a POM of its parts)
      if [ -e "$jar" ]; then unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
    done
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/aars-classes-only" "$T/classes"
unpack "$T/aars-test" "$T/test-classes"

# 3. resources
RES=(-S "$BASE/src/main/res"); PKGS=com.allevan.summertime
for d in "$T"/aar/*/; do
  name=$(basename "$d")
  [ -e "$T/aars/$name.aar" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); PKGS="$PKGS:$pkg"; fi
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"$BASE/tools/make-database.sh" "$BASE"
# the app's own assets join the databases in the one assets folder that aapt and Robolectric read
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/assets/"
ASSETS=()
[ -d "$T/assets" ] && ASSETS=(-A "$T/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$T/generated-sources/r" \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" \
  --extra-packages "$PKGS" -F "$T/resources.ap_"

# 4. Robolectric's configuration
mkdir -p "$T/test-classes/com/android/tools" "$T/assets"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.allevan.android.goevent
PROPS

# 5. Kotlin (kotlinc from target/kotlinc, copied there by maven-dependency-plugin)
# kotlinc writes to a folder of its own: with target/classes as both its output and its class
# path, it can't see the nested classes there (the support library's supertypes go missing).
# The platform's nullability annotations are read as they were in the SDK the code was written
# against, where they weren't there: as platform types.
rm -rf "$T/kotlin-classes"
if [ -n "$(find "$T/gen-src/java" -name '*.kt' | head -1)" ]; then
  java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -nowarn \
    -Xnullability-annotations=@android.annotation:ignore \
    -jvm-target 17 -module-name goevent -cp "$T/classes:$(cat "$T/compile-classpath.txt")" -d "$T/kotlin-classes" \
    "$T/gen-src/java" "$BASE/stubs" "$T/generated-sources/r"
  cp -r "$T/kotlin-classes/." "$T/classes/"
fi
