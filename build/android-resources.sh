#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin), from the project's root.
#   main: unpacks each .aar of target/aars/main, puts its classes into target/classes,
#         and runs Debian's aapt over src/main/res and the aars' res folders, which makes
#         every R class (target/generated-sources/r) and target/resources.ap_.
#   test: puts the classes of the test-only aars into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=${1:-main}
target=target
framework=/usr/share/android-framework-res/framework-res.apk
# The project's own packages that import an R class.
project_packages=com.sybenex.sdk.community.ui:com.sybenex.arc:com.sybenex.sdk.community.ui.plugin.bladeandsoul2

unpack() { # aar, folder, classes folder
  rm -rf "$2"; mkdir -p "$2" "$3"
  unzip -q -o "$1" -d "$2"
  for jar in "$2"/classes.jar "$2"/libs/*.jar; do
    # exit 11: the jar has no META-INF to leave out
    [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$3" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  return 0
}

if [ "$mode" = test ]; then
  for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] && continue
    unpack "$aar" "$target/aar-unpacked/test/$(basename "$aar" .aar)" "$target/test-classes"
  done
  exit 0
fi

command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

res_args=(-S src/main/res)
packages=$project_packages
for aar in "$target"/aars/main/*.aar; do
  dir="$target/aar-unpacked/main/$(basename "$aar" .aar)"
  unpack "$aar" "$dir" "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not read the <id name="x"/> shorthand.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages="$packages:$package"
done

# The SDK's own assets (the community UI's themes).
[ -d src/main/assets ] && res_args+=(-A src/main/assets)

# The game's assets under test (Robolectric reads assets from target/resources.ap_ only).
[ -d src/test/assets ] && res_args+=(-A src/test/assets)

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
