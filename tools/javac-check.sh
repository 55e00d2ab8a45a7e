#!/usr/bin/env bash
# Developer aid: compiles the given source files alone (others resolved from src/main/java and stubs/java)
# against the build's class path, into a throw-away folder. Run `mvn -q initialize` once first.
set -uo pipefail
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
out=$(mktemp -d)
javac -nowarn -Xmaxerrs 2000 -encoding UTF-8 -d "$out" -implicit:none \
  -cp "target/classes:$(cat target/cp.txt)" \
  -sourcepath "src/main/java:stubs/java:target/generated-sources/r" "$@"
rc=$?
rm -rf "$out"
exit $rc
