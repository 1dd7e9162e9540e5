#!/usr/bin/env bash
# Run before Maven, which puts no AAR on a class path. An artifact named as a jar but served only as an
# AAR gets its classes.jar stored as that jar; the other AARs' classes go into target/classes; aapt links
# all resources into target/app.ap_ and writes the AARs' R classes (the app keeps its own R.java).
set -e
repo=${M2_REPO:-$HOME/.m2/repository}
while miss=$(mvn -B dependency:resolve | grep 'Could not resolve dependencies' |
  grep -oE '[[:alnum:]_.-]+:[[:alnum:]_.-]+:jar:[0-9][[:alnum:]_.-]*' | grep -v '^com.renmeno'); do
  for a in $miss; do
    IFS=: read -r g n t v <<< "$a"
    mvn -B -q dependency:get -Dtransitive=false -Dartifact="$g:$n:$v:aar"
    d=$repo/${g//.//}/$n/$v
    unzip -p "$d/$n-$v.aar" classes.jar > "$d/$n-$v.jar"
    rm -f "$d"/*.jar.lastUpdated
  done
done
rm -rf target
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p target/aar target/r target/classes
res=() pkgs=()
for f in $(tr ':' ' ' < target/classpath.txt); do
  aar=${f%.*}.aar
  [ -f "$aar" ] || continue
  d=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ "$f" = "$aar" ] && [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m -J target/r --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/app.ap_
rm target/r/com/renmeno/slipstream/vpn/R.java
javac -nowarn -d target/classes $(find target/r -name '*.java')
