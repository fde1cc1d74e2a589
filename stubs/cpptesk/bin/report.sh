#!/bin/bash
# Stand-in for the toolkit's test report generator:
#   report.sh --dest=<folder> <trace file>
# writes <folder>/index.html. A trace is plain text, one test verdict a line:
#   <test> PASSED|FAILED [note]
# The report counts the verdicts and lists them. Exits non-zero when the trace cannot be read or
# has a line of another form.
dest= trace=
for arg; do
	case $arg in
	--dest=*) dest=${arg#--dest=} ;;
	*) trace=$arg ;;
	esac
done
if [ -z "$dest" ] || [ ! -f "$trace" ]; then
	echo "usage: report.sh --dest=<folder> <trace file>" >&2
	exit 2
fi
mkdir -p "$dest" || exit 1
awk -v title="$(basename "$trace")" '
function esc(s) {
	gsub(/&/, "\\&amp;", s); gsub(/</, "\\&lt;", s); gsub(/>/, "\\&gt;", s)
	return s
}
NF == 0 { next }
$2 != "PASSED" && $2 != "FAILED" { print "report.sh: line " NR " is not <test> PASSED|FAILED [note]" > "/dev/stderr"; bad = 1; exit 1 }
{
	note = $0
	sub(/^[ \t]*[^ \t]+[ \t]+[^ \t]+[ \t]*/, "", note)
	count[$2]++
	rows = rows "<tr><td>" esc($1) "</td><td>" $2 "</td><td>" esc(note) "</td></tr>\n"
}
END {
	if (bad) exit 1
	print "<html><head><title>Report: " esc(title) "</title></head><body>"
	print "<h1>Report: " esc(title) "</h1>"
	print "<p>Passed: " count["PASSED"] + 0 ", failed: " count["FAILED"] + 0 "</p>"
	print "<table border=\"1\"><tr><th>Test</th><th>Verdict</th><th>Note</th></tr>"
	printf "%s", rows
	print "</table></body></html>"
}' "$trace" > "$dest/index.html" || { rm -f "$dest/index.html"; exit 1; }
