# Run in target/: unzips the AARs and links the resources.
for a in dependency/*.aar; do
  d=aar/$(basename $a .aar); mkdir -p $d r; unzip -qo $a -d $d
  case $a in *monitor*|*espresso*) c=test-classes;; *) c=classes;; esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $c
  [ -d $d/res ] && res="$res -S $d/res" pkgs="$pkgs:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ --extra-packages ${pkgs#:}
