#!/usr/bin/env bash
# Run by Maven at generate-sources (see pom.xml): puts the AARs' classes on the class paths,
# builds R and the resource package with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$(realpath -m "${1:-target}")
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar/x"

res_dirs=(-S src/main/res -S stubs/res)
packages=com.youth.banner
for aar in "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest="$target/aar/x/$name"
    classes="$target/test-classes"
    if [ -e "$target/aar/main/$name.aar" ]; then classes="$target/classes"; fi
    rm -rf "$dest" && mkdir -p "$dest" && unzip -qo "$aar" -d "$dest"
    for jar in "$dest"/classes.jar "$dest"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ "$classes" = "$target/classes" ] || continue
    if [ -d "$dest/res" ]; then
        # aapt1 knows no <id name="x"/> in values files
        find "$dest/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_dirs+=(-S "$dest/res")
        package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dest/AndroidManifest.xml" | head -n 1)
        packages="$packages:$package"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixtatra.community
EOF
