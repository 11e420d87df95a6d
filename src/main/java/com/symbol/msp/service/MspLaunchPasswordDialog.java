/*
 * Shows a password dialog activity and blocks until a String is delivered. The helper thread
 * publishes its handler in MspService.mPasswordDialogHandler. A message sent there stores msg.obj
 * as mPassword and wakes the caller waiting on mResultsLock. launchPasswordDialog quits the Looper
 * and returns that string.
 */
package com.symbol.msp.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

/*------------------------------------------------------------*
 * MspLaunchPasswordDialog.java
 * 
 * Launches a password dialog activity using the action intent 
 * com.symbol.msp.client.PASSWORD_DIALOG and waits for the 
 * password it returns.
 *
 *------------------------------------------------------------*/


public class MspLaunchPasswordDialog {

	private LaunchPasswordDialogThread mLooper = null;
	
 	/**
 	 * Null until a message arrives; after that it holds whatever msg.obj carried, which may itself
 	 * be null.
 	 */
 	private volatile String mPassword = null;
	private volatile boolean mOperationComplete;
	private Object mResultsLock = new Object();	
	
	/*--------------------------------------------------------------------
	 * 	launchPasswordDialog
	 *--------------------------------------------------------------------*/
	public String launchPasswordDialog(
			String sPrompt1,
			String sPrompt2,
			String sActionText0,
			String sActionText1) {

 		mLooper = new LaunchPasswordDialogThread();
  		mLooper.start();
  		
  		try {
  			launchPasswordDialogPrimitive(sPrompt1, sPrompt2, sActionText0, sActionText1);
  		}
  		catch (Exception e) {
  		
  		}
		mLooper.quit();
  		return mPassword;
  	}

	/*-----------------------------------------------------------*
	 * 
	 * launchPasswordDialogPrimitive private function
	 * 
	 *-----------------------------------------------------------*/
	
	private void launchPasswordDialogPrimitive(
			String sPrompt1,
			String sPrompt2,
			String sActionText0,
			String sActionText1) throws RemoteException {
		
		try {
			mOperationComplete = false;
			
			// Held from before startActivity until wait, so the handler cannot signal completion
			// before this thread waits.
			synchronized(mResultsLock) {
				
				Intent i = new Intent();
				
				// Two prompts and two button labels; sActionText0 goes under buttontext1 and
				// sActionText1 under buttontext2.
				i.putExtra("prompt1", sPrompt1);
				i.putExtra("prompt2", sPrompt2);
				
				i.putExtra("buttontext1", sActionText0);
				i.putExtra("buttontext2", sActionText1);
				
				i.setAction("com.symbol.msp.client.PASSWORD_DIALOG");
				
			    // NEW_TASK lets the activity start from the service's non-Activity context.
			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			    		
				MspService.appContext.startActivity(i);
				
				// The flag check makes an interrupt or a spurious wakeup return to waiting.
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
	 * Internal class LaunchPasswordDialogThread
	 * 
	 *-----------------------------------------------------------*/	
	
	private class LaunchPasswordDialogThread extends Thread {

		private Looper mMyLooper=null;
        public void run() {
                synchronized (this) {
                        Looper.prepare();
                        mMyLooper = Looper.myLooper();
                        
                        // A static MspService field, so each call's thread replaces the previous
                        // handler.
                        MspService.mPasswordDialogHandler  = new Handler(mMyLooper) {
    		    		public void handleMessage(Message msg) {
			    			synchronized(mResultsLock) {
			    				// The cast runs on the helper thread while it holds the lock.
			    				mPassword = (String) msg.obj;
			    				mOperationComplete = true;
			    				mResultsLock.notify();
			    			}
    		    		}
    					
    		    	};  
    				Looper.loop();
                }
        }
        
        /**
         * Makes loop() return so the helper thread finishes.
         */
        public void quit() {
        	if (mMyLooper != null) {
        		mMyLooper.quit();
        	}
        	mMyLooper = null;
        }
	}
}
