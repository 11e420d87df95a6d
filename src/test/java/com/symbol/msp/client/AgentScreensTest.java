/*
 * Drives the agent's client screens on Robolectric against a running MspService, and checks what
 * each row, status update and setting does. menu waits for the list or for the activity to finish,
 * since a disabled UI closes the menu instead of filling it. click taps a row, lets the looper run
 * once and returns the next started activity, or null when the tap started none. setting writes a
 * value under the agent settings key through the service, so tests build a fresh screen after
 * changing one.
 */
package com.symbol.msp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.symbol.msp.MspHost;
import com.symbol.msp.R;
import com.symbol.msp.jni.ShadowMspService;
import com.symbol.msp.service.IMspService;
import com.symbol.msp.service.MspService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgentScreensTest {
	IMspService service;

	@After
	public void normalMode() {
		MspHost.enterprise(false);
	}

	AgentMenu menu(Intent intent) {
		AgentMenu menu = Robolectric.buildActivity(AgentMenu.class, intent).setup().get();
		MspHost.idleUntil(() -> menu.getListAdapter() != null || menu.isFinishing());
		return menu;
	}

	Intent click(Activity activity, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		// A condition that holds at once makes idleUntil run the main looper exactly once.
		MspHost.idleUntil(() -> true);
		return shadowOf(activity).getNextStartedActivity();
	}

	String setting(String name, String value) throws Exception {
		service.mspSetRegistryValue(ShadowMspService.AIRBEAM_SETTINGS, name, value);
		return value;
	}

	@Test
	public void agentMenuRowsDoTheirActions() throws Exception {
		service = MspHost.startService();
		AgentMenu menu = menu(new Intent());
		ListView list = menu.getListView();
		// Rows 0 and 1, Monitor and Force Check-In, both open the monitor screen.
		assertEquals("com.symbol.msp.client.AGENT_MONITOR", click(menu, list, 0).getAction());
		assertEquals("com.symbol.msp.client.AGENT_MONITOR", click(menu, list, 1).getAction());
		assertEquals("com.symbol.msp.client.PACKAGE_LIST", click(menu, list, 2).getAction());
		assertEquals("com.symbol.msp.client.LOG_LIST", click(menu, list, 3).getAction());
		assertEquals("com.symbol.msp.client.CLIENT_INFO", click(menu, list, 4).getAction());
		// Row 5 toggles the agent, and its label follows the new state.
		click(menu, list, 5);
		assertEquals(0, service.mspIsAgentRunning());
		assertEquals("Start Agent", MspHost.rows(list).get(5));
		click(menu, list, 5);
		assertEquals(1, service.mspIsAgentRunning());
		assertEquals("Stop Agent", MspHost.rows(list).get(5));
	}

	@Test
	public void agentMenuRowFollowsSettingsAndState() throws Exception {
		service = MspHost.startService();
		// A DISABLEOPTIONS30 of "3" blanks row 5 while the agent still runs.
		setting("DISABLEOPTIONS30", "3");
		assertEquals("", MspHost.rows(menu(new Intent()).getListView()).get(5));
		// With "1", row 5 is blank once the agent is stopped and ENABLEAGENT is "0", and row 0
		// then starts nothing.
		setting("DISABLEOPTIONS30", "1");
		service.mspStopAgent();
		setting("ENABLEAGENT", "0");
		AgentMenu menu = menu(new Intent());
		assertEquals("", MspHost.rows(menu.getListView()).get(5));
		assertNull(click(menu, menu.getListView(), 0));
		setting("ENABLEUI", "0");
		// ENABLEUI "0" makes the menu finish at once with a toast instead of a list.
		assertTrue(menu(new Intent()).isFinishing());
		assertEquals("MSP Agent UI disabled.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agentMenuWaitsForTheService() {
		MspHost.enterprise(true);
		// This test uses createService, not startService: with enterprise mode on and no platform
		// services served, the test expects the service never to report ready, so the menu shows a
		// wait toast and a tap shows a retry toast.
		MspHost.createService();
		AgentMenu menu = Robolectric.buildActivity(AgentMenu.class).setup().get();
		MspHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Service not ready  Please wait.", ShadowToast.getTextOfLatestToast());
		shadowOf(menu.getListView()).performItemClick(0);
		assertEquals("Service not ready  Please retry.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modeOneOpensTheMonitorWhichEndsOnIdleAndClosesTheMenu() throws Exception {
		service = MspHost.startService();
		service.mspResetLastStatus();
		AgentMenu menu = menu(new Intent().putExtra("mode", 1));
		Intent monitorIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(1, monitorIntent.getIntExtra("mode", 0));
		AgentMonitor monitor = Robolectric.buildActivity(AgentMonitor.class, monitorIntent).setup().get();
		TextView line1 = monitor.findViewById(R.id.text1), line2 = monitor.findViewById(R.id.text2);
		service.mspUpdateStatus(1, "server", 0);
		MspHost.idleUntil(() -> line1.getText().toString().equals("Connecting to server"));
		service.mspUpdateStatus(5, "pkg", 0);
		MspHost.idleUntil(() -> line2.getText().toString().equals("Loading package pkg"));
		service.mspUpdateStatus(2, "server", -811);
		MspHost.idleUntil(() -> line1.getText().toString().equals("Connect error -811") && line2.getText().toString().isEmpty());
		service.mspUpdateStatus(14, "x", 7);
		MspHost.idleUntil(() -> line2.getText().toString().equals("14: x 7") && line1.getText().toString().isEmpty());
		service.mspUpdateStatus(30, "airbeam says", 0);
		MspHost.idleUntil(() -> line1.getText().toString().equals("airbeam says"));
		// Status 25 ends the monitor with RESULT_OK, and that result in turn finishes the menu
		// that started the monitor in mode 1.
		service.mspUpdateStatus(25, "", 0);
		MspHost.idleUntil(monitor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(monitor).getResultCode());
		shadowOf(menu).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void packageListDetailAndDelete() throws Exception {
		service = MspHost.startService();
		menu(new Intent());
		PackageList packages = Robolectric.buildActivity(PackageList.class).setup().get();
		assertEquals(List.of("No Packages"), MspHost.rows(packages.getListView()));
		assertNull(click(packages, packages.getListView(), 0));
		android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
		installed.packageName = "com.example.app";
		installed.versionName = "1.2";
		// The installed package and its event put it in the list; the row joins name and version,
		// "com.example.app 1.2".
		shadowOf(MspHost.app().getPackageManager()).installPackage(installed);
		service.mspHandlePackageEvent("com.example.app", 0);
		service.mspAddTask(0, "/sdcard/app.apk", "app", "com.example.app");
		packages = Robolectric.buildActivity(PackageList.class).setup().get();
		assertEquals(List.of("com.example.app 1.2"), MspHost.rows(packages.getListView()));
		Intent detailIntent = click(packages, packages.getListView(), 0);
		assertEquals("com.example.app", detailIntent.getStringExtra("name"));
		PackageDetail detail = Robolectric.buildActivity(PackageDetail.class, detailIntent).setup().get();
		assertEquals("com.example.app", ((TextView) detail.findViewById(R.id.text2)).getText().toString());
		// Delete finishes the detail screen and leaves a pending-task notification.
		detail.findViewById(R.id.button1).performClick();
		assertTrue(detail.isFinishing());
		Notification note = shadowOf((NotificationManager) MspHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("MSP Tasks Pending", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Returning to the list reloads it, and it now shows the placeholder row again.
		shadowOf(packages).callOnActivityResult(0, Activity.RESULT_OK, new Intent());
		assertEquals(List.of("No Packages"), MspHost.rows(packages.getListView()));
		// ENABLEDELETE "0" hides the delete button on a newly built detail screen.
		setting("ENABLEDELETE", "0");
		detail = Robolectric.buildActivity(PackageDetail.class, detailIntent).setup().get();
		assertEquals(View.GONE, detail.findViewById(R.id.button1).getVisibility());
	}

	@Test
	public void logListShowsTheLogAtItsEndOrCloses() throws Exception {
		service = MspHost.startService();
		menu(new Intent());
		// A delete of an unknown package and a forced check-in write log lines; the test waits
		// until log list 2 holds three of them.
		service.mspDeletePackage("nothing");
		service.mspForceCheckin();
		MspHost.idleUntil(() -> service.mspGetLogList(2).length == 3);
		LogList log = Robolectric.buildActivity(LogList.class).setup().get();
		assertEquals(List.of(service.mspGetLogList(2)), MspHost.rows(log.getListView()));
		// After initFolders is reset with empty arrays, building the log screen finishes it at
		// once.
		MspService.initFolders(new byte[0], new byte[0]);
		assertTrue(Robolectric.buildActivity(LogList.class).setup().get().isFinishing());
	}

	@Test
	public void clientInfoShowsVersionModelOsAndUuidParts() throws Exception {
		service = MspHost.startService();
		menu(new Intent());
		ClientInfo info = Robolectric.buildActivity(ClientInfo.class).setup().get();
		String uuid = service.mspGetUUID();
		// The 32-character UUID is shown in three parts of 4, 16 and 12 characters: indices 0-4,
		// 4-20 and 20-32.
		assertEquals(32, uuid.length());
		int[] ids = { R.id.clientVersionText, R.id.modelText, R.id.osText, R.id.deviceClassText, R.id.uuid1Text, R.id.uuid2Text };
		String[] expected = { "3.0.1", android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, uuid.substring(0, 4), uuid.substring(4, 20), uuid.substring(20) };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], ((TextView) info.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void taskListStartsTasksAndReloadsOnCompletion() throws Exception {
		service = MspHost.startService();
		// Tasks are numbered from 1 in the rows: type 0 reads Install and type 1 reads Uninstall.
		service.mspAddTask(0, "/sdcard/a.apk", "a", "com.example.a");
		service.mspAddTask(1, "", "b", "com.example.b");
		service.ImspSendNotification();
		NotificationManager nm = (NotificationManager) MspHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's pending intent is unwrapped to check that it opens the task list.
		Intent target = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("com.symbol.msp.client.TASK_LIST", target.getAction());
		TaskList tasks = Robolectric.buildActivity(TaskList.class, target).setup().get();
		MspHost.idleUntil(() -> tasks.getListAdapter() != null);
		assertEquals(List.of("1 Install a", "2 Uninstall b"), MspHost.rows(tasks.getListView()));
		// Tapping row 0 starts task 1; its completion broadcast reloads the list, so the old row 1
		// moves up to row 0.
		click(tasks, tasks.getListView(), 0);
		MspHost.idleUntil(() -> MspHost.rows(tasks.getListView()).equals(List.of("2 Uninstall b")));
		click(tasks, tasks.getListView(), 0);
		// After the last task, the placeholder row appears and the notification is cancelled.
		MspHost.idleUntil(() -> MspHost.rows(tasks.getListView()).equals(List.of("No Tasks")));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertFalse(service.mspGetLogList(2) == null);
	}
}
