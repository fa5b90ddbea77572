#!/bin/bash
# Makes R (app and library packages) and the resource package that Robolectric reads.
# Usage: aapt.sh BASEDIR AAR_UNPACKED_DIR R_OUT_DIR AP_OUT FRAMEWORK_RES
set -e
base=$1; aars=$2; rdir=$3; ap=$4; fw=$5
args=(-S "$base/src/main/res")
pkgs=()
for d in "$aars"/*/; do
  # androidx.core's resources are support-compat's again (aapt refuses their attrs twice): its R
  # comes from those
  [ -d "$d/res" ] && [[ $d != */androidx.core.core-* ]] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
mkdir -p "$base/src/main/assets" "$rdir"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  "${args[@]}" -A "$base/src/main/assets" --extra-packages "$extra" -J "$rdir" -F "$ap"
