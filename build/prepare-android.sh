#!/usr/bin/env bash
# Build step for what Maven cannot do for an Android app: it puts the classes of the AARs that
# maven-dependency-plugin copied into target/aar on the class path (main ones into target/classes,
# test-only ones into target/test-classes), makes R with Debian's aapt for the app and, with the
# AARs' ids, for each library package, and writes the file through which Robolectric finds the
# resources and the manifest.
set -euo pipefail
base=$1
target=$base/target
rm -rf "$target/aar/unpacked" "$target/aar/res" "$target/aar/ids.txt"
mkdir -p "$target/aar/unpacked" "$target/aar/res/values" "$target/classes" "$target/test-classes" \
    "$target/generated-sources/r" "$target/test-classes/com/android/tools"
packages=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/unpacked/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    destination=$target/test-classes
    [ -e "$target/aar/main/$name.aar" ] && destination=$target/classes
    [ -f "$dir/classes.jar" ] && (cd "$destination" && jar xf "$dir/classes.jar")
    [ -f "$dir/R.txt" ] && grep '^int id ' "$dir/R.txt" >> "$target/aar/ids.txt" || true
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk '{ print $3 }' "$target/aar/ids.txt" | sort -u | sed 's/.*/    <item type="id" name="&"\/>/'
    echo '</resources>'
} > "$target/aar/res/values/ids.xml"
rm -f "$target/aar/ids.txt"
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S "$target/aar/res" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=dorlaren.coachwcl.mobile
PROPERTIES
