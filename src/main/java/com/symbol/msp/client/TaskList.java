/*
 * Lists the service's pending tasks and starts the one a user taps. The activity binds the remote
 * service on create and fills the list once the connection arrives; the same loadTasks also runs
 * on each TASK_COMPLETE broadcast, so a finished task drops out of the rows. A row's leading
 * number is what a tap hands to mspStartTask, and onDestroy undoes both the receiver registration
 * and the binding.
 */
package com.symbol.msp.client;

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

import com.symbol.msp.R;
import com.symbol.msp.service.IMspService;

/**
 * Pending tasks, opened from the tasks notification. A row starts with its task number; a tap
 * starts that task, and the service's TASK_COMPLETE broadcast reloads the rows.
 */
public class TaskList extends ListActivity {
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect; loadTasks and the
	 * click handler both call through it.
	 */
	IMspService mspService = null;

	ServiceConnection sc = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			mspService = IMspService.Stub.asInterface(boundService);
			loadTasks();
		}

		public void onServiceDisconnected(ComponentName className) {
			mspService = null;
		}
	};

	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			loadTasks();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetOrientation.modelSetOrientation(this);
		setContentView(R.layout.menu);
		registerReceiver(mBroadcastReceiver, new IntentFilter("com.symbol.msp.client.tasklist.TASK_COMPLETE"));
		bindService(new Intent("com.symbol.msp.service.MspService.REMOTE_SERVICE"), sc, Context.BIND_AUTO_CREATE);
	}

	void loadTasks() {
		String[] asTasks = null;
		try {
			asTasks = mspService.mspGetTaskList();
			// With no task left the notification has nothing to point at.
			if (asTasks == null) {
				mspService.mspCancelNotifications();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Without a list, whether none is left or the remote call failed, the screen shows a
		// single placeholder row instead of an empty list.
		if (asTasks == null)
			asTasks = new String[] { "No Tasks" };
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, asTasks));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Splits at the first space only, so "2 Uninstall b" gives "2" as the task number.
		String[] task = ((String) l.getItemAtPosition(position)).split(" ", 2);
		try {
			mspService.mspStartTask(Integer.parseInt(task[0]));
		} catch (NumberFormatException e) {
			// the "No Tasks" row
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		unbindService(sc);
		super.onDestroy();
	}
}
