#!/usr/bin/env bash
# Unpacks each AAR of aar-files/ into aars/<name>/ and its classes into classes/ (run in target/).
set -euo pipefail
mkdir -p aars classes
for aar in aar-files/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../../$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd classes && jar xf "../$jar")
    done
done
rm -rf classes/META-INF
