#!/bin/bash
# Build step run by Maven in generate-sources (from the project folder):
# puts the AARs' classes on the class path, makes R with aapt and the
# campus server stand-in's https key store.
set -e
framework_res="$1"
target=target
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/aar-x" "$target/generated-sources/r"

# unpack one AAR into target/aar-x/<name>; copy its classes into the given folder
unpack() {
    local aar="$1" into="$2" name
    name=$(basename "$aar" .aar)
    rm -rf "$target/aar-x/$name" "$target/aar-x/.jar"
    mkdir -p "$target/aar-x/$name" "$target/aar-x/.jar"
    unzip -q -o "$aar" -d "$target/aar-x/$name"
    for jar in "$target/aar-x/$name/classes.jar" "$target/aar-x/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/aar-x/.jar"
    done
    rm -rf "$target/aar-x/.jar/META-INF"
    cp -r "$target/aar-x/.jar/." "$into/"
}

res_args=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir="$target/aar-x/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$target"/aar/all/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/aar-test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework_res" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/app.ap_"

# https key store of the campus server stand-in, and the trust store the test JVM gets
if [ ! -f "$target/campus-trust.p12" ]; then
    hosts=$(awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' stubs/hosts)
    rm -f "$target/campus-server.p12"
    keytool -genkeypair -keystore "$target/campus-server.p12" -storetype PKCS12 -storepass changeit \
        -alias campus -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=campus.example" \
        -ext "SAN=${hosts%,}" >/dev/null 2>&1
    keytool -exportcert -keystore "$target/campus-server.p12" -storepass changeit -alias campus \
        -file "$target/campus.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -keystore "$target/campus-trust.p12" -storetype PKCS12 \
        -storepass changeit -alias campus -file "$target/campus.crt" >/dev/null 2>&1
fi
