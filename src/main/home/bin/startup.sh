#!/bin/sh
# RDServer start, run from RDServer/bin: the launcher loads the server and its jars from ../lib.
# The console installer (installdaemon.sh) appends the JDBC driver jars it names to JDBC_CLASSPATH.
JDBC_CLASSPATH=.
cd "$(dirname "$0")" && exec java -cp "$JDBC_CLASSPATH" m2soft.rdsystem.server.RDServer "$@"
