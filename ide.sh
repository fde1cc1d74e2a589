#!/bin/bash
# Starts the Eclipse IDE workbench with the plug-in installed, from the bundles that the test run
# of `mvn -f releng verify` resolved, with the toolkit stand-ins of stubs/ as CPPTESK_HOME and
# VERITOOL_HOME and Debian's Icarus Verilog. Usage: ./ide.sh [workspace folder]
set -e
cd "$(dirname "$0")"
here=$PWD
tested=tests/target/work/configuration/config.ini
conf=target/ide/configuration
mkdir -p $conf
bundles=$(sed -n 's/^osgi.bundles=//p' $tested | tr ',' '\n' \
	| grep -vE 'tycho|junit|opentest4j|apiguardian|/tests$' \
	| sed 's/\(org.eclipse.equinox.event-[^/]*jar\)$/\1@start/' | paste -sd, -)
cat > $conf/config.ini <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.configuration.cascaded=false
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.pluginCustomization=$here/releng/plugin_customization.ini
INI
framework=$(sed -n 's/^osgi.framework=file\\:\(.*\)/\1/p' $tested)
export CPPTESK_HOME=$here/stubs/cpptesk VERITOOL_HOME=$here/stubs/veritool ICARUS_HOME=/usr
exec java -jar "$framework" -clean -configuration $conf -data "${1:-$here/target/ide/workspace}"
