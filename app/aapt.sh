#!/usr/bin/env bash
# Makes R (the app's and each library's) and target/resources.ap_ from src/main/res and the
# unpacked AARs' resources. $1: the framework-res.apk that aapt compiles against.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
root=$app/..
args=() packages=()
for dir in "$root"/deps/target/unpacked/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
mkdir -p "$app/target/generated-sources/r"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$1" \
    -S "$root/src/main/res" "${args[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$app/target/generated-sources/r" -F "$app/target/resources.ap_"
