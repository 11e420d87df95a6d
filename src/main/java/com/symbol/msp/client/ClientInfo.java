/*
 * Fills a read-only screen with the client version, model, OS and three slices of the UUID, each
 * fetched from the remote service in onResume so the values refresh whenever the screen returns.
 * The proxy comes from AgentMenu when it holds one and otherwise from RDMenu.
 */
package com.symbol.msp.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.TextView;

import com.symbol.msp.R;
import com.symbol.msp.service.IMspService;

public class ClientInfo extends Activity 
{
	private TextView textView;
	IMspService mspService = null;
    Bundle intentExtras;

	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        SetOrientation.modelSetOrientation(this);
        Intent inIntent = getIntent();
        intentExtras = inIntent.getExtras();
        setContentView(R.layout.clientinfo);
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
      
      if(AgentMenu.mspService != null)
    	  mspService = AgentMenu.mspService;
      else
    	  mspService = RDMenu.mspService;
      
      try {
		textView = (TextView)findViewById(R.id.clientVersionText);
		// A RemoteException at any call skips the remaining fields and leaves them as the layout
		// set them.
		textView.setText(mspService.mspClientVersion());
 		
 		textView = (TextView)findViewById(R.id.modelText);
 		textView.setText(mspService.mspGetModel());

 		textView = (TextView)findViewById(R.id.osText);
 		textView.setText(mspService.mspGetOS());

 		String uuid = mspService.mspGetUUID();

 		textView = (TextView)findViewById(R.id.deviceClassText);
 		// The UUID is split at fixed offsets: characters 0–3, then 4–19, then the rest. A
 		// 32-character value gives 4, 16 and 12 characters, and anything shorter than 20 makes
 		// substring throw.
 		textView.setText(uuid.substring(0, 4));

 		textView = (TextView)findViewById(R.id.uuid1Text);
 		textView.setText(uuid.substring(4, 20));

 		textView = (TextView)findViewById(R.id.uuid2Text);
 		textView.setText(uuid.substring(20));
 		
      } catch (RemoteException e) {
          e.printStackTrace();
      }               
    } 
}
