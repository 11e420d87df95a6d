/*
 * Shows the agent's main menu as a list and sends each choice to another screen or to a call on
 * the remote MSP service. onResume starts the service if it is not running and binds to it. The
 * static connection stores the proxy in mspService, which other screens read, and broadcasts
 * SERVICE_CONNECTED so the registered receiver fills the list. Agent status and ready broadcasts
 * rebuild the list so its last entry follows whether the agent can be started or stopped. When
 * launched with a nonzero mode extra, the menu opens the monitor for a result and closes once that
 * result returns.
 */
package com.symbol.msp.client;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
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

import java.util.List;

public class AgentMenu extends ListActivity 
{
	/**
	 * Shared proxy to the remote service that AgentMonitor and ClientInfo read directly; it stays
	 * null until onServiceConnected runs and is cleared again in onDestroy and on disconnect.
	 */
	public static IMspService mspService = null;
	/**
	 * Set to true only when onResume had to start the service itself.
	 */
	static boolean bStartedService = false;
	/**
	 * Six slots backing the list: five fixed entries set in onCreate, and a last one that
	 * setListAdapter rebuilds as "Start Agent", "Stop Agent" or empty.
	 */
	static String [] menuOptions = new String[6];
	/**
	 * Held statically because the static serviceConnection has no activity reference and needs a
	 * context to send its broadcast.
	 */
	static Context appContext = null;
	/**
	 * Copied from the launching intent's "mode" extra; a nonzero value makes the receiver open the
	 * monitor as soon as the service connects.
	 */
	static int mode = 0;
	
	 /**
	  * Static, so the same object is used for bindService in onResume and for unbindService in
	  * onDestroy.
	  */
	 static ServiceConnection serviceConnection = new ServiceConnection () 
	 {
	        @Override
	        public void onServiceConnected(ComponentName className, IBinder service) {
	            // This is called when the connection with the service has been
	            // established, giving us the service object we can use to
	            // interact with the service.  We are communicating with our
	            // service through an IDL interface, so get a client-side
	            // representation of that from the raw service object.
				mspService = IMspService.Stub.asInterface(service);
				
                // The broadcast passes control to MspAgentMenuReceiver, which builds the list and
                // may launch the monitor; the connection itself has no activity to act on.
                Intent i = new Intent("com.symbol.msp.client.agentmenu.SERVICE_CONNECTED");
	 			appContext.sendBroadcast(i);
	        }

	        @Override
	        public void onServiceDisconnected(ComponentName className) {
	            // This is called when the connection with the service has been
	            // unexpectedly disconnected -- that is, its process crashed.
	        	mspService = null;
	        }
	 };        
	
	public BroadcastReceiver mBroadcastReceiver = new MspAgentMenuReceiver();
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Intent inIntent = getIntent();
        SetOrientation.modelSetOrientation(this);
        
      	appContext = this.getApplicationContext();
      	
        setContentView(R.layout.menu);

    	 // Registered here and unregistered only in onDestroy, so list updates keep arriving while
    	 // the activity is paused.
    	 IntentFilter intentFilter = new IntentFilter();
       	 intentFilter.addAction("com.symbol.msp.server.AGENT_STATUS_CHANGE");
       	 intentFilter.addAction("com.symbol.msp.client.agentmenu.SERVICE_CONNECTED");
       	 intentFilter.addAction("com.symbol.msp.server.AGENT_SERVICE_READY");
        registerReceiver(mBroadcastReceiver, intentFilter); 

        menuOptions[0] = "Monitor";
        menuOptions[1] = "Force Check-In";
        menuOptions[2] = "Package List";
        menuOptions[3] = "Log Menu";
        menuOptions[4] = "View Client Info";

        getListView().setTextFilterEnabled(true);
        
