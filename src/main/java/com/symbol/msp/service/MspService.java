/*
 * Runs an Android service that hosts the native mspjni library and exposes it to client apps
 * through the IMspService binder. Most binder calls go straight to native functions for tasks,
 * attributes, proxy devices, registry values, barcodes, screen capture and settings. Start-up runs
 * in stages on the main-thread handler hStatus. onCreate calls LoadLibrary, which posts message 1
 * at once, or in enterprise mode waits until all six proxy services are bound. Message 1 runs
 * LoadHandlers, which restores state and starts plugins; message 2 runs ReinstallPkgs, which
 * starts checkin services, sets libLoaded and starts the agent. Bound plugins sit in the static
 * aMspPlugin list and are picked by service name, and all state is static, shared by binder
 * threads, connection callbacks and the battery, package and user-change receivers.
 */
package com.symbol.msp.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.symbol.fusionwrapper.FusionManager;
import com.symbol.osx.multiuser.IMultiUserManager;
import com.symbol.osx.proxyframework.IAppInstallerService;
import com.symbol.osx.proxyframework.IAppLockoutService;
import com.symbol.osx.proxyframework.ICertInstallerService;
import com.symbol.osx.proxyframework.IPrivilegedCommandRunner;
import com.symbol.osx.securestorage.ISecureStorageService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;

/**
 * Nearly all fields are static so the static ServiceConnection objects, the binder and the
 * receivers can reach the same state; a second instance of the service would share it too.
 */
public class MspService extends Service {
	// Constant notification id
	private final static int MSP_NOTIFICATION_ID = 44333;

	/**
	 * These system service handles are filled in by LoadLibrary and stay null until onCreate has
	 * run it, so methods that use them need start-up to have reached that point.
	 */
	static AlarmManager alarmManager;
	static ConnectivityManager connectivityManager;
	/**
	 * Set by mspCompleteActivity when a launched activity reports back; launchActivityCallback
	 * clears it before each launch and waitActivityComplete polls it.
	 */
	private static boolean activityComplete = false;
	/**
	 * Result handed back with the completion; launchActivityCallback presets it to -1, so a wait
	 * that ends without a completion returns -1.
	 */
	private static int activityResult = 0;
	/**
	 * Number of plugin services mspStartPluginServices managed to bind during start-up;
	 * pluginConnection counts the connections that arrive in startedPlugins and moves start-up on
	 * when the two are equal.
	 */
	static int startingPlugins = 0;
	static int startedPlugins = 0;
	/**
	 * Cached native isReset() result from LoadLibrary; nonzero makes LoadHandlers and
	 * ReinstallPkgs take their restore paths and, outside enterprise mode, wipes /sdcard/airbeam.
	 */
	static int isReset = 0;

	/**
	 * Clients registered through registerStatusCallback; mspUpdateStatus walks this list on each
	 * status change.
	 */
	static private final RemoteCallbackList<ICallback> statusCallbacks = new RemoteCallbackList<ICallback>();
	/**
	 * Receivers of mspLaunchActivity requests; LoadLibrary registers this service's own
	 * launchActivityCallback here, which is what actually starts the activity or broadcast.
	 */
	static private final RemoteCallbackList<ICallback> launchActivityCallbacks = new RemoteCallbackList<ICallback>();
	/**
	 * Bound plugin services, added in pluginConnection.onServiceConnected and removed on
	 * disconnect; lookups by provider or package scan it in order and use the first match.
	 */
	static private ArrayList<Plugin> aMspPlugin = new ArrayList<Plugin>();
	/**
	 * Set when a plugin reporting the service name com.symbol.symboldc.settings connects;
	 * isControl and gatherControlLogs depend on it being non-null.
	 */
	static IMspPlugin motodcPlugin = null;
	/**
	 * Main-thread handler created in onCreate that drives start-up: message 1 runs LoadHandlers
	 * and message 2 runs ReinstallPkgs.
	 */
	static Handler hStatus;
	static PowerManager powerManager;
	/**
	 * Both locks are created reference counted in LoadLibrary, so each mspAcquireWifiLock must be
	 * matched by one mspReleaseWifiLock before the CPU and Wi-Fi radio are let go.
	 */
	static PowerManager.WakeLock mWakeLock;
	static WifiManager.WifiLock mWifiLock;
	static PackageManager packageManager;
	static NotificationManager notificationManager;
	private static boolean enableExit = false;
	/**
	 * Becomes true only at the end of ReinstallPkgs. Until then, connection callbacks treat events
	 * as part of start-up; afterwards, they treat them as live reconnections, and
	 * mspIsServiceReady reports it.
	 */
	private static boolean libLoaded = false;
	/**
	 * Device UUID read by reflection from MspUUID.getUUID in LoadLibrary; stays empty if that call
	 * fails.
	 */
	static String uuid = "";
	static Context appContext = null;
	/**
	 * Battery level and scale from the last BATTERY_CHANGED broadcast; both are -1 until one
	 * arrives, which makes getBatteryLevel return -1.
	 */
	static int level = -1;
	static int maxLevel = -1;
	// Battery state
	static int plugged = -1;

	static WifiManager wifiManager;

	/**
	 * Result of RestoreMultiUser.isAppLockEnabled taken in LoadHandlers and passed to both
	 * reinstallPackages calls; nonzero also triggers setUpdateUserAttribute with an empty user.
	 */
	static int pendingReinstall = 0;
	
	/**
	 * Proxy service interfaces bound by LoadLibrary in enterprise mode; each connection sets its
	 * own field, and a disconnect sets it back to null, so callers see null while a service is
	 * gone.
	 */
	public static IAppInstallerService mAppInstaller = null;
	public static ICertInstallerService mCertInstaller = null;
	public static ISecureStorageService mSecureStorage = null;
	public static IMultiUserManager mMultiUser= null;
	public static IAppLockoutService mAppLockout = null;
	public static IPrivilegedCommandRunner mPrivilegedCommandRunner = null;	
	/**
	 * mCommonDialogHandler and mPasswordDialogHandler start null and must be set before
	 * mspCompleteCommonDialog or mspCompletePasswordDialog is called, since those post to them
	 * directly.
	 */
	public static Handler mCommonDialogHandler = null;
	public static Handler mPasswordDialogHandler = null;
	public static Handler mUserAttributeDialogHandler = null;

	/**
	 * Last status passed to mspUpdateStatus, kept so mspResendLastStatus can replay it to late
	 * clients; event -1 means nothing is saved.
	 */
	public static int savedStatusEvent = -1;
	public static String savedStatusString = "";
	public static long savedStatusLong = 0;
	
	/**
	 * Set to 1 by mspCompleteUpdateTask; resetMspUpdated acts on it and clears it, either at once
	 * when the service is loaded or at the end of ReinstallPkgs.
	 */
	public static int mspUpdated = 0;

	/**
	 * One connection object serves every plugin bind, both from mspStartPluginServices and
	 * mspStartCheckinServices, so plugins are told apart by the service name they report and the
	 * component's package name.
	 */
	static ServiceConnection pluginConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				IMspPlugin ch = IMspPlugin.Stub.asInterface(service);
				// The plugin reporting this service name becomes motodcPlugin, which enables
				// isControl and gatherControlLogs.
				if (ch.getServiceName().equals("com.symbol.symboldc.settings")) {
					motodcPlugin = ch;
				}
				// After start-up, a connecting plugin whose service name is on the native checkin
				// list triggers forceCheckin, once per matching list entry.
				if (libLoaded == true) {
					String[] PkgList = jniGetCheckinPackageList();
					if (PkgList != null) {
						for (String packageName : PkgList) {
							if (ch.getServiceName().equals(packageName)) {
								forceCheckin();
							}
						}
					}
				}
				Plugin plugin = new Plugin(ch, name.getPackageName());
				aMspPlugin.add(plugin);
				// During start-up each connection counts toward startingPlugins; the connection
				// that makes the counts equal schedules message 2 five seconds later rather than
				// at once.
				if (libLoaded == false) {
					startedPlugins++;
					// Continue start-up once every started plugin is bound
					if (startedPlugins == startingPlugins) {
						hStatus.sendEmptyMessageDelayed(2, 5000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (name.getPackageName().equals("com.symbol.symboldc")) {
				motodcPlugin = null;
			}
			// Only the first plugin whose package name matches the disconnected component is
			// removed.
			for (int i = 0; i < aMspPlugin.size(); i++) {
				if (aMspPlugin.get(i).getPackageName().equals(name.getPackageName())) {
					aMspPlugin.remove(i);
					break;
				}
			}
		}
	};

	/**
	 * Each of the six proxy connections stores its interface and then checks all six fields; only
	 * a callback that finds the full set while libLoaded is still false posts message 1, so the
	 * order in which they connect does not matter.
	 */
	static ServiceConnection appInstallerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mAppInstaller = IAppInstallerService.Stub.asInterface(service);
				if (libLoaded == false && mCertInstaller != null && mAppInstaller != null && 
					mMultiUser != null && mAppLockout != null && mSecureStorage != null &&
					mPrivilegedCommandRunner != null) {
					hStatus.sendEmptyMessage(1);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAppInstaller = null;
		}
	};

