package com.symbol.msp;

import android.app.ListActivity;

import com.symbol.msp.client.AgentMenu;
import com.symbol.msp.client.RDMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric as a device does and prints the rows of the menu it shows:
 * mvn -q test -Dtest=StartApp [-Dmsp.menu=rd] [-Dmsp.enterprise=1]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		boolean enterprise = "1".equals(System.getProperty("msp.enterprise"));
		if (enterprise) {
			MspHost.servePlatform();
		}
		MspHost.startService();
		System.out.println("MspService ready" + (enterprise ? " (enterprise mode)" : ""));
		Class<? extends ListActivity> menu = "rd".equals(System.getProperty("msp.menu")) ? RDMenu.class : AgentMenu.class;
		ListActivity activity = Robolectric.buildActivity(menu).setup().get();
		MspHost.idleUntil(() -> activity.getListAdapter() != null);
		System.out.println(activity.getTitle() + ":");
		for (String row : MspHost.rows(activity.getListView())) {
			System.out.println("  " + row);
		}
	}
}
