#!/usr/bin/env bash
# Runs the example against a local Solid server (started and stopped by run-tests.sh).
exec bash "$(dirname "$0")/../run-tests.sh" -q -pl example -am -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
