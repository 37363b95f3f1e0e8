# Makes target/app.apk and R from src/main/res and the AARs in target/dependency; R and their classes go to target/classes.
set -e
cd target
s= p=
for f in dependency/*.aar; do
  a=${f%.aar}
  unzip -qo $f -d $a
  unzip -qo $a/classes.jar -d classes
  [ -f $a/res/values/values.xml ] || continue
  sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/' $a/res/values/values.xml
  s="$s -S $a/res"
  p="$p:$(grep -o 'package="[^"]*' $a/AndroidManifest.xml | cut -c10-)"
done
mkdir -p gen
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $s \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${p#:} -J gen -F app.apk
javac -d classes $(find gen -name R.java)
