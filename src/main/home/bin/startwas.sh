#!/bin/sh
# RDServer in WAS mode, run from RDServer/bin: an embedded Tomcat 9 (../tomcat) serves the web application
# ../webapp (rdagent.jsp) on http://127.0.0.1:<port, default 8330>/RDServer/; the server jar and its runtime jars come from ../lib.
cd "$(dirname "$0")" && exec java -cp '../tomcat/*:../lib/*' wascontainer.WasStart ../webapp "${1:-8330}"
