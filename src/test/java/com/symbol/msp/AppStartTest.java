/*
 * Robolectric checks that the agent service starts up in both modes and that the app's manifest
 * and resources hold together. listen records the action of each matching broadcast into
 * broadcasts, so a test can assert exactly which broadcasts were sent and how often. The @After
 * hook puts the enterprise system property back to normal mode, because the property is
 * process-wide and would otherwise carry into the next test.
 */
package com.symbol.msp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;

import com.symbol.fusionwrapper.FusionManager;
import com.symbol.msp.client.AgentMenu;
import com.symbol.msp.service.MspService;
import com.zalvidor.emdk.multiuser.MultiUserApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	final List<String> broadcasts = new ArrayList<>();

	void listen(String action) {
		MspHost.app().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, new IntentFilter(action));
	}

	@After
	public void normalMode() {
		MspHost.enterprise(false);
	}

	@Test
	public void startUpReachesReadyAndTheAgentMenuShowsItsRows() {
		listen("com.symbol.msp.server.AGENT_SERVICE_READY");
		MspHost.startService();
		// A list of exactly one entry shows the ready broadcast was sent once, not repeated.
		assertEquals(List.of("com.symbol.msp.server.AGENT_SERVICE_READY"), broadcasts);
		AgentMenu menu = Robolectric.buildActivity(AgentMenu.class).setup().get();
		// The menu fills its list asynchronously, so the test idles until an adapter appears.
		MspHost.idleUntil(() -> menu.getListAdapter() != null);
		assertEquals(List.of("Monitor", "Force Check-In", "Package List", "Log Menu", "View Client Info", "Stop Agent"),
				MspHost.rows(menu.getListView()));
	}

	@Test
	public void enterpriseStartUpBindsTheSixPlatformServicesFirst() throws Exception {
		// The platform binders are registered before start-up, since enterprise start-up binds
		// them.
		MspHost.Platform platform = MspHost.servePlatform();
		platform.multiUser.addUser("alice");
		MspHost.enterprise(true);
		listen("com.symbol.msp.server.AGENT_SERVICE_READY");
		MspHost.startService();
		assertEquals(List.of("com.symbol.msp.server.AGENT_SERVICE_READY"), broadcasts);
		assertTrue(FusionManager.started);
		for (Object service : new Object[] { MspService.mAppInstaller, MspService.mCertInstaller, MspService.mSecureStorage, MspService.mMultiUser,
				MspService.mAppLockout, MspService.mPrivilegedCommandRunner }) {
			assertNotNull(service);
		}
		// The user added on the platform side is visible through the multi-user API, which shows
		// the API reaches the registered multi-user service.
		assertEquals(List.of("alice"), MultiUserApi.getMultiUserManager().getUsers());
	}

	@Test
	public void launchersResolveAndResourcesKeepTheCommittedIds() throws Exception {
		List<String> launchers = new ArrayList<>();
		for (ResolveInfo ri : MspHost.app().getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
			launchers.add(ri.activityInfo.name);
		}
		assertTrue(launchers.containsAll(List.of("com.symbol.msp.client.AgentMenu", "com.symbol.msp.client.RDMenu")));
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				// Each compiled R constant must match the id that the resource table gives the
				// same name and type, for example layout/menu.
				assertEquals(f.getName(), f.getInt(null),
						MspHost.app().getResources().getIdentifier(f.getName(), type.getSimpleName(), "com.symbol.msp"));
			}
		}
		// Each row is a layout id followed by the view ids that inflating that layout must yield.
		int[][] layouts = { { R.layout.clientinfo, R.id.clientVersionText, R.id.modelText, R.id.osText, R.id.deviceClassText, R.id.uuid1Text, R.id.uuid2Text },
				{ R.layout.menu, android.R.id.list }, { R.layout.monitor, R.id.text1, R.id.text2 }, { R.layout.packagedetail, R.id.text2, R.id.button1 },
				{ R.layout.password, R.id.password_edit }, { R.layout.rddecode, R.id.ScanInstruction, R.id.DecodeStatus } };
		for (int[] layout : layouts) {
			View root = LayoutInflater.from(MspHost.app()).inflate(layout[0], null);
			for (int i = 1; i < layout.length; i++) {
				assertNotNull(root.findViewById(layout[i]));
			}
		}
	}
}
