#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (it puts none on a class path) and makes R and the resource apk with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
mkdir -p aar classes test-classes generated-sources/r
others=() packages=()
for f in aar-files/*.aar; do
    n=$(basename "$f" .aar) d=aar/$(basename "$f" .aar)
    out=classes
    case $n in androidx.*) out=test-classes ;; esac
    if [ ! -d "$d" ]; then
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$out"
        done
    fi
    case $n in com.android.support.design|com.android.support.appcompat-v7) ;; *) [ -d "$d/res" ] && others+=(-S "$d/res") ;; esac
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S ../src/main/res -S aar/com.android.support.design/res -S aar/com.android.support.appcompat-v7/res "${others[@]}" \
    -J generated-sources/r --extra-packages "$extra" -F resources.ap_
