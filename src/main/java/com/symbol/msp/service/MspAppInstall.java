/*
 * Installs an APK file synchronously by turning the package installer's asynchronous callback into
 * a blocking call. installPackage starts a helper thread with its own Looper, waits until that
 * thread has created the handler, then starts the install and blocks on mResultsLock. The
 * observer's callback posts the result code to the handler. handleMessage stores the code, sets
 * mOperationComplete and notifies the waiting caller. The Looper is then quit and the stored code
 * returned, or -1 if no result arrived.
 */
package com.symbol.msp.service;

import android.content.pm.IPackageInstallObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

/*------------------------------------------------------------*
 * MspAppInstall.java
 * 
 * Provide application management functions to install new or upgrade applications. 
 *
 *------------------------------------------------------------*/


public class MspAppInstall {

	/**
	 * A new helper thread is created for each call.
	 */
	private InstallApkThread mLooper = null;
	
	private Handler mIaHandler = null;
	/**
	 * Shared between the caller and the helper thread; -1 means no result was delivered.
	 */
	private volatile int mResultCode = -1;
	private volatile boolean mOperationComplete;
	private Object mResultsLock = new Object();	
	
	/*--------------------------------------------------------------------
	 * 	installPackage
	 *--------------------------------------------------------------------*/

  	public int installPackage (String apkFile) {

  		// Both are reset for each call, so an earlier install's code is not returned and the wait
  		// below blocks until the new thread has made its handler.
  		mResultCode = -1;
  		mIaHandler = null;
  		mLooper = new InstallApkThread();
  		mLooper.start();
  		
  		try {
  			// The observer reports through the thread's handler, so the handler must be there first.
  			synchronized(mResultsLock) {
  				while (mIaHandler == null)
  					mResultsLock.wait();
  			}
  			installPackagePrimitive(Uri.parse("file://" + apkFile), 
  					2, 
  					this.getClass().getName());
  		} 
  		catch (Exception e) {
  			
  		}
		// Runs even if the install threw, so the helper thread leaves its loop.
		mLooper.quit();
		
  		return mResultCode;
  	}

	/*-----------------------------------------------------------*
	 * installPackagePrimitive private function
	 * 
	 * Installs the package through the service's package installer
	 * and waits until the PackageInstallObserver reports completion.
	 * 
	 *-----------------------------------------------------------*/
	
	private void installPackagePrimitive(
			Uri packageURI,
			int flags,
			String installerPackageName) throws RemoteException {
		
		try {
			mOperationComplete = false;
			
			// The lock is held across the install call, and handleMessage needs the same lock, so
			// a fast callback waits until this thread's wait releases it.
			synchronized(mResultsLock) {
				MspService.mAppInstaller.installPackage(packageURI,
						new PackageInstallObserver(),
						flags, 
						installerPackageName);
			
				// The loop is on the flag, so a spurious wakeup or an interrupt keeps the caller
				// waiting.
				while (mOperationComplete == false) {
					try {
						mResultsLock.wait(0);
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
	 * Internal class PackageInstallObserver
	 * 
	 * Implements the packageInstalled callback for our IPackageInstallObserver.Stub
	 * 
	 *-----------------------------------------------------------*/	
	
	class PackageInstallObserver extends IPackageInstallObserver.Stub {

	    /**
	     * Runs on a binder thread; it only forwards rc in arg1 to the helper thread's handler.
	     */
	    public void packageInstalled(String PackageName, int rc) {

			Message msg = mIaHandler.obtainMessage();
			msg.arg1 = rc;
			mIaHandler.sendMessage(msg);
    	}
	}
	/*-----------------------------------------------------------*
	 * 
	 * Internal class InstallApkThread
	 * 
	 *-----------------------------------------------------------*/	
	
	private class InstallApkThread extends Thread {

		private Looper mMyLooper=null;
        public void run() {
                synchronized (this) {
    				Looper.prepare();
    				mMyLooper = Looper.myLooper();
                	
    				// Bound to this thread's Looper, so handleMessage runs on this thread.
    				mIaHandler  = new Handler(mMyLooper) {
    		    		public void handleMessage(Message msg) {
			    			synchronized(mResultsLock) {
			    				mResultCode = msg.arg1;
			    				mOperationComplete = true;
			    				mResultsLock.notify();
			    			}
    		    		}
    					
    		    	};  
    				// Wakes installPackage, which waits for mIaHandler to become non-null.
    				synchronized(mResultsLock) {
    					mResultsLock.notify();
    				}
    				Looper.loop();
                }
        }
        
        /**
         * Called from the caller's thread; quitting the Looper makes loop() return, so run ends.
         */
        public void quit() {
        	if (mMyLooper != null) {
        		mMyLooper.quit();
        	}
        	mMyLooper = null;
        }
	}
}
