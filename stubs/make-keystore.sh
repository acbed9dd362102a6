#!/bin/sh
# Regenerates stubs/keystore.jks (password changeit): one self-signed key whose certificate names
# every host in stubs/hosts. The stand-in backend serves HTTPS with it, and the JVM that runs the
# app trusts it (-Djavax.net.ssl.trustStore=stubs/keystore.jks -Djavax.net.ssl.trustStorePassword=changeit).
set -e
cd "$(dirname "$0")"
san=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' hosts)ip:127.0.0.1
rm -f keystore.jks
keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=backend.example, OU=stand-in backend" -ext "SAN=$san" \
  -storetype JKS -keystore keystore.jks -storepass changeit -keypass changeit
echo "stubs/keystore.jks made for: $san"
