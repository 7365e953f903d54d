#!/usr/bin/env bash
# Builds the bundled schedule databases from their SQL text: src/main/sqlite/schedule_<code>.sql
# becomes <target>/assets/schedule_<index>.sqlite, where <index> is the language's position in
# BuildConfig.LANGUAGE_CODE (the name GOSQLiteProvider copies the asset by).
# Usage: tools/make-database.sh <project folder>   (needs sqlite3: apt-get install sqlite3)
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
OUT=$BASE/target/assets
command -v sqlite3 >/dev/null || { echo "sqlite3 is missing: apt-get install sqlite3" >&2; exit 1; }

CODES=$(sed -n 's/.*LANGUAGE_CODE = "\([^"]*\)".*/\1/p' "$BASE/src/main/java/com/allevan/android/goevent/BuildConfig.java")
mkdir -p "$OUT"
index=0
for code in ${CODES//;/ }; do
  sql=$BASE/src/main/sqlite/schedule_$code.sql
  db=$OUT/schedule_$index.sqlite
  rm -f "$db"
  sqlite3 -bail "$db" < "$sql"
  index=$((index + 1))
done
