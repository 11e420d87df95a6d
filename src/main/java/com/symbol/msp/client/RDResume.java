/*
 * Reconnects to the background service, hands control to the monitor activity, then reports the
 * outcome. onCreate starts and binds the service. The connection callback stores the interface in
 * the shared static RDMenu.mspService and resets the last status. While the launch intent is still
 * held, it also opens the monitor in mode 5 under request code 4. A RESULT_OK from the monitor
 * shows a result dialog; any other result reopens the monitor in mode 3 under request code 3, so
 * the loop repeats until a success result arrives.
 */
package com.symbol.msp.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.symbol.msp.service.IMspService;
import com.symbol.msp.service.MspService;

public class RDResume extends Activity
{

	private static Intent intent = null;
	private static boolean stoppingAgent;

	private ServiceConnection sc = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			RDMenu.mspService = IMspService.Stub.asInterface(service);
			try
			{
				RDMenu.mspService.mspResetLastStatus();

				if(intent != null)
				{
					Intent i = new Intent();
					i.setAction("com.symbol.msp.client.RD_MONITOR");
					i.putExtra("mode", 5);
					startActivityForResult(i, 4); 
					// Clearing the static intent means a later reconnection, such as a rebind from
					// onResume after a disconnect, resets the status but does not open a second
					// monitor.
					intent = null;
				}

			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName name)
		{
			RDMenu.mspService = null;
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		intent = getIntent();

		this.startService(new Intent(RDResume.this, MspService.class));
		String serviceName = MspService.class.getName() + ".REMOTE_SERVICE";
		bindService(new Intent(serviceName), sc, Context.BIND_AUTO_CREATE);
	}
	
    public void onResume()
    {
    	if(RDMenu.mspService == null)
    	{
    		startService(new Intent(RDResume.this, MspService.class));
    		String serviceName = MspService.class.getName() + ".REMOTE_SERVICE";
    		bindService(new Intent(serviceName), sc, Context.BIND_AUTO_CREATE);
    	}
    	
    	super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
    	try
        {
            // An enabled agent is started again with argument 0 on the way out, unless
            // stoppingAgent is set.
            if(RDMenu.mspService != null && RDMenu.mspService.mspIsAgentEnabled() == 1)
            {
            	if( stoppingAgent == false )
            	{
            		RDMenu.mspService.mspStartAgent(0);
            	}
            }
        }
        catch (RemoteException e)
        {
             e.printStackTrace();
        }    	
    	
    	try
    	{
    		// Any exception from unbinding is swallowed, so super.onDestroy still runs.
    		this.unbindService(sc);
    	}
    	catch(Exception e)
    	{
    	}
    	super.onDestroy();
    }
      
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if(requestCode == 3)
    	{
    		if(resultCode == RESULT_OK)
    		{
    			// A missing extra reads as -1, which doneMessage treats like any other non-zero
    			// failure code.
    			long lResult = data.getIntExtra("result", -1);
    			doneMessage(lResult);    			
    		}
    		else
    		{
                // Any result other than RESULT_OK, such as RESULT_CANCELED from a back press,
                // reopens the monitor in mode 3 under request code 3, handled by the branch above.
                Intent i = new Intent();
                i.setAction("com.symbol.msp.client.RD_MONITOR");
                i.putExtra("mode", 3);
                startActivityForResult(i, 3);
    		}
    	}
    	else if(requestCode == 4)
    	{
    		if(resultCode == RESULT_OK)
    		{
    			long lResult = data.getIntExtra("result", -1);
    			doneMessage(lResult);    			
    		}
    		else
    		{
                Intent i = new Intent();
                i.setAction("com.symbol.msp.client.RD_MONITOR");
                i.putExtra("mode", 3);
                startActivityForResult(i, 3);
    		}
    	}

    }	
 
	private void doneMessage(long lResult)
	{
    	final long lFinalResult = lResult;
		String [] messages = new String[2];
		
        try
        {
			if(RDMenu.mspService.mspTaskCount() != 0)
			{
				RDMenu.mspService.ImspSendNotification();
			}
		}
        catch (RemoteException e1)
		{
			e1.printStackTrace();
		}

        // Zero gets the ready message. Any other code is passed to mspGetProvisioningError
        // together with messages, and messages[0] is what the dialog shows. If a remote call
        // fails, messages[0] stays null.
        if(lResult == 0)
        {
			try
			{
	            messages[0] = RDMenu.mspService.mspGetMessageString(MsgId.RD_DEV_READY_MSG, "", 0);
			}
	        catch (RemoteException e)
			{
	             e.printStackTrace();
			}
        }
        else
        {
			try
			{
				RDMenu.mspService.mspGetProvisioningError((int)lResult, messages);
			}
			catch (RemoteException e)
			{
	             e.printStackTrace();
			}
        }
    	
		new AlertDialog.Builder(this)
		.setTitle("Rapid Deployment")
		.setMessage(messages[0])
		.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Intent returnIntent = new Intent();
				// The code came from getIntExtra, so the cast back to int loses nothing. RESULT_OK
				// is set even for failure codes, so the caller must read the extra.
				returnIntent.putExtra("result",(int) lFinalResult);
				setResult(RESULT_OK,returnIntent);
			    finish();
			}
		})
		.show();
	        
	}

	/**
	 * Opens the monitor in mode 4 for the given profile path under request code 4, so its result
	 * goes through the second branch of onActivityResult.
	 */
	private void processBlob(String target)
	{
		Intent i = new Intent();
		i.setAction("com.symbol.msp.client.RD_MONITOR");
		i.putExtra("mode", 4);
		i.putExtra("profile", target);
		startActivityForResult(i, 4);
	}



} //-- end of RDResume
