#!/bin/bash
# Starts the stand-ins (mosquitto, the stand-in server in-process) and the app under Robolectric,
# from its launcher activity, and prints the screen that it reaches.
set -euo pipefail
cd "$(dirname "$0")/.."
pgrep -x mosquitto >/dev/null || /usr/sbin/mosquitto -p 1883 -d
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -DredirectTestOutput=false 2>&1 | grep -vE "WARN: Android SDK 3[67]"
