/*
 * Robolectric tests that start the MSP service through MspHost and drive it the way its core
 * would. Fake plugins are served as bound services, and registry keys decide which of them get
 * started and routed to. Installs and uninstalls run through a platform installer that reports
 * back through observer callbacks. Device facts are read from shadowed Android system services,
 * and device actions are checked through those same shadows. Each test starts its own service, and
 * enterprise mode is switched off after every test.
 */
package com.symbol.msp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.symbol.msp.MspHost;
import com.symbol.osx.proxyframework.IAppInstallerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PluginsAndDeviceTest {
	@After
	public void normalMode() {
		// Enterprise mode is switched back off here so that a test which turns it on does not
		// change how the next test's service starts.
		MspHost.enterprise(false);
	}

	/** A plugin of the run's own: answers with what it was given. */
	static class TestPlugin extends IMspPlugin.Stub {
		final String name;
		/**
		 * The recorded calls are compared as exact ordered lists, so any extra or reordered call
		 * fails the test.
		 */
		final List<String> calls = new ArrayList<>();

		TestPlugin(String name) {
			this.name = name;
		}

		public String getServiceName() {
			return name;
		}

		public int applySetting(int mode, String provider, int vendorID, int classID, byte[] blob) {
			calls.add("apply " + vendorID + "/" + classID);
			// Returning the blob length lets the test confirm the blob arrived whole; a 3-byte
			// blob comes back as 3.
			return blob.length;
		}

		public int checkin() {
			calls.add("checkin");
			return 7;
		}

		public int uninstall() {
			calls.add("uninstall");
			return 0;
		}

		public int evaluateCondition(String provider, int vendorID, int classID, int deferCount, byte[] blob) {
			// Echoing the defer count lets the test see its own value, 4, come back as the
			// condition's return value.
			return deferCount;
		}

		public int getConditionResult() {
			return 1;
		}

		public int getMinimumDeferSleepTime() {
			return 30;
		}

		public int getMaximumDeferSleepTime() {
			return 300;
		}

		public void gatherControlLogs() {
			calls.add("logs");
		}
	}

	@Test
	public void pluginsAreStartedBoundAndRoutedByServiceName() throws Exception {
		// The registry keys created below decide which plugins and check-in services get started;
		// serving a binder alone is not enough.
		IMspService binder = MspHost.startService();
		MspService service = MspHost.service;
		TestPlugin settings = new TestPlugin("com.symbol.symboldc.settings");
		TestPlugin checkin = new TestPlugin("com.example.checkin");
		// The action and component given here are what the service binds to. The plugin's service
		// name matches the registry key, and that name is what calls are routed by.
		MspHost.serve("com.symbol.symboldc.settings.REMOTE_SERVICE", "com.symbol.symboldc.settings.Service", settings);
		MspHost.serve("com.example.checkin.REMOTE_SERVICE", "com.example.checkin.Service", checkin);
		binder.mspCreateRegistryKey("software\\msp\\plugins", "com.symbol.symboldc.settings");
		// This plugin key has no served binder behind it, so the test expects it to produce no
		// routable plugin.
		binder.mspCreateRegistryKey("software\\msp\\plugins", "native.so");
		binder.mspCreateRegistryKey("software\\msp\\checkin", "com.example.checkin");
		assertEquals(1, service.mspStartPluginServices());
		assertEquals(0, service.mspStartCheckinServices());
		// Binding completes asynchronously on the looper, so routing calls only works after the
		// service reports control and has logged at least three entries.
		MspHost.idleUntil(() -> service.isControl() && binder.mspGetLogList(2).length >= 3);
		assertEquals(3, service.mspProcessSetting(1, "com.symbol.symboldc.settings", 2, 3, new byte[3]));
		// An unknown provider yields -1 from a setting, while an unknown check-in yields
		// MISSING_CHECKIN_SERVICE_ERR, so callers cannot treat the two lookups alike.
		assertEquals(-1, service.mspProcessSetting(1, "com.example.none", 2, 3, new byte[3]));
		assertEquals(7, service.mspProcessCheckin("com.example.checkin"));
		assertEquals(ABErrors.MISSING_CHECKIN_SERVICE_ERR, service.mspProcessCheckin("com.example.none"));
		assertEquals(0, service.mspProcessCheckinUninstall("com.example.checkin"));
		assertEquals(-1, service.mspProcessCheckinUninstall("com.example.none"));
		ConditionResult cr = service.mspProcessCondition("com.example.checkin", 1, 2, 4, new byte[0]);
		// The condition result carries four values from the plugin: the echoed defer count 4, the
		// condition result 1, and the sleep bounds 30 and 300.
		assertEquals(List.of(4, 1, 30, 300), List.of(cr.returnValue, cr.conditionResult, cr.minimumDeferSleepTime, cr.maximumDeferSleepTime));
		assertEquals(-1, service.mspProcessCondition("com.example.none", 1, 2, 0, new byte[0]).returnValue);
		service.gatherControlLogs();
		// Only the settings plugin received the log-gathering call. The check-in plugin saw only
		// its check-in and uninstall.
		assertEquals(List.of("apply 2/3", "logs"), settings.calls);
		assertEquals(List.of("checkin", "uninstall"), checkin.calls);
		// The test expects a second start, with the plugins already bound, to return 0.
		assertEquals(0, service.mspStartPluginServices());
		assertEquals(0, binder.mspUnregisterAndroidPlugin("com.symbol.symboldc.settings"));
	}

	@Test
	public void startUpWaitsForThePluginsItStarted() throws Exception {
		IMspService binder = MspHost.startService();
		binder.mspCreateRegistryKey("software\\msp\\plugins", "com.example.plugin");
		MspHost.serve("com.example.plugin.REMOTE_SERVICE", "com.example.plugin.Service", new TestPlugin("com.example.plugin"));
		List<Integer> routedWhenReady = new ArrayList<>();
		MspHost.app().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// A result of 2, the blob length, shows the plugin was already bound when
				// readiness was broadcast.
				routedWhenReady.add(MspHost.service.mspProcessSetting(1, "com.example.plugin", 1, 1, new byte[2]));
			}
		}, new IntentFilter("com.symbol.msp.server.AGENT_SERVICE_READY"));
		// the next start, as after a reboot, finds the plugin in the core's registry
		MspHost.startService();
		// A single entry shows the ready broadcast was delivered once, and before startService
		// returned.
		assertEquals(List.of(2), routedWhenReady);
	}

	/**
	 * Builds a real APK with the aapt tool from a minimal manifest whose versionName is 2.0. This
	 * needs aapt on the path and the framework resources at the given location, and a non-zero
	 * exit fails the test.
	 */
	File apk(String packageName) throws Exception {
		File dir = Files.createTempDirectory("apk").toFile();
		File manifest = new File(dir, "AndroidManifest.xml");
		Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
				+ "\" android:versionName=\"2.0\"><application/></manifest>");
		File apk = new File(dir, "app.apk");
		Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F",
				apk.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		return apk;
	}

	@Test
	public void appsAreInstalledAndUninstalledThroughThePlatformInstaller() throws Exception {
		MspHost.servePlatform();
		MspHost.enterprise(true);
		MspHost.startService();
		MspService service = MspHost.service;
		// The platform installer is reached only in enterprise mode. A path that does not exist
		// gives -1, and uninstalling an already removed package also gives -1.
		assertEquals(0, service.enterpriseInstallApk(apk("com.example.tool").getPath()));
		assertTrue(service.mspIsApkInstalled("com.example.tool"));
		assertEquals("2.0", MspHost.app().getPackageManager().getPackageInfo("com.example.tool", 0).versionName);
		assertEquals(-1, service.enterpriseInstallApk("/nonexistent.apk"));
		assertEquals(0, service.enterpriseUninstallPackage("com.example.tool"));
		assertFalse(service.mspIsApkInstalled("com.example.tool"));
		assertEquals(-1, service.enterpriseUninstallPackage("com.example.tool"));
		// a platform that reports at once, before the waiting thread has its looper
		MspService.mAppInstaller = new IAppInstallerService.Stub() {
			public void installPackage(Uri packageURI, IPackageInstallObserver observer, int flags, String installerPackageName) throws RemoteException {
				observer.packageInstalled("com.example.quick", 1);
			}

			public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) throws RemoteException {
				observer.packageDeleted(packageName, 1);
			}
		};
		// The uninstall runs on another thread with a 5-second limit, so a lost callback shows up
		// as a timeout rather than a hang. Twenty rounds repeat the race.
		ExecutorService core = Executors.newSingleThreadExecutor();
		for (int i = 0; i < 20; i++) {
			assertEquals(0, service.enterpriseInstallApk("/quick.apk"));
			assertEquals(0, (int) core.submit(() -> service.enterpriseUninstallPackage("com.example.quick")).get(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void deviceFactsForTheCore() throws Exception {
		IMspService binder = MspHost.startService();
		MspService service = MspHost.service;
		assertEquals(android.os.Build.MODEL, binder.mspGetModel());
		assertEquals(android.os.Build.DISPLAY, service.getBuildNumber());
		assertEquals(android.os.Build.VERSION.RELEASE, service.getOSVersion());
		assertEquals(android.os.Build.SERIAL, service.getSerial());
		assertTrue(service.mspIsApkInstalled("com.symbol.msp"));

		WifiManager wifi = (WifiManager) MspHost.app().getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) MspHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Wi-Fi disconnected and no mobile network, the IP address and the adapter list are
		// null and WLAN reports not connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertNull(service.getIpAddress());
		assertNull(service.mspGetAdapters());
		assertFalse(service.mspIsAdapterConnected("WLAN"));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0501A8C0;
		dhcp.netmask = 0x00FFFFFF;
		dhcp.gateway = 0x0101A8C0;
		shadowOf(wifi).setDhcpInfo(dhcp);
		assertEquals("192.168.1.5", service.getIpAddress());
		assertTrue(service.mspIsAdapterConnected("WLAN"));
		String mac = wifi.getConnectionInfo().getMacAddress();
		// The MAC address is returned without colons and in lower case.
		assertEquals(mac.replace(":", "").toLowerCase(), service.getMacAddress());
		String[] adapters = service.mspGetAdapters();
		assertEquals(1, adapters.length);
		// Each adapter entry is comma-separated and starts with its type. IP, MAC, netmask and
		// gateway follow in that order, with other fields around them.
		assertTrue(adapters[0].startsWith("WiFi,") && adapters[0].contains(",192.168.1.5," + mac + ",255.255.255.0,192.168.1.1,"));
		TelephonyManager tm = (TelephonyManager) MspHost.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setDataState(TelephonyManager.DATA_CONNECTED);
		// WWAN counts as connected once the phone type is GSM and the data state is connected.
		assertTrue(service.mspIsAdapterConnected("WWAN"));

		// The battery percentage comes from level over scale, so 40 of 80 gives 50. The plugged
		// value 2 is passed through unchanged.
		MspHost.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 80).putExtra("plugged", 2));
		MspHost.idleUntil(() -> binder.mspGetBatteryLevel() == 50);
		assertEquals(2, binder.mspGetPluggedState());

		// Port 0 picks a free port. The handler answers 200 with no body, and the host time it
		// yields is in seconds, within 5 of the local clock.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			long hostTime = service.mspGetHostTime("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			assertTrue(Math.abs(hostTime - System.currentTimeMillis() / 1000) < 5);
		} finally {
			server.stop(0);
		}
		// Nothing listens on port 1, so the failed request gives -1.
		assertEquals(-1, service.mspGetHostTime("http://127.0.0.1:1/"));
	}

	@Test
	public void deviceActionsForTheCore() throws Exception {
		IMspService binder = MspHost.startService();
		MspService service = MspHost.service;
		Settings.System.putInt(MspHost.app().getContentResolver(), Settings.System.AUTO_TIME, 1);
		// Setting the time also turns automatic time off, changing it from 1 to 0.
		service.setTime(1700000000);
		assertEquals(0, Settings.System.getInt(MspHost.app().getContentResolver(), Settings.System.AUTO_TIME));
		assertEquals(0, service.setTimeZone("Asia/Tokyo"));
		assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
		assertEquals(-1, service.setTimeZone(""));
		// The command's exit status is returned: 0 for true, 1 for false, and -1 when the command
		// cannot be started.
		assertEquals(0, service.mspInvokeCmd("true", 0));
		assertEquals(1, service.mspInvokeCmd("false", 0));
		assertEquals(-1, service.mspInvokeCmd("/nonexistent/command", 0));

		service.mspAcquireWifiLock();
		// The Wi-Fi lock call holds both the wake lock and the Wi-Fi lock, and releasing it drops
		// both.
		assertTrue(MspService.mWakeLock.isHeld() && MspService.mWifiLock.isHeld());
		service.mspReleaseWifiLock();
		assertFalse(MspService.mWakeLock.isHeld() || MspService.mWifiLock.isHeld());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) MspHost.app().getSystemService(Context.ALARM_SERVICE));
		long now = org.robolectric.shadows.ShadowSystem.currentTimeMillis();
		service.mspSetWakeupAlarm(60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The trigger time is the shadow clock's now plus 60 seconds in milliseconds, and 5
		// seconds of slack is allowed.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
		assertEquals(WakeupAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Robolectric does not fire alarms by itself, so the saved intent is delivered by hand.
		// Its handling appears as log entries, and the wake lock is released only after that.
		new WakeupAlarm().onReceive(MspHost.app(), shadowOf(alarm.operation).getSavedIntent());
		MspHost.idleUntil(() -> binder.mspGetLogList(2).length == 3);
		WakeLockDevice.release();
		service.mspClearWakeupAlarm();
		assertNull(alarms.peekNextScheduledAlarm());

		MspHost.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
		MspHost.idleUntil(() -> binder.mspGetPackageList() != null);
		assertEquals(List.of("com.example.new"), List.of(binder.mspGetPackageList()));
		MspHost.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.new")));
		// After removal, the package list goes back to null, not to an empty array.
		MspHost.idleUntil(() -> binder.mspGetPackageList() == null);

		File blob = new File("enterprise/airbeam/7_9_x.blob");
		blob.getParentFile().mkdirs();
		Files.writeString(blob.toPath(), "x");
		// The blob file name is built from the two ids, and the file lives under the working
		// directory.
		binder.mspDeleteBlobFile("7", "9");
		assertFalse(blob.exists());
		File file = File.createTempFile("delete", ".me");
		assertTrue(binder.mspDeleteFile(file.getPath()));
		assertFalse(file.exists());
		// Deleting a file that is already gone still returns true.
		assertTrue(binder.mspDeleteFile(file.getPath()));

		service.mspReboot(0);
		assertEquals(1, shadowOf((PowerManager) MspHost.app().getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
	}

	@Test
	public void userLoginAndLogoutReachTheCore() throws Exception {
		MspHost.Platform platform = MspHost.servePlatform();
		MspHost.enterprise(true);
		IMspService binder = MspHost.startService();
		platform.multiUser.addUser("carol");
		platform.multiUser.enableUser("carol");
		assertTrue(platform.multiUser.login("carol", null));
		MspHost.idleUntil(() -> "carol".equals(binder.mspGetAttribute("user.name")));
		platform.multiUser.logout();
		MspHost.idleUntil(() -> binder.mspGetAttribute("user.name") == null);
	}
}
