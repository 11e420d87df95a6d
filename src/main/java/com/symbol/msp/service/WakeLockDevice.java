/*
 * Holds at most one partial wake lock in a static field: acquire releases any lock already held
 * before creating and acquiring a new one, and release frees the lock and clears the field, so a
 * second release does nothing.
 */
package com.symbol.msp.service;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public abstract class WakeLockDevice {
    private static PowerManager.WakeLock wakelock = null;

    @SuppressWarnings("deprecation")
    public static void acquire(Context appContext) {
        if (wakelock != null)
            wakelock.release();
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MspService.WAKEUP");
        wakelock.acquire();
        Log.v("WakeLock::aquire", "aquired:0");
    }
    public static void release() {
        if (wakelock != null) {
            wakelock.release();
            wakelock = null;
        }
    } 
}
