#!/usr/bin/env bash
# Starts the Eclipse IDE that pom.xml assembles from Maven Central bundles, with the RedStar plug-in
# in it, building what is missing first. Settings (environment):
#   REDSTAR_PORT   the plug-in's HTTP port (default 8765)
#   WORKSPACE      the workspace folder (default ~/redstar-workspace)
#   DISPLAY        the X display; when unset, an Xvfb display is started and stopped with Eclipse
#   EXTRA_BUNDLES  more bundles (absolute paths, space-separated) to install beside the plug-in
#   JAVA_OPTS      more options for the JVM that runs Eclipse
set -eu
ide=$(cd "$(dirname "$0")" && pwd)
eclipse=$ide/target/eclipse
plugins=$eclipse/plugins
if ! ls "$plugins"/redstar-eclipse-*.jar >/dev/null 2>&1; then
	(cd "$ide/.." && mvn -B -q -DskipTests package)
fi

# Jars that are no OSGi bundles (or import packages that no bundle here has) are wrapped as bundles:
# a symbolic name and version, every package exported, the rest found through DynamicImport-Package.
for jar in "$plugins"/*.jar; do
	manifest=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null || true)
	if grep -q '^Bundle-SymbolicName' <<<"$manifest" && ! grep -q 'javax.servlet' <<<"$manifest"; then continue; fi
	name=$(basename "$jar" .jar)
	version=$(sed -E 's/^([0-9]+(\.[0-9]+){0,2}).*/\1/' <<<"${name##*-}")
	tmp=$(mktemp -d)
	(cd "$tmp" && unzip -q "$jar" && rm -f META-INF/MANIFEST.MF META-INF/*.SF META-INF/*.RSA META-INF/*.DSA)
	{
		echo "Bundle-ManifestVersion: 2"
		symbolic=$(sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' <<<"$manifest" | tr -d '\r')
		echo "Bundle-SymbolicName: ${symbolic:-$(sed 's/^batik-/org.apache.batik./' <<<"${name%-*}")}"
		echo "Bundle-Version: $version"
		echo "DynamicImport-Package: *"
		(cd "$tmp" && find . -name '*.class' ! -path './META-INF/*' -printf '%h\n' | sort -u |
			sed "s|^\./||; s|/|.|g; s|.*| &;version=\"$version\",|; 1s|^ |Export-Package: |; \$s|,\$||")
	} > "$tmp.mf"
	jar cfm "$jar" "$tmp.mf" -C "$tmp" .
	rm -rf "$tmp" "$tmp.mf"
done

# every bundle in osgi.bundles; Declarative Services (felix.scr) must run before core.resources activates
mkdir -p "$eclipse/configuration"
bundles=$(
	for jar in "$plugins"/*.jar; do
		case ${jar##*/} in
			org.eclipse.osgi-[0-9]*) continue ;;
			org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start=@2:start ;;
			org.eclipse.core.runtime-*) start=@4:start ;;
			*) start= ;;
		esac
		echo "reference:file:${jar##*/}$start"
	done
	for bundle in ${EXTRA_BUNDLES:-}; do echo "reference:file:$bundle"; done
)
cat > "$eclipse/configuration/config.ini" <<INI
osgi.bundles=$(paste -sd, - <<<"$bundles")
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI

if [ -z "${DISPLAY:-}" ]; then
	display=99
	while [ -e /tmp/.X$display-lock ]; do display=$((display + 1)); done
	Xvfb :$display -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
	trap "kill $!" EXIT
	export DISPLAY=:$display
	sleep 1
fi
java ${JAVA_OPTS:-} -Dredstar.port="${REDSTAR_PORT:-8765}" -jar "$plugins"/org.eclipse.osgi-[0-9]*.jar \
	-configuration "$eclipse/configuration" -data "${WORKSPACE:-$HOME/redstar-workspace}" -consoleLog -nosplash -clean
