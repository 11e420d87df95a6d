/* Stand-in for an interface of the device platform: only the members that this app calls. */
package com.symbol.osx.proxyframework;

interface IPrivilegedCommandRunner {
    int execute(String command);
}
