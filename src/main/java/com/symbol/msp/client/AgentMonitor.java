/*
 * Shows the agent's live status on two text lines, fed by callbacks from the remote service
 * reached through AgentMenu.mspService. onResume registers the callback and asks the service to
 * resend its last status; onPause unregisters it. Each callback is handed to
 * statusCallbackHandler, which is built around hStatus. The Handler's handleMessage rebuilds a
 * StatusEvent and passes it to UpdateUI. UpdateUI maps the event to a message id, fetches the text
 * from the service and writes it to line one or line two.
 */
package com.symbol.msp.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.widget.TextView;

import com.symbol.msp.R;
import com.symbol.msp.service.ICallback;
import com.symbol.msp.service.StatusCallbackHandler;

public class AgentMonitor extends Activity 
{
    /**
     * Static, so the last text survives a new instance and is shown in onResume before fresh
     * status arrives.
     */
    static String szStatus1 = "";
    static String szStatus2 = "";
    /**
     * A value of 1 makes UpdateUI close the screen on the first idle event; read from the
     * launching intent.
     */
    static int mode = 0;
    Handler hStatus;
	StatusCallbackHandler statusCallbackHandler;
	
    private TextView statusText1;
    private TextView statusText2;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        Intent inIntent = getIntent();
        SetOrientation.modelSetOrientation(this);
        setContentView(R.layout.monitor);
        statusText1 = (TextView)findViewById(R.id.text1);
        statusText2 = (TextView)findViewById(R.id.text2);
 
        hStatus = new Handler()
    	{
			@Override
			public void handleMessage(Message msg) 
			{
    			// The message data must carry the keys statusEvent, statusString and statusLong;
    			// missing keys read as 0, null and 0.
    			StatusEvent s = new StatusEvent(msg.getData().getInt("statusEvent"),msg.getData().getString("statusString"),msg.getData().getLong("statusLong"));
 	        	UpdateUI(s);
    		}
    	};
  
        // Given hStatus, the Handler created here on the main thread, which is where handleMessage
        // and UpdateUI run.
        statusCallbackHandler = new StatusCallbackHandler(hStatus);
        mode = inIntent.getIntExtra("mode", 0);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
      try {	
    	  // Depends on AgentMenu having bound the service; the callback stays registered until
    	  // onPause.
    	  AgentMenu.mspService.registerStatusCallback(statusCallback);
      } catch (RemoteException e) {
          e.printStackTrace();
      }

      try {	
    	  // Asks for the last status to be sent again, so the lines refresh without waiting for
    	  // the next event.
    	  AgentMenu.mspService.mspResendLastStatus();
      } catch (RemoteException e) {
          e.printStackTrace();
      } 

        
      if (szStatus1 != null)
      {
    	  statusText1.setText(szStatus1);
      }
      
