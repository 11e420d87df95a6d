/*
 * Shows the package name passed in the "name" extra and, when the service reports delete as
 * enabled, a delete button. Each remote call goes to AgentMenu's service, or to RDMenu's when
 * AgentMenu holds none. Pressing delete removes the named package, sends a notification while
 * tasks remain, and closes with RESULT_OK.
 */
package com.symbol.msp.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symbol.msp.R;

public class PackageDetail extends Activity {
	private TextView packageNameText;
	Bundle b;
	
	View.OnClickListener mDeleteListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (AgentMenu.mspService != null) {
					AgentMenu.mspService.mspDeletePackage(b.getString("name"));

					// The notification is sent only when the task count after the delete is
					// nonzero.
					if (AgentMenu.mspService.mspTaskCount() != 0) {
						AgentMenu.mspService.ImspSendNotification();
					}
				} else {
					RDMenu.mspService.mspDeletePackage(b.getString("name"));

					if (RDMenu.mspService.mspTaskCount() != 0) {
						RDMenu.mspService.ImspSendNotification();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// RESULT_OK is set even when a remote call threw; PackageList reloads its list on any
			// result.
			setResult(RESULT_OK);
			finish();
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SetOrientation.modelSetOrientation(this);

		Intent inIntent = getIntent();
		b = inIntent.getExtras();
		
        setContentView(R.layout.packagedetail);
        Button button = (Button)findViewById(R.id.button1);
        // Starts at 0 so a RemoteException leaves the button hidden.
        int isDeleteEnabled = 0;
        try {
			if (AgentMenu.mspService != null) {
				isDeleteEnabled = AgentMenu.mspService.mspIsDeleteEnabled();
			} else {
				isDeleteEnabled = RDMenu.mspService.mspIsDeleteEnabled();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        
        if (isDeleteEnabled == 0) {
        	button.setVisibility(View.GONE);
        } else {
        	button.setVisibility(View.VISIBLE);
        }
        
    	button.setOnClickListener(mDeleteListener);
	
        packageNameText = (TextView) findViewById(R.id.text2);
        	
    	packageNameText.setText(b.getString("name"));
    }

    public void onPause() {
    	super.onPause();
    }
    
}
