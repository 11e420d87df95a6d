/*
 * Main rapid deployment menu. onResume starts and binds the MSP service while the static
 * mspService is null. Once it connects, a SERVICE_CONNECTED broadcast reaches this activity's own
 * receiver, which handles it like the agent status broadcasts and rebuilds the option list only if
 * the service reports ready. Choosing an option starts another screen by intent action: scan and
 * both searches use startActivityForResult with request codes 1 to 3. onActivityResult chains a
 * scan result into a monitor run and passes monitor results to doneMessage, which shows the final
 * text and ends the menu with that code. Other screens call the service through mspService
 * directly.
 */
package com.symbol.msp.client;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.symbol.msp.R;
import com.symbol.msp.service.IMspService;
import com.symbol.msp.service.MspService;

public class RDMenu extends ListActivity 
{
	/**
	 * Shared with the decode and monitor screens, which call the service through this field
	 * without binding themselves, so it must be set before they start.
	 */
	public static IMspService mspService;
	
    /**
     * Set in onCreate; the connection callback sends its broadcast through it.
     */
    static Context appContext = null;
	
    /**
     * Order matters: onListItemClick switches on the row id, which for an ArrayAdapter is the row
     * position, so index 0 is scanning and index 6 is exit.
     */
    static final String[] OPTIONS = new String[] {

        "Scan Barcodes",
        "Search Connected",
        "Search Unconnected",
        "Package List",
        "Log Menu",
        "View Client Info",
        "Exit"

      };
	
   
    /**
     * Rebuilds the list for every registered action alike; setListAdapter checks readiness itself
     * and shows a toast when the service is not ready.
     */
    public BroadcastReceiver mBroadcastReceiver = new MspRDMenuReceiver();