      if (szStatus2 != null)
      {
    	  statusText2.setText(szStatus2);
      }
    }
    
    @Override
    public void onDestroy() 
    {   
        super.onDestroy();
    }

    @Override
    public void onPause() 
    {
       super.onPause();
       try {		
    	 // Paired with the registration in onResume; the second catch also covers any other
    	 // exception from the unregister call.
    	 AgentMenu.mspService.unregisterStatusCallback(statusCallback);
       } catch (RemoteException e) {
           e.printStackTrace();
       } 
       catch (Exception e)
       {
    	   e.printStackTrace();
       }
    }
    
    private void UpdateUI(StatusEvent s)
    { 
      	int nMessageId = 0;
      	int nStatus = 0;

      	// In mode 1, idle ends the monitor: the callback is dropped, RESULT_OK is set and the
      	// activity finishes, and AgentMenu's onActivityResult answers by closing itself.
      	if (mode == 1 && s.statusEvent == StatusId.STATUS_IDLE)
      	{ 
          try {		
             AgentMenu.mspService.unregisterStatusCallback(statusCallback);
          } catch (RemoteException e) {
               e.printStackTrace();
          } 
          catch (Exception e)
          {
         	   e.printStackTrace();
          }

          Intent returnIntent = new Intent();
      	  setResult(RESULT_OK,returnIntent);
          finish();
      	}
      	else
      	{
      		// nStatus 1 updates the first status line, 2 the second
      		switch (s.statusEvent)
      		{
      			// Line-one events clear line two, so each new phase starts with an empty second
      			// line; package, reboot and install or uninstall events replace only line two and
      			// keep line one.
      			case StatusId.STATUS_CONNECT_START:
      				nStatus = 1;
      				szStatus2 = "";
      				nMessageId = MsgId.CONNECT_START_MESSAGE;
      				break;
      			case StatusId.STATUS_CONNECT_COMPLETE:
      				nStatus = 1;
      				szStatus2 = "";
      				nMessageId = MsgId.CONNECT_OK_MESSAGE;
      				// A nonzero statusLong switches to the error text; for example, statusLong 5
      				// selects CONNECT_ERROR_MESSAGE.
      				if (s.statusLong != 0)
      				{
      					nMessageId = MsgId.CONNECT_ERROR_MESSAGE;
      				}
      				break;
      			case StatusId.STATUS_BUNDLE_START:
      				nMessageId = MsgId.BUNDLE_START_MESSAGE;
      				nStatus = 1;
      				szStatus2 = "";
      				break;
      			case StatusId.STATUS_BUNDLE_COMPLETE:
      				nMessageId = MsgId.BUNDLE_OK_MESSAGE;
      				nStatus = 1;
      				szStatus2 = "";
      				if (s.statusLong != 0)
      				{
      					nMessageId = MsgId.BUNDLE_ERROR_MESSAGE;
      				}
      				break;
      			case StatusId.STATUS_PACKAGE_START:
      				nStatus = 2;
      				nMessageId = MsgId.PACKAGE_START_MESSAGE;
      				break;
      			case StatusId.STATUS_PACKAGE_COMPLETE:
      				nMessageId = MsgId.PACKAGE_OK_MESSAGE;
      				nStatus = 2;
      				if (s.statusLong != 0)
      				{
      					nMessageId = MsgId.PACKAGE_ERROR_MESSAGE;
      				}
      				break;
      			case StatusId.STATUS_PACKAGE_PROGRESS:
      				nStatus = 2;
      				nMessageId = MsgId.PACKAGE_PROGRESS_MESSAGE;
      				break;
      			case StatusId.STATUS_JOB_START:
      				nMessageId = MsgId.JOB_START_MESSAGE;
      				nStatus = 1;
      				szStatus2 = "";
      				break;
      			case StatusId.STATUS_JOB_COMPLETE:
      				nMessageId = MsgId.JOB_OK_MESSAGE;
      				nStatus = 1;
      				szStatus2 = "";
      				break;
      			case StatusId.STATUS_REBOOTING:
      				nMessageId = MsgId.REBOOT_MESSAGE;
      				nStatus = 2;
      				break;
      			case StatusId.STATUS_DISCONNECT:
      				nMessageId = MsgId.DISCONNECT_MESSAGE;
      				nStatus = 1;
      				szStatus2 = "";
      				break;
      			case StatusId.STATUS_JOB_DEFERRED:
      				nMessageId = MsgId.JOB_DEFERRED_MESSAGE;
      				nStatus = 1;
      				szStatus2 = "";
      				break;
      			case StatusId.STATUS_PACKAGE_DELETE:
      				nMessageId = MsgId.PACKAGE_DELETE_MESSAGE;
      				nStatus = 2;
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
      			case StatusId.STATUS_CHECKIN_COMMAND:
      				nStatus = 1;
      				szStatus2 = "";
      				nMessageId = MsgId.CHECKIN_COMMAND_MESSAGE;
      				break;
      			case StatusId.STATUS_CHECKIN_CONDITION:
      				nStatus = 1;
      				szStatus2 = "";
      				nMessageId = MsgId.CHECKIN_CONDITION_MESSAGE;
      				break;
      			case StatusId.STATUS_JOB_DETACHED:
      				nStatus = 1;
      				szStatus2 = "";
      				nMessageId = MsgId.JOB_DETACHED_MESSAGE;
      				break;
      			case StatusId.STATUS_JOB_WAITING:
      				nStatus = 1;
      				szStatus2 = "";
      				nMessageId = MsgId.JOB_WAITING_MESSAGE;
      				break;
      			case StatusId.STATUS_UPLOAD_DISCOVERY:
      				nStatus = 1;
      				szStatus2 = "";
      				nMessageId = MsgId.UPLOAD_DISCOVERY_MESSAGE;
      				break;
      			case StatusId.STATUS_UPLOAD_CONTROL:
      				nStatus = 1;
      				szStatus2 = "";
      				nMessageId = MsgId.UPLOAD_CONTROL_MESSAGE;
      				break;
      			case StatusId.STATUS_IDLE:
      				nStatus = 1;
      				szStatus2 = "";
      				nMessageId = MsgId.IDLE_MSG;
      				break;
      		}
      		
      		// A nMessageId still at 0 means no case matched; otherwise the service formats the
      		// text from the id, the string and the number.
      		if (nMessageId != 0)
      		{
      			if (nStatus == 1)
      			{
        	        try {	
      				    // On a RemoteException the line keeps its previous text.
      				    szStatus1 = AgentMenu.mspService.mspGetMessageString(nMessageId, s.statusString, s.statusLong);
      				} catch (RemoteException e) {
      					e.printStackTrace();
      				}
      			}
      			else
      			{
        	        try {	
      				    szStatus2 = AgentMenu.mspService.mspGetMessageString(nMessageId, s.statusString, s.statusLong);
      				} catch (RemoteException e) {
      					e.printStackTrace();
      				}
      			}
      		}
      		else
      		{
      			// AIRBEAM_MSG carries its own text, which is shown as is; any other unmatched
      			// event leaves line one null for the fallback below.
      			if (s.statusEvent == StatusId.STATUS_AIRBEAM_MSG)
      			{
      				szStatus1 = s.statusString;
      				szStatus2 = "";
      			}
      			else
      			{
      				szStatus1 = null;
      			}
      		}
      	
      		// Runs when a line is null, either after an unmatched event or when the service
      		// returned null. Line one becomes empty, and line two shows the raw event, so event 42
      		// with "x" and 7 shows "42: x 7". Event 0 leaves line two empty.
      		if (szStatus1 == null || szStatus2 == null)
      		{
      			if (szStatus1 == null)
      			{
      				szStatus1 = "";
      			}
      			if (s.statusEvent != 0)
      			{
      				szStatus2 = s.statusEvent + ": " + s.statusString + " " + s.statusLong;
      			}
      			else
      			{
      				szStatus2 = "";
      			}
      		}
      		statusText1.setText(szStatus1);
      		statusText2.setText(szStatus2);
      	}
    }
    
    // Implement an IDL-defined interface so we can receive callbacks from the service
    private ICallback statusCallback = new ICallback.Stub() 
    {
        @Override
        public void statusUpdate(int statusEvent, String statusString, String statusString2, long statusLong) throws RemoteException
        {
         	// Runs on a binder thread and hands the event, including statusString2, to
         	// statusCallbackHandler; the view changes happen later in hStatus's handleMessage.
         	statusCallbackHandler.statusUpdate(statusEvent, statusString, statusString2,statusLong);
        }
    };
  
}
