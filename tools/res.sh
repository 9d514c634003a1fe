#!/bin/bash
# Unpacks the AARs copied to target/aar, links all res with aapt, writes R classes and Robolectric's test_config.
set -e
cd "$(dirname "$0")/.."
FR=/usr/share/android-framework-res/framework-res.apk
P=cu.laufer.pagoxmovil.pv B=$PWD/target
G=$B/generated-sources/r W=$B/aarx T=com/android/tools
rm -rf "$W" "$G"; mkdir -p "$W/x/values" "$G" "$B/classes" "$B/assets"
S=() K=
for a in "$B"/aar/material-*.aar $(ls "$B"/aar/*.aar | grep -v /material-); do
  d=$W/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$B/classes"; done
  rm -rf "$d"/res/*-v3[0-9]*; [ -d "$d/res" ] && S+=(-S "$d/res")
  K+=" $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done; rm -f "$B/classes/module-info.class"
echo '<resources><attr name="android_lStar" format="float"/></resources>' > "$W/x/values/a.xml"
# aapt v1 fixes: inline @macro, <id> as <item type=id>, no format on android: attrs, fraction dimens, no android:lStar, @id -> @+id in layouts
find "$W" -path '*/res/*' -name '*.xml' | perl -e '
my @f=<STDIN>; chomp @f; my %m;
for (grep m{/values[^/]*/}, @f) { open F,$_; local $/; my $t=<F>; $m{$1}=$2 while $t=~m{<macro name="([^"]+)">([^<]*)</macro>}g }
for my $f (@f) { open F,$f; local $/; my $t=<F>; close F; my $o=$t;
  $t=~s{\@macro/([\w.]+)}{$m{$1}}g;
  if ($f=~m{/values[^/]*/}) {
    $t=~s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
    $t=~s{<id name=}{<item type="id" name=}g; $t=~s{</id>}{</item>}g;
    $t=~s{(<attr\b[^>]*name="android:[^>]*)}{my $x=$1; $x=~s/\s+format="[^"]*"//; $x}ge;
    $t=~s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
    $t=~s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar"/>}g;
  } elsif ($f=~m{/layout[^/]*/}) { $t=~s{"\@id/}{"\@+id/}g }
  if ($t ne $o) { open F,">",$f; print F $t; close F } }'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -S "$W/x" \
  -I $FR -J "$G" -F "$B/resources.ap_"
R=$G/${P//.//}/R.java
sed -i 's/public static final class/public static class/' "$R"
C=$(sed -n 's/.*public static class \([a-z_]*\).*/\1/p' "$R")
for k in $(echo $K | tr ' ' '\n' | sort -u); do
  [ "$k" = $P ] && continue
  mkdir -p "$G/${k//.//}"
  { echo "package $k; public final class R {"; for c in $C; do echo "public static class $c extends $P.R.$c {}"; done; echo "}"; } > "$G/${k//.//}/R.java"
done
for d in classes test-classes; do mkdir -p "$B/$d/$T"
  printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n' \
    "$B/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$B/assets" $P > "$B/$d/$T/test_config.properties"
done
rm -rf "$W" "$B/aar"
