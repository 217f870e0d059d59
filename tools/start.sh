#!/usr/bin/env bash
# Starts the app under Robolectric against the stand-ins of stubs/ (see com.telritec.stubs.Launch):
# with no argument the launcher, else the activity class named. Pictures land in target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dactivity="${1:-}"
cat target/screens/screens.txt
