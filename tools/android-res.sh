#!/usr/bin/env bash
# Does what the Android Gradle plugin would: unpacks the AARs that Maven copied into target/,
# puts their classes where javac and surefire find them, and runs Debian's aapt once for the
# app's R, every library's R and the resources apk that Robolectric reads.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # aar file, directory its classes go to
    local name dir
    name=$(basename "$1" .aar)
    dir="$T/aar/$name"
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$2" -x 'META-INF/*'
    done
    true
}

res_args=()
packages=()
for aar in "$T"/aar-files/*.aar; do
    unpack "$aar" "$T/classes"
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither of these aapt2-era forms, and API 29's framework has no lStar
        # (androidx.core's R gets it back as an alias below).
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"\/>/d' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/test-aar-files/*.aar; do
    # Robolectric's own AARs; the app's are already unpacked above.
    [ -f "$T/aar-files/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" ${extra:+--extra-packages "$extra"}

# ColorStateListInflaterCompat reads android:lStar, which no resource here sets; it reads lStar.
grep -rl 'ColorStateListItem_lStar' "$T/generated-sources/r" | xargs -r sed -i -E \
    's/^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/'

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.mirotia.aermatic
PROPS
