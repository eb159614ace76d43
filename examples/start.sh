#!/usr/bin/env bash
# Starts the example host: bash examples/start.sh <game folder> [datapack folder...] < commands
# Builds the project first when it has not been built yet.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -f target/classpath.txt ] || [ ! -d target/classes/com ]; then
  mvn -q -B -DskipTests package >&2
fi
exec java -Djava.awt.headless=true -cp "target/classes:$(cat target/classpath.txt)" \
  com.github.elneza.starquest.example.ExampleHost "$@"
