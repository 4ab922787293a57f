#!/usr/bin/env bash
# Starts the app as its users' host runs it: builds it and runs AppStart, which starts the server
# replacement from stubs/ (unless one already serves 127.0.0.1:8089), launches the manifest's
# launcher activity under Robolectric (the app's host here), lets it settle, writes
# target/screen.png and prints the texts on screen.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false | grep -v '^\[INFO\]'
