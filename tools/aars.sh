#!/usr/bin/env bash
# Build step that Maven runs in generate-sources: Maven puts no AAR on a class path, so this
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
# target/classes (compile AARs) or target/test-classes (test AARs), and makes R and
# target/resources.ap_ with Debian's aapt from src/main/res and the AARs' resources.
set -e
cd "$(dirname "$0")/.."
t=target

unpack() { # $1: compile or test, $2: the class folder that receives the AARs' classes
    mkdir -p "$2"
    for aar in "$t/aars/$1"/*.aar; do
        d="$t/aars/unpacked-$1/$(basename "$aar" .aar)"
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack compile "$t/classes"
unpack test "$t/test-classes"

# The app's resources go first (first wins); then each AAR that has values, with its package,
# so that aapt writes the R class that AAR's own code uses.
args=(-S src/main/res)
packages=()
for values in $(ls -d "$t"/aars/unpacked-compile/*/res/values | sort); do
    d="${values%/res/values}"
    args+=(-S "$d/res")
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
