#!/bin/bash
# Makes the stand-in server's key pair and a trust store holding its certificate (run from the project root):
#   target/stub/server.p12  key pair for every host name of stubs/server/hosts, localhost and 127.0.0.1 (PKCS12, pass changeit)
#   target/stub/trust.p12   trust store for the test JVM (PKCS12, pass changeit)
#   target/stub/server.crt  the certificate (PEM), e.g. for curl --cacert
# Nothing is made again when the files are there. No key is committed.
set -e
dir=target/stub
mkdir -p "$dir"
san=$(sed -n 's/^127\.0\.0\.1[[:space:]]*//p' stubs/server/hosts | tr -s ' \t' '\n' | sed '/^$/d;s/^/dns:/' | paste -sd, -)
san="$san,dns:localhost,ip:127.0.0.1"
if [ ! -f "$dir/server.p12" ]; then
  rm -f "$dir/trust.p12" "$dir/server.crt"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.eventapp.example, O=Conference stand-in" -ext "SAN=$san" \
    -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
fi
if [ ! -f "$dir/server.crt" ]; then
  keytool -exportcert -rfc -alias standin -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -file "$dir/server.crt"
fi
if [ ! -f "$dir/trust.p12" ]; then
  keytool -importcert -noprompt -alias standin -file "$dir/server.crt" \
    -keystore "$dir/trust.p12" -storetype PKCS12 -storepass changeit
fi
