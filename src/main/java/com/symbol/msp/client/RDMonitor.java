/*
 * Shows the progress of a rapid deployment operation run by the MSP service and returns its final
 * result. onCreate registers statusCallback through RDMenu.mspService, asks for the last status to
 * be resent, and then starts the operation chosen by the "mode" extra. Each callback is passed to
 * a StatusCallbackHandler built around hStatus. The handleMessage of hStatus rebuilds a
 * StatusEvent from the message data and calls UpdateUI, which maps event codes to message ids,
 * fetches the text from the service and writes it into two lines kept in static strings. Event 0
 * ends the screen, either returning its code to the caller or, in mode 6, showing it in a dialog.
 * The Back key becomes a cancel request.
 */
package com.symbol.msp.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.symbol.msp.R;
import com.symbol.msp.service.ICallback;
import com.symbol.msp.service.StatusCallbackHandler;

public class RDMonitor extends Activity {
    private Intent inIntent = null;
    /**
     * Static, so UpdateUI follows the mode of the most recently created monitor.
     */
    private static int mode = 0;
    private TextView statusText1;
    private TextView statusText2;
    /**
     * Static, so the last lines outlive this activity; onResume redisplays them and doneMessage
     * resets them to empty.
     */
    static String szStatus1 = "";
    static String szStatus2 = "";
    StatusCallbackHandler statusCallbackHandler;
    Handler hStatus;
    
    
    
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         
         SetOrientation.modelSetOrientation(this);
         
         inIntent = getIntent();
         
         setContentView(R.layout.monitor);
         
         statusText1 = (TextView) findViewById(R.id.text1);
         statusText2 = (TextView) findViewById(R.id.text2);
         
         // A Handler built without a looper argument runs on the thread that executes onCreate, so
         // UpdateUI touches the views from the UI thread. The three keys read here must match
         // those written into the message data.
         hStatus = new Handler () { 
        	 @Override 
        	 public void handleMessage(Message msg) {
        		 
        		StatusEvent s = new StatusEvent(msg.getData().getInt("statusEvent"),
        								msg.getData().getString("statusString"),
        								msg.getData().getLong("statusLong"));
			
				//Call the update routine with the status event...
				UpdateUI(s);
          }
        };
        
        statusCallbackHandler = new StatusCallbackHandler(hStatus);  
       
