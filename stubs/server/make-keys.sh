#!/bin/bash
# Stand-in study server's TLS key (stubs/server): makes, if missing, <dir>/server.p12 (self-signed key
# pair for the four study-server host names and 127.0.0.1) and <dir>/truststore.p12 (its certificate).
# Usage: make-keys.sh <dir> [<java.home>]   (store passwords: changeit)
set -e
dir=$1
kt=keytool
[ -x "$2/bin/keytool" ] && kt=$2/bin/keytool
[ -f "$dir/server.p12" ] && [ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.crt"
"$kt" -genkeypair -alias studyserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=study-server.example \
  -ext SAN=dns:study-server.example,dns:study.example,dns:research-api.example,dns:sensq-server.example,ip:127.0.0.1 \
  -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit
"$kt" -exportcert -rfc -alias studyserver -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
"$kt" -importcert -noprompt -alias studyserver -file "$dir/server.crt" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass changeit
