#!/usr/bin/env bash
# RabbitMQ from Debian on 127.0.0.1:5672 (node rabbit@localhost, epmd and distribution on loopback
# too), started as the rabbitmq user without systemd, since the package's own start may fail in a
# container. The tests log in as guest, which the broker allows from loopback only.
# Idempotent; runs as root. To stop: rabbitmqctl -n rabbit@localhost stop
set -euo pipefail
if ! command -v rabbitmq-server >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y rabbitmq-server
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/5672) 2>/dev/null; }
if ! up; then
  su rabbitmq -s /bin/sh -c 'cd /var/lib/rabbitmq && ERL_EPMD_ADDRESS=127.0.0.1 epmd -daemon && \
    ERL_EPMD_ADDRESS=127.0.0.1 RABBITMQ_NODENAME=rabbit@localhost RABBITMQ_NODE_IP_ADDRESS=127.0.0.1 \
    RABBITMQ_NODE_PORT=5672 RABBITMQ_SERVER_ADDITIONAL_ERL_ARGS="-kernel inet_dist_use_interface {127,0,0,1}" \
    setsid /usr/sbin/rabbitmq-server >/var/log/rabbitmq/console.log 2>&1 < /dev/null &'
fi
for i in $(seq 1 60); do
  up && exit 0
  sleep 1
done
echo "RabbitMQ did not start; see /var/log/rabbitmq" >&2
exit 1