	static ServiceConnection certInstallerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				
				mCertInstaller = ICertInstallerService.Stub.asInterface(service);
				if (libLoaded == false && mCertInstaller != null && mAppInstaller != null && 
					mMultiUser != null && mAppLockout != null && mSecureStorage != null &&
					mPrivilegedCommandRunner != null) {
					hStatus.sendEmptyMessage(1);
				}								
			} catch (Exception e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mCertInstaller = null;
		}
	};
	
	/**
	 * Secure storage is also bound by mspStartCheckinServices when the field is null; a connection
	 * after start-up restores the EFS configuration through SecureStorageSetting.restoreEFS
	 * instead of joining start-up.
	 */
	static ServiceConnection secureStorageConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mSecureStorage = ISecureStorageService.Stub.asInterface(service);
				if (libLoaded == false) {
					if (libLoaded == false && mCertInstaller != null && mAppInstaller != null && 
						mMultiUser != null && mAppLockout != null && mSecureStorage != null &&
						mPrivilegedCommandRunner != null) {
						hStatus.sendEmptyMessage(1);
					}
				}
				else {
					try {
						Class<?> c = Class.forName("com.symbol.msp.service.SecureStorageSetting");
						Method m = c.getMethod("restoreEFS");
						m.invoke(null);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mSecureStorage = null;
		}
	};

	static ServiceConnection multiUserConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				
				mMultiUser = IMultiUserManager.Stub.asInterface(service);
				if (libLoaded == false && mCertInstaller != null && mAppInstaller != null && 
					mMultiUser != null && mAppLockout != null && mSecureStorage != null &&
					mPrivilegedCommandRunner != null) {
					hStatus.sendEmptyMessage(1);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMultiUser = null;
		}
	};
	
	static ServiceConnection appLockoutConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				
				mAppLockout = IAppLockoutService.Stub.asInterface(service);
				if (libLoaded == false && mCertInstaller != null && mAppInstaller != null && 
					mMultiUser != null && mAppLockout != null && mSecureStorage != null &&
					mPrivilegedCommandRunner != null) {
					hStatus.sendEmptyMessage(1);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAppLockout = null;
		}
	};
	
	static ServiceConnection privilegedCommandRunnerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				
				mPrivilegedCommandRunner = IPrivilegedCommandRunner.Stub.asInterface(service);		
				if (libLoaded == false && mCertInstaller != null && mAppInstaller != null && 
					mMultiUser != null && mAppLockout != null && mSecureStorage != null &&
					mPrivilegedCommandRunner != null) {
					hStatus.sendEmptyMessage(1);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPrivilegedCommandRunner = null;
		}
	};
	
	/**
	 * The battery and user-change receivers are registered by LoadLibrary when initFolders
	 * succeeds, and the package receiver only outside enterprise mode.
	 */
	public BroadcastReceiver mPackageBroadcastReceiver = new MspPackageReceiver();
	public BroadcastReceiver mBatteryBroadcastReceiver = new MspBatteryReceiver();
	public BroadcastReceiver mUserChangeBroadcastReceiver = new MspUserChangeReceiver();
	
	/**
	 * Maps value names to a class and method name pair used by mspGetStrValByName.
	 */
	public GetInfoObjects getinfoObjects = new GetInfoObjects();

	/**
	 * Binder returned by onBind. Most methods forward to native functions, and several task and
	 * notification methods return null, 0 or nothing in enterprise mode.
	 */
	private final IMspService.Stub m_binder = new IMspService.Stub() {
		public void mspUpdateStatus(int statusEvent, String statusString, long statusLong) {
			// The status is saved before the broadcast so mspResendLastStatus can replay it to
			// clients that register later.
			savedStatusEvent = statusEvent;
			savedStatusString = statusString;
			savedStatusLong = statusLong;
			// beginBroadcast and finishBroadcast must be paired; a callback that throws is logged
			// and the rest still get the update. The second string passed to status callbacks is
			// empty.
			int numCallbacks = statusCallbacks.beginBroadcast();
			for (int i = 0; i < numCallbacks; i++) {
				try {
					statusCallbacks.getBroadcastItem(i).statusUpdate(statusEvent, statusString, "", statusLong);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			statusCallbacks.finishBroadcast();
		}

		public void mspCompleteActivity(int result) {
			// Unblocks waitActivityComplete, which returns activityResult once it sees
			// activityComplete true.
			activityResult = result;
			activityComplete = true;
		}

		public int mspUnregisterAndroidPlugin(String packageName) {
			return jniUnregisterAndroidPlugin(packageName);
		}

		public void mspResendLastStatus() {
			// -1 is the nothing-saved sentinel, so after mspResetLastStatus or before any status,
			// nothing is sent.
			if (savedStatusEvent != -1) {
				mspUpdateStatus(savedStatusEvent, savedStatusString, savedStatusLong);
			}
		}

		public void mspResetLastStatus() {
			savedStatusEvent = -1;
			savedStatusString = "";
			savedStatusLong = 0;
		}

		public String mspGetModel() {
			return getModel();
		}

		public String mspGetOS() {
			return android.os.Build.VERSION.RELEASE;
		}

		public String mspGetUUID() {
			return jniGetFullUUID();
		}

		public String mspClientVersion() {
			return jniGetClientVersion();
		}

		public void mspReboot(int bootMode) {
			powerManager.reboot(null);
		}

		public void mspLaunchActivity(int statusEvent, String statusString, String statusString2, long statusLong) {
			// Delivers the request to every registered launch callback, including this service's
			// own launchActivityCallback, which parses the string and starts the intent.
			int numCallbacks = launchActivityCallbacks.beginBroadcast();
			for (int i = 0; i < numCallbacks; i++) {
				try {
					launchActivityCallbacks.getBroadcastItem(i).statusUpdate(statusEvent, statusString, statusString2, statusLong);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			launchActivityCallbacks.finishBroadcast();
		}

		public void mspCancelMspOperation() {
			CancelMspOperation();
		}

		public int mspAddProxyDeviceClass(String sProxyClass, String sRebootCommand, String sShutdownCommand) {
			return jniAddProxyDeviceClass(sProxyClass, sRebootCommand, sShutdownCommand);
		}

		public void mspRemoveProxyDeviceClass(String sProxyClass) {
			jniRemoveProxyDeviceClass(sProxyClass);
		}

		public int mspProxyAddDevice(String sProxyClass, String sProxyDeviceUUID, String sDeviceModel, String sDeviceOS, String sFeature) {
			return jniProxyAddDevice(sProxyClass, sProxyDeviceUUID, sDeviceModel, sDeviceOS, sFeature);
		}

		public String mspGenerateProxyUUID(String sUUIDPrefix, String sDeviceID, int nUnpackHexAscii) {
			return jniGenerateProxyUUID(sUUIDPrefix, sDeviceID, nUnpackHexAscii);
		}

		public int mspProxyDeviceExists(String sProxyClass, String sProxyDeviceUUID) {
			return jniProxyDeviceExists(sProxyClass, sProxyDeviceUUID);
		}

		public void mspSetDeviceState(String sProxyClass, String sProxyDeviceUUID, int nState) {
			jniSetDeviceState(sProxyClass, sProxyDeviceUUID, nState);
		}

		public int mspProxySetUserAttribute(String sProxyClass, String sProxyDeviceUUID, String sName, String sValue) {
			return jniProxySetUserAttribute(sProxyClass, sProxyDeviceUUID, sName, sValue);
		}

		public int mspProxySetIdentityAttribute(String sProxyClass, String sProxyDeviceUUID, String sName, String sValue) {
			return jniProxySetIdentityAttribute(sProxyClass, sProxyDeviceUUID, sName, sValue);
		}

		public int mspProxySetAgentAttribute(String sProxyClass, String sProxyDeviceUUID, String sName, String sValue) {
			return jniProxySetAgentAttribute(sProxyClass, sProxyDeviceUUID, sName, sValue);
		}

		public int mspProxySetStatusAttribute(String sProxyClass, String sProxyDeviceUUID, String sName, String sValue) {
			return jniProxySetStatusAttribute(sProxyClass, sProxyDeviceUUID, sName, sValue);
		}

		public String mspProxyGetUserAttribute(String sProxyClass, String sProxyDeviceUUID, String sName) {
			return jniProxyGetUserAttribute(sProxyClass, sProxyDeviceUUID, sName);
		}

		public String mspProxyGetIdentityAttribute(String sProxyClass, String sProxyDeviceUUID, String sName) {
			return jniProxyGetIdentityAttribute(sProxyClass, sProxyDeviceUUID, sName);
		}

		public int mspProxyEnableFreeLicense(String sProxyClass, String sProxyDeviceUUID) {
			return jniProxyEnableFreeLicense(sProxyClass, sProxyDeviceUUID);
		}

		public long mspGetDeviceDiscoveryTime(String sProxyClass, String sProxyDeviceUUID) {
			return jniGetDeviceDiscoveryTime(sProxyClass, sProxyDeviceUUID);
		}

		public int mspSetDeviceDiscoveryTime(String sProxyClass, String sProxyDeviceUUID) {
			return jniSetDeviceDiscoveryTime(sProxyClass, sProxyDeviceUUID);
		}

		public int mspUpdateProxyClassDevices(String sProxyClass, String[] stringArray, String sDeviceModel, String sDeviceOS, String sFeature) {
			// A null device array is passed to native code with a count of 0 rather than being
			// rejected.
			int nDevices = 0;
			if (stringArray != null) {
				nDevices = stringArray.length;
			}
			return jniUpdateProxyClassDevices(sProxyClass, stringArray, nDevices, sDeviceModel, sDeviceOS, sFeature);
		}

		public int mspUpdateActiveProxyClassDevices(String sProxyClass, String[] stringArray, String sDeviceModel, String sDeviceOS, String sFeature) {
			int nDevices = 0;
			if (stringArray != null) {
				nDevices = stringArray.length;
			}
			return jniUpdateActiveProxyClassDevices(sProxyClass, stringArray, nDevices, sDeviceModel, sDeviceOS, sFeature);
		}

		public String[] mspGetProxyClassDevices(String sProxyClass) {
			String[] arrayDevices = null;
			// Two-call pattern: the first call with a null array and size 0 returns the device
			// count, the second fills an array of exactly that size. A count of 0 or less returns
			// null instead of an empty array.
			int nDevices = jniGetProxyClassDevices(sProxyClass, null, 0);
			if (nDevices > 0) {
				arrayDevices = new String[nDevices];
				jniGetProxyClassDevices(sProxyClass, arrayDevices, nDevices);
			}
			return arrayDevices;
		}

		public String[] mspGetActiveProxyClassDevices(String sProxyClass) {
			String[] arrayDevices = null;
			int nDevices = jniGetActiveProxyClassDevices(sProxyClass, null, 0);
			if (nDevices > 0) {
				arrayDevices = new String[nDevices];
				jniGetActiveProxyClassDevices(sProxyClass, arrayDevices, nDevices);
			}
			return arrayDevices;
		}

		public int mspKillAttributeClass(String className) {
			return jniKillAttributeClass(className);
		}

		public int mspSetAttribute(String name, String value) {
			return jniSetAttribute(name, value);
		}

		public String mspGetAttribute(String name) {
			return jniGetAttribute(name);
		}

		public String mspGetIdentitiyAttribute(String name) {
			return jniGetIdentitiyAttribute(name);
		}

		public String[] mspGetPackageList() {
			return jniGetPackageList();
		}

		public String[] mspGetTaskList() {
			// In enterprise mode the task list is null and the task count 0; the same check guards
			// the notification, package-event and task start/add methods below.
			if (isEnterprise() != 0) {
				return null;
			}
			return jniGetTaskList();
		}

		public int mspTaskCount() {
			if (isEnterprise() != 0) {
				return 0;
			}
			return jniTaskCount();
		}

		public void ImspSendNotification() {
			if (isEnterprise() != 0) {
				return;
			}
			// Uses MSP_NOTIFICATION_ID, so a new notification replaces the previous one and
			// mspCancelNotifications removes it; tapping it opens the TASK_LIST activity.
			Notification note = new Notification(com.symbol.msp.R.drawable.msp_notify, "MSP Tasks", System.currentTimeMillis());
			note.defaults |= Notification.DEFAULT_SOUND;
			Intent i = new Intent("com.symbol.msp.client.TASK_LIST");
			PendingIntent pi = PendingIntent.getActivity(appContext, 0, i, 0);
			// Set the info for the views that show in the notification panel.
			note.setLatestEventInfo(appContext, "MSP Tasks Pending", "There are pending MSP tasks", pi);
			note.number = 0;
			notificationManager.notify(MSP_NOTIFICATION_ID, note);
		}

		public int mspDeletePackage(String name) {
			return jniDeletePackage(name);
		}

		public String[] mspGetLogList(int logType) {
			return jniGetLogList(logType);
		}

		public int mspStartAgent(int mode) {
			return startAgent(mode);
		}

		public int mspProcessSettingFromFile(int mode, String fileName) {
			return processSettingFromFile(mode, fileName);
		}

		public int mspStopAgent() {
			return stopAgent();
		}

		public int mspIsAgentRunning() {
			return isAgentRunning();
		}

		public int mspIsAgentEnabled() {
			return isAgentEnabled();
		}

		public int mspIsDeleteEnabled() {
			return isDeleteEnabled();
		}

		public int mspIsUIEnabled() {
			return isUIEnabled();
		}

		public int mspUIEnabled() {
			return isUIEnabled();
		}

		public int mspForceCheckin() {
			return forceCheckin();
		}

		public int mspInitScanning() {
			return initScanning();
		}

		public int mspDeinitScanning() {
			return deinitScanning();
		}

		public int mspResetBarcodes() {
			return resetBarcodes();
		}

		public int mspAddBarcodeData(byte[] data) {
			return addBarcodeData(data);
		}

		public int mspIsDoneBarcodes() {
			return isDoneBarcodes();
		}

		public String mspGetBarcodeStatus() {
			return getBarcodeStatus();
		}

		public int mspProcessBarcode() {
			return processBarcode();
		}

		public int mspOnDemand(int mode) {
			return processOnDemand(mode);
		}

		public String mspGetMessageString(int nMessageId, String statusString, long statusLong) {
			return GetMessageString(nMessageId, statusString, statusLong);
		}

		public int mspGetProvisioningError(int error, String[] messages) {
			return GetProvisioningError(error, messages);
		}

		@Override
		public void registerStatusCallback(ICallback cb) {
			Log.v("MspService", "registerStatusCallback:0 [" + cb + "]");
			// A null callback is ignored instead of being registered.
			if (cb != null) {
				statusCallbacks.register(cb);
				Log.v("MspService", "registerStatusCallback:0 [" + cb + "]");
			}
		}

		@Override
		public void unregisterStatusCallback(ICallback cb) {
			Log.v("MspService", "unregisterStatusCallback:0 [" + cb + "]");
			if (cb != null) {
				statusCallbacks.unregister(cb);
				Log.v("MspService", "unregisterStatusCallback:1 [" + cb + "]");
			}
		}

		public void mspHandlePackageEvent(String androidPackage, int mode) {
			if (isEnterprise() != 0)
				return;
			jniHandlePackageEvent(androidPackage, mode);
		}

		public int mspStartTask(int taskno) {
			if (isEnterprise() != 0) {
				return 0;
			}
			return jniStartTask(taskno);
		}

		public int mspAddTask(int taskType, String apkFilename, String packageName, String androidPackageName) {
			if (isEnterprise() != 0) {
				return 0;
			}
			return jniAddTask(taskType, apkFilename, packageName, androidPackageName);
		}

		public void mspCancelNotifications() {
			if (isEnterprise() != 0) {
				return;
			}
			notificationManager.cancel(MSP_NOTIFICATION_ID);
		}

		public String[] mspGetPkgAttributeList() {
			return jniGetPkgAttributeList();
		}

		public int mspSetAdaptrAttributes() {
			// Adapter attributes are keyed by getModel, which is Build.MODEL outside enterprise
			// mode and Build.DEVICE inside it.
			String model = getModel();
			return jniSetAdapterAttributes(model);
		}

		public int mspAutoSiteAssignApplySettings(int vendorId, int classId, byte[] abBlob, int blobLength) {
			return jniAutoSiteAssignApplySettings(vendorId, classId, abBlob, blobLength);
		}

		public int mspAutoSiteAssign() {
			return jniAutoSiteAssign();
		}

		public int mspDateAndTimeApplySettings(int vendorId, int classId, byte[] abBlob, int blobLength) {
			return jniDateAndTimeApplySettings(vendorId, classId, abBlob, blobLength);
		}

		public int mspDateAndTime() {
			return jniDateAndTime();
		}

		public int mspUserAttributesApplySettings(int vendorId, int classId, byte[] abBlob, int blobLength) {
			return jniUserAttributesApplySettings(vendorId, classId, abBlob, blobLength);
		}

		public int mspUserAttributes() {
			return jniUserAttributes();
		}

		public int mspGetBatteryLevel() {
			return getBatteryLevel();
		}

		public int mspGetPluggedState() {
			return getPluggedState();
		}

		public String mspGetAirbeamSetting(String settingName) {
			return jniGetAirbeamSetting(settingName);
		}

		public boolean mspIsServiceReady() {
			// Reports libLoaded, which becomes true only when ReinstallPkgs has finished start-up.
			return libLoaded;
		}

		public void mspCompleteUpdateTask() {
			// If start-up is still running, the flag stays set and ReinstallPkgs calls
			// resetMspUpdated at its end.
			mspUpdated = 1;
			if (libLoaded == true) {
				resetMspUpdated();
			}
		}
		
		public String mspGetStrValByName(String name) {

			String value = null;
			try {
				// Looks up the class and static no-argument method named for the requested value
				// and calls it by reflection. It returns null when the name is unknown, either
				// name is missing, or the call fails; a non-String result also fails the cast and
				// yields null.
				if (getinfoObjects != null) {
					GetInfoObjects.InfoObjectByName strobj; 
			        strobj = getinfoObjects.GetInfoObjectByName(name);

			        if (strobj != null) {
			        	if (strobj.className != null && strobj.methodName != null) {
			        		try {
			        			Class<?> c = Class.forName(strobj.className);
								Method m = c.getMethod(strobj.methodName);
								value = (String)m.invoke(null);

							}
							catch (Exception e) {
								e.printStackTrace();
							}
			        		
			        	}
			        }
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}

        public String mspGetRegistryValue(String registryKey, String registryName) {
            // Every registry call from the binder passes flags 0 to the native side.
            return jniGetRegistryValue(registryKey, registryName, 0);        	
        }
        
        public String[] mspGetRegistryValues(String registryKey) {
            return jniGetRegistryValues(registryKey, 0);        	
        }
        
        public String[] mspGetRegistryKeys(String registryKey) {
            return jniGetRegistryKeys(registryKey, 0);        	
        }
        
        public int mspKillRegistryKey(String registryKey, String registrySubKey) {
        	return jniKillRegistryKey(registryKey, registrySubKey, 0);
        }
        
        public int mspCreateRegistryKey(String registryKey, String registrySubKey) {
        	return jniCreateRegistryKey(registryKey, registrySubKey, 0);
        }
        
        public int mspSetRegistryValue(String registryKey, String registryName, String registryValue) {
        	return jniSetRegistryValue(registryKey, registryName, registryValue, 0);
        }
        
        public int mspProcessProfileFromFile(String fileName) {
            return processProfileFromFile(fileName);        	
        }
        
        public int mspRestartRD() {
            return jniRestartRD();        	
        }

        public int mspIsEnterprise() {
            return isEnterprise();
        }
        
        public void mspCompleteCommonDialog(int returnCode) {
        	// Posts the dialog result in arg1 to mCommonDialogHandler, so that handler must
        	// already be set.
        	Message msg = mCommonDialogHandler.obtainMessage();
		    msg.arg1 = returnCode;
		    mCommonDialogHandler.sendMessage(msg);
        }

        public void mspCompletePasswordDialog(String mPassword) {
        	// The password travels in msg.obj to mPasswordDialogHandler, which must already be
        	// set.
        	Message msg = mPasswordDialogHandler.obtainMessage();
		    msg.obj = mPassword;
		
		    mPasswordDialogHandler.sendMessage(msg);
        }
        
        public void mspCompleteUserAttributeDialog(String attribute, String value) {
			// Stores the dialog answer as the named attribute; userAttributeDialog routes the
			// password dialog's result here.
			jniSetAttribute(attribute, value);
        	
        }
        
        public String[] mspGetSSAttributeList() {
            return jniGetSSAttributeList();
        }
        
        public String[] mspGetSSKeyAttributeList() {
            return jniGetSSKeyAttributeList();
        }
        
        public List<Bundle> mspGetSSList() {
            try {
            	
            	// Merges internal and sdcard EFS lists, internal first. If the internal list is
            	// null, the sdcard list alone, possibly null, is returned. A RemoteException
            	// returns null. Needs mSecureStorage to be bound.
            	List<Bundle> bundleList = mSecureStorage.getEfsList("internal");
        		if (bundleList == null) {
        			bundleList = mSecureStorage.getEfsList("sdcard");
        		}
        		else {
        			List<Bundle> bundleList2 = mSecureStorage.getEfsList("sdcard");	
        			if (bundleList2 != null) {
        				bundleList.addAll(bundleList2);
        			}
        		}

            	return bundleList;
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
        
        public List<Bundle> mspGetSSKeyList() {
            List<Bundle> keyList;
			try {
				keyList = mSecureStorage.getKeyList();
	            return keyList;				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return null;
        }
        
        public boolean mspIsEfsMounted(String efsName, String efsMount) {
        	boolean bRetval = false;
        	try {
        		// The storage location is chosen from the mount path: a path starting with /sdcard
        		// is checked on sdcard, anything else on internal; a RemoteException leaves the
        		// result false.
        		if (efsMount.startsWith("/sdcard")) {
        			bRetval = mSecureStorage.checkEfsMountStatus(efsName, "sdcard");
        		}
        		else {
            		bRetval = mSecureStorage.checkEfsMountStatus(efsName, "internal");
        		}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        	return bRetval;
        }
        
        public String mspPasswordDialog(String sPrompt1, String sPrompt2, String sActionText0, String sActionText1) {
        	return passwordDialog(sPrompt1, sPrompt2, sActionText0, sActionText1);
        }
        
        public void mspSetTime(int time) {
			setTime(time);
        }
        
        public List<String> mspGetMUDynProtAppList() {
            // Calls MultiUserDynamicProtList.getProtectedProcesses by reflection; any failure
            // returns null.
            List<String> dynProtAppList = null;
            try {
    			Class<?> c = Class.forName("com.symbol.msp.service.MultiUserDynamicProtList");
    			Method m = c.getMethod("getProtectedProcesses");
    			dynProtAppList = (List<String>)m.invoke(null);
    			
            } catch(Exception e) {
            	e.printStackTrace();	
            }
        
        	return dynProtAppList;
        }
        
        public List<String> mspGetMUUserList() {
        	List<String> userList = null;
        	
        	try {
        		// Needs mMultiUser to be bound; a RemoteException returns null, and the two user
        		// queries below fall back to false.
        		userList = mMultiUser.getUsers();	        		
        	} catch(RemoteException e) {
        		e.printStackTrace();
        	}
        	return userList;
        }
        
        public boolean mspGetMUUserAdmin(String user) {
        	boolean userHasAdminPermission = false;        	

        	try {
        		userHasAdminPermission = mMultiUser.userHasAdminPermission(user);
        	} catch(RemoteException e) {
        		e.printStackTrace();
        	}
        	return userHasAdminPermission;
        }
        
        public boolean mspGetMUUserEnabled(String user) {
        	boolean userEnabled = false;
        	
        	try {
        		userEnabled = mMultiUser.getUserEnabled(user);        		   		
        	} catch(RemoteException e) {
        		e.printStackTrace();
        	}
        	
        	return userEnabled;
        }
        
        public Bundle mspGetMUConfig() {
        	// Builds a Bundle of string flags "1" or "0" for multi-user, app lock and remote auth.
        	// A RemoteException returns whatever keys were already put. Needs both mMultiUser and
        	// mAppLockout to be bound.
        	Bundle b = new Bundle();
        	String serverCredentials[];
        	try {
        		if (mMultiUser.isMultiUserEnabled() == true) {
        			b.putString("multiuserenabled", "1");
        		}
        		else {
        			b.putString("multiuserenabled", "0");
        		}
        		        		
        		if (mAppLockout.isAppLockEnabled() == true) {
        			b.putString("applockenabled", "1");
        		}
        		else {
        			b.putString("applockenabled", "0");
        		}
        		
        		if (mspIsMURemoteAuthEnabled() == true) {
        			b.putString("remoteauthenabled", "1");
        			// The credentials array is read as index 0 server IP, 1 port and 2 encryption
        			// type.
        			serverCredentials = mspGetServerCrendentials();
        			b.putString("remoteauthserverip", serverCredentials[0]);
        			b.putString("remoteauthport", serverCredentials[1]);
        			b.putString("remoteauthencryptiontype", serverCredentials[2]);
        		}
        		else {
        			b.putString("remoteauthenabled", "0");
        			// With remote auth off, the three stored remote-auth attributes are cleared by
        			// setting them to null.
        			jniSetAttribute("multiuser.remoteauthserverip", null);
        			jniSetAttribute("multiuser.remoteauthport", null);
        			jniSetAttribute("multiuser.remoteauthencryptiontype", null);
        		}
        	}
        	catch (RemoteException e) {
        		e.printStackTrace();
        	}
        	return b;
        }
        
        public boolean mspIsMUDataSepEnabled() {
        	boolean datasepEnabled = false;
        	try {
        		// Reads the flag by reflection from MultiUserUsers; any failure returns false, and
        		// the remote-auth check below behaves the same way.
        		Class<?> c = Class.forName("com.symbol.msp.service.MultiUserUsers");
				Method m = c.getMethod("reflectIsMUDataSepEnabled");
				datasepEnabled = (Boolean)m.invoke(null);
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        	
        	return datasepEnabled;
        	
        }
        
        public boolean mspIsMURemoteAuthEnabled() {
        	boolean remoteAuthEnabled = false;
        	try {
        		Class<?> c = Class.forName("com.symbol.msp.service.MultiUserRemoteAuth");
				Method m = c.getMethod("reflectIsMURemoteAuthEnabled");
				remoteAuthEnabled = (Boolean)m.invoke(null);
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        	
        	return remoteAuthEnabled;
        }
        
        public String[] mspGetServerCrendentials() {
        	// Returns the credentials array from MultiUserRemoteAuth.getServerCredentials by
        	// reflection, or null on any failure.
        	String serverCredentials[] = null;
        	try {
        		Class<?> c = Class.forName("com.symbol.msp.service.MultiUserRemoteAuth");
				Method m = c.getMethod("getServerCredentials");
				serverCredentials = (String[])m.invoke(null);
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        	
        	return serverCredentials;
        }
        
        public List<String> mspGetMUGroupList() {
        	List<String> groupList = null;
        	
        	try {
        		// Needs mAppLockout to be bound; a RemoteException returns null for this and the
        		// two group queries below.
        		groupList = mAppLockout.getGroups();
        	} catch(RemoteException e) {
        		e.printStackTrace();
        	}
        	
        	return groupList;
        }
        
        public List<String> mspGetMUGroupUserList(String group) {
        	List<String> groupUserList = null;
        	
        	try {
        		groupUserList = mAppLockout.getUsersInGroup(group);
        	} catch(RemoteException e) {
        		e.printStackTrace();
        	}
        	
        	return groupUserList;
        }
        
        public List<String> mspGetMUGroupAppList(String group) {
        	List<String> groupAppList = null;
        	
        	try {
        		groupAppList = mAppLockout.getApplicationsInGroup(group);        		
        	} catch(RemoteException e) {
        		e.printStackTrace();
        	}
        	
        	return groupAppList;
        }
        
        public boolean mspDeleteFile(String fileName) {
			// Returns true when the file is absent afterwards, either deleted now or not there to
			// begin with; false if the delete fails or an exception occurs.
			boolean result = false;

			try {
				File delFile = new File(fileName); // Make the file object for the file passed to function
				if (delFile != null) {
					result = delFile.exists(); // Check to make sure the file exists
					if (result) {
						result = delFile.delete(); // Delete the file.
					}
					else {
						result = true;
					}
				}
			}
			catch (Exception e) {
			}
			return result;      	
        }
        
    	public Bundle mspGetFrameBuffer() {
    		ScreenInfo screenInfo = new ScreenInfo();
    		Bundle bundleFrameBufSnapshot = new Bundle();
            boolean result = false; 

            try {
            	// Zero sizes and an empty path are defaults that stay when native capture returns
            	// false or throws.
            	bundleFrameBufSnapshot.putInt("width", 0);
            	bundleFrameBufSnapshot.putInt("height", 0);
            	bundleFrameBufSnapshot.putInt("bitsPerPixel", 0);            
            	bundleFrameBufSnapshot.putString("framebufSnapshotPath", "");
               
            	if (screenInfo != null) {
            		// The native call fills screenInfo's fields in place and reports success
            		// through its boolean result.
            		result = jniGetFrameBuffer(screenInfo);
                	if (result) {
                		bundleFrameBufSnapshot.putInt("width", screenInfo.width);
                		bundleFrameBufSnapshot.putInt("height", screenInfo.height);
                		bundleFrameBufSnapshot.putInt("bitsPerPixel", screenInfo.bitsPerPixel);              		
                		bundleFrameBufSnapshot.putString("framebufSnapshotPath", screenInfo.framebufSnapshotPath);
                	}
                } 
            }
            catch (Exception e) 
            {
            }

            return bundleFrameBufSnapshot;   
    	}
    	
    	public Bundle mspGetFrameBufSnapshot() {
    		ScreenInfo screenInfo = new ScreenInfo();
    		Bundle bundleFrameBufSnapshot = new Bundle();
            boolean result = false; 

            try {
            	 // Same defaults as mspGetFrameBuffer plus differenceCount, which the snapshot
            	 // call also fills.
            	 bundleFrameBufSnapshot.putInt("width", 0);
            	 bundleFrameBufSnapshot.putInt("height", 0);
            	 bundleFrameBufSnapshot.putInt("bitsPerPixel", 0); 
            	 bundleFrameBufSnapshot.putInt("differenceCount", 0);             
            	 bundleFrameBufSnapshot.putString("framebufSnapshotPath", "");
               
            	if (screenInfo != null)
            	{
            		result = jniGetFrameBufSnapshot(screenInfo);
                	if (result)
                	{
                		bundleFrameBufSnapshot.putInt("width", screenInfo.width);
                		bundleFrameBufSnapshot.putInt("height", screenInfo.height);
                		bundleFrameBufSnapshot.putInt("bitsPerPixel", screenInfo.bitsPerPixel); 
                		bundleFrameBufSnapshot.putInt("differenceCount", screenInfo.differenceCount);              		
                		bundleFrameBufSnapshot.putString("framebufSnapshotPath", screenInfo.framebufSnapshotPath);
                	}
                } 
            }
            catch (Exception e) 
            {
            }

            return bundleFrameBufSnapshot;   
    	}
    	
    	public Bundle mspGetFrameBufDifference(int nthDifference) {
    		Bundle bundleNthDiff = new Bundle();
            boolean result = false;
            
            try {
				ScreenInfo screenInfo = new ScreenInfo();
    
				// Only offset and size get defaults, so framebufSnapshotPath is absent from the
				// bundle unless the native call succeeds.
				bundleNthDiff.putInt("dataOffset", 0);
				bundleNthDiff.putInt("dataSize", 0);

				result = jniGetFrameBufDifference(screenInfo, nthDifference);
				if (result) {
					bundleNthDiff.putInt("dataOffset", screenInfo.dataOffset);
					bundleNthDiff.putInt("dataSize", screenInfo.dataSize);
					bundleNthDiff.putString("framebufSnapshotPath", screenInfo.framebufSnapshotPath);
				}
			} catch (Exception e) {
			}

			return bundleNthDiff;
        }
  
        public void mspCleanUpFrameBufData() {
        	jniCleanUpFrameBufData();
        }
        
        // Deletes the first blob file whose name matches the vendor and class ids.
        public void mspDeleteBlobFile(String vendorID, String classID) {
        	
        	// Files match by prefix and suffix. Vendor 12 and class 3 give prefix 12_3, which also
        	// matches 12_34.blob; the first match in listFiles order is deleted and the search
        	// stops.
        	String filesThatStartWith = vendorID+"_"+classID;
        	String filesThatEndWith = ".blob";
        	try {
				File clientDir = new File("enterprise/airbeam");
				// The path is relative, so it is resolved against the process working directory;
				// if the directory does not exist, listFiles returns null and nothing is deleted.
				File[] filesInClientDir = clientDir.listFiles();
				if (filesInClientDir != null) {
                    
					for(File clientFile : filesInClientDir) {
						if (clientFile.isFile()) {
							String fileToCheck = clientFile.getName();
							boolean matchesVendorAndClass = fileToCheck.startsWith(filesThatStartWith);
                            boolean matchesBlobExt = fileToCheck.endsWith(filesThatEndWith);
                            if (matchesVendorAndClass && matchesBlobExt) {
                            	clientFile.delete();
                            	return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        
	};

	// Parses a comma-separated name=value request and launches the described activity or broadcast
	private ICallback launchActivityCallback = new ICallback.Stub() {
		public void statusUpdate(int statusEvent, String statusString, String statusString2, long statusLong) {
			boolean bContinue = true;
			String mode = null;
			String action = null;
			String pkg = null;
			String clss = null;
			String uri = null;
			String data = null;
			String category = null;
			boolean broadcast = false;
			String extraStringName = null;
			String extraStringValue = null;
			String extraIntName = null;
			int extraIntValue = 0;

			// Completion state is reset before parsing, so waitActivityComplete waits for this
			// request's result and returns -1 if none comes.
			activityComplete = false;
			activityResult = -1;
			Log.e("MspService", "launchActivityCallback:0");

			String[] nvs = statusString.split(",");
			for (String nv : nvs) {
				// a value keeps any '=' of its own, e.g. a uri's query
				String[] arg = nv.split("=", nv.regionMatches(true, 0, "extra", 0, 5) ? 3 : 2);
				// Keys starting with extra, in any case, split into up to three parts:
				// extraString=name=value or extraInt=name=42. An extra key with only one '='
				// arrives here with two parts and, matching no key, stops the launch.
				if (arg.length == 2) {
					if (arg[0].equalsIgnoreCase("mode")) {
						mode = arg[1];
					} else if (arg[0].equalsIgnoreCase("action")) {
						action = arg[1];
					} else if (arg[0].equalsIgnoreCase("package")) {
						pkg = arg[1];
					} else if (arg[0].equalsIgnoreCase("class")) {
						clss = arg[1];
					} else if (arg[0].equalsIgnoreCase("uri")) {
						uri = arg[1];
					} else if (arg[0].equalsIgnoreCase("data")) {
						data = arg[1];
					} else if (arg[0].equalsIgnoreCase("category")) {
						category = arg[1];
					} else if (arg[0].equalsIgnoreCase("broadcast")) {
						broadcast = arg[1].equalsIgnoreCase("true");
					} else {
						// An unknown key aborts the whole request.
						bContinue = false;
					}
				} else if (arg.length == 3) {
					// A three-part entry with some other extra key is skipped without stopping the
					// launch.
					if (arg[0].equalsIgnoreCase("extraString")) {
						extraStringName = arg[1];
						extraStringValue = arg[2];
					} else if (arg[0].equalsIgnoreCase("extraInt")) {
						extraIntName = arg[1];
						extraIntValue = 0;
						try {
							// A non-numeric extraInt value leaves the extra at 0.
							extraIntValue = Integer.parseInt(arg[2]);
						} catch (Exception e1) {
						}
					}
				} else {
					// An entry with no '=' stops the launch; this includes an empty statusString,
					// which splits into one empty entry.
					bContinue = false;
				}
			}

			if (bContinue) {
				Intent intent = null;

				if (mode != null) {
					// explicit needs action, package and class; implicit needs action and adds the
					// uri when given; a missing or other mode stops the launch.
					if (mode.equalsIgnoreCase("explicit")) {
						Log.e("MspService", "launchActivityCallback:1 [" + pkg + "][" + clss + "]");
						if (action == null || pkg == null || clss == null) {
							bContinue = false;
						} else {
							intent = new Intent(action);
							intent.setComponent(new ComponentName(pkg, clss));
						}
					} else if (mode.equalsIgnoreCase("implicit")) {
						if (action != null) {
							if (uri != null) {
								Uri uriUrl = Uri.parse(uri);
								intent = new Intent(action, uriUrl);
							} else {
								intent = new Intent(action);
							}
						} else {
							bContinue = false;
						}
					} else {
						bContinue = false;
					}
				} else {
					bContinue = false;
				}

				if (bContinue) {
					// One string extra and one int extra can be carried; if a key repeats, the
					// last value wins.
					if (extraStringName != null) {
						intent.putExtra(extraStringName, extraStringValue);
					}
					if (extraIntName != null) {
						intent.putExtra(extraIntName, extraIntValue);
					}
					if (category != null) {
						intent.addCategory(category);
					}
					if (data != null) {
						Uri uriData = Uri.parse(data);
						intent.setData(uriData);
					}

					// Broadcasts go out as they are; activities get FLAG_ACTIVITY_NEW_TASK because
					// they are started from a service context, and a start failure is only logged.
					if (broadcast == true) {
						MspService.this.sendBroadcast(intent);
					} else {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							Log.e("MspService", "launchActivityCallback:2 [" + intent + "]");
							MspService.this.startActivity(intent);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	};

	public String getUUID() {
		return uuid;
	}

	public String getModel() {
		String model;

		// Outside enterprise mode the model is Build.MODEL, inside it Build.DEVICE.
		if (isEnterprise() == 0) {
			model = android.os.Build.MODEL;
		} else {
			model = android.os.Build.DEVICE;
		}

		return model;
	}

	public String getBuildNumber() {
		return android.os.Build.DISPLAY;
	}

	public String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getSerial() {
		String serial = "";

		try {
			// Build.SERIAL is read by reflection; a failure or null value yields an empty string.
			serial = (String) Class.forName("android.os.Build").getField("SERIAL").get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (serial == null) {
			serial = "";
		}
		return serial;
	}

	public String getMacAddress() {
		String macAddr = null;

		try {
			WifiInfo wifiInf = wifiManager.getConnectionInfo();
			// Null comes back when there is no connection info or the MAC is null. Otherwise
			// colons are stripped and letters lowered: 00:1A:2B:3C:4D:5E becomes 001a2b3c4d5e.
			macAddr = wifiInf.getMacAddress();
			macAddr = macAddr.replaceAll(":", "");
			macAddr = macAddr.toLowerCase();
		} catch (Exception e) {
		}

		return macAddr;
	}

	public String getIpAddress() {
		String ipAddr = null;

		try {
			NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// The IP stays null unless Wi-Fi is connected; Formatter.formatIpAddress turns the
			// DHCP int into dotted form.
			if (ni.isConnected() == true) {
				DhcpInfo di = wifiManager.getDhcpInfo();
				ipAddr = Formatter.formatIpAddress(di.ipAddress);
			}
		} catch (Exception e) {
		}

		return ipAddr;
	}

	public int waitActivityComplete() {
		// Polls once a second for up to 60 seconds and returns activityResult either way, so a
		// timeout after launchActivityCallback returns -1.
		for (int i = 0; i < 60; i++) {
			if (activityComplete == false) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		return activityResult;
	}

	public boolean isControl() {
		// True only while the plugin reporting com.symbol.symboldc.settings is bound.
		if (motodcPlugin != null) {
			return true;
		}
		return false;
	}

	public int getBatteryLevel() {
		int batteryLevel = -1;

		if ((level != -1) && (maxLevel != -1)) {
			// Percentage by integer division: level 45 with scale 50 gives 4500 / 50 = 90; either
			// value still -1 gives -1.
			batteryLevel = ((level * 100) / maxLevel);
		}

		return batteryLevel;
	}

	public int getPluggedState() {
		return plugged;
	}

	public void startAgentMonitor() {
		// Opens the AGENT_MENU activity in mode 1 only when the native agent reports running as 1.
		if (isAgentRunning() == 1) {
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction("com.symbol.msp.client.AGENT_MENU");
			i.putExtra("mode", 1);
			appContext.startActivity(i);
		}
	}

	public int isAppAllowed(String appName) {
		// Returns 1 unless the lockout service is bound, app lock is on, and the app is not
		// allowed, which gives 0; a RemoteException keeps whatever value was reached.
		int retval = 1;
		try {
			if (mAppLockout != null) {
				if (mAppLockout.isAppLockEnabled() == true) {
					if (mAppLockout.isApplicationAllowed(appName) != true) {
						retval = 0;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return retval;
	}

	public void setTime(int time) {
		staticSetTime(time, 1);
	}

	public static void staticSetTime(int time, int adjustTime) {
		// Disable dynamic time if it is enabled already as it will conflict
		// with set time functionality.
		try {
			if (Settings.System.getInt(appContext.getContentResolver(), Settings.System.AUTO_TIME) == 1) {
				Settings.System.putInt(appContext.getContentResolver(), Settings.System.AUTO_TIME, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// time is in seconds. With adjustTime nonzero, the default zone's raw offset is added,
		// which leaves daylight saving out: 3600 with a raw offset of -18000000 ms sets 3600000 -
		// 18000000 ms.
		long ltime = (long) time * 1000;
		if (adjustTime != 0) {
			ltime += TimeZone.getDefault().getRawOffset();
		}
		alarmManager.setTime(ltime);
	}

	public int setTimeZone(String szOlsonID) {
		int inDST = -1;

		// An empty id changes nothing and returns -1; otherwise it returns 1 if the zone is in
		// daylight time now and 0 if not. An id unknown to TimeZone resolves to GMT, which returns
		// 0.
		if (szOlsonID.isEmpty() == false) {
			// Disable dynamic time if it is enabled already as it will conflict
			// with set time functionality.
			try {
				if (Settings.System.getInt(appContext.getContentResolver(), Settings.System.AUTO_TIME) == 1) {
					Settings.System.putInt(appContext.getContentResolver(), Settings.System.AUTO_TIME, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			alarmManager.setTimeZone(szOlsonID);
			TimeZone tz = TimeZone.getTimeZone(szOlsonID);
			Date dateAndTime = new Date();
			if (tz.inDaylightTime(dateAndTime)) {
				inDST = 1;
			} else {
				inDST = 0;
			}
		}
		return inDST;
	}

	public void ReleaseWakeLock() {
		WakeLockDevice.release();
	}

	public boolean mspIsAdapterConnected(String adapterClassName) {
		boolean bAdapterIsConnected = false;

		try {
			// Only WLAN and WWAN are recognised, in any case; any other name returns false.
			if (adapterClassName.equalsIgnoreCase("WLAN")) {
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (networkInfo != null) {
					if (networkInfo.isConnected()) {
						bAdapterIsConnected = true;
					}
				}
			} else if (adapterClassName.equalsIgnoreCase("WWAN")) {
				TelephonyManager telephonyMgr = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyMgr != null) {
					int phoneType = telephonyMgr.getPhoneType();
					if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
						// A phone type other than NONE is required before the data state is
						// checked.
						if (telephonyMgr.getDataState() == TelephonyManager.DATA_CONNECTED) {
							bAdapterIsConnected = true;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		return bAdapterIsConnected;
	}

	public int mspInvokeCmd(String cmdExecute, int cmdWaitToCompleteTime) {
		int exitValue = -1;

		try {
			// Runtime.exec(String) splits the command on whitespace with no shell, then this waits
			// for the process; -1 means it could not be started or waited on.
			Process cmdProcess = Runtime.getRuntime().exec(cmdExecute);
			if (cmdProcess != null) {
				exitValue = cmdProcess.waitFor();
			}
		} catch (Exception e) {
		}
		return exitValue;
	}

	public int mspGetHostTime(String url) {
		long time = -1;
		HttpURLConnection connection = null;
		try {
			// Returns the server's Date header in seconds: -1 on a non-OK response or error, and 0
			// when the header is missing, since 0 is the default passed in.
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				time = connection.getHeaderFieldDate("Date", 0);
			}
		} catch (Exception e) {
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Milliseconds are turned into seconds before the int cast: 1700000000123 ms becomes
		// 1700000000.
		if (time != -1) {
			time = time / 1000;
		}
		return (int) time;
	}
	
	public void gatherControlLogs() {
		if (motodcPlugin != null) {
			try {
				motodcPlugin.gatherControlLogs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ConditionResult mspProcessCondition(String provider, int vendorID, int classID, int deferCount, byte[] blobBytes) {
		// returnValue defaults to -1 when no plugin's service name equals provider; the other
		// fields are filled only from the matching plugin, after its evaluateCondition call.
		ConditionResult cr = new ConditionResult();
		cr.returnValue = -1;
		for (int i = 0; i < aMspPlugin.size(); i++) {
			try {
				if (aMspPlugin.get(i).getInterface().getServiceName().equals(provider) == true) {
					cr.returnValue = aMspPlugin.get(i).getInterface().evaluateCondition(provider, vendorID, classID, deferCount, blobBytes);
					cr.conditionResult = aMspPlugin.get(i).getInterface().getConditionResult();
					cr.minimumDeferSleepTime = aMspPlugin.get(i).getInterface().getMinimumDeferSleepTime();
					cr.maximumDeferSleepTime = aMspPlugin.get(i).getInterface().getMaximumDeferSleepTime();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cr;
	}

	public String[] mspGetAdapters() {
		String wlanInfo = null;
		String wwanInfo = null;
		String[] sa = null;
		int adapters = 0;
		int index = 0;

		try {
			// Wi-Fi entry format: WiFi,subtype,ip,mac,netmask,gateway,ssid, added only when Wi-Fi
			// is connected.
			NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (ni.isConnected() == true) {
				DhcpInfo di = wifiManager.getDhcpInfo();
				WifiInfo wi = wifiManager.getConnectionInfo();
				wlanInfo = "WiFi," + ni.getSubtypeName() + "," + Formatter.formatIpAddress(di.ipAddress) + "," + wi.getMacAddress() + ","
						+ Formatter.formatIpAddress(di.netmask) + "," + Formatter.formatIpAddress(di.gateway) + "," + wi.getSSID();
				adapters++;
			}
		} catch (Exception e) {
		}

		try {
			NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (ni != null) {
				// Mobile counts as up when CONNECTED or IDLE. Its IP is the last non-loopback IPv4
				// address on rmnet0, or empty, and MAC, netmask and gateway are left as empty
				// fields with no SSID field.
				if (ni.getDetailedState() == NetworkInfo.DetailedState.CONNECTED || ni.getDetailedState() == NetworkInfo.DetailedState.IDLE) {
					NetworkInterface mobIn = NetworkInterface.getByName("rmnet0");
					String ipAddress = "";
					if (mobIn != null) {
						Enumeration<InetAddress> enumIpAddr = mobIn.getInetAddresses();
						while (enumIpAddr.hasMoreElements()) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
								ipAddress = inetAddress.getHostAddress();
							}
						}
					}
					wwanInfo = "Mobile," + ni.getSubtypeName() + "," + ipAddress + ",,,";
					adapters++;
				}
			}
		} catch (Exception e) {
		}

		// The array is sized to the adapters found, Wi-Fi first; with none, null is returned
		// instead of an empty array.
		if (adapters != 0) {
			sa = new String[adapters];
			if (wlanInfo != null) {
				sa[index] = wlanInfo;
				index++;
			}
			if (wwanInfo != null) {
				sa[index] = wwanInfo;
			}
		}
		return sa;
	}

	int mspProcessWifiSetting(int operation, byte[] abBlob) {
		// Wi-Fi and Wi-Fi-removal blobs go to static processBlob helpers called directly.
		return WifiSetting.processBlob(abBlob);
	}

	int mspProcessWifiRemoveSetting(int operation, byte[] abBlob) {
		return WifiRemoveNetwork.processBlob(abBlob);
	}

	int mspProcessSecureStorageSetting(int operation, byte[] abBlob) {
		// Each reflective setting handler below returns -1 if its class or method is missing or
		// the call throws. SecureStorageSetting takes the blob only; the others take the blob and
		// the operation.
		int result = -1;
		try {
			Class<?> c = Class.forName("com.symbol.msp.service.SecureStorageSetting");
			Class<?>[] paramTypes = { byte[].class };
			Method m = c.getMethod("processBlob", paramTypes);
			Object[] allParams = { abBlob };
			result = (Integer) m.invoke(null, allParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	int mspProcessFusionWiFiProxySetting(int operation, byte[] abBlob) {
		int result = -1;
		try {
			Class<?> c = Class.forName("com.symbol.msp.service.FusionWiFiSetting");
			Class<?>[] paramTypes = { byte[].class, int.class };
			Method m = c.getMethod("processBlob", paramTypes);
			Object[] allParams = { abBlob, operation };
			result = (Integer) m.invoke(null, allParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	int mspProcessUSBProxySetting(int operation, byte[] abBlob) {
		int result = -1;
		try {
			Class<?> c = Class.forName("com.symbol.msp.service.MxUSBSetting");
			Class<?>[] paramTypes = { byte[].class, int.class };
			Method m = c.getMethod("processBlob", paramTypes);
			Object[] allParams = { abBlob, operation };
			result = (Integer) m.invoke(null, allParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	int mspProcessHttpProxySetting(int operation, byte[] abBlob) {
		int result = -1;
		try {
			Class<?> c = Class.forName("com.symbol.msp.service.HttpProxySetting");
			Class<?>[] paramTypes = { byte[].class, int.class };
			Method m = c.getMethod("processBlob", paramTypes);
			Object[] allParams = { abBlob, operation };
			result = (Integer) m.invoke(null, allParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	int mspProcessMultiUserSetting(int operation, byte[] abBlob) {
		int result = -1;
		try {
			Class<?> c = Class.forName("com.symbol.msp.service.MultiUserSetting");
			Class<?>[] paramTypes = { byte[].class, int.class };
			Method m = c.getMethod("processBlob", paramTypes);
			Object[] allParams = { abBlob, operation };
			result = (Integer) m.invoke(null, allParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	int mspProcessCertSetting(int operation, byte[] abBlob) {
		int result = -1;
		try {
			Class<?> c = Class.forName("com.symbol.msp.service.CertSetting");
			Class<?>[] paramTypes = { byte[].class, int.class };
			Method m = c.getMethod("processBlob", paramTypes);
			Object[] allParams = { abBlob, operation };
			result = (Integer) m.invoke(null, allParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	int mspProcessGprsSetting(int operation, byte[] abBlob) {
		int result = -1;
		try {
			Class<?> c = Class.forName("com.symbol.msp.service.WWANGPRSSetting");
			// WWANGPRSSetting is the one handler here whose processBlob is called on a new
			// instance rather than statically.
			Constructor<?> cons = c.getConstructor();
			Object o = cons.newInstance();
			Class<?>[] paramTypes = { byte[].class, int.class };
			Method m = c.getMethod("processBlob", paramTypes);
			Object[] allParams = { abBlob, operation };
			result = (Integer) m.invoke(o, allParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void mspSendNotification() {
		// Outside enterprise mode this posts the same notification as the binder's
		// ImspSendNotification, under MSP_NOTIFICATION_ID.
		if (isEnterprise() != 0) {
			return;
		}
		Notification note = new Notification(com.symbol.msp.R.drawable.msp_notify, "MSP Tasks", System.currentTimeMillis());
		note.defaults |= Notification.DEFAULT_SOUND;

		Intent i = new Intent("com.symbol.msp.client.TASK_LIST");
		PendingIntent pi = PendingIntent.getActivity(appContext, 0, i, 0);
		// Set the info for the views that show in the notification panel.
		note.setLatestEventInfo(appContext, "MSP Tasks Pending", "There are pending MSP tasks", pi);
		note.number = 0;
		notificationManager.notify(MSP_NOTIFICATION_ID, note);
	}

	public void mspBroadcastAgentStatus(int running) {
		// Tells listeners whether the agent is running through the running extra.
		Intent i = new Intent("com.symbol.msp.server.AGENT_STATUS_CHANGE");
		i.putExtra("running", running);
		appContext.sendBroadcast(i);
	}

	public int mspProcessSetting(int mode, String provider, int vendorID, int classID, byte[] blobBytes) {
		int result = -1;

		// Applies a settings blob through the first plugin whose service name equals provider,
		// returning -1 if none matches. The try wraps the whole loop, so an exception from one
		// plugin ends the search.
		try {
			for (int i = 0; i < aMspPlugin.size(); i++) {
				if (aMspPlugin.get(i).getInterface().getServiceName().equals(provider) == true) {
					result = aMspPlugin.get(i).getInterface().applySetting(mode, provider, vendorID, classID, blobBytes);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int mspProcessCheckin(String packageName) {
		// MISSING_CHECKIN_SERVICE_ERR is the result when no bound plugin has the package's service
		// name; errors from one plugin are logged and the loop goes on.
		int result = ABErrors.MISSING_CHECKIN_SERVICE_ERR;

		for (int i = 0; i < aMspPlugin.size(); i++) {
			try {
				if (aMspPlugin.get(i).getInterface().getServiceName().equals(packageName) == true) {
					result = aMspPlugin.get(i).getInterface().checkin();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public int mspProcessCheckinUninstall(String packageName) {
		// Same lookup as mspProcessCheckin, but calls uninstall and falls back to -1.
		int result = -1;

		for (int i = 0; i < aMspPlugin.size(); i++) {
			try {
				if (aMspPlugin.get(i).getInterface().getServiceName().equals(packageName) == true) {
					result = aMspPlugin.get(i).getInterface().uninstall();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void mspSetWakeupAlarm(int seconds) {
		Intent intent = new Intent(appContext, WakeupAlarm.class);
		if (intent != null) {
			// Request code 0 and the same intent give the same PendingIntent, so a new alarm
			// replaces the previous one. It fires with RTC_WAKEUP at now plus seconds.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
			if (pendingIntent != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.SECOND, seconds);
				AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			}
		}
	}

	public void mspClearWakeupAlarm() {
		Intent intent = new Intent(appContext, WakeupAlarm.class);
		if (intent != null) {
			// Rebuilds the PendingIntent exactly as mspSetWakeupAlarm did so that cancel matches
			// the scheduled alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
			AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
		}
	}

	public void mspAcquireWifiLock() {
		// Takes the CPU wake lock and then the Wi-Fi lock, each if created; both are reference
		// counted.
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		if (mWifiLock != null) {
			mWifiLock.acquire();
		}
	}

	public void mspReleaseWifiLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		if (mWifiLock != null) {
			mWifiLock.release();
		}
	}

	public boolean mspIsApkInstalled(String packageName) {
		boolean apkExists = true;
		try {
			// getPackageInfo throws for an unknown package, which is what turns the result false.
			packageManager.getPackageInfo(packageName, 0);
		} catch (Exception e) {
			apkExists = false;
			e.printStackTrace();
		}
		return apkExists;
	}

	public int commonDialog(int nDelay, int bCountdown, String sPrompt1, String sPrompt2, String sPrompt3, String sActionText0, String sActionText1, String sActionText2) {
		MspLaunchCommonDialog lcd = new MspLaunchCommonDialog();
		int result = lcd.launchCommonDialog(nDelay, bCountdown, sPrompt1, sPrompt2, sPrompt3, sActionText0, sActionText1, sActionText2);
		return result;
	}

	public String passwordDialog(String sPrompt1, String sPrompt2, String sActionText0, String sActionText1) {
		MspLaunchPasswordDialog lpd = new MspLaunchPasswordDialog();
		String result = lpd.launchPasswordDialog(sPrompt1, sPrompt2, sActionText0, sActionText1);
		return result;
	}

	public void userAttributeDialog(String sAttribute, String sPrompt1, String sPrompt2, String sActionText0, String sActionText1) {
		try {
			// The password dialog is reused to ask for the value, and its answer is stored as the
			// attribute.
			m_binder.mspCompleteUserAttributeDialog(sAttribute, passwordDialog(sPrompt1, sPrompt2, sActionText0, sActionText1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int enterpriseInstallApk(String apkName) {
		int result = -1;

		try {
			Class<?> c = Class.forName("com.symbol.msp.service.MspAppInstall");
			Constructor<?> cons = c.getConstructor();
			Object o = cons.newInstance();
			Class<?>[] paramTypes = { String.class };
			Method m = c.getMethod("installPackage", paramTypes);
			Object[] allParams = { apkName };
			int nResult = (Integer) m.invoke(o, allParams);
			// Maps MspAppInstall's result 1 to 0 for success, and anything else or a failure to
			// -1; uninstall below maps the same way.
			if (nResult == 1) {
				result = 0;
			} else {
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public int enterpriseUninstallPackage(String packageName) {
		int result = -1;

		try {
			Class<?> c = Class.forName("com.symbol.msp.service.MspAppUninstall");
			Constructor<?> cons = c.getConstructor();
			Object o = cons.newInstance();
			Class<?>[] paramTypes = { String.class };
			Method m = c.getMethod("deletePackage", paramTypes);
			Object[] allParams = { packageName };
			int nResult = (Integer) m.invoke(o, allParams);
			if (nResult == 1) {
				result = 0;
			} else {
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public IBinder onBind(Intent intent) {
		Log.v("MspService", "onBind:0 [" + intent + "]");
		return m_binder;
	}

	public void callBack(int statusEvent, String statusString, int statusLong) {
		try {
			// statusLong arrives as int here and is widened to long for the binder call.
			m_binder.mspUpdateStatus(statusEvent, statusString, statusLong);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void mspReboot(int bootMode) {
		try {
			m_binder.mspReboot(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int mspLaunchActivity(int statusEvent, String statusString, String statusString2, int statusLong) {
		Log.e("MspService", "mspLaunchActivity:0 [" + statusString + "] [" + statusString2 + "]");
		try {
			// Returns 0 whether or not the broadcast to launch callbacks works.
			m_binder.mspLaunchActivity(statusEvent, statusString, statusString2, statusLong);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	public int mspStartCheckinServices() {
		int nResult = 0;

		// Binds secure storage if it is not already bound. Its connection, once start-up is done,
		// restores EFS instead of joining start-up.
		if (mSecureStorage == null) {
			appContext.bindService(new Intent("com.symbol.osx.securestorage.SecureStorageController"), secureStorageConnection, Context.BIND_AUTO_CREATE);
		}

		String[] PkgList = jniGetCheckinPackageList();
		if (PkgList != null) {
			for (String i : PkgList) {
				Intent in = new Intent(i + ".REMOTE_SERVICE");
				// A checkin service is started only when isServiceStarted reports it is not
				// running, but it is bound in either case.
				if (isServiceStarted(appContext, i) == false) {
					appContext.startService(in);
				}
				appContext.bindService(in, pluginConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			// -1 signals that native code returned no checkin package list.
			nResult = -1;
		}

		return nResult;
	}

	public int mspStartPluginServices() {
		String[] plugins = jniGetPluginList();
		int nPlugins = 0;

		if (plugins == null) {
			return 0;
		}

		// Null entries and names ending in .so are skipped. An entry is also skipped when a bound
		// plugin already reports that service name, compared case-insensitively, or when it is
		// running.
		for (int i = 0; i < plugins.length; i++) {
			if (plugins[i] == null) {
				continue;
			}
			// Native plugins are not started as services
			if (plugins[i].endsWith(".so") == true) {
				continue;
			}
			boolean bFound = false;
			for (int j = 0; j < aMspPlugin.size(); j++) {
				try {
					if (plugins[i].equalsIgnoreCase(aMspPlugin.get(j).getInterface().getServiceName()) == true) {
						bFound = true;
						break;
					}
				} catch (Exception e) {
				}
			}
			if ((bFound == false) && (isServiceStarted(appContext, plugins[i]) == false)) {
				// Counted only when both startService and bindService succeed, so the count
				// matches the connections pluginConnection should receive.
				if ((appContext.startService(new Intent(plugins[i] + ".REMOTE_SERVICE"))) != null) {
					Intent pi = new Intent(plugins[i] + ".REMOTE_SERVICE");
					if (pi != null) {
						if (appContext.bindService(pi, pluginConnection, Context.BIND_AUTO_CREATE) == true) {
							nPlugins++;
						}
					}
				}
			}
		}
		return nPlugins;
	}

	public void mspTaskComplete(int taskno, int newtaskno) {
		// Tells the task list which task finished and which task number follows it.
		Intent i = new Intent("com.symbol.msp.client.tasklist.TASK_COMPLETE");
		i.putExtra("TaskNumber", taskno);
		i.putExtra("NewTaskNumber", newtaskno);
		appContext.sendBroadcast(i);
	}

	/**
	 * Native functions from the mspjni library loaded in LoadLibrary; calling one before that load
	 * throws UnsatisfiedLinkError.
	 */
	public static native int LoadMessageStrings();

	public static native void FreeMessageStrings();

	public static native int jniRenamePemCerts(String dir);

	public static native int jniAddTask(int taskType, String apkFilename, String packageName, String androidPackageName);

	/**
	 * A nonzero result switches many paths in this class: proxy-service binding, the restore steps
	 * in LoadHandlers, the model source, and the disabled task features.
	 */
	public static native int isEnterprise();

	public static native int isAgentEnabled();

	public static native int isDeleteEnabled();

	public static native int isUIEnabled();

	public static native int isAgentRunning();

	public static native int initScanning();

	public static native int deinitScanning();

	public static native int resetBarcodes();

	public static native int addBarcodeData(byte[] data);

	public static native int isDoneBarcodes();

	public static native int processBarcode();

	public static native String getBarcodeStatus();

	public static native String GetMessageString(int nMessageId, String statusString, long statusLong);

	public static native int GetProvisioningError(int error, String[] messages);

	public static native int startAgent(int mode);

	public static native int stopAgent();

	public static native String jniGetAirbeamSetting(String settingName);

	public static native void CancelMspOperation();

	public static native int forceCheckin();

	public static native int processSettingFromFile(int mode, String fileName);

	public static native int reinstallPackages(int mode, int packageCount);

	public static native void setUpdateUserAttribute(String user);
	
	public static native void setProcessUserChange();

	public static native void setProcessClearUserAttributes();

	public static native String jniGetFullUUID();

	public static native int checkAlternateStorage();

	public static native int processOnDemand(int mode);

	public static native String jniGetClientVersion();

	public static native int initFolders(byte[] abStrings, byte[] mspStrings);

	public static native String[] jniGetPackageList();

	public static native String[] jniGetCheckinPackageList();

	public static native String[] jniGetPluginList();

	public static native String[] jniGetLogList(int logType);

	public static native int jniUpdateProxyClassDevices(String sProxyClass, String[] stringArray, int nDevices, String sDeviceModel, String sDeviceOS,
			String sFeature);

	public static native int jniUpdateActiveProxyClassDevices(String sProxyClass, String[] stringArray, int nDevices, String sDeviceModel, String sDeviceOS,
			String sFeature);

	public static native int jniGetProxyClassDevices(String sProxyClass, String[] arrayDevices, int nDevices);

	public static native int jniGetActiveProxyClassDevices(String sProxyClass, String[] arrayDevices, int nDevices);

	public static native int jniAddProxyDeviceClass(String sProxyClass, String sRebootCommand, String sShutdownCommand);

	public static native void jniRemoveProxyDeviceClass(String sProxyClass);

	public static native int jniProxyAddDevice(String sProxyClass, String sProxyDeviceUUID, String sDeviceModel, String sDeviceOS, String sFeature);

	public static native String jniGenerateProxyUUID(String sUUIDPrefix, String sDeviceID, int nUnpackHexAscii);

	public static native void jniSetDeviceState(String sProxyClass, String sProxyDeviceUUID, int nState);

	public static native int jniProxyDeviceExists(String sProxyClass, String sDeviceUUID);

	public static native int jniProxySetUserAttribute(String sProxyClass, String sDeviceUUID, String sName, String sValue);

	public static native int jniProxySetIdentityAttribute(String sProxyClass, String sDeviceUUID, String sName, String sValue);

	public static native int jniProxySetAgentAttribute(String sProxyClass, String sDeviceUUID, String sName, String sValue);

	public static native int jniProxySetStatusAttribute(String sProxyClass, String sDeviceUUID, String sName, String sValue);

	public static native String jniProxyGetUserAttribute(String sProxyClass, String sDeviceUUID, String sName);

	public static native String jniProxyGetIdentityAttribute(String sProxyClass, String sDeviceUUID, String sName);

	public static native int jniProxyEnableFreeLicense(String sProxyClass, String sDeviceUUID);

	public static native long jniGetDeviceDiscoveryTime(String sProxyClass, String sDeviceUUID);

	public static native int jniSetDeviceDiscoveryTime(String sProxyClass, String sDeviceUUID);

	public static native int jniTaskCount();

	public static native String[] jniGetTaskList();

	public static native int jniStartTask(int taskno);

	public static native String[] jniGetRegistryValues(String registryKey, int nFlags);

	public static native String[] jniGetRegistryKeys(String registryKey, int nFlags);

	public static native int jniKillAttributeClass(String className);

	public static native int jniSetAttribute(String name, String value);

	public static native String jniGetAttribute(String name);

	public static native String jniGetIdentitiyAttribute(String name);

	public static native int jniUnregisterAndroidPlugin(String packageName);

	public static native int jniDeletePackage(String name);

	public static native int jniDateAndTime();

	public static native int jniDateAndTimeApplySettings(int vendorId, int classId, byte[] abBlob, int blobLength);

	public static native int jniAutoSiteAssign();

	public static native int jniAutoSiteAssignApplySettings(int vendorId, int classId, byte[] abBlob, int blobLength);

	public static native int jniUserAttributes();

	public static native int jniUserAttributesApplySettings(int vendorId, int classId, byte[] abBlob, int blobLength);

	public static native String[] jniGetPkgAttributeList();

	public static native int jniSetAdapterAttributes(String model);

	public static native void jniHandlePackageEvent(String androidPackage, int mode);

	public static native int jniRestartRD();

	public static native int jniIsRestartRD();

	public static native int getUID();

	public static native int isReset();

	public static native int jniLoadScreenCapDLL(String osVersion);
	
	public static native String jniGetRegistryValue(String registryKey, String registryName, int nFlags);
	
	public static native boolean jniGetFrameBufDifference(ScreenInfo screenInfo, int nthDifference);
	
	public static native boolean jniGetFrameBufSnapshot(ScreenInfo screenInfo);
	
	public static native boolean jniGetFrameBuffer(ScreenInfo screenInfo);
	
	public static native void jniCleanUpFrameBufData();
	
	public static native String[] jniGetSSAttributeList();
	
	public static native String[] jniGetSSKeyAttributeList();
	
	public static native int jniSetRegistryValueEx(String registryKey, String registryName, String registryValue, int nType, int nFlags);
	
	public static native int jniSetRegistryValue(String registryKey, String registryName, String registryValue, int nFlags);
	
	public static native int jniKillRegistryKey(String registryKey, String registrySubKey, int nFlags);
	
	public static native int jniCreateRegistryKey(String registryKey, String registrySubKey, int nFlags);
	
	public static native int processProfileFromFile(String fileName);
	
	public static native int isABEnabled();

	public static int mspRenamePemCerts(String dir) {
		int nResult = 0;
		try {
			// Returns 0 if the native call throws.
			nResult = jniRenamePemCerts(dir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nResult;
	}

	public class MspBatteryReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Stores level, scale and plugged state, each -1 when the extra is missing;
			// getBatteryLevel and getPluggedState read them.
			if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
				level = intent.getIntExtra("level", -1);
				maxLevel = intent.getIntExtra("scale", -1);
				plugged = intent.getIntExtra("plugged", -1);
			}
		}
	}

	public class MspPackageReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Package events are ignored in enterprise mode, matching the receiver not being
			// registered there.
			if (isEnterprise() != 0) {
				return;
			}
			if ((intent.getAction().equals("android.intent.action.PACKAGE_ADDED") == true)
					|| (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") == true)) {

				// Mode 0 means added and 1 means removed; the data looks like
				// package:com.example.app, so substring(8) leaves com.example.app.
				int mode = 0;
				String packageName = intent.getData().toString();
				if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") == true) {
					mode = 1;
				}
				// Strip the "package:" scheme prefix
				jniHandlePackageEvent(packageName.substring(8), mode);
			}
		}
	}
	
	public class MspUserChangeReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			
			try {
				// The user stays empty when the multi-user service is not bound. Native code then
				// records the user, processes the change, and a checkin is forced.
				String user="";				
				
				if (mMultiUser != null) {
					user = mMultiUser.getActiveUser();
				}					
					
				setUpdateUserAttribute(user);
				setProcessUserChange();						
				forceCheckin();
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}		
	}
	
	void resetMspUpdated() {
		// Acts only outside enterprise mode with the update flag set: it reports a package event
		// for com.symbol.msp, clears the flag and stops the updater service.
		if ((isEnterprise() == 0) && (mspUpdated == 1)) {
			jniHandlePackageEvent("com.symbol.msp", 0);
			mspUpdated = 0;
			Intent i = new Intent("com.symbol.msp.updater.REMOTE_SERVICE");
			stopService(i);
		}
	}

	public int mspLoadPemCerts(int reset, String BKSPath) {
		boolean resetKeystore = true;
		int result = 0;

		// Any nonzero reset asks CreateMSPKeystore to reset the keystore; a failure returns 0.
		if (reset == 0) {
			resetKeystore = false;
		}
		try {
			Class<?> c = Class.forName("com.symbol.msp.service.CreateMSPKeystore");
			Class<?>[] paramTypes = { boolean.class, String.class };
			Method m = c.getMethod("create", paramTypes);
			Object[] allParams = { resetKeystore, "/data/security/cacerts.bks" };
			result = (Integer) m.invoke(null, allParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	void DeleteRecursive(File dir) {
		// Deletes children depth first and then the directory; a path that is not a directory is
		// left alone.
		if (dir.isDirectory() == true) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File temp = new File(dir, children[i]);
				if (temp.isDirectory() == true) {
					DeleteRecursive(temp);
				} else {
					temp.delete();
				}
			}
			dir.delete();
		}
	}

	void ChownRecursive(File dir, int uid) {
		if (dir.isDirectory() == true) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File temp = new File(dir, children[i]);
				boolean isDir = temp.isDirectory();
				try {
					// Each entry below dir, but not dir itself, is chowned to uid with group 1000
					// through the privileged runner, while chmod runs in this process through
					// Runtime.exec.
					mPrivilegedCommandRunner.execute("chown " + uid + ".1000 " + temp);
					if (isDir == true) {
						// Directories use the prefix without a trailing slash, so
						// /enterprise/airbeam/cache itself gets 777. Files need
						// /enterprise/airbeam/cache/, so a file under it gets 666, and anything
						// else gets 770 or 660.
						if (temp.getPath().startsWith("/enterprise/airbeam/cache") == true) {
							Runtime.getRuntime().exec("chmod 777 " + temp);
						} else {
							Runtime.getRuntime().exec("chmod 770 " + temp);
						}
						ChownRecursive(temp, uid);
					} else {
						if (temp.getPath().startsWith("/enterprise/airbeam/cache/") == true) {
							Runtime.getRuntime().exec("chmod 666 " + temp);
						} else {
							Runtime.getRuntime().exec("chmod 660 " + temp);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	void LoadLibrary() {
		// Guarded by libLoaded, which is set only at the end of ReinstallPkgs, so a repeat call
		// before then would run again.
		if (libLoaded == false) {
			System.loadLibrary("mspjni");
			// Missing assets give empty arrays, which are passed to initFolders unchanged.
			byte[] abStrings = getByteArrayFromAsset("files/airbeam_strings.txt");
			byte[] mspStrings = getByteArrayFromAsset("files/30_strings.txt");
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			mWifiLock = wifiManager.createWifiLock("WifiLock");
			mWifiLock.setReferenceCounted(true);

			try {
				Class<?> c = Class.forName("com.symbol.msp.service.MspUUID");
				Class<?>[] paramTypes = { Context.class };
				Method m = c.getMethod("getUUID", paramTypes);
				Object[] allParams = { appContext };
				uuid = (String) m.invoke(null, allParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Outside enterprise mode, a reset wipes /sdcard/airbeam.
			isReset = isReset();
			Log.v("MspService", "LoadLibrary:0 [" + isReset + "]");
			if (isEnterprise() == 0) {
				Log.v("MspService", "LoadLibrary:1");
				if (isReset != 0) {
					Log.v("MspService", "LoadLibrary:2");
					File dir = new File("/sdcard/airbeam");
					DeleteRecursive(dir);
				}
			}

			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
			mWakeLock.setReferenceCounted(true);

			packageManager = getPackageManager();

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Log.v("MspService", "LoadLibrary:3");
			// The rest runs only when initFolders returns 0; otherwise no receivers are
			// registered, message 1 is never posted, and libLoaded stays false.
			if (initFolders(abStrings, mspStrings) == 0) {
				String osVersion = getOSVersion();
				jniLoadScreenCapDLL(osVersion);
				Log.v("MspService", "LoadLibrary:3a");
				LoadMessageStrings();
				Log.v("MspService", "LoadLibrary:3b");
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				appContext.registerReceiver(mBatteryBroadcastReceiver, intentFilter);
				Log.v("MspService", "LoadLibrary:3c");				
				IntentFilter intentUserFilter = new IntentFilter();
				intentUserFilter.addAction("com.symbol.osx.MultiUserManagerService.LOGIN");
				intentUserFilter.addAction("com.symbol.osx.MultiUserManagerService.LOGOUT");
				
				appContext.registerReceiver(mUserChangeBroadcastReceiver, intentUserFilter);
				Log.v("MspService", "LoadLibrary:3d");							
				
				if (isEnterprise() == 0) {
					IntentFilter intentFilter2 = new IntentFilter();
					intentFilter2.addAction(Intent.ACTION_PACKAGE_ADDED);
					intentFilter2.addAction(Intent.ACTION_PACKAGE_REMOVED);
					intentFilter2.addDataScheme("package");
					appContext.registerReceiver(mPackageBroadcastReceiver, intentFilter2);
				}

				Log.v("MspService", "LoadLibrary:4");
				// This service's own callback is registered so mspLaunchActivity requests are
				// acted on here.
				launchActivityCallbacks.register(launchActivityCallback);
				Log.v("MspService", "LoadLibrary:5");
				// In enterprise mode, Fusion is started and the six proxy services are bound; the
				// last of them to connect posts message 1.
				if (isEnterprise() != 0) {
					Log.v("MspService", "LoadLibrary:6");

					Log.v("MspService", "LoadLibrary:6a");
					FusionManager.startFusion(appContext);					
					Log.v("MspService", "LoadLibary:6b");
					// Loading continues once all proxy services are bound
					appContext.bindService(new Intent(IAppInstallerService.class.getName()), appInstallerConnection, Context.BIND_AUTO_CREATE);
					appContext.bindService(new Intent(ICertInstallerService.class.getName()), certInstallerConnection, Context.BIND_AUTO_CREATE);
					appContext.bindService(new Intent("com.symbol.osx.securestorage.SecureStorageController"), secureStorageConnection, Context.BIND_AUTO_CREATE);
					appContext.bindService(new Intent("com.symbol.osx.proxyframework.IMultiUserManager"), multiUserConnection, Context.BIND_AUTO_CREATE);
					appContext.bindService(new Intent(IAppLockoutService.class.getName()), appLockoutConnection, Context.BIND_AUTO_CREATE);
					appContext.bindService(new Intent(IPrivilegedCommandRunner.class.getName()), privilegedCommandRunnerConnection, Context.BIND_AUTO_CREATE);	
				} else {
					// Outside enterprise mode, message 1 is posted directly and runs after
					// onCreate returns.
					hStatus.sendEmptyMessage(1);
				}
			}
		}
		Log.v("MspService", "LoadLibrary:--");
	}

	void LoadHandlers() {
		String user;
		Log.v("MspService", "LoadLibrary:7");
		// In enterprise mode, ownership of /enterprise/airbeam is fixed first, which needs
		// mPrivilegedCommandRunner, bound before message 1.
		if (isEnterprise() != 0) {
			Log.v("MspService", "LoadLibrary:8");
			File dir = new File("/enterprise/airbeam");
			ChownRecursive(dir, getUID());

			// After a reset, multi-user and EFS settings are restored, alternate storage is
			// checked, and reinstallPackages runs in mode 1. Without a reset, only
			// pendingReinstall is read.
			if (isReset != 0) {

				// Restore Multi-User enabled/disabled config
				Log.v("MspService", "LoadLibrary:9.0");
				try {
					Class<?> c = Class.forName("com.symbol.msp.service.RestoreMultiUser");
					Method m = c.getMethod("restoreMU");
					m.invoke(null);
					
					m = c.getMethod("isAppLockEnabled");
					pendingReinstall = (Integer)m.invoke(null);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					Class<?> c = Class.forName("com.symbol.msp.service.SecureStorageSetting");
					Method m = c.getMethod("restoreEFS");
					m.invoke(null);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				checkAlternateStorage();		
				
				Log.v("MspService", "LoadLibrary:9.1 ["+pendingReinstall+"]");
 				reinstallPackages(1, pendingReinstall);
 				
 				Log.v("MspService", "LoadLibrary:9.2 ["+pendingReinstall+"]");

			} else {
				try {
					Class<?> c = Class.forName("com.symbol.msp.service.RestoreMultiUser");
					Method m = c.getMethod("isAppLockEnabled");
					pendingReinstall = (Integer)m.invoke(null);
					Log.v("MspService", "LoadLibrary:9.3 ["+pendingReinstall+"]");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}			
			
			Log.v("MspService", "LoadLibrary:9.4 ["+pendingReinstall+"]");
			// A nonzero pendingReinstall records an empty user through setUpdateUserAttribute.
			if (pendingReinstall != 0) {					
				user="";				
				setUpdateUserAttribute(user);
			}
		}
		
		// startedPlugins is zeroed before starting plugins so pluginConnection counts from zero.
		// With no plugins started, message 2 is posted at once instead of waiting on connections.
		startedPlugins = 0;
		startingPlugins = mspStartPluginServices();
		Log.v("MspService", "LoadLibrary:10 [" + startingPlugins + "]");
		if (startingPlugins == 0) {
			Log.v("MspService", "LoadLibrary:11 [" + startingPlugins + "]");
			hStatus.sendEmptyMessage(2);
		}
	}

	void ReinstallPkgs() {
		Log.v("MspService", "LoadLibrary:12");
		if (isEnterprise() != 0) {
			Log.v("MspService", "LoadLibrary:13");
			// After a reset in enterprise mode, reinstallPackages runs again in mode 0 with the
			// same pendingReinstall.
			if (isReset != 0) {
				Log.v("MspService", "LoadLibrary:14");
				reinstallPackages(0, pendingReinstall);
			}
		}

		Log.v("MspService", "LoadLibrary:15");
		mspStartCheckinServices();

		Log.v("MspService", "LoadLibrary:16");
		// From here, connection callbacks stop counting toward start-up and mspIsServiceReady
		// returns true; clients are told through the AGENT_SERVICE_READY broadcast.
		libLoaded = true;
		
		Intent broadcastIntent = new Intent("com.symbol.msp.server.AGENT_SERVICE_READY");
		appContext.sendBroadcast(broadcastIntent);

		Log.v("MspService", "LoadLibrary:17");
		// In enterprise mode with a pending restart, the RD_RESUME activity is opened; otherwise
		// the agent starts in mode 0.
		if ((isEnterprise() != 0) && (jniIsRestartRD() != 0)) {
			Log.v("MspService", "LoadLibrary:18");
			Intent i = new Intent();
			i.setAction("com.symbol.msp.client.RD_RESUME");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} else {
			startAgent(0);
		}
		Log.v("MspService", "LoadLibrary:19");
		if (isEnterprise() == 0) {
			// Handles an update completed during start-up, which mspCompleteUpdateTask could not
			// finish while libLoaded was false.
			resetMspUpdated();
		}
	}

	public void onCreate() {
		super.onCreate();
		// hStatus is created before LoadLibrary because LoadLibrary can post message 1 to it.
		appContext = super.getApplicationContext();
		// Message 1 loads the handlers, message 2 finishes start-up
		hStatus = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					LoadHandlers();
					break;
				case 2:
					ReinstallPkgs();
					break;
				default:
					break;
				}
			}
		};
		LoadLibrary();
	}

	byte[] getByteArrayFromAsset(String asset) {
		// Reads the asset one byte at a time into memory; a missing asset or read error is logged
		// and gives the bytes read so far, an empty array if none.
		AssetManager am = getAssets();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try (InputStream is = am.open(asset)) {
			int i = is.read();
			while (i != -1) {
				baos.write(i);
				i = is.read();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	public void onDestroy() {
		super.onDestroy();
		
		// Kills both callback lists so registered clients are dropped, then frees the native
		// message strings loaded in LoadLibrary.
		statusCallbacks.kill();
		launchActivityCallbacks.kill();
		FreeMessageStrings();
	}

	public static boolean isServiceStarted(Context context, String className) {
		boolean bResult = false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for all running services and compares each service's class name with className; an
		// empty list returns false.
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);

		if (serviceList.size() == 0)
			return bResult;

		for (int i = 0; i < serviceList.size(); i++) {
			ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
			ComponentName serviceName = serviceInfo.service;

			if (serviceName.getClassName().equals(className)) {
				bResult = true;
				break;
			}
		}

		return bResult;
	}

}
