package com.symbol.msp.service;

/* Object that represents an installed plugin */
public class Plugin {

	// The binder interface to use to communicate with the plugin
	IMspPlugin mspPlugin;
	// The package name of the plugin
	String packageName;

	Plugin(IMspPlugin mspPlugin, String packageName) {
		this.mspPlugin = mspPlugin;
		this.packageName = packageName;
	}

	public IMspPlugin getInterface() {
		return this.mspPlugin;
	}

	public String getPackageName() {
		return this.packageName;
	}
}
