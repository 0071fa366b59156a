#!/bin/bash
# Puts the classes of each AAR in folder $1 into the class folder $2: Maven puts no AAR on a class path.
set -e
mkdir -p "$2"
src=$(cd "$1" && pwd)
dest=$(cd "$2" && pwd)
for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    tmp="${aar%.aar}"
    mkdir -p "$tmp"
    (cd "$tmp" && jar xf "$aar" classes.jar)
    (cd "$dest" && jar xf "$tmp/classes.jar")
done
