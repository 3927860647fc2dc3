#!/bin/sh
# Stand-in for the disc burning program named by burnFolderAppPathname in REClientBurn.properties.
# Arguments: folder to burn, burner id, target folder that plays the disc
# (default: $HOME/burned-discs/<burner id>). Copies the folder's content there; the exit code is
# 0 on success, as the viewer expects.
folder="$1"
burner="${2:-STANDIN}"
target="${3:-$HOME/burned-discs/$burner}"
[ -d "$folder" ] || { echo "no such folder: $folder" >&2; exit 2; }
mkdir -p "$target" || exit 3
cp -R "$folder"/. "$target"/ || exit 4
echo "burned $folder to $target"
