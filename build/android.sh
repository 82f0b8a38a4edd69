# Android build steps that Maven has no plugin for here: run by exec-maven-plugin at generate-sources.
# Unpacks the AARs (jetifying the two pre-AndroidX ones) into target/classes, links the resources
# with Debian's aapt into R classes and target/resources.ap_, and writes Robolectric's test config,
# the fleet API stand-in's key (also the client's trust store) and the hosts file.
set -e
cd "$(dirname "$0")/.."
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/jetified" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

if [ ! -f "$T/jetifier.cp" ]; then
    mvn -q -f build/jetifier.xml dependency:build-classpath -Dmdep.outputFile="$T/jetifier.cp"
fi
java -cp "$(cat "$T/jetifier.cp")" build/Jetify.java \
    "$T/aars/library.aar" "$T/jetified/library.aar" \
    "$T/aars/floatingactionbutton.aar" "$T/jetified/floatingactionbutton.aar"
cp "$T"/jetified/*.aar "$T/aars/"

RES="-S src/main/res"
PACKAGES=""
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$T/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$dir/res" ]; then
        RES="$RES -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        PACKAGES="$PACKAGES:$package"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" $RES \
    -J "$T/generated-sources/r" --extra-packages "${PACKAGES#:}" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
CONFIG

if [ ! -f "$T/fleet.p12" ]; then
    keytool -genkeypair -keystore "$T/fleet.p12" -storepass beaverfleet -alias fleet -keyalg RSA \
        -dname CN=api.fleet.example -validity 3650 \
        -ext san=dns:api.fleet.example,dns:cdn.service.example,dns:cdn.tracker.example
fi
echo "127.0.0.1 localhost api.fleet.example cdn.service.example cdn.tracker.example" > "$T/hosts"
