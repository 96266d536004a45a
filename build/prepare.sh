#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs, links the resources with Debian's aapt,
# and lays out the sources to compile: src/main/java and stubs/android, less pending.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. The sources of the build.
rm -rf "$T/build-src"
mkdir -p "$T/build-src"
cp -r src/main/java/. "$T/build-src/"
[ -d stubs/android ] && cp -r stubs/android/. "$T/build-src/"
{ grep -v -e "^#" -e "^\s*$" pending.txt || true; } | while read -r f; do rm -f "$T/build-src/$f"; done

# 2. The AARs: classes into target/classes, res rewritten for aapt1.
mkdir -p "$T/classes" "$T/aar"
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$T/classes"
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
      s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g;
      s/<macro name="[^"]*">[^<]*<\/macro>//g;
      s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
  fi
  rm -f "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA "$T"/classes/META-INF/*.DSA "$T"/classes/module-info.class
  touch "$dir/.done"
done

# 3. Resources: R for the app and every library package, and the resource APK for Robolectric.
args=(); pkgs=()
for dir in "$T"/aar/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/build-src" \
  -F "$T/resources.ap_" --min-sdk-version 21

# 4. Robolectric's view of the app, and its own AARs' classes.
mkdir -p "$T/test-classes/com/android/tools"
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] && unzip -qq -o -p "$aar" classes.jar > "$T/test.jar" && unzip -qq -o "$T/test.jar" -d "$T/test-classes"
done
rm -f "$T/test.jar"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=me.zennovex.galachat
EOF

# 5. TLS for the stand-in web server: a key for the *.example hosts, and a trust store that the
#    tests' JVM uses (-Djavax.net.ssl.trustStore in surefire's argLine). Made once per target/.
TLS="$T/stub-tls"
if [ ! -f "$TLS/trust.p12" ]; then
  rm -rf "$TLS"; mkdir -p "$TLS"
  san=$(awk '$1=="127.0.0.1"{for(i=2;i<=NF;i++) printf "dns:%s,", $i}' stubs/hosts)
  keytool -genkeypair -keystore "$TLS/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit \
    -alias web -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in web server" \
    -ext "SAN=${san%,}" >/dev/null 2>&1
  keytool -exportcert -keystore "$TLS/server.p12" -storepass changeit -alias web -file "$TLS/web.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$TLS/trust.p12" -storetype PKCS12 -storepass changeit \
    -alias web -file "$TLS/web.cer" >/dev/null 2>&1
fi
