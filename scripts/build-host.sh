#!/usr/bin/env bash
# Does for this host what the Android build would: puts each AAR's classes on the class path,
# links the module's res/ with the AARs' res/ through Debian's aapt (R classes for the module and
# every library package), tells Robolectric where the linked resources are, and builds the native
# library kyp with CMake, beside a libopencv_java4.so that leads to Debian's libopencv_java460.so.
set -euo pipefail
target=target
classes=$target/classes
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$classes" "$target/aar" "$target/generated-sources/r" "$target/native"

res_dirs=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir" 'classes.jar' 'AndroidManifest.xml' 'res/*' 2>/dev/null || true
  if [[ $name == opencv-* ]]; then
    # Only the loader classes: its org.opencv.core must not shadow Debian's.
    unzip -q -o "$dir/classes.jar" -d "$classes" 'org/opencv/android/OpenCVLoader*' \
      'org/opencv/android/StaticHelper*' 'org/opencv/android/*LoaderCallback*' \
      'org/opencv/android/InstallCallbackInterface*' 'org/opencv/android/AsyncServiceHelper*' \
      'org/opencv/engine/*'
    continue
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ]; then
    # aapt2's <id> tag and re-typed android: attributes, in the form Debian's aapt reads.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=org.torbevel.kypsdk
PROPS

export JAVA_HOME="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
cmake -S src/main/cpp -B "$target/cmake" -DCMAKE_BUILD_TYPE=Release \
  -DCMAKE_LIBRARY_OUTPUT_DIRECTORY="$PWD/$target/native" > "$target/cmake.log"
cmake --build "$target/cmake" -j 2 >> "$target/cmake.log"
ln -sf /usr/lib/jni/libopencv_java460.so "$target/native/libopencv_java4.so"
