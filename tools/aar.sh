#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar/{main,test}: their classes go onto the class
# paths, their resources and packages into one aapt run, which makes R and the resource apk.
set -euo pipefail
t=target
res=(-S src/main/res)
pkgs=com.ObviMex
for kind in main test; do
    out=$t/classes; [ $kind = test ] && out=$t/test-classes
    mkdir -p "$out"
    for aar in "$t"/aar/$kind/*/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aar-x/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ $kind = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res+=(-S "$dir/res")
            pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        fi
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.ap_
