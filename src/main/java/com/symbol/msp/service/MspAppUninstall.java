/*
 * Deletes an installed package synchronously, using a helper Looper thread to receive the
 * asynchronous callback. deletePackage starts the thread, waits for its handler, then calls
 * mAppInstaller.deletePackage with a PackageDeleteObserver. The observer posts the return code to
 * the handler. The handler stores the code in mResultCode, sets mOperationComplete and wakes the
 * caller blocked on mResultsLock. deletePackage quits the Looper and returns mResultCode, or -1 if
 * no callback arrived.
 */
package com.symbol.msp.service;

import android.content.pm.IPackageDeleteObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

/*------------------------------------------------------------*
 * MspAppUninstall.java
 * 
 * Provide application "delete" management. 
 *
 *------------------------------------------------------------*/


public class MspAppUninstall {

	private UninstallApkThread mLooper = null;
	
	private Handler mUaHandler = null;
	private volatile int mResultCode = -1;
	private volatile boolean mOperationComplete;
	private Object mResultsLock = new Object();	
	
	/*--------------------------------------------------------------------
	 * 	deletePackage
	 *--------------------------------------------------------------------*/

  	public int deletePackage (String packageName) {

  		// Cleared so that the wait below blocks until this call's thread has made its handler.
  		mResultCode = -1;
  		mUaHandler = null;
  		mLooper = new UninstallApkThread();
  		mLooper.start();

  		try {
  			// The observer reports through the thread's handler, so the handler must be there first.
  			synchronized(mResultsLock) {
  				while (mUaHandler == null)
  					mResultsLock.wait();
  			}
  			deletePackagePrimitive(packageName);
  		} 
  		catch (Exception e) {
  			
  		}
  		
		// Runs even when the delete threw, so the helper thread's loop ends.
		mLooper.quit();
  		return mResultCode;
  	}

	/*-----------------------------------------------------------*
	 * deletePackagePrimitive private function
	 *
	 * Starts the delete and waits for the result code
	 * reported through the PackageDeleteObserver.
	 * 
	 *-----------------------------------------------------------*/
	
	private int deletePackagePrimitive(
			String deletePackageName) throws RemoteException {
		
		// Stays -1 if the delete call or the wait throws.
		int rc = -1;
		
		try {
			// Cleared before the delete starts, because the callback may set it as soon as the
			// call is made.
			mOperationComplete = false;
			// The delete call is made before the lock is taken; if the handler completes first,
			// the flag check below finds true and skips the wait.
			MspService.mAppInstaller.deletePackage(deletePackageName,
					new PackageDeleteObserver(), 
					0);
			
			synchronized(mResultsLock) {
				
				while (mOperationComplete == false) {
					try {
						mResultsLock.wait();
					}
					catch (Exception e) {
					}
				}
				// Read under the same lock the handler wrote it under.
				rc = mResultCode;
			}

		}
		catch (Exception e) {

		}
		
		return rc;
	}
	
	/*-----------------------------------------------------------*
	 * 
	 * Internal class PackageDeleteObserver
	 * 
	 *-----------------------------------------------------------*/	
	
	class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
	    
		/**
		 * The return code reaches the caller unchanged through arg1.
		 */
		public void packageDeleted(String PackageName, int ReturnCode)
		{
			try 
			{
				Message msg = mUaHandler.obtainMessage();
				Log.v("PackageDeleteObserver", "packageDeleted:0 deleted rc=  " + ReturnCode);
				msg.arg1 = ReturnCode;
				mUaHandler.sendMessage(msg);
			}
			catch (Exception e) {
				
			}
		}
		
		/**
		 * The boolean form of the callback maps success to 1 and failure to 0.
		 */
		public void packageDeleted(boolean Succeeded) {
				try {
					Message msg = mUaHandler.obtainMessage();
						if (Succeeded) {
							msg.arg1 = 1;
						}
						else {
							msg.arg1 = 0;
						}
						mUaHandler.sendMessage(msg);
				}
				catch (Exception e) {
					
				}		
		}
	}
		
	/*-----------------------------------------------------------*
	 * 
	 * Internal class UninstallApkThread
	 * 
	 *-----------------------------------------------------------*/
	
	private class UninstallApkThread extends Thread {
		private Looper mMyLooper=null;
        public void run() {
                synchronized (this) {
                        Looper.prepare();
                        mMyLooper = Looper.myLooper();
                        
                        // Bound to this thread's Looper, so the result is stored on this thread
                        // and handed over under mResultsLock.
                        mUaHandler  = new Handler(mMyLooper) {
                        	public void handleMessage(Message msg) {
			    			synchronized(mResultsLock) {
			    				mResultCode = msg.arg1;
			    				mOperationComplete = true;
			    				mResultsLock.notify();
			    			}
                        	}
    					
    		    	};  
    				// Wakes deletePackage, which is waiting for mUaHandler to become non-null.
    				synchronized(mResultsLock) {
    					mResultsLock.notify();
    				}
    				Looper.loop();
                }
        }
        
        /**
         * Makes loop() return so the helper thread's run ends.
         */
        public void quit() {
        	if (mMyLooper != null) 
        		mMyLooper.quit();
        	mMyLooper = null;
        }
	}	
}
