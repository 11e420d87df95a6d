/* Stand-in for a service of the device platform, with its state in memory: only the members that this app calls. */
package com.symbol.osx.proxyframework;

public class PrivilegedCommandRunner extends IPrivilegedCommandRunner.Stub {
	/** Runs the command on this machine and answers its exit code, or -1 when it can't start. */
	public int execute(String command) {
		try {
			return new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		} catch (Exception e) {
			return -1;
		}
	}
}
