#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aar
# (and target/aar-test), puts their classes on the class path, then lets Debian's aapt write R
# for the app and every library with resources, and the resources APK that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
cd "$target"
mkdir -p classes test-classes generated-sources/r
res=()
packages=()
for dir in aar/*/ aar-test/*/; do
    [ -d "$dir" ] || continue
    (cd "$dir" && unzip -qo ./*.aar)
    out=classes
    case "$dir" in aar-test/*) out=test-classes ;; esac
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
    if [ "$out" = classes ] && [ -d "${dir}res" ]; then
        # aapt 29 rejects the <id name="x"/> shorthand that some libraries use.
        find "${dir}res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "${dir}res")
    fi
    if [ "$out" = classes ] && [ -s "${dir}R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J generated-sources/r \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "$extra" -I "$framework" -F app.apk