    public class MspRDMenuReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
        	setListAdapter();
        }
    }
    
    private ServiceConnection sc = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder boundService) {
        	mspService = IMspService.Stub.asInterface(boundService);

        	// This broadcast reaches the receiver registered in onCreate, which then builds the
        	// list through setListAdapter.
        	Intent i = new Intent("com.symbol.msp.client.rdmenu.SERVICE_CONNECTED");

            appContext.sendBroadcast(i);

        }

        public void onServiceDisconnected(ComponentName className) {
        	mspService = null;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        SetOrientation.modelSetOrientation(this);
        
        appContext = super.getApplicationContext();

        setContentView(R.layout.menu);
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.symbol.msp.client.rdmenu.SERVICE_CONNECTED");
        intentFilter.addAction("com.symbol.msp.server.AGENT_STATUS_CHANGE");
        intentFilter.addAction("com.symbol.msp.server.AGENT_SERVICE_READY");      
        // Registered here and unregistered only in onDestroy, so broadcasts that arrive while the
        // menu is paused still rebuild the list.
        registerReceiver(mBroadcastReceiver,intentFilter);
    }

    public void setListAdapter() {
        try {
        	// The null check runs first, so the remote call never goes through a null reference; a
        	// RemoteException leaves the list unchanged.
        	if (mspService != null && mspService.mspIsServiceReady())
        	{
        		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, OPTIONS));
        		getListView().setTextFilterEnabled(true);	
        	}
        	else
        	{
        		Toast.makeText(this, "Service not ready  Please wait.", Toast.LENGTH_LONG).show();
        	}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public void onResume()
    {
        super.onResume();
        
        // When there is no service reference, the service is started and then bound, and the list
        // appears later through the connection broadcast. With a reference already present, the
        // list is refreshed at once.
        if(mspService == null)
        {
            startService(new Intent(this, MspService.class));
            String serviceName = "com.symbol.msp.service.MspService.REMOTE_SERVICE";
            bindService(new Intent(serviceName), sc, Context.BIND_AUTO_CREATE);
        }
        else
        {
        	setListAdapter();
        }
    }

    public void onDestroy() {
        try {
        	unregisterReceiver(mBroadcastReceiver);
           
            // If the agent is enabled, it is started again when the menu closes; the scan and
            // search options stop it before they run.
            if(mspService != null && mspService.mspIsAgentEnabled() == 1)
            {
                mspService.mspStartAgent(0);
            }
        } catch (RemoteException e) {
			e.printStackTrace();
        }
    	// The empty catch absorbs the exception unbindService throws when this instance never
    	// bound, which is the case when mspService was already set at resume.
    	try{
	    	unbindService(sc);
	    	}
	    	catch(Exception e){}
        super.onDestroy();
    }
 
    public void onPause() {
    	super.onPause();
    }
 
    protected void onActivityResult(int requestCode, int resultCode,  Intent data)
    {
		// Request 1 comes from the RD_SCAN screen. Only an OK result with "result" 0 goes on to a
		// monitor run in mode 0 under request 3. For example, scan OK with 0 leads to a monitor in
		// mode 0, and when that monitor returns OK with n, doneMessage(n) runs.
		if(requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				long lResult = data.getLongExtra("result", 0);
				
				//Scan the barcodes and pass them to the monitor
				if(lResult == 0)
				{
					Intent i = new Intent();
					i.setAction("com.symbol.msp.client.RD_MONITOR");
					i.putExtra("mode", 0);
					startActivityForResult(i, 3);
				}	
			}
		}
		else if(requestCode == 2)
		{
			if (resultCode == RESULT_OK)
			{
				// A missing extra yields -1, which doneMessage treats as an error code because it
				// is not 0.
				int nResult = data.getIntExtra("result", -1);
				
				//Display the result message...
				doneMessage(nResult);	
			}
			else
			{
				// A non-OK monitor result relaunches the monitor in mode 3 under the same request
				// code, so the menu keeps putting a monitor on screen until one returns OK.
				Intent i = new Intent();
				i.setAction("com.symbol.msp.client.RD_MONITOR");
				i.putExtra("mode", 3);
				startActivityForResult(i, 2);					
			}
		}	
		else if(requestCode == 3)
		{
			if (resultCode == RESULT_OK)
			{
				int nResult = data.getIntExtra("result", -1);
					
				//Display the result message...
				doneMessage(nResult);	
			}
			else
			{
				// Same relaunch as for request 2, this time for a run that began with a scan.
				Intent i = new Intent();
				i.setAction("com.symbol.msp.client.RD_MONITOR");
				i.putExtra("mode", 3);
				startActivityForResult(i, 3);					
			}
		}
	 }
	 
	/**
	 * A result of 0 shows the device-ready message; any other value shows the first string filled
	 * in by mspGetProvisioningError. If the service has pending tasks, a notification is sent
	 * first.
	 */
	private void doneMessage(long lResult)
	{		
		String szMessage = null;
		final long lFinalResult = lResult;
		String[] szNSResult = new String[2];
		
		//If the task count is not 0, send a notification
        try {
	        	// A RemoteException here only skips the notification; the message dialog is still
	        	// shown.
	        	if(mspService.mspTaskCount() != 0)
	        	{
	        		mspService.ImspSendNotification();
	        	}
        }
		catch (RemoteException e1) {
        	e1.printStackTrace();
        }
        
		if(lResult == 0)
    	{
	        try {
	        	szMessage = mspService.mspGetMessageString(MsgId.RD_DEV_READY_MSG, "", 0);	
	        } 
	        catch (RemoteException e1) 
	        {
	                e1.printStackTrace();
	        }
    	}
    	else
    	{
    		try {
    			// If the call fails or leaves the first slot null, szMessage stays null and the
    			// dialog shows only its title.
    			mspService.mspGetProvisioningError((int)lFinalResult, szNSResult);
    			szMessage = szNSResult[0];
	        	
	        } catch (RemoteException e1) {
	                e1.printStackTrace();
	        }
    	}
		
		// The OK button returns the code as an int and closes this menu, so finishing a scan or
		// search also ends the menu.
		new AlertDialog.Builder(this) 
       	.setTitle("Rapid Deployment") 
       	.setMessage(szMessage) 
       	.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {          
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", (int)lFinalResult);
				setResult(RESULT_OK,returnIntent);
				finish();			
			}
       	})
       	.show();
	}

	/**
	 * Only informs the user, and its OK button just dismisses the dialog. The stop request was
	 * already sent by the click handler, so retrying the option can then succeed.
	 */
	private void agentRunningMessage()
	{		
		String szMessage;
		
        szMessage = "MSP Agent is running.  Attempting to stop.  Please retry.";
		
		new AlertDialog.Builder(this) 
       	.setTitle("Rapid Deployment") 
       	.setMessage(szMessage) 
       	.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {          
			
			}
       	})
       	.show();
	}
	
    public void onListItemClick(ListView l, View v, int position, long id) 
    {
    	//If the Service is not initialized, return back to caller
    	try {
	    	// While the service is not ready, the click is ignored with a toast. A RemoteException
	    	// during this check is only logged, and the click then carries on to the switch.
	    	if (!(mspService != null && mspService.mspIsServiceReady()))
	    	{
	    		Toast.makeText(this, "Service not ready  Please retry.", Toast.LENGTH_SHORT).show();
	    	
	    		
	    		return;
	    	}
    	}  catch (RemoteException e1) {
        	e1.printStackTrace();
        }
            	
        // Scan and both searches run only when mspIsAgentRunning returns 0; otherwise they ask the
        // service to stop the agent and tell the user to retry.
        switch ((int)id) {
            case 0: 
            	try {
	                if(mspService.mspIsAgentRunning() == 0)
	                {
	                	// Reset the last status
	                    mspService.mspResetLastStatus();
	                    
		            	//Bring up the scan screen activity
		                Intent i = new Intent();
		                i.setAction("com.symbol.msp.client.RD_SCAN");
		                i.putExtra("mode", 1);
		                // Request code 1 sends the scan result through the first branch of
		                // onActivityResult.
		                startActivityForResult(i, 1);
	                }
	                else
	                {
	                	mspService.mspStopAgent();
	                	agentRunningMessage();	                	
	                }
	        	}  catch (RemoteException e1) {
                	e1.printStackTrace();
                }
                 
                break;

            case 1:   
            	try {
	        		if(mspService.mspIsAgentRunning() == 0)
	                {
	                	// Reset the last status
	                    mspService.mspResetLastStatus();
	                    
	                    //Bring up the monitor screen activity
	                    Intent i = new Intent();
	                    i.setAction("com.symbol.msp.client.RD_MONITOR");
	                    i.putExtra("mode", 1);
	                    // Searches use request code 2, so their results go straight to
	                    // doneMessage. Mode 1 here and mode 2 below select the two on-demand
	                    // search variants in RDMonitor.
	                    startActivityForResult(i, 2);
	                }
	                else
	                {
	                	mspService.mspStopAgent();
	                	agentRunningMessage();
	                }
	        	}  catch (RemoteException e) {
	        		e.printStackTrace();
        		}
                break;

            case 2:
            	try {
            		if(mspService.mspIsAgentRunning() == 0)
	                {
            			// Reset the last status
    	                mspService.mspResetLastStatus();
	                    
            			//Bring up the monitor screen activity
		                Intent i = new Intent();
		                i.setAction("com.symbol.msp.client.RD_MONITOR");
		                i.putExtra("mode", 2);
		                startActivityForResult(i, 2);
	                }
	                else
	                {
	                	mspService.mspStopAgent();
	                	agentRunningMessage();
	                }
            	}  catch (RemoteException e1) {
                	e1.printStackTrace();
                }
                
                break;
                
            case 3:  
            	//Bring up the package list screen activity
                Intent packageListIntent = new Intent();
                // The package list, log list and client info screens are started without a result,
                // so returning from them leaves the menu as it was.
                packageListIntent.setAction("com.symbol.msp.client.PACKAGE_LIST");
                startActivity(packageListIntent);
                break;
                
            case 4:  
            	//Bring up the log list screen activity
                Intent logListIntent = new Intent();
                logListIntent.setAction("com.symbol.msp.client.LOG_LIST");
                startActivity(logListIntent);
                break;
                
            case 5:  
            	//Bring up the client info screen activity
                Intent clientInfoIntent = new Intent();
                clientInfoIntent.setAction("com.symbol.msp.client.CLIENT_INFO");
                startActivity(clientInfoIntent);
                break;
                
            // Ends only the menu; onDestroy then restarts the agent if enabled and unbinds.
            case 6:  
            	// Quit Rapid Deployment
            	this.finish();
            	break;
        }
    }

}
