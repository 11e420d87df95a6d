package com.symbol.fusionwrapper;

import android.content.Context;

/* Stand-in for the device's Fusion Wi-Fi library. */
public class FusionManager {
	public static boolean started = false;

	public static void startFusion(Context context) {
		started = true;
	}
}
