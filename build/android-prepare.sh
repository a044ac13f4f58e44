#!/usr/bin/env bash
# Build step run by maven-antrun (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# merges their classes into one jar for the class paths, and has Debian's aapt compile the app's resources
# with every library's res into R classes (one per library package) and a resource apk for Robolectric.
# Arguments: the build directory (target) and the app's package.
set -euo pipefail
target=$1
package=$2
base=$(cd "$target/.." && pwd)
aars=$target/aar
rm -rf "$aars" "$target/android-classes" "$target/generated-sources/r"
mkdir -p "$aars" "$target/android-classes" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=()
while IFS= read -r file; do
    dir=$aars/$(echo "${file#$target/aar-files/}" | tr '/' '_')
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$file")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/android-classes" && jar xf "$jar")
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages+=("$pkg")
    # androidx.core's font attributes clash with the support library's: its package gets R, not its res.
    case "$file" in */androidx/core/*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
done < <(find "$target/aar-files" -name '*.aar' | sort)
rm -rf "$target/android-classes/META-INF"
(cd "$target/android-classes" && jar cf "$target/android-libs.jar" .)

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$package" | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
