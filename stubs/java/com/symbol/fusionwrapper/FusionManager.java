/* Stand-in for the device's Fusion Wi-Fi library: it keeps the options set through it. */
package com.symbol.fusionwrapper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FusionManager {
	public static boolean started = false;
	static final Map<String, String> options = new HashMap<>();

	public static void startFusion(Context context) {
		started = true;
	}

	public static boolean setOption(String name, String value) {
		options.put(name, value);
		return true;
	}

	public static String getOption(String name) {
		return options.get(name);
	}

	public static String getBuildVersion() {
		return "stand-in 1.0";
	}
}
