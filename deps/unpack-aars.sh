#!/usr/bin/env bash
# Unzips every AAR in target/aar into target/unpacked/<name>, merges its classes.jar and libs/*.jar
# into target/classes, and rewrites the few resources that aapt v1 rejects.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf unpacked && mkdir -p unpacked classes
for aar in aar/*.aar; do
    dir=unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d classes
    done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
done
