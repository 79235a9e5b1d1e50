# Build step (run in target/ by the pom): unzips each AAR's classes, then links the app's and the AARs' resources with aapt into R and resources.ap_
set -e
res= pkgs=
for a in aars/*.aar; do
  d=aar/$(basename $a .aar); rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  c=classes; case $a in *monitor*|*espresso*) c=test-classes;; esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $c
  [ -d $d/res ] && res="$res -S $d/res" && pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
mkdir -p r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ --extra-packages ${pkgs#:}
