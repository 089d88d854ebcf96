#!/usr/bin/env bash
# Prepares the Android parts Maven can't: unpacks the AARs (jetifying the support-library ones), puts their
# classes into target/classes, makes R and the resource apk with aapt, and the file host's key store.
# Arguments: target directory, framework-res.apk, jetifier classpath, key store password.
set -euo pipefail
target=$1 framework=$2 jetifier_cp=$3 password=$4
libs=$target/libs aars=$target/aar classes=$target/classes
mkdir -p "$aars" "$classes" "$target/generated-sources/r" "$target/tmp"

# Support-library code, rewritten once to AndroidX.
jetify_args=()
for lib in "$libs"/glide-*.jar "$libs"/core-0.9.6.0.aar "$libs"/library-1.4.2.aar; do
    out=$target/jetified/$(basename "$lib")
    [ -f "$out" ] || jetify_args+=("$lib" "$out")
done
if [ ${#jetify_args[@]} -gt 0 ]; then
    mkdir -p "$target/jetified"
    java -cp "$jetifier_cp" build/Jetify.java "${jetify_args[@]}"
fi

res_args=() packages=()
for aar in "$libs"/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$target/jetified/$name.aar" ] && aar=$target/jetified/$name.aar
    dir=$aars/$name
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 doesn't know the <id name="x"/> shorthand.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        done
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
unzip -q -o "$target/jetified/$(basename "$libs"/glide-*.jar)" -d "$classes" -x 'META-INF/*'
# Robolectric's own AAR dependencies, for the tests.
for aar in "$target"/test-libs/*.aar; do
    unzip -q -o -p "$aar" classes.jar > "$target/tmp/classes.jar"
    unzip -q -o "$target/tmp/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -J "$target/generated-sources/r" \
    --custom-package com.melmevel.wallpapers --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/app.ap_"

# The file host's TLS key, for the two host names the app fetches from; the tests' JVM trusts it.
if [ ! -f "$target/filehost.p12" ]; then
    keytool -genkeypair -alias filehost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=files.sample-studio.example \
        -ext san=dns:files.sample-studio.example,dns:wallpaper-images.example \
        -keystore "$target/filehost.p12" -storetype PKCS12 -storepass "$password" -keypass "$password" 2>/dev/null
fi
