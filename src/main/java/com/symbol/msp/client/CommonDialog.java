/*
 * Shows a non-cancelable alert built from intent extras (a title, up to two message prompts, up to
 * three buttons) and reports the choice to a bound remote service: 1, 2 or 3 for a button, 0 when
 * the dialog times out or is left without a choice. A nonzero delay extra, in seconds, ends the
 * dialog by itself. Without the countdown extra, one handler message fires after the whole delay.
 * With it, MainHandler ticks once a second, lowering mDelay and re-showing the dialog so the third
 * prompt can show the seconds left. Every path that ends the dialog in this class goes through
 * returnResult, which cancels pending ticks, reports, and finishes.
 */
package com.symbol.msp.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.symbol.msp.service.IMspService;

/**
 * Dialog state is static, so it is shared by every instance and outlives a single activity.
 * onCreate resets only selectedButton and the handler. The remaining fields are overwritten from
 * each new intent.
 */
public class CommonDialog extends Activity {
	private static int selectedButton=0;
	private static IMspService mspService = null;
	private static boolean mPausing = false;
	private static int mDelay = 0;
	private static int mCountdown = 0;
	private static String mPrompt1=null;
	private static String mPrompt2=null;
	private static String mPrompt3=null;
	private static String mButtonText1=null;
	private static String mButtonText2=null;
	private static String mButtonText3=null;
	private static AlertDialog.Builder adb=null;
	private static AlertDialog ad=null;
	private static Handler mHandler = null;

	/**
	 * Static, so the binder obtained by one instance stays in mspService for later instances until
	 * the service disconnects, which sets it back to null.
	 */
	static ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mspService = IMspService.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className){
			mspService = null;
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedButton = 0;
		mHandler = new MainHandler();

		SetOrientation.modelSetOrientation(this);
		// Binds only when no interface is held yet, because mspService is shared across instances;
		// returnResult reports only while it is non-null.
		if (mspService == null) {
			String REMOTE_SERVICE = "com.symbol.msp.service.MspService.REMOTE_SERVICE";
			bindService(new Intent(REMOTE_SERVICE), serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
		Intent inIntent = getIntent();

		// Retrieve the delay value
		mDelay = inIntent.getIntExtra("delay", 0);
		// Any nonzero value selects per-second ticking instead of a single timeout; it is only
		// compared with zero.
		mCountdown = inIntent.getIntExtra("countdown", 0);
		mPrompt1 = inIntent.getStringExtra("prompt1");
		mPrompt2 = inIntent.getStringExtra("prompt2");
		mPrompt3 = inIntent.getStringExtra("prompt3");
		mButtonText1 = inIntent.getStringExtra("buttontext1");
		mButtonText2 = inIntent.getStringExtra("buttontext2");
		mButtonText3 = inIntent.getStringExtra("buttontext3");
		// The first showDialog(0) builds the dialog through onCreateDialog; later calls for the
		// same id reuse it and go through onPrepareDialog.
		showDialog(0);

		// Example: delay 5 with countdown 0 posts one message at 5000 ms that returns 0; delay 5
		// with countdown 1 posts a tick at 1000 ms, and MainHandler takes over from there.
		if(mDelay != 0)
		{
			if(mCountdown==0)
				mHandler.sendEmptyMessageDelayed(0, mDelay * 1000);
			else
				mHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Uses the current mDelay, so during a countdown the text follows the ticks, e.g. "Closing in
	 * %count%" with mDelay 3 gives "Closing in 3"; only the first placeholder is replaced and a
	 * null prompt stays null.
	 */
	String formatPrompt3()
	{
		// If mPrompt3 has a %count% in it, replace it with countdown.
		String reformattedPrompt3 = null;
		if(mPrompt3!=null)
			reformattedPrompt3 = mPrompt3.replaceFirst("%count%", Integer.toString(mDelay));
		else
			reformattedPrompt3 = mPrompt3;

		return reformattedPrompt3;
	}

	public void onPause() {
		mPausing = true;
		super.onPause();
		// Leaving the dialog without a choice reports 0 and finishes; the isFinishing check stops
		// a second report after returnResult has already called finish.
		if(selectedButton==0 && !isFinishing())
			returnResult();
	}

    public void onResume() {
		mPausing = false;
		super.onResume();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

    	// Refreshes the message on each re-show so the countdown text changes; when both prompts
    	// are null the old message is left as it was.
    	if (mPrompt2 != null && mPrompt3 != null) {
    		((AlertDialog)dialog).setMessage(mPrompt2 + "\n" + formatPrompt3());
		} else if (mPrompt2 != null) {
			((AlertDialog)dialog).setMessage(mPrompt2);
		} else if (mPrompt3 != null) {
			((AlertDialog)dialog).setMessage(formatPrompt3());
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	adb = new AlertDialog.Builder(this);
    	if((mPrompt1!=null))
    		adb.setTitle(mPrompt1);

    	if (mPrompt2 != null && mPrompt3 != null) {
			adb.setMessage(mPrompt2 + "\n" + formatPrompt3());
		} else if (mPrompt2 != null) {
			adb.setMessage(mPrompt2);
		} else if (mPrompt3 != null) {
			adb.setMessage(formatPrompt3());
		}

    	// The first button is always added, even when its text extra is null.
    	adb.setPositiveButton(mButtonText1, new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int whichButton){
    			selectedButton = 1;
    			returnResult();
    		 }
    	});
    	if(mButtonText2!=null) {
    		adb.setNeutralButton(mButtonText2, new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int whichButton){
    				selectedButton = 2;
    				returnResult();
    			}
    		});
    	
    		// The third button text is used only when a second button exists.
    		if(!(mButtonText3 == null)) {
    			adb.setNegativeButton(mButtonText3, new DialogInterface.OnClickListener(){
    				public void onClick(DialogInterface dialog, int whichButton){
    					selectedButton = 3;
    					returnResult();
    				}
    			});
    		}
    	}

    	ad = adb.create();
    	// Not cancelable, so the back key cannot dismiss the dialog without a choice.
    	ad.setCancelable(false);
    	return ad;
    }

    /**
     * selectedButton holds 0 for a timeout or pause and 1 to 3 for a button; a RemoteException is
     * only printed, and the activity finishes either way.
     */
    void returnResult()
    {
		// A pending timeout or tick must not report again for a later dialog.
		mHandler.removeMessages(0);
		try {
			if(mspService != null)
				mspService.mspCompleteCommonDialog(selectedButton);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	finish();
    }

    @Override
    public void onDestroy() {
        try {
            // unbindService throws IllegalArgumentException when this context holds no binding, so
            // all exceptions here are ignored.
            unbindService(serviceConnection);
        } catch (Exception e) {}

        super.onDestroy();
    }

	/**
	 * Trace with delay 3 and countdown on: the first tick lowers mDelay to 2, posts the next tick
	 * and re-shows; the second lowers it to 1; the third reaches 0 and returns 0, about 3 seconds
	 * after start. Ticks that arrive after a button was chosen do nothing.
	 */
	private class MainHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0:
				if(selectedButton==0){
					if(mCountdown!=0)
					{
						if(mDelay!=0)
							mDelay--;
					}
					if(mCountdown != 0 && mDelay != 0)
					{
						// While paused, no next tick is posted, so the countdown stops rather than
						// re-showing a dialog that is not visible.
						if (!mPausing) {
							mHandler.sendEmptyMessageDelayed(0, 1000);
							showDialog(0);
						}
					}
					else
						returnResult();
					break;
				}
			}
		}
	}
}