 		mode = inIntent.getIntExtra("mode", 0);
    }
    
	/**
	 * Rebuilds the list from the service's current state. It closes the activity when the service
	 * reports its UI disabled and shows a wait toast when the service is not ready. Otherwise it
	 * fills the last slot before setting the adapter.
	 */
	public void setListAdapter(int runningFlag) 
	{
		// Cleared first so a stale Start or Stop label never survives a rebuild in which neither
		// applies.
		menuOptions[5] = "";

		try {
			if(mspService != null &&  mspService.mspIsServiceReady())
			{
				if(mspService.mspIsUIEnabled() == 0)
				{
					Toast.makeText(this, "MSP Agent UI disabled.", Toast.LENGTH_SHORT).show();
					AgentMenu.this.finish();
				}
				else
				{
		        	if(mspService.mspIsServiceReady())
		        	{
						// A missing setting counts as 0, which allows the Start/Stop entry.
						String disableOptions = mspService.mspGetAirbeamSetting("DISABLEOPTIONS30");
						int disableOptionsValue = 0;

	        			if (disableOptions != null)
	        			{
	        				disableOptionsValue = Integer.parseInt(disableOptions);
	        			}
	        			
	        			// Bit value 2 hides the Start/Stop entry. A setting of "3" gives 3 & 2 = 2
	        			// and leaves the slot empty, while "1" gives 0 and lets the entry show.
	        			if ((disableOptionsValue & 2) == 0)
	        			{
	        				// When the agent is not running, Start is offered only if the agent is
	        				// enabled; when it is running, Stop is always offered.
	        				if (mspService.mspIsAgentRunning() == 0)
	        				{
	        					if (mspService.mspIsAgentEnabled() == 1)
	        					{
		        					menuOptions[5] = "Start Agent";
	        					}
	        				}
	        				else
	        				{ 
	        					menuOptions[5] = "Stop Agent";
	        				}
	        			}
	        		}
					setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuOptions));
				}
			}
			else
			{
				Toast.makeText(this, "Service not ready  Please wait.", Toast.LENGTH_LONG).show();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}   
	}
	
	/**
	 * Scans every running service for one whose class name equals className; returns false for an
	 * empty list or no match.
	 */
	public static boolean isServiceStarted(Context context, String className) 
	{
		boolean bResult = false;
		
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList
				= manager.getRunningServices(Integer.MAX_VALUE);

		if (serviceList.size() == 0) {
			return bResult;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
			ComponentName serviceName = serviceInfo.service;

			if (serviceName.getClassName().equals(className)) {
				bResult = true;
				break;
			}
		}
		return bResult;
	}
	
    @Override
    public void onDestroy() 
    {   
    	try
    	{
    		// Wrapped so that a failed unbind, such as when no bind happened, does not stop the
    		// receiver from being unregistered.
    		unbindService(serviceConnection);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
		// Cleared so the next onResume binds again instead of reusing the old proxy.
		mspService = null;
		unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        
        // Get the IMspService to handle remote operations.
        if (mspService == null)
        {
        	bStartedService = false;
            
            // Starting the service before binding keeps it running after this activity unbinds;
            // this is done only when no running service has MspService's class name.
            if (!isServiceStarted(this, MspService.class.getName()))
            {
            	bStartedService = true;
            	startService(new Intent(this, MspService.class));
            }
            
        	String name = "com.symbol.msp.service.MspService.REMOTE_SERVICE";
            // Binds by action name; the result arrives in serviceConnection, whose broadcast leads
            // to the list being built.
            bindService(new Intent(name), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
			// Already bound, so the list is rebuilt directly.
			setListAdapter(-1);
        }

    }
    
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		boolean ready = false;

		try {
			if(mspService != null && mspService.mspIsServiceReady())
				ready = true;
			
			// Every choice needs a ready service; without one, the click only shows a toast.
			if(!ready)
			{
				Toast.makeText(this, "Service not ready  Please retry.", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	    // ArrayAdapter reports the position as the item id, so id matches the menuOptions index.
	    switch ((int) id) 
	    {   
	    case 0:
	        try 
	        {
				// The monitor opens only while the agent runs; otherwise the click does nothing.
				if (mspService.mspIsAgentRunning() == 1)
				{
					Intent i = new Intent();
					i.setAction("com.symbol.msp.client.AGENT_MONITOR");
					this.startActivity(i);
				}
			
	        } catch (RemoteException e1) {
				e1.printStackTrace();
			}
	        break;
	    case 1: 
	        try 
	        {
				if (mspService.mspIsAgentRunning() == 1)
				{
					// Check-in is requested first, then the monitor is opened to show its status.
					mspService.mspForceCheckin();
					Intent i = new Intent();
					i.setAction("com.symbol.msp.client.AGENT_MONITOR");
					this.startActivity(i);
				}
			
	        } catch (RemoteException e) {
				e.printStackTrace();
			}
	    	break;
	    case 2:
        	{
            	Intent i = new Intent();
                i.setAction("com.symbol.msp.client.PACKAGE_LIST");
                this.startActivity(i);

            	break;
        	}
	    case 3:
            {
            	Intent i = new Intent();
                i.setAction("com.symbol.msp.client.LOG_LIST");
                this.startActivity(i);
            }
	        break;
	    case 4:
	    	{
            	Intent i = new Intent();
                i.setAction("com.symbol.msp.client.CLIENT_INFO");
                this.startActivity(i);
	    	}
            break;
	    case 5:
	        // Acts on the label that setListAdapter built, so an empty slot does nothing.
	        if(menuOptions[(int) id].equals("Stop Agent"))
	        {
	  	        try
	  	        {
					mspService.mspStopAgent();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	        }
	        else if(menuOptions[(int) id].equals("Start Agent"))
	        {
	  	        try
	  	        {
					mspService.mspStartAgent(0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	        }
	       break;
	    default:
	        break;
	    }
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
         // Any result from the monitor started by the receiver also closes this menu, so a mode
         // launch ends when the monitor finishes.
         finish();
	 }
	 
	 public class MspAgentMenuReceiver extends BroadcastReceiver
	 {
		  @Override
		  public void onReceive(Context context, Intent intent) 
		  {
	        	if (intent.getAction().equals("com.symbol.msp.server.AGENT_STATUS_CHANGE") || 
		     		intent.getAction().equals("com.symbol.msp.server.AGENT_SERVICE_READY"))
	        	{
	        		int running = intent.getIntExtra("running", 0);
					setListAdapter(running);
	        	}
	        	else if (intent.getAction().equals("com.symbol.msp.client.agentmenu.SERVICE_CONNECTED"))
	        	{
	        		setListAdapter(-1);
	        		
			      	// A nonzero mode opens the monitor in mode 1 for a result; the monitor
			      	// finishes itself on idle, and onActivityResult then closes this menu.
			      	if (mode != 0)
			      	{
			      		
			            Intent i = new Intent();
			            i.setAction("com.symbol.msp.client.AGENT_MONITOR");
			     		i.putExtra("mode", 1);
			        	startActivityForResult(i, 1);
			      	}
	        	}
	        }
	       }
}
