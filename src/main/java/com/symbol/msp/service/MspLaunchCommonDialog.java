/*
 * Shows a common dialog activity and blocks until a result code is delivered. launchCommonDialog
 * starts a helper thread whose Looper hosts a handler published in
 * MspService.mCommonDialogHandler. A message sent to that handler stores msg.arg1 as the result
 * and wakes the caller. The primitive fills an Intent with a delay, a countdown value, three
 * prompts and three button labels. It then starts the activity and waits on mResultsLock until
 * mOperationComplete is set. The Looper is quit and mResultCode returned.
 */
package com.symbol.msp.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

/*------------------------------------------------------------*
 * MspLaunchCommonDialog.java
 * 
 * Launches a common dialog activity using the action intent 
 * com.symbol.msp.client.COMMON_DIALOG and waits for the 
 * result code it reports.
 *
 *------------------------------------------------------------*/


public class MspLaunchCommonDialog {

	private LaunchCommonDialogThread mLooper = null;
	
 	/**
 	 * Starts at -1 and holds the last arg1 delivered to the handler.
 	 */
 	private volatile int mResultCode = -1;
	private volatile boolean mOperationComplete;
	private Object mResultsLock = new Object();	
	
	/*--------------------------------------------------------------------
	 * 	launchCommonDialog
	 *--------------------------------------------------------------------*/
	public int launchCommonDialog(int nDelay,
			int bCountdown,
			String sPrompt1,
			String sPrompt2,
			String sPrompt3,
			String sActionText0,
			String sActionText1,
			String sActionText2) {

 		// Each call's new thread replaces the handler stored in MspService.
 		mLooper = new LaunchCommonDialogThread();
  		mLooper.start();
  		
  		
  		try {
  			launchCommonDialogPrimitive(nDelay,
  						bCountdown,
  						sPrompt1,
  						sPrompt2,
  						sPrompt3,
  						sActionText0,
  						sActionText1,
  						sActionText2);
  		}
  		catch (Exception e) {
  		
  		}
  		
  		mLooper.quit();
  		return mResultCode;
  	}

	/*-----------------------------------------------------------*
	 * launchCommonDialogPrimitive private function
	 * 
	 *-----------------------------------------------------------*/
	
	private void launchCommonDialogPrimitive(
			int nDelay,
			int bCountdown,
			String sPrompt1,
			String sPrompt2,
			String sPrompt3,
			String sActionText0,
			String sActionText1,
			String sActionText2) throws RemoteException {
		
		try {
			mOperationComplete = false;
			
			// The lock is held from before startActivity until wait, so a result handled on the
			// helper thread cannot notify before this thread is waiting.
			synchronized(mResultsLock) {
				
				Intent i = new Intent();
				
				i.putExtra("delay", nDelay);
				i.putExtra("countdown", bCountdown);
				
				i.putExtra("prompt1", sPrompt1);
				i.putExtra("prompt2", sPrompt2);
				i.putExtra("prompt3", sPrompt3);
				
				// Button labels shift by one: sActionText0 goes under buttontext1, and so on up to
				// buttontext3.
				i.putExtra("buttontext1", sActionText0);
				i.putExtra("buttontext2", sActionText1);
				i.putExtra("buttontext3", sActionText2);
				
				i.setAction("com.symbol.msp.client.COMMON_DIALOG");
				
			    // NEW_TASK is needed because the activity is started from a non-Activity context.
			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
			    		| Intent.FLAG_ACTIVITY_SINGLE_TOP 
			    		| Intent.FLAG_FROM_BACKGROUND);
			    		 
				MspService.appContext.startActivity(i);
				
				// The loop is on the flag, so an interrupt or a spurious wakeup returns to
				// waiting.
				while (mOperationComplete == false) {
					try {
						mResultsLock.wait();
					}
					catch (InterruptedException e) {
					}
				}   			
			}
		}
		catch (Exception e) {

		}
	}
	
	/*-----------------------------------------------------------*
	 * 
	 * Internal class LaunchCommonDialogThread
	 * 
	 *-----------------------------------------------------------*/	
	
	private class LaunchCommonDialogThread extends Thread {

		private Looper mMyLooper=null;
        public void run() {
                synchronized (this) {
                        Looper.prepare();
                        mMyLooper = Looper.myLooper();
                        
                        // A static field of MspService, so only the most recent call's handler
                        // receives results.
                        MspService.mCommonDialogHandler  = new Handler(mMyLooper) {
    		    		public void handleMessage(Message msg) {
			    			synchronized(mResultsLock) {
			    				mResultCode = msg.arg1;
			    				mOperationComplete = true;
			    				mResultsLock.notify();
			    			}
    		    		}
    					
    		    	};  
    				Looper.loop();
                }
        }
        
        /**
         * Ends the helper thread's loop after the result has been read.
         */
        public void quit() {
        	if (mMyLooper != null) {
        		mMyLooper.quit();
        	}
        	mMyLooper = null;
        }
	}
}