  		try {
			// Registered before the resend request below, so the resent status can reach this
			// screen.
			RDMenu.mspService.registerStatusCallback(statusCallback);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
  		 
  		//Ask the service to resend the last status...
  		try {
			RDMenu.mspService.mspResendLastStatus();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
  		
 		// Modes 0, 1, 2, 4 and 5 start an operation. Any other value, such as the 3 that RDMenu
 		// sends on relaunch, or 6, starts nothing, and the screen only shows incoming status
 		// updates.
 		mode = inIntent.getIntExtra("mode", 0);
         
 		//Call the correct action based on the sent mode....
 		if(mode == 0)
  		{
 	        //Initiate the scan for barcode operation...
 	        try {
 	        	RDMenu.mspService.mspProcessBarcode();
 	        } catch (RemoteException e1) {
 	        	e1.printStackTrace();
 	        }
 	    }
 		else if(mode == 1)
  		{
 	        //Initiate on demand search (connected)...
 	        try {
 	        	RDMenu.mspService.mspOnDemand(0);
 	        } catch (RemoteException e1) {
 	        	e1.printStackTrace();
 	        }
 		}
 		else if(mode == 2)
 		{
 	   		//Initiate on demand search (unconnected)...
 	        try {
 	        	RDMenu.mspService.mspOnDemand(1);
 	        } catch (RemoteException e1) {
 	        	e1.printStackTrace();
 	        } 
 		}
 		else if(mode == 4)
 		{
 	   		//Initiate profile provisioning from file...
 	        try {
 	        	// A missing "profile" extra passes null to the service.
 	        	RDMenu.mspService.mspProcessProfileFromFile(inIntent.getStringExtra("profile"));
 	        } catch (RemoteException e1) {
 	        	e1.printStackTrace();
 	        } 
 		}
 		else if(mode == 5)
 		{
 	   		//Initiate restart of rapid deployment
 	        try {
 	        	RDMenu.mspService.mspRestartRD();
 	        } catch (RemoteException e1) {
 	        	e1.printStackTrace();
 	        } 
 		}
    }

    public void onResume() {
    	 super.onResume();
    	 
    	//Update the Status Update Strings on the Monitor Screen for all status updates received while this
     	//screen was not active...
         if(szStatus1 != null)
         	statusText1.setText(szStatus1);
         
         if(szStatus2 != null)
         	statusText2.setText(szStatus2);
    }
    
    
     public void onDestroy() {
    	 try {
 	 		// Pairs with the registration in onCreate; a RemoteException is only logged and
 	 		// destruction continues.
 	 		RDMenu.mspService.unregisterStatusCallback(statusCallback);
        } catch (RemoteException e1) {
        	e1.printStackTrace();
        }
         super.onDestroy() ;
     }
 
     public void onPause() {
     	super.onPause() ;
     }
  
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {

      //Consume the Back key press; the cancel is handled on key up
      if ((keyCode == KeyEvent.KEYCODE_BACK)  && (event.getRepeatCount() == 0)) {
          // Only the first press is consumed; repeats from a held key fall through to the default
          // handler.
          return true ;
      }
     return super.onKeyDown(keyCode, event);
     }
 
     @Override
     public boolean onKeyUp(int keyCode, KeyEvent event) {

      //Use the Back key as a cancel key for the current operation
      if (keyCode == KeyEvent.KEYCODE_BACK) {
    	//Stop the current RD Operation
		  try {
				// The screen stays open after this; it closes only when UpdateUI receives event 0.
				RDMenu.mspService.mspCancelMspOperation();
				 Toast.makeText(this, "Cancelling.  Please wait.", Toast.LENGTH_SHORT).show();
       
	      	} catch (RemoteException e) {
				e.printStackTrace();
			}

			return true ;
      }

      //Return the base handler for this button
      return super.onKeyUp(keyCode, event);
     }
 
    /**
     * Does not touch views; it passes every argument to statusCallbackHandler, and the handler in
     * onCreate reads no second status string.
     */
    private ICallback statusCallback = new ICallback.Stub() {
		public void statusUpdate(int statusEvent, String statusString,
				String statusString2, long statusLong) throws RemoteException {	
			statusCallbackHandler.statusUpdate(statusEvent, statusString, statusString2, statusLong);
		}
    };
      
	/**
	 * Reached only in mode 6. It clears both status lines, then shows the device-ready text for 0
	 * or the provisioning error text otherwise. OK restarts the agent if it is enabled and
	 * finishes without setting a result.
	 */
	private void doneMessage(long lResult)
	{		
		String szMessage = null;
		final long lFinalResult = lResult;
		String[] szNSResult = new String[2];
		
		//Reset update strings
        szStatus1 = "";
        szStatus2 = "";
         
        //Reset update strings on the Monitor Screen...
        statusText1.setText(szStatus1);
    	statusText2.setText(szStatus2);
    	
		if(lResult == 0)
    	{
	        try {
	        	szMessage = RDMenu.mspService.mspGetMessageString(MsgId.RD_DEV_READY_MSG, "", 0);	        	
	        } catch (RemoteException e1) {
	                e1.printStackTrace();
	        }
    	}
    	else
    	{
    		try {
    			RDMenu.mspService.mspGetProvisioningError((int)lFinalResult, szNSResult);
    			szMessage = szNSResult[0];
	        	
	        } catch (RemoteException e1) {
	                e1.printStackTrace();
	        }
    	}
		
		new AlertDialog.Builder(this) 
       .setTitle("Rapid Deployment") 
       .setMessage(szMessage) 
       .setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {          
				
				try {
		        	if (RDMenu.mspService.mspIsAgentEnabled() == 1)
		            	RDMenu.mspService.mspStartAgent(0);   
		        } catch (RemoteException e1) {
		        	e1.printStackTrace();
		        }
		        finish() ;	
			}
       }).show();
	}
	
	/**
	 * Event 0 marks the end of the operation, and its statusLong is the result code. Other events
	 * pick a message id and a target line: nStatus 1 writes the upper line and usually clears the
	 * lower one, while nStatus 2 writes only the lower line.
	 */
	private void UpdateUI(StatusEvent s) {
		
		int nMessageId = 0;
		int nStatus = 0;
		
		// Outside mode 6, the code goes back to the caller as "result" with RESULT_OK, and RDMenu
		// passes it to its own doneMessage.
		if (s.statusEvent == 0)
		{
			if (mode == 6)
			{
				doneMessage(s.statusLong);
			}
			else
			{
				//If done return to caller
				Intent returnIntent = new Intent();
				// The cast narrows the long to an int, so values outside the int range wrap.
				returnIntent.putExtra("result", (int)s.statusLong);
				setResult(RESULT_OK,returnIntent);
				finish();
			}         
		}  
		else
		{
	        switch (s.statusEvent) {
	         
	            // For example, STATUS_CONNECT_START writes the CONNECT_START text on the upper
	            // line and blanks the lower one. A later STATUS_PACKAGE_PROGRESS replaces only the
	            // lower line, so the connection text stays visible above the package progress.
	            case StatusId.STATUS_CONNECT_START: 
	            	nMessageId = MsgId.CONNECT_START_MESSAGE;
	            	nStatus = 1;	
	            	szStatus2 = "";
		            	break;
	                 
	            case StatusId.STATUS_CONNECT_COMPLETE: 
	            	// Completion events carry 0 in statusLong for success; any other value selects
	            	// the error message.
	            	if (s.statusLong == 0)
	            		nMessageId = MsgId.CONNECT_OK_MESSAGE;
	            	else
	            		nMessageId = MsgId.CONNECT_ERROR_MESSAGE;
	            	nStatus = 1;	        
	            	szStatus2 = "";
		            	break;
	            
	            case StatusId.STATUS_BUNDLE_START: 
	            	nStatus = 1;	     
	            	szStatus2 = "";
	            	nMessageId = MsgId.BUNDLE_START_MESSAGE;
		             	break;
	                 
	            case StatusId.STATUS_BUNDLE_COMPLETE: 
	            	nStatus = 1;
	            	szStatus2 = "";
	            	if (s.statusLong == 0)
		                nMessageId = MsgId.BUNDLE_OK_MESSAGE;
	            	else
		                nMessageId = MsgId.BUNDLE_ERROR_MESSAGE;
	            	break;
	                 
	            case StatusId.STATUS_PACKAGE_START: 
	            	nStatus = 2;
	            	nMessageId = MsgId.PACKAGE_START_MESSAGE;
	            	break;
	                 
	            case StatusId.STATUS_PACKAGE_COMPLETE: 
	            	nStatus = 2;
	            	if(s.statusLong == 0)
	            		nMessageId = MsgId.PACKAGE_OK_MESSAGE;
	            	else
	            		nMessageId = MsgId.PACKAGE_ERROR_MESSAGE;
	            	break;
	               	 
	            case StatusId.STATUS_PACKAGE_PROGRESS: 
	            	nStatus = 2;
	            	nMessageId = MsgId.PACKAGE_PROGRESS_MESSAGE;
	            	break;
	                 
	            case StatusId.STATUS_REBOOTING: 
	            	nStatus = 2;
	            	nMessageId = MsgId.REBOOT_MESSAGE;
	            	break;
	                 
	            case StatusId.STATUS_DISCONNECT:
	            	nStatus = 1;
	            	szStatus2 = "";
	            	nMessageId = MsgId.DISCONNECT_MESSAGE;
	            	break;
	                 
	            case StatusId.STATUS_PACKAGE_DELETE: 
	            	nStatus = 2;
	            	nMessageId = MsgId.PACKAGE_DELETE_MESSAGE;
	            	break;
	                        
	            case StatusId.STATUS_RECONNECT_START: 
	            	nMessageId = MsgId.RECONNECT_START_MESSAGE;
	            	nStatus = 1;
	            	szStatus2 = "";		             
	            	break;
	                 
	            case StatusId.STATUS_BUNDLE_LOADING: 
	            	nStatus = 1;
	            	szStatus2 = "";
	            	nMessageId = MsgId.BUNDLE_LOADING_MESSAGE;
	            	break;
	                 
	            case StatusId.STATUS_INSTALL_COMMAND: 
	            	nStatus = 2;
	            	nMessageId = MsgId.INSTALL_COMMAND_MESSAGE;
	            	break;
	                 
	            case StatusId.STATUS_UNINSTALL_COMMAND: 
	            	nStatus = 2;
	            	nMessageId = MsgId.UNINSTALL_COMMAND_MESSAGE;
	            	break;
	                 
	            case StatusId.STATUS_UPLOAD_DISCOVERY: 
	            	nStatus = 1;	            	
	            	szStatus2 = "";
	            	nMessageId = MsgId.UPLOAD_DISCOVERY_MESSAGE;
	            	break;
	            
	            // With no message id, idle takes the fallback path below and shows the raw event
	            // line.
	            case StatusId.STATUS_IDLE: 
	            	nStatus = 1;	
	            	szStatus2 = "";            	
	            	nMessageId = 0;
	            	break;
	            	
	            case StatusId.STATUS_LOAD_PROFILE_LIST: 
	            	nStatus = 1;	
	            	szStatus2 = "";            	
	            	nMessageId = MsgId.RD_RET_PROFILELIST_MSG;
	            	break;
	            	  
	            case StatusId.STATUS_LOAD_PROFILE: 
	            	nStatus = 1;	
	            	szStatus2 = "";            	
	            	nMessageId = MsgId.RD_DL_PROFILE_MSG;
	            	break;
	            	
	            case StatusId.STATUS_RD_ATTEMPT: 
	            	nStatus = 1;	
	            	szStatus2 = "";            	
	            	nMessageId = MsgId.RD_ATTEMPTS_STATUS_MSG;
	            	break;  	
	            	
	            case StatusId.STATUS_APPLY_SETTINGS: 
	            	nStatus = 1;	
	            	szStatus2 = "";            	
	            	nMessageId = MsgId.RD_MAY_TAKE_A_WHILE_MSG;
	            	break;  	
	            
	            // Unlisted events keep nMessageId 0 and take the same fallback as idle.
	            default: 
	            	break;
	        }
	
	        //If the message is defined in the RD message file
	        if(nMessageId != 0)
	        {
		        //Display the message text defined for this event
		        if (nStatus == 1)
		        {
		        	// Whenever nMessageId is set, nStatus is 1 or 2, so exactly one line is
		        	// replaced with the service's text.
		        	try {
		        		//Display text triggered from service returned data
		                szStatus1 = RDMenu.mspService.mspGetMessageString(nMessageId, s.statusString, s.statusLong);	                
		            } catch (RemoteException e1) {
		            	e1.printStackTrace();
		            }
		            
		        } else
		        {
		        	try {
		        		//Display text triggered from service returned data
		                szStatus2 = RDMenu.mspService.mspGetMessageString(nMessageId, s.statusString, s.statusLong);	                
		            } catch (RemoteException e1) {
		            	e1.printStackTrace();
		            }
		        }     
	        }
	        else
	        {
	        	//Set text in the upper field to null
	        	szStatus1 = null;
	        }
	        
	        //If no message was defined for this event, display the event info
	        //from the service
	        if(szStatus1 == null || szStatus2 == null)
	        {
	        	// The fallback also runs when the service returned null for either line. For
	        	// STATUS_IDLE with statusString "x" and statusLong 5, the upper line becomes empty
	        	// and the lower line becomes the idle code followed by ": x 5".
	        	if(szStatus1 == null)
	        		szStatus1 = "";
	        	
		       	if (s.statusEvent != 0)		    
		        	szStatus2 = s.statusEvent + ": " + s.statusString + " " + s.statusLong;	 
		       	else
		       		szStatus2 = "";
	        }
	        
	        // The views are written here as well as in onResume; the static fields keep the same
	        // text for the next resume or a new instance.
	        statusText1.setText(szStatus1);
	        statusText2.setText(szStatus2);  	
	      }
		}
    }
