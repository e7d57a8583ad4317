#!/usr/bin/env bash
# Starts the launcher under Robolectric with its stand-ins and prints what the screens show.
# Arguments go to Maven, e.g. -Dlogin.name=teacher01 -Dlogin.password=123456 to log in.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/redis.sh
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
