/*
 * Forwards status events to a Handler, packing each update's four values into a Bundle inside a
 * Message.
 */
package com.symbol.msp.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

public class StatusCallbackHandler {

    Handler h = null;

    public StatusCallbackHandler(Handler handle)
    {
        h = handle;
    }

    public void statusUpdate(
    		int statusEvent,
			String statusString,
			String statusString2,
			long statusLong
			) throws RemoteException {

    	Bundle result = new Bundle();

    	result.putInt("statusEvent", statusEvent);
    	result.putString("statusString", statusString);
    	result.putString("statusString2", statusString2);
    	result.putLong("statusLong", statusLong);

    	// obtain reuses a pooled Message, and sendToTarget queues it on h, so statusUpdate returns
    	// without waiting for handling.
    	Message msg = Message.obtain();
    	msg.setData(result);
    	msg.setTarget(h);
    	msg.sendToTarget();

    }
}
