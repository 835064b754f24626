#!/usr/bin/env bash
# Starts the app under Robolectric: ./start.sh [ACTIVITY_CLASS] [key=value ...]; writes target/screen.png.
cd "$(dirname "$0")"
activity=${1:-}; shift || true
extras=$(IFS=,; echo "$*")
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dactivity="$activity" -Dextras="$extras"
