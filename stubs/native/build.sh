#!/usr/bin/env bash
# Builds the stand-in for the native barcode library MsBarcodeReaderIF (see MsBarcodeReaderIF.c)
# into target/native/libMsBarcodeReaderIF.so. MsDecoder loads it with
# System.loadLibrary("MsBarcodeReaderIF"), so the JVM needs -Djava.library.path=<repo>/target/native.
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall \
  -I "$jdk/include" -I "$jdk/include/linux" \
  -o target/native/libMsBarcodeReaderIF.so stubs/native/MsBarcodeReaderIF.c
