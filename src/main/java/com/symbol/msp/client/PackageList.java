/*
 * Lists packages from AgentMenu's service, or from RDMenu's when AgentMenu holds none, and reloads
 * them on every resume. A null list is shown as a single "No Packages" row. Tapping a real row
 * opens the PACKAGE_DETAIL action with the row text before its first space as the package name.
 * The list is reloaded when that activity returns.
 */
package com.symbol.msp.client;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.symbol.msp.R;

public class PackageList extends ListActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetOrientation.modelSetOrientation(this);
        setContentView(R.layout.menu);
    }

    @Override
    public void onResume() {
        String[] asPackages=null;
        super.onResume();

        try {
            if (AgentMenu.mspService != null) {
                asPackages = AgentMenu.mspService.mspGetPackageList();
            } else {
                asPackages = RDMenu.mspService.mspGetPackageList();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // A RemoteException also leaves asPackages null and so shows the placeholder row.
        if (asPackages == null)
            asPackages = new String[]{"No Packages"};

        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, asPackages));
        getListView().setTextFilterEnabled(true);
        getListView().setVerticalScrollBarEnabled(true);
        getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    public void onPause() {
    	super.onPause();
    }
   
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// Skips only a tap on row 0 when that row reads "No Packages", ignoring case.
    	if(position != 0 || !((String)l.getItemAtPosition(0)).equalsIgnoreCase("No Packages")) {
	        Intent i = new Intent();
	        Bundle b = new Bundle();
	        // For a row "scanner 2.1" the limit of 2 gives ["scanner", "2.1"] and the name
	        // "scanner"; a row without a space is taken whole.
	        String[] name = ((String) l.getItemAtPosition(position)).split(" ", 2);    	                        
	        
	        b.putString("name", name[0]);
	    	i.putExtras(b);
            i.setAction("com.symbol.msp.client.PACKAGE_DETAIL");
            startActivityForResult(i, 0);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
    	// Calls onResume directly to fetch the list again, so a deleted package disappears
    	// whatever resultCode was returned.
    	onResume();
    }
}
