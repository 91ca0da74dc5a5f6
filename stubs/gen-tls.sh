#!/usr/bin/env bash
# Part of the backend stand-in (stubs/): makes the self-signed certificate its HTTPS server uses.
# Generates a self-signed server keystore and a matching truststore (PKCS12) for the stub HTTPS server.
# Usage: gen-tls.sh OUT_DIR PASSWORD    (idempotent: does nothing if both files exist)
set -euo pipefail
out=${1:?out dir}; pass=${2:?password}
[ -f "$out/server.p12" ] && [ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"; rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=tv-api.example" \
  -ext "SAN=dns:tv-api.example,dns:api.example,dns:apps.vendor.example,dns:api.vendor.example,dns:oauth.vendor.example,dns:portal.example,dns:proxy.example,dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pass" -keypass "$pass"
keytool -exportcert -rfc -alias stub -keystore "$out/server.p12" -storepass "$pass" -file "$out/server.crt"
keytool -importcert -noprompt -alias stub -file "$out/server.crt" \
  -storetype PKCS12 -keystore "$out/truststore.p12" -storepass "$pass"
