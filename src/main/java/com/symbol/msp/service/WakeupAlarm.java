/*
 * On an alarm broadcast, takes a partial wake lock so the CPU stays awake, then calls
 * MspService.forceCheckin.
 */
package com.symbol.msp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakeupAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WakeLockDevice.acquire(context);
        MspService.forceCheckin();
    }
   
}
