# Run by Maven in the initialize phase: puts the AARs' classes on the class paths and links their
# resources with the manifest into the resource APK and R classes that Robolectric and the AARs read.
set -e
cd target
unpack() { # $1: folder of AARs, $2: classes folder
  mkdir -p "$2"
  for aar in aar/$1/*.aar; do
    dir=aar/$1/$(basename "$aar" .aar)
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
    if [ -d "$dir/res" ]; then
      grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/'
      res="$res -S $dir/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  done
}
unpack main classes
unpack test test-classes
mkdir -p r-src
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -M ../src/main/AndroidManifest.xml $res \
  -I aar/main/android-all-14-robolectric-10818077.jar -F resources.apk -J r-src
javac -nowarn -d classes $(find r-src -name '*.java')
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.apk" \
  > test-classes/com/android/tools/test_config.properties
