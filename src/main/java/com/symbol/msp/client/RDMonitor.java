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

/**
 * Monitor screen. It registers a status callback, starts the operation chosen by the intent mode
 * and shows progress in two text fields. It returns the final result when status event 0 arrives.
 */
public class RDMonitor extends Activity {
    private Intent inIntent = null;
    /**
     * Static, and also read by UpdateUI when the final event arrives.
     */
    private static int mode = 0;
    private TextView statusText1;
    private TextView statusText2;
    /**
     * Static so the last status text outlives this instance. onResume restores it.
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
         
         // Binder callbacks run on a binder thread. UI updates go through this Handler, created on
         // the main thread. Only the statusEvent, statusString and statusLong keys are read, so
         // statusString2 is not used.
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
			// Registered before the resend request so the resent status reaches this screen.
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
  		
 		// 0 processes scanned barcodes, 1 and 2 search connected or unconnected, 4 provisions from
 		// the "profile" file, 5 restarts. Any other mode starts nothing.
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

    /**
     * Shows status strings that arrived while the screen was not in front.
     */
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
 	 		// Matches the registration in onCreate.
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
				// Back asks the service to cancel instead of closing the screen. The screen stays
				// until the final status event arrives.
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
     * Binder callback. It passes every update to statusCallbackHandler.
     */
    private ICallback statusCallback = new ICallback.Stub() {
		public void statusUpdate(int statusEvent, String statusString,
				String statusString2, long statusLong) throws RemoteException {	
			statusCallbackHandler.statusUpdate(statusEvent, statusString, statusString2, statusLong);
		}
    };
      
	/**
	 * Used for the final event only when mode is 6. It clears both status fields, shows success
	 * (0) or the provisioning error, and on OK starts an enabled agent with 0 and finishes.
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
	        	szMessage = RDMenu.mspService.mspGetMessageString(78, "", 0);	        	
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
	
	private void UpdateUI(StatusEvent s) {
		
		int nMessageId = 0;
		int nStatus = 0;
		
		// Event 0 is final. statusLong is narrowed to int for the "result" extra that RDMenu reads
		// with getIntExtra.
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
				returnIntent.putExtra("result", (int)s.statusLong);
				setResult(RESULT_OK,returnIntent);
				finish();
			}         
		}  
		else
		{
	        // nStatus 1 puts the service message in the upper field and clears the lower one.
	        // nStatus 2 writes only the lower field. nMessageId selects the service's message
	        // string, and 0 means none.
	        switch (s.statusEvent) {
	         
	            case 1: 
	            	nMessageId = 1;
	            	nStatus = 1;	
	            	szStatus2 = "";
		            	break;
	                 
	            case 2: 
	            	if (s.statusLong == 0)
	            		nMessageId = 2;
	            	else
	            		nMessageId = 3;
	            	nStatus = 1;	        
	            	szStatus2 = "";
		            	break;
	            
	            case 3: 
	            	nStatus = 1;	     
	            	szStatus2 = "";
	            	nMessageId = 5;
		             	break;
	                 
	            case 4: 
	            	nStatus = 1;
	            	szStatus2 = "";
	            	if (s.statusLong == 0)
		                nMessageId = 6;
	            	else
		                nMessageId = 7;
	            	break;
	                 
	            case 5: 
	            	nStatus = 2;
	            	nMessageId = 8;
	            	break;
	                 
	            case 6: 
	            	nStatus = 2;
	            	if(s.statusLong == 0)
	            		nMessageId = 9;
	            	else
	            		nMessageId = 10;
	            	break;
	               	 
	            case 7: 
	            	nStatus = 2;
	            	nMessageId = 28;
	            	break;
	                 
	            case 10: 
	            	nStatus = 2;
	            	nMessageId = 12;
	            	break;
	                 
	            case 11:
	            	nStatus = 1;
	            	szStatus2 = "";
	            	nMessageId = 4;
	            	break;
	                 
	            case 13: 
	            	nStatus = 2;
	            	nMessageId = 11;
	            	break;
	                        
	            case 15: 
	            	nMessageId = 110;
	            	nStatus = 1;
	            	szStatus2 = "";		             
	            	break;
	                 
	            case 16: 
	            	nStatus = 1;
	            	szStatus2 = "";
	            	nMessageId = 124;
	            	break;
	                 
	            case 17: 
	            	nStatus = 2;
	            	nMessageId = 126;
	            	break;
	                 
	            case 18: 
	            	nStatus = 2;
	            	nMessageId = 125;
	            	break;
	                 
	            case 23: 
	            	nStatus = 1;	            	
	            	szStatus2 = "";
	            	nMessageId = 161;
	            	break;
	            
	            case 25: 
	            	nStatus = 1;	
	            	szStatus2 = "";            	
	            	// Event 25 maps to no message, so the raw event text is shown.
	            	nMessageId = 0;
	            	break;
	            	
	            case 26: 
	            	nStatus = 1;	
	            	szStatus2 = "";            	
	            	nMessageId = 95;
	            	break;
	            	  
	            case 27: 
	            	nStatus = 1;	
	            	szStatus2 = "";            	
	            	nMessageId = 96;
	            	break;
	            	
	            case 28: 
	            	nStatus = 1;	
	            	szStatus2 = "";            	
	            	nMessageId = 168;
	            	break;  	
	            	
	            case 29: 
	            	nStatus = 1;	
	            	szStatus2 = "";            	
	            	nMessageId = 75;
	            	break;  	
	            
	            default: 
	            	break;
	        }
	
	        //If the message is defined in the RD message file
	        if(nMessageId != 0)
	        {
		        //Display the message text defined for this event
		        if (nStatus == 1)
		        {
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
	        	if(szStatus1 == null)
	        		szStatus1 = "";
	        	
		       	if (s.statusEvent != 0)		    
		        	szStatus2 = s.statusEvent + ": " + s.statusString + " " + s.statusLong;	 
		       	else
		       		szStatus2 = "";
	        }
	        
	        statusText1.setText(szStatus1);
	        statusText2.setText(szStatus2);  	
	      }
		}
    }
