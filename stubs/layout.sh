#!/usr/bin/env bash
# Stand-in for BelbeDex's Windows install under C:\cygwin.
# Usage: layout.sh [--fresh] RUN_FOLDER COMMAND [ARG...]
# Makes RUN_FOLDER, unless it exists and --fresh is not given: there the folder `C:\cygwin\normapi`
# holds each file of normapi/ under the name the code builds for it ('\' for '/'), and multi-bleu.perl;
# bin/ holds the tool stand-ins and Debian's perl under the names the code runs. Then runs COMMAND in
# RUN_FOLDER with bin/ first on PATH.
set -euo pipefail
stubs=$(cd "$(dirname "$0")" && pwd)
if [ "$1" = --fresh ]; then
    shift
    rm -rf "$1"
fi
run=$1
shift
if [ ! -d "$run" ]; then
    mkdir -p "$run/C:\\cygwin\\normapi" "$run/bin"
    (cd "$stubs/../normapi" && find . -type f) | while read -r f; do
        f=${f#./}
        cp "$stubs/../normapi/$f" "$run/C:\\cygwin\\normapi/${f//\//\\}"
    done
    ln -s "$stubs/moses" "$run/bin/C:\\cygwin\\mosesdecoder-master\\bin\\moses"
    ln -s /usr/bin/perl "$run/bin/C:\\cygwin\\bin\\perl"
    ln -s "$stubs/ngram-count" "$stubs/cmd" "$run/bin/"
    # getBLEU hands perl this path, relative to the folder the tool runs in
    ln -s "$stubs/multi-bleu.perl" "$run/C:\\cygwin\\normapi/C:\\cygwin\\mosesdecoder-master\\scripts\\generic\\multi-bleu.perl"
fi
cd "$run"
PATH="$PWD/bin:$PATH" exec "$@"
