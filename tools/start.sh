#!/usr/bin/env bash
# Starts the app as its users' host runs it: builds it, starts the server replacement from stubs/,
# launches the manifest's launcher activity under Robolectric (the app's host here), lets it
# settle, writes target/screen.png and prints the texts on screen.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
java stubs/server/NavamsaServer.java 8089 &
SERVER=$!
trap 'kill $SERVER' EXIT
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false | grep -v '^\[INFO\]'
