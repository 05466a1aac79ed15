#!/bin/sh
# Console installer, run from RDServer/bin: writes ../rdserversetup.config and ../conf/*.properties.
cd "$(dirname "$0")" && exec java -cp "../lib/*" m2soft.rdsystem.server.Install
