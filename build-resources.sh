#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes.jar goes on the class path
# (target/classes, or target/test-classes for androidx.test), and their res/ is compiled by aapt
# together with src/main/res into target/app.ap_, with an R class for the app and for each AAR.
set -euo pipefail
cd "$(dirname "$0")"
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=() packages=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    classes="$out/classes"
    [[ $name == androidx.test* ]] && classes="$out/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -q -o "$jar" -d "$classes"
    done
    [[ $name == androidx.test* ]] && continue
    [[ -d $dir/res ]] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/app.ap_" -J "$out/generated-sources/r"
echo "android_resource_apk=$PWD/$out/app.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
