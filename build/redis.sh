#!/usr/bin/env bash
# Starts Redis on 127.0.0.1:6379 (the class-online lookup's default address) unless it runs.
set -eu
redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1 ||
  redis-server --port 6379 --bind 127.0.0.1 --daemonize yes --save '' --appendonly no
