#!/usr/bin/env bash
# Called by the pom (generate-sources): opens the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes on the class path, makes their resources acceptable to Debian's aapt (v1), runs aapt over
# the app's and the libraries' resources (R classes into target/main-src, resource APK for Robolectric) and writes
# the test_config.properties through which Robolectric finds that APK.
set -euo pipefail
T=$1
ROOT=$(pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"
rm -rf "$T/aar"
res_dirs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$ROOT/$aar")
    case "$name" in
        monitor-*|espresso-idling-resource-*) classes="$T/test-classes" ;;
        *) classes="$T/classes" ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$ROOT/$jar")
    done
    # keep the Kotlin module files: kotlinc finds top-level functions (the -ktx extensions) through them
    [ -d "$classes/META-INF" ] && find "$classes/META-INF" -type f ! -name "*.kotlin_module" -delete
    if [ -d "$dir/res" ]; then
        # (1) <id name="X"/> -> <item type="id" name="X"/>; (2) no format on android: attrs; (3) @id/ -> @+id/ in layouts
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_dirs+=(-S "$dir/res")
    fi
done
packages=com.app.payangelpro:app:app.camera:core:sdk:com.wellenix.mjcs
packages=$packages:androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget
packages=$packages:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime
packages=$packages:androidx.lifecycle.viewmodel:androidx.preference:androidx.recyclerview:androidx.savedstate
packages=$packages:androidx.transition:androidx.viewpager2:com.airbnb.lottie:com.google.android.material:pl.droidsonroids.gif
packages=$packages:com.google.android.exoplayer2.core
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_dirs[@]}" "${assets[@]}" --extra-packages "$packages" \
    -J "$T/main-src" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/$T/resources.ap_
android_custom_package=com.app.payangelpro
PROPS
