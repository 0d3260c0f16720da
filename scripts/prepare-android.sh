#!/usr/bin/env bash
# Android side of the Maven build, run by maven-antrun-plugin at generate-sources (shared/GUIDE.md section 1):
#  1. target/src-view: src/main/java as hard links, less the files out-of-build.txt lists (the build's sources);
#  2. every AAR unpacked into target/aars/, the classes of its jars put in target/classes
#     (target/test-classes for the AARs that only tests use);
#  3. Debian's aapt makes R.java for the app and each library package, and target/resources.ap_,
#     from src/main/res and copies of the AARs' res/ fixed for aapt 1 (<id name>, android:lStar, @macro/);
#  4. target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target

# 1. The source view.
rm -rf "$t/src-view"
mkdir -p "$t"
cp -al src/main/java "$t/src-view"
if [ -f out-of-build.txt ]; then
  sed -E 's/#.*//; s/[[:space:]]+$//; /^$/d' out-of-build.txt | while IFS= read -r f; do rm -f "$t/src-view/$f"; done
fi

# 2. AARs, once per change of the pom.
if [ ! -f "$t/aars/.done" ] || [ pom.xml -nt "$t/aars/.done" ]; then
  rm -rf "$t/aars" "$t/aar-res"
  mkdir -p "$t/aars" "$t/aar-res" "$t/classes" "$t/test-classes"
  for aar in "$t"/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aars/$name
    unzip -q -o "$aar" -d "$dir"
    out=$t/classes
    [ -f "$t/aar-main/$name.aar" ] || out=$t/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      cp -r "$dir/res" "$t/aar-res/$name"
    fi
  done
  # aapt 1 knows neither <id name="x"/> in values, @id/ before its +id, android's attrs given a format, a fraction
  # in <dimen>, nor
  # android:lStar and the system colours of API 31, nor aapt 2's <macro>.
  rm -rf "$t"/aar-res/*/*-v31 "$t"/aar-res/*/*-v34
  find "$t/aar-res" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
    s#<id name="([^"]+)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
    s#\s*<attr name="android:lStar"\s*/>##g;
    s#\s*<item name="android:lStar">[^<]*</item>##g;
    s#\s+android:lStar="[^"]*"##g;
    s#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="$1"/>#g;
    s#="\@id/#="\@+id/#g;
    s#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="$1" type="dimen">$2</item>#g;'
  grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$t/aar-res" | sort -u \
    | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#\1\t\2#' >"$t/aar-res.macros" || true
  find "$t/aar-res" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    BEGIN { local $/ = "\n"; open(my $m, "<", "'"$t"'/aar-res.macros"); while (<$m>) { chomp; my ($k, $v) = split /\t/; $macro{$k} = $v } }
    s#\s*<macro name="[^"]+">[^<]*</macro>##g;
    s#\@macro/([A-Za-z0-9_]+)#exists $macro{$1} ? $macro{$1} : "\@macro/$1"#ge;'
  touch "$t/aars/.done"
fi

# 3. Resources: R.java for the app and every library package that has resources, and the resource table.
packages=$(for name in $(ls "$t/aar-res"); do
  sed -nE 's/.*package="([^"]+)".*/\1/p' "$t/aars/$name/AndroidManifest.xml" | head -n 1
done | sort -u | paste -sd: -)
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
args=(-S src/main/res)
for res in "$t"/aar-res/*; do args+=(-S "$res"); done
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$packages"
# androidx.core reads ColorStateListItem_android_lStar, which went with the dropped android:lStar: put the
# attribute (android.R.attr.lStar, API 31) back into that styleable of every R class, indices in id order.
find "$t/generated-sources/r" -name R.java -print0 | xargs -0 grep -lZ 'int\[\] ColorStateListItem = ' \
  | xargs -0 -r perl -0pi -e '
    my $lstar = 0x01010647;
    if (/int\[\] ColorStateListItem = \{([^}]*)\}/ && !/ColorStateListItem_android_lStar/) {
      my @ids = map { hex } ($1 =~ /0x([0-9a-fA-F]+)/g);
      my %old; while (/int ColorStateListItem_(\w+) = (\d+);/g) { $old{$1} = $ids[$2] }
      @ids = sort { $a <=> $b } (@ids, $lstar);
      my %pos; @pos{@ids} = (0 .. $#ids);
      my $array = join(", ", map { sprintf("0x%08x", $_) } @ids);
      s/(int\[\] ColorStateListItem = \{)[^}]*\}/$1\n            $array\n        }/;
      s/(int ColorStateListItem_(\w+) = )\d+;/$1 . $pos{$old{$2}} . ";"/ge;
      s/(\n(\s*)public static final int ColorStateListItem_android_alpha = \d+;)/$1\n$2public static final int ColorStateListItem_android_lStar = $pos{$lstar};/;
    }'

# 4. Robolectric's view of the app.
mkdir -p "$t/test-classes/com/android/tools"
{
  echo "android_resource_apk=$t/resources.ap_"
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_custom_package=top.solriza.yyp"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$base/src/main/assets"; fi
} >"$t/test-classes/com/android/tools/test_config.properties"
