#!/bin/bash
# Starts the app in Robolectric: bash build/start.sh [START_PAGE] [system|x5|camera]
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dpage="${1:-}" -Dmode="${2:-system}"
