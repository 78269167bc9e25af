#!/bin/sh
# Run by Maven in generate-sources, after dependency:copy-dependencies has put every AAR
# (transitive ones too) under target/aar/<scope>/. It
#  1. unpacks each AAR, and its classes.jar into target/classes (test-scoped AARs: target/test-classes),
#     which Maven already puts on the compile and test class paths;
#  2. runs aapt once: R.java for the app and for each library whose classes use their own R, plus
#     target/resources.apk, which Robolectric loads.
set -e
cd target
res= pk=
for a in aar/*/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  case $a in aar/test/*) unzip -qo $d/classes.jar -d test-classes; continue;; esac
  unzip -qo $d/classes.jar -d classes
  if [ -d $d/res ]; then
    find $d/res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +  # aapt 1 has no <id>
    res="$res -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  unzip -p $d/classes.jar | grep -aq "$(echo $p | tr . /)/R[$]" && pk=$pk:$p
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  --extra-packages ${pk#:} -J generated-sources/r -F resources.apk
