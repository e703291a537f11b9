#!/bin/sh
# Compiles the whole tree (profile "all", or PROFILE=start for the start's closure, errors don't stop the build) and prints what is left:
# error counts by area and by file, then the errors themselves of the files under an optional prefix.
#   sh src/build/errors.sh [path-prefix, e.g. com/zaltatro/apmlib] [build dir, default target-all]
# The full log stays in <build dir>/errors.log.
PREFIX=${1:-}
B=${2:-target-all}
mkdir -p "$B"
mvn -B -o -P${PROFILE:-all} compile -DbuildDir="$B" > "$B/errors.log" 2>&1 || mvn -B -P${PROFILE:-all} compile -DbuildDir="$B" > "$B/errors.log" 2>&1
grep -E '^\[(ERROR|WARNING)\] /.*\.java:\[[0-9]+,[0-9]+\]' "$B/errors.log" | grep '^\[ERROR\]' \
  | sed -E 's#^\[ERROR\] .*/(src/main/java|stubs)/##' > "$B/errors.txt"
echo "errors: $(wc -l < "$B/errors.txt")"
echo "== by area"
sed -E 's#^((com|org|de|cn|[a-z]+)/[a-z0-9_]+/[a-z0-9_]+(/[a-z0-9_]+)?)/.*#\1#' "$B/errors.txt" | sort | uniq -c | sort -rn | head -60
echo "== by file"
sed -E 's#:\[.*##' "$B/errors.txt" | sort | uniq -c | sort -rn | head -${TOP:-40}
if [ -n "$PREFIX" ]; then
  echo "== errors under $PREFIX"
  awk -v p="$PREFIX" '
    /^\[ERROR\] \/.*\.java:\[/ { show = index($0, "/" p) > 0 }
    /^\[(INFO|WARNING)\]/ { show = 0 }
    show' "$B/errors.log"
fi
