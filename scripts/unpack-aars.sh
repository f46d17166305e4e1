#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars/<scope>: classes.jar into
# target/classes (test scope: target/test-classes), and compiles all resources with aapt into the R
# classes (target/generated-sources/r) and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
RES_ARGS=()
PACKAGES=()
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-unpacked
for aar in $T/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    # Unpacked once; a later build finds the stamp and keeps what is there.
    if [ ! -f "$dir.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ] && [ "$scope" != provided ]; then
            if [ "$scope" = test ]; then out=$T/test-classes; else out=$T/classes; fi
            unzip -q -o "$dir/classes.jar" -d "$out"
        fi
        touch "$dir.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$EXTRA"
