#!/usr/bin/env bash
# Run by Maven (generate-sources), from the project root, after the AARs are copied to
# target/aars and target/aars-test. Links src/main/res with the AARs' resources through aapt2
# into target/res.apk and the R classes (target/generated-sources/r), and unzips the AARs'
# classes onto the class paths, since Maven puts no AAR there.
set -euo pipefail
T=target
mkdir -p "$T/flat" "$T/classes" "$T/test-classes" "$T/assets"
rm -rf "$T/generated-sources/r"
for a in "$T"/aars/*.aar "$T"/aars-test/*.aar; do
  test -d "${a%.aar}" || unzip -qo "$a" -d "${a%.aar}"
done
# android:lStar is an API 31 attribute that the API 29 framework below lacks.
sed -i '/<attr name="android:lStar"\/>/d' "$T"/aars/core-1.*/res/values/values.xml
flats=() pkgs=()
for d in "$T"/aars/*/; do
  n=$(basename "$d")
  for j in "$d"classes.jar "$d"libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    aapt2 compile --dir "$d/res" -o "$T/flat/$n.flata"
    flats+=(-R "$T/flat/$n.flata")
  fi
done
for d in "$T"/aars-test/*/; do
  if [ -d "$T/aars/$(basename "$d")" ]; then continue; fi
  for j in "$d"classes.jar "$d"libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/test-classes"; fi; done
done
aapt2 compile --dir src/main/res -o "$T/flat/app.flata"
aapt2 link -o "$T/res.apk" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml "${flats[@]}" -R "$T/flat/app.flata" --auto-add-overlay \
  --java "$T/generated-sources/r" --non-final-ids \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
