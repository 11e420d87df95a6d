/*
 * Takes a VIEW intent for a file or URL, obtains the profile it names and passes it to the monitor
 * activity. onCreate resets the static flags, registers a broadcast receiver and binds the
 * service. Two sources can post a message to MainHandler: the connection callback, once the
 * service is ready and the agent idle, or an AGENT_SERVICE_READY broadcast. mHandled lets only the
 * first of them through. The handler runs handleBlob, which fetches remote URLs into a folder
 * picked by mspIsEnterprise and opens the monitor in mode 4. If the agent is already running, it
 * is stopped instead and the user is told to retry.
 */
package com.symbol.msp.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.symbol.msp.service.IMspService;
import com.symbol.msp.service.MspService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RDWebEnroll extends Activity
{

	private static Intent intent = null;
	private static boolean stoppingAgent;
    static Context appContext = null;
    
	private static Handler	mHandler = null;
	/**
	 * Static, so onCreate must reset it; once it is true, neither the receiver nor the connection
	 * callback posts again.
	 */
	private static boolean mHandled = false;

    public BroadcastReceiver mBroadcastReceiver = new RDWebEnrollReceiver();
    public class RDWebEnrollReceiver extends BroadcastReceiver
    {
    	@Override
		public void onReceive(Context context, Intent broadcastIntent)
		{
			if(mHandled == false)
			{
				// AGENT_STATUS_CHANGE is registered too, but it falls through this check and is
				// ignored.
				if(broadcastIntent.getAction().equals("com.symbol.msp.server.AGENT_SERVICE_READY"))
				{
					mHandled = true;
					mHandler.sendEmptyMessage(0);
				}
			}
			
		}
    	
    }
    
	private ServiceConnection sc = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			RDMenu.mspService = IMspService.Stub.asInterface(service);
			try
			{
				// When the service is not ready, only a toast is shown, and the
				// AGENT_SERVICE_READY broadcast later triggers the handler.
				if(RDMenu.mspService.mspIsServiceReady())
				{
					if(RDMenu.mspService.mspIsAgentRunning() == 0)
					{
						RDMenu.mspService.mspResetLastStatus();
						if(mHandled == false)
						{
							mHandled = true;
							mHandler.sendEmptyMessage(0);
						}
					}
					else
					{
						// Set before stopping, so onDestroy does not start the agent again after
						// the dialog finishes the activity.
						stoppingAgent = true;				
						RDMenu.mspService.mspStopAgent();
						agentRunningMessage();
					}
				}
				else
				{
					Toast.makeText(appContext, "Service not ready.  Please wait.", Toast.LENGTH_SHORT).show();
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
		// The handler must exist before the receiver is registered and the service bound, since
		// both callbacks post to it. Created here on the main thread, it runs handleMessage there.
		mHandler = new MainHandler();
    	appContext = super.getApplicationContext();
		// Static fields outlive the instance, so both flags are reset for each launch.
		stoppingAgent = false;

		RDWebEnroll.intent = getIntent();
		mHandled = false;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.symbol.msp.server.AGENT_SERVICE_READY");
        intentFilter.addAction("com.symbol.msp.server.AGENT_STATUS_CHANGE");
        this.registerReceiver(mBroadcastReceiver, intentFilter);
               
		this.startService(new Intent(RDWebEnroll.this, MspService.class));
		String serviceName = MspService.class.getName() + ".REMOTE_SERVICE";
		bindService(new Intent(serviceName), sc, Context.BIND_AUTO_CREATE);
	}
	
    private void agentRunningMessage()
    {
		new AlertDialog.Builder(this)
		.setTitle("Rapid Deployment")
		.setMessage("MSP Agent is running.  Attempting to stop.  Please retry.")
		.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			    finish();
			}
		})
		.show();
	        
    }

    public void onResume()
    {
    	if(RDMenu.mspService == null)
    	{
    		startService(new Intent(RDWebEnroll.this, MspService.class));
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
    		this.unbindService(sc);
    	}
    	catch(Exception e)
    	{
    	}
    	
    	unregisterReceiver(mBroadcastReceiver);
    	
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
 
	/**
	 * Ends the flow with a message. No result is set here, so a caller that started this activity
	 * for a result receives the default RESULT_CANCELED.
	 */
	private void doneMessage(long lResult)
	{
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

        // Zero gets the ready message. Other codes, such as -1 from a missing result extra, go to
        // mspGetProvisioningError with messages, and messages[0] is shown; it stays null if the
        // remote call fails.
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
			    finish();
			}
		})
		.show();
	        
	}

	private void processBlob(String target)
	{
		Intent i = new Intent();
		i.setAction("com.symbol.msp.client.RD_MONITOR");
		i.putExtra("mode", 4);
		i.putExtra("profile", target);
		startActivityForResult(i, 4);
	}

	/**
	 * Returns true only after a 200 response has been copied in full to target.
	 */
	private boolean downloadFile(String target, String source)
	{
		boolean retval = false;
		
        try
        {
            URL url = new URL(source);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();

            if(c.getResponseCode() == 200)
            {
            //  normal ok
            }
            else
            {
                return retval;
            }

            // try-with-resources closes both streams before finally disconnects. Opening the
            // output stream creates or truncates the file.
            try (InputStream ips = c.getInputStream(); OutputStream ops = new FileOutputStream(target))
            {
                byte [] buf = new byte[16384];
                int br = 0;

                while((br = ips.read(buf)) > 0)
                {
                     ops.write(buf, 0, br);
                }
            }
            finally
            {
                c.disconnect();
            }

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On any exception the target path is deleted, so no partial download is left behind,
            // and false is returned.
            new File(target).delete();
        }
        
		return retval;
	}
	
    /**
     * Compares canonical paths, which resolve '..' and symbolic links, and requires the file to
     * lie strictly below the folder. Example: folder /data/tmp/ becomes /data/tmp. Target
     * /data/tmp/a.xml passes, while /data/tmp/../a.xml resolves to /data/a.xml and fails. The
     * folder itself fails because a separator is appended. An IOException counts as outside.
     */
    private static boolean isInFolder(String folder, String target)
    {
    	try
    	{
    		String base = new File(folder).getCanonicalPath();
    		String file = new File(target).getCanonicalPath();
    		return file.startsWith(base + File.separator);
    	}
    	catch (IOException e)
    	{
    		return false;
    	}
    }

    /**
     * Returns false for any action other than VIEW, a failed remote call, a failed folder check or
     * a failed download. True means the monitor was launched.
     */
    private boolean handleBlob(Intent i)
    {
    	boolean result = false;
    	
    	if(i.getAction().equals(Intent.ACTION_VIEW))
    	{
    		Uri uri = i.getData();

    		String url = uri.toString();
    		String fullpath = uri.getPath();
    		String path = uri.getLastPathSegment();
    		String scheme = uri.getScheme();

    		try
			{
    			String target;
    			String folder;
    		
    			if(RDMenu.mspService.mspIsEnterprise() == 0)
    			{ 		
    				folder = "/sdcard/download/";
    			}
    			else
    			{
    				folder = "/data/tmp/";
    			}
    			target = folder + path;
    			
    			// file URIs are used in place by their full path. Any other scheme is fetched into
    			// the folder, but only after the containment check passes, since isInFolder is
    			// evaluated first.
    			if(scheme.equalsIgnoreCase("file"))
    			{
    				processBlob(fullpath);
    				result = true;
    			}
    			else
    			{
    				if(isInFolder(folder, target) && downloadFile(target, url) == true)
    				{
    					processBlob(target);
    					result = true;
    				}
    			}
			}
            catch (RemoteException e)
            {
                 e.printStackTrace();
            }

    	}
    	
    	return result;
    }
    
	private class MainHandler extends Handler
    {		
		@Override
		public void handleMessage(Message msg)
		{
			boolean result;
			
			// Uses the static launch intent saved in onCreate.
			result = handleBlob(intent);
			// On failure the caller gets RESULT_OK with result -1. On success the activity stays
			// open until the monitor's result reaches onActivityResult.
			if(result == false)
			{
    			Intent returnIntent = new Intent();
    			returnIntent.putExtra("result",-1);
    			setResult(RESULT_OK,returnIntent);
    			finish();
			}

		}
    }


} //-- end of RDWebEnroll
