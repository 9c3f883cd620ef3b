#!/bin/sh
# Builds the native image library into the folder given (target/native): run by the Maven build.
# Usage: build.sh OUTDIR JAVA_HOME
set -e
out=$1; jhome=$2
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" \
    -o "$out/libcom.galdalix.nativeimage.so" "$(dirname "$0")/nativeimage.c" -lpng -ltiff
# The free OCR engine is looked up on java.library.path with its language data beside it
# (free.ocr.GaldalixOCR): link the installed tesseract and its data into the same folder.
if tess=$(command -v tesseract); then
    ln -sf "$tess" "$out/tesseract"
    for f in /usr/share/tesseract-ocr/*/tessdata/*.traineddata; do [ -e "$f" ] && ln -sf "$f" "$out/"; done
    for d in /usr/share/tesseract-ocr/*/tessdata/configs; do [ -d "$d" ] && ln -sfn "$d" "$out/configs"; done
fi
true
