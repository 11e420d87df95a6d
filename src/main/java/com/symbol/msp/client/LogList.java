/*
 * Fetches log lines with mspGetLogList(2) from AgentMenu's service, or from RDMenu's when
 * AgentMenu holds none, and shows them in a filterable list with the last entry selected; with no
 * lines the activity closes at once.
 */
package com.symbol.msp.client;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ArrayAdapter;

import com.symbol.msp.R;

public class LogList extends ListActivity {
    String [] asMessages=null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SetOrientation.modelSetOrientation(this);
        setContentView(R.layout.menu);

		try {
			if (AgentMenu.mspService != null) {
				asMessages = AgentMenu.mspService.mspGetLogList(2);
			} else {
				asMessages = RDMenu.mspService.mspGetLogList(2);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

        // A RemoteException leaves asMessages null, which also ends in finish().
        if (asMessages == null || asMessages.length == 0)
            finish();
        else {
            setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, asMessages));

            getListView().setTextFilterEnabled(true);
            this.setSelection(asMessages.length - 1);
        }
	}

    public void onPause() {
    	super.onPause();
    }
}
