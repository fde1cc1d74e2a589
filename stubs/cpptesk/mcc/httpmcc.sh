#!/bin/bash
# Stand-in for the toolkit's MCC test server start script. It takes its settings as the
# arguments --port=, --confdir=, --cluster= and --testrunsdir= (the folders relative to this mcc/
# folder), reports a bad setting on stderr at once, and runs the stand-in server httpmcc.py on
# this machine in its place. It runs nothing remote.
cd "$(dirname "$0")" || exit 1
arguments=("$@")
setting() {
	printf '%s\n' "${arguments[@]}" | sed -n "s/^--$1=//p"
}
port=$(setting port) confdir=$(setting confdir) cluster=$(setting cluster) testrunsdir=$(setting testrunsdir)
if [ -z "$port" ] || [ -z "$confdir" ] || [ -z "$cluster" ] || [ -z "$testrunsdir" ]; then
	echo "httpmcc: --port, --confdir, --cluster and --testrunsdir must all be set" >&2
	exit 1
fi
if [ ! -d "$confdir" ]; then
	echo "httpmcc: no configurations folder $confdir" >&2
	exit 1
fi
mkdir -p "$testrunsdir" || exit 1
exec python3 httpmcc.py --port="$port" --confdir="$confdir" --cluster="$cluster" --testrunsdir="$testrunsdir"
