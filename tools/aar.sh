#!/bin/bash
# Unpacks the support library aars that Maven copied into target/aar: their classes go into
# target/classes (so javac and the tests see them), and one aapt call compiles their res/
# together with the app's, writing R for the app and for every library package
# (target/generated-sources/r) and the resource table target/resources.ap_ that Robolectric loads.
# aars that only the tests need (target/aar-test) give their classes to target/test-classes.
# Run from the project root (the pom does that in generate-sources).
set -euo pipefail

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
    command -v "$tool" >/dev/null || { echo "aar.sh: $tool is missing (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "aar.sh: $FRAMEWORK is missing (apt-get install -y android-framework-res)" >&2; exit 1; }

# unpack AAR DIR CLASSES: unzips AAR into DIR and its jars into CLASSES.
unpack() {
    rm -rf "$2"
    mkdir -p "$2" "$3"
    unzip -q -o "$1" -d "$2"
    for jar in "$2"/classes.jar "$2"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$3"
    done
    return 0
}

mkdir -p target/generated-sources/r
res_args=()
packages=()
for aar in target/aar/*.aar; do
    dir=target/aar/unpacked/$(basename "$aar" .aar)
    unpack "$aar" "$dir" target/classes
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done

# aars needed by the tests only (Robolectric's androidx.test): their classes go to target/test-classes.
for aar in target/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    [ -f "target/aar/$(basename "$aar")" ] && continue
    unpack "$aar" "target/aar/unpacked-test/$(basename "$aar" .aar)" target/test-classes
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    "${assets[@]}" \
    -I "$FRAMEWORK" \
    -J target/generated-sources/r \
    --extra-packages "$extra" \
    -F target/resources.ap_
