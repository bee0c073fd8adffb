#!/bin/bash
# Android part of the Maven build (generate-sources): puts the classes of the unpacked .aar files
# on the compile classpath, runs Debian's aapt over the app's and the aars' resources (R.java and
# the resource apk that Robolectric reads), and compiles the JNI libraries for the host with gcc.
set -euo pipefail
JAVA_HOME_DIR="$1"
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/native $T/test-classes/com/android/tools

res_args=()
packages=()
for file in $T/aars/*.aar; do
    aar=$T/aars/$(basename "$file" .aar)/
    if [ ! -d "$aar" ]; then
        unzip -qo "$file" -d "$aar"
        # Debian's aapt (Android 10) reads <item type="id"> but not the newer <id> tag,
        # and its framework has no android:lStar (API 31)
        find "$aar" -path '*/res/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' -e 's#android:lStar#lStar#g' {} +
    fi

    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || true
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        res_args+=(-S "$aar"res)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
    fi
done
# Robolectric's own test aars (androidx.test): their classes go on the test classpath only
for file in $T/test-aars/*.aar; do
    unzip -p "$file" classes.jar > $T/test-aars/classes.jar
    unzip -qo $T/test-aars/classes.jar -x 'META-INF/*' -d $T/test-classes 2>/dev/null || true
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I $FRAMEWORK \
    --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_

for c in src/main/cpp/*.c; do
    [ -f "$c" ] || continue
    gcc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
        "$c" -o "$T/native/lib$(basename "$c" .c).so" -lm
done

B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$B/$T/resources.ap_
android_custom_package=com.telririx.brainidphoto
PROPS
