#!/usr/bin/env bash
# Scompatta le AAR copiate in target/aar: le classi in target/classes (quelle di androidx.test
# in target/test-classes), poi una sola chiamata ad aapt genera R per l'app e per ogni libreria
# e il pacchetto risorse target/res.apk che legge Robolectric.
set -e
risorse=""
pacchetti=""
for aar in target/aar/*.aar; do
    cartella=${aar%.aar}
    rm -rf "$cartella"
    unzip -q -o "$aar" -d "$cartella"
    if [ -f "$cartella/classes.jar" ]; then
        case $(basename "$aar") in
            androidx.test*) destinazione=target/test-classes ;;
            *) destinazione=target/classes ;;
        esac
        mkdir -p "$destinazione"
        unzip -q -o "$cartella/classes.jar" -x 'META-INF/*' -d "$destinazione"
    fi
    if [ -d "$cartella/res" ]; then risorse="$risorse -S $cartella/res"; fi
    if [ -s "$cartella/R.txt" ]; then
        pacchetti="$pacchetti:$(grep -o 'package="[^"]*"' "$cartella/AndroidManifest.xml" | cut -d'"' -f2)"
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $risorse \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "${pacchetti#:}" -F target/res.apk
