/*
 * Shows a non-cancelable dialog with a password field, reports the entry to the bound MSP service
 * through mspCompletePasswordDialog, and then finishes. onCreate copies the prompt and button
 * texts from the launching intent into static fields, and onCreateDialog reads them when
 * showDialog(0) builds the dialog. Both buttons and an unexpected pause end in returnResult. Only
 * the positive button fills mPassword first, so the other paths report null. The service reference
 * and its connection are static, so a later instance reuses an existing binding instead of binding
 * again.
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
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.symbol.msp.R;
import com.symbol.msp.service.IMspService;

public class PasswordDialog extends Activity {
    private String mPassword = null; 
    private static IMspService mspService = null;
    private EditText pet;
    private static boolean mPausing = false;
    private static AlertDialog.Builder adb = null;
    private static AlertDialog ad = null;
    private static String mPrompt1 = null;
    private static String mPrompt2 = null;
    private static String mButtonText1 = null;
    private static String mButtonText2 = null;
    
    /**
     * Static, so unbindService in onDestroy receives the same object that bindService was given,
     * whichever instance did the binding.
     */
    static ServiceConnection sc = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            mspService = IMspService.Stub.asInterface(boundService);
        }

        public void onServiceDisconnected(ComponentName className) {
            mspService = null;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        SetOrientation.modelSetOrientation(this);
        
        //Bind to the MSP Service so it's classes can be accessed for this session..
        if(mspService == null)
        {
            String serviceName = "com.symbol.msp.service.MspService.REMOTE_SERVICE";
            // Binding is asynchronous, so mspService stays null until onServiceConnected runs; a
            // button pressed before then finishes without reporting anything.
            bindService(new Intent(serviceName), sc, Context.BIND_AUTO_CREATE);
        }
        
        //Get the strings for the prompts and buttons
        Intent inIntent = getIntent();
        // A missing extra leaves its field null, and onCreateDialog then skips that title or
        // message.
        mPrompt1 = inIntent.getStringExtra("prompt1");
        mPrompt2 = inIntent.getStringExtra("prompt2");
        mButtonText1 = inIntent.getStringExtra("buttontext1");
        mButtonText2 = inIntent.getStringExtra("buttontext2");
        
        //Create the dialog
        showDialog(0);
    }
 
    public void onPause() {
        mPausing = true ;
        
        super.onPause();
        
        // The buttons call finish before this pause, so isFinishing is true and nothing is sent
        // twice. Any other pause, such as the screen being covered, reports a null password and
        // closes the dialog.
        if(mPassword == null && !isFinishing())
        {
            returnResult();
        }
    }
    
    public void onResume() {
        mPausing = false ;

        super.onResume();
    }

    protected Dialog onCreateDialog(int id) {
        adb = new AlertDialog.Builder(PasswordDialog.this);
        LayoutInflater factory = LayoutInflater.from(this);
          
        //Create a view from the layout in the package
        final View textEntryView = factory.inflate(R.layout.password, null);
   
        //Set the prompts
        if(mPrompt1 != null)
        {
            adb.setTitle(mPrompt1);
        }
        if(mPrompt2 != null)
        {
            adb.setMessage(mPrompt2);
        }

        //Add the view
        adb.setView(textEntryView);
        
        // Add two buttons
        adb.setPositiveButton(mButtonText1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
           
                // Get the password from the edit text
                pet = (EditText) ad.findViewById(R.id.password_edit);
                // The field is looked up through the dialog rather than the activity because the
                // inflated layout is the dialog's view.
                mPassword = pet.getText().toString();
               
                returnResult();
            }
          });
        adb.setNegativeButton(mButtonText2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                returnResult();
            }
          });
        
        //Create the dialog
        ad = adb.create();
        
        //Don't allow the back button to cancel the dialog.
        ad.setCancelable(false);

        // Because the dialog is non-cancelable, it closes only through a button or through
        // onPause.
        return ad;
    }
 
    void returnResult() {
        try {
            // Skips the report when the service is not bound, but the activity still finishes
            // below.
            if(mspService != null)
                mspService.mspCompletePasswordDialog(mPassword);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        // Runs even after a RemoteException, so the activity always closes once a result has been
        // attempted.
        finish() ;  
    }

    public void onDestroy() {
    	// unbindService throws when this instance never bound, which happens when an earlier
    	// instance had already set mspService; the empty catch absorbs that.
    	try{
	    	unbindService(sc);
	    	}
	    	catch(Exception e){}
		    super.onDestroy();
    }

}
