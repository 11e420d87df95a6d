/*
 * Activity that hands a package install or uninstall to the system's own UI and reports a cancel
 * back to the MSP service. onCreate binds to the remote service through the static connection sc.
 * It reads the package, androidpackage and mode extras into static fields. Mode 0 opens the APK
 * file with ACTION_VIEW, mode 1 requests ACTION_DELETE for the package name, and any other mode
 * finishes at once. When the system activity returns RESULT_CANCELED and the service is bound,
 * mspHandlePackageEvent is called with event 2. onDestroy unbinds and clears inProgress.
 */
package com.symbol.msp.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;

/*------------------------------------------------------------*
 * 
 * This activity implements a User Interface for MSP services that require UI,
 * such as application installation and removal.
 *
 *------------------------------------------------------------*/


public class MspServiceUI extends Activity {

	/**
	 * Checked in onCreate to skip all of its work; this class only ever sets it to false.
	 */
	static boolean inProgress = false;
	static boolean bResultReceived = false;

	public static IMspService mspService = null;
	public static String packageName = null;
	public static String androidPackageName =  null;
	public static int mode;

	
    /**
     * Static, so the binder proxy in mspService is shared across activity instances.
     */
    static ServiceConnection sc = new ServiceConnection()
    {
	    @Override public void onServiceConnected(ComponentName name, IBinder service)
	    {
	        mspService = IMspService.Stub.asInterface(service);
	    }
	    @Override public void onServiceDisconnected(ComponentName name)
	    {

	    }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 if (inProgress == false)
		 {
			 String action = "com.symbol.msp.service.MspService.REMOTE_SERVICE";
			 // Binding is asynchronous, so mspService may still be null when onActivityResult
			 // runs, and then the cancel is not reported.
			 bindService( new Intent(action), sc, Context.BIND_AUTO_CREATE );
	
			 Intent inIntent = getIntent();
			 packageName = inIntent.getStringExtra("package");
			 androidPackageName = inIntent.getStringExtra("androidpackage");
			 mode = inIntent.getIntExtra("mode", 0);
			
			 
			 // mode 0: install, mode 1: uninstall
			 if (mode == 0) {
				 Intent intent = new Intent(Intent.ACTION_VIEW); 
				 // packageName holds a file path here, such as /sdcard/app.apk, while the delete
				 // branch uses androidPackageName.
				 intent.setDataAndType(Uri.fromFile(new File(packageName)), "application/vnd.android.package-archive");
				 intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
        		 startActivityForResult(intent, 0);
			 }
			 else if (mode == 1)
			 {
				Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", androidPackageName, null));
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
					startActivityForResult(intent, 1);
			 }
			 else
			 {
			    finish();
			 }
		 }
	}
  	protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
  		
  		// Only a cancel is reported; any other result just finishes the activity.
  		if (resultCode == RESULT_CANCELED && mspService != null) {
  			
  			try {
				mspService.mspHandlePackageEvent(androidPackageName, 2);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
  		}
    	finish();

  	}
  	public void onDestroy() {
  		 super.onDestroy();
  		 unbindService(sc);
		 inProgress = false;
   }
  	
  public void onPause(){
       super.onPause();
    }
  	
  public void onResume() {
	   super.onResume();
  }
  
	public void onRestart(){
		super.onRestart();
	}
	
	public void onStop() {
	  super.onStop();
	}

}
