#!/bin/bash
# Stand-in for the toolkit's FSM graph renderer:
#   graphviz.sh --format=<bmp|gif|jpg|png> <graph file> <image>
# renders the graph file (Graphviz DOT text) into the image with Graphviz's dot; exits non-zero
# on failure.
format= graph= image=
for arg; do
	case $arg in
	--format=*) format=${arg#--format=} ;;
	*) if [ -z "$graph" ]; then graph=$arg; else image=$arg; fi ;;
	esac
done
if [ -z "$format" ] || [ ! -f "$graph" ] || [ -z "$image" ]; then
	echo "usage: graphviz.sh --format=<bmp|gif|jpg|png> <graph file> <image>" >&2
	exit 2
fi
exec dot -T"$format" "$graph" -o "$image"
