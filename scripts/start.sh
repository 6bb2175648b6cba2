#!/usr/bin/env bash
# The start: runs the module under Robolectric against the nose-print server stand-in
# (KYP_API_URL, by default http://127.0.0.1:8080/), the camera seeing the frames folder.
set -euo pipefail
if [ $# -ne 5 ]; then
  echo "usage: scripts/start.sh API_KEY PET_ID USER_ID register|verify FRAMES_FOLDER" >&2
  exit 2
fi
frames=$(cd "$5" && pwd)
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt \
  -Dmdep.includeScope=test -Dmdep.excludeTypes=aar
KYP_CAMERA_FRAMES="$frames" exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -Dkyp.api.url="${KYP_API_URL:-http://127.0.0.1:8080/}" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  org.torbevel.kypsdk.start.KypStart "$1" "$2" "$3" "$4"
