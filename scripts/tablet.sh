#!/usr/bin/env bash
# Builds the app and runs it in Robolectric from a terminal (TabletRunner): one command a line on
# standard input, for example: bash scripts/tablet.sh < commands.txt
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.createActivityContexts=true \
    --add-opens=java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath)" fr.rendatro.elipse.derireader.TabletRunner
