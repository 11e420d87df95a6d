package com.symbol.osx.proxyframework;

/* Stand-in for an interface of the device platform: only the members that this app calls. */
interface IPrivilegedCommandRunner {
    int execute(String command);
}
