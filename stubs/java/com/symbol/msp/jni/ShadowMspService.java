/*
 * Stand-in for the agent's native core, libmspjni, which can't be had here. Robolectric routes
 * MspService's native methods to these static methods (robolectric.properties names this class
 * under shadows). Its registry and attributes are kept in a file in the app's data folder, which
 * initFolders reads, as a device keeps them across a restart; the rest of its state is in memory and
 * is cleared at each start. Enterprise mode and a device that was reset are the system properties
 * msp.enterprise=1 and msp.reset=1. No MSP server is rebuilt:
 * what would talk to one tries the server of the Airbeam settings (SERVER, host:port) and ends in
 * a connect error.
 */
package com.symbol.msp.jni;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.provider.Settings;

import com.symbol.msp.service.ABErrors;
import com.symbol.msp.service.MspService;
import com.symbol.msp.service.ScreenInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Implements(MspService.class)
public class ShadowMspService {
	/** Registry key of the Airbeam settings (ENABLEAGENT, ENABLEUI, ENABLEDELETE, SERVER, DISABLEOPTIONS30). */
	public static final String AIRBEAM_SETTINGS = "software\\msp\\airbeam";
	static final String PLUGINS = "software\\msp\\plugins";
	static final String CHECKIN = "software\\msp\\checkin";
	static final String RD = "software\\msp\\rd";

	static final int STATUS_CONNECT_START = 1, STATUS_CONNECT_COMPLETE = 2, STATUS_DISCONNECT = 11,
			STATUS_IDLE = 25, STATUS_LOAD_PROFILE = 27, STATUS_APPLY_SETTINGS = 29;

	static TreeMap<String, Map<String, String>> registry = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	static Map<String, String> attributes = new TreeMap<>();
	static Map<Integer, String> messages = new HashMap<>();
	static List<String> packages = new ArrayList<>();
	static List<String[]> tasks = new ArrayList<>();
	static List<Integer> taskNumbers = new ArrayList<>();
	static int nextTask = 1;
	static List<String> log = new ArrayList<>();
	static List<String> barcodes = new ArrayList<>();
	static int barcodesNeeded = 0;
	static Map<String, ProxyClass> proxyClasses = new LinkedHashMap<>();
	static Map<String, byte[]> appliedSettings = new HashMap<>();
	static int running = 0;
	static Operation operation = null;
	/** The display's last snapshot, and the runs (offset, size) in which it differs from the one before. */
	static byte[] lastFrame = null;
	static List<int[]> differences = new ArrayList<>();

	static class ProxyClass {
		String rebootCommand, shutdownCommand;
		Map<String, ProxyDevice> devices = new LinkedHashMap<>();
		LinkedHashSet<String> active = new LinkedHashSet<>();
	}

	static class ProxyDevice {
		String model, os, feature;
		int state;
		boolean freeLicense;
		long discoveryTime;
		Map<String, String> user = new HashMap<>(), identity = new HashMap<>(), agent = new HashMap<>(), status = new HashMap<>();
	}

	/** A new process: clears the state in memory and MspService's statics (the host calls this at each start). */
	public static void reset() {
		clear();
		messages.clear();
		try {
			for (String name : new String[] { "libLoaded", "activityComplete", "motodcPlugin", "hStatus", "appContext", "mAppInstaller",
					"mCertInstaller", "mSecureStorage", "mMultiUser", "mAppLockout", "mPrivilegedCommandRunner" }) {
				Field f = MspService.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, f.getType() == boolean.class ? (Object) false : null);
			}
			for (String name : new String[] { "startingPlugins", "startedPlugins", "isReset", "pendingReinstall", "mspUpdated", "savedStatusLong" }) {
				Field f = MspService.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, f.getType() == long.class ? (Object) 0L : (Object) 0);
			}
			MspService.savedStatusEvent = -1;
			MspService.savedStatusString = "";
			Field plugins = MspService.class.getDeclaredField("aMspPlugin");
			plugins.setAccessible(true);
			((List<?>) plugins.get(null)).clear();
			for (String name : new String[] { "statusCallbacks", "launchActivityCallbacks" }) {
				Field f = MspService.class.getDeclaredField(name);
				f.setAccessible(true);
				RemoteCallbackList<?> callbacks = (RemoteCallbackList<?>) f.get(null);
				for (int i = callbacks.getRegisteredCallbackCount() - 1; i >= 0; i--) {
					unregister(callbacks, callbacks.getRegisteredCallbackItem(i));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends android.os.IInterface> void unregister(RemoteCallbackList<T> list, Object item) {
		list.unregister((T) item);
	}

	static synchronized void clear() {
		if (operation != null) {
			operation.cancel();
		}
		registry.clear();
		attributes.clear();
		packages.clear();
		tasks.clear();
		taskNumbers.clear();
		nextTask = 1;
		log.clear();
		barcodes.clear();
		barcodesNeeded = 0;
		proxyClasses.clear();
		appliedSettings.clear();
		running = 0;
		operation = null;
		lastFrame = null;
		differences.clear();
	}

	static MspService service() {
		return new MspService();
	}

	static void log(String line) {
		synchronized (log) {
			log.add(line);
		}
	}

	static Context context() {
		return ActivityThread.currentApplication();
	}

	/** The file in the app's data folder that keeps the registry and attributes across a restart. */
	static File store() {
		return new File(context().getFilesDir(), "mspcore.store");
	}

	static synchronized int save() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(store()))) {
			out.writeObject(registry);
			out.writeObject(attributes);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@SuppressWarnings("unchecked")
	static synchronized void load() {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(store()))) {
			registry.putAll((Map<String, Map<String, String>>) in.readObject());
			attributes.putAll((Map<String, String>) in.readObject());
		} catch (IOException | ClassNotFoundException e) {
			// a new device: nothing kept yet
		}
	}

	// ---------------------------------------------------------------- start-up and messages

	@Implementation
	protected static int initFolders(byte[] abStrings, byte[] mspStrings) {
		clear();
		load();
		new File("/data/data/com.symbol.msp/certs/ca").mkdirs();
		messages.clear();
		for (byte[] strings : new byte[][] { abStrings, mspStrings }) {
			if (strings == null) {
				continue;
			}
			for (String line : new String(strings, StandardCharsets.UTF_8).split("\r?\n")) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					try {
						messages.put(Integer.parseInt(line.substring(0, eq).trim()), line.substring(eq + 1));
					} catch (NumberFormatException e) {
						// not a message line
					}
				}
			}
		}
		return 0;
	}

	@Implementation
	protected static int LoadMessageStrings() {
		return messages.size();
	}

	@Implementation
	protected static void FreeMessageStrings() {
		messages.clear();
	}

	@Implementation
	protected static String GetMessageString(int nMessageId, String statusString, long statusLong) {
		String format = messages.get(nMessageId);
		if (format == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == '%' && i + 1 < format.length()) {
				char n = format.charAt(++i);
				if (n == 's') {
					sb.append(statusString == null ? "" : statusString);
				} else if (n == 'd') {
					sb.append(statusLong);
				} else {
					sb.append(n);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Implementation
	protected static int GetProvisioningError(int error, String[] messageOut) {
		String text = messages.get(error);
		if (messageOut != null && messageOut.length > 0) {
			messageOut[0] = text != null ? text : "Error " + error;
			if (messageOut.length > 1) {
				messageOut[1] = Integer.toString(error);
			}
		}
		return text != null ? 0 : -1;
	}

	@Implementation
	protected static int isEnterprise() {
		return "1".equals(System.getProperty("msp.enterprise")) ? 1 : 0;
	}

	@Implementation
	protected static int isReset() {
		return "1".equals(System.getProperty("msp.reset")) ? 1 : 0;
	}

	@Implementation
	protected static int checkAlternateStorage() {
		return 0;
	}

	@Implementation
	protected static int reinstallPackages(int mode, int packageCount) {
		log("Reinstall packages mode " + mode);
		return 0;
	}

	@Implementation
	protected static int getUID() {
		return Process.myUid();
	}

	@Implementation
	protected static int isABEnabled() {
		return isAgentEnabled();
	}

	@Implementation
	protected static int jniLoadScreenCapDLL(String osVersion) {
		return 0;
	}

	/** Fills the screen's size from the host's display, 32 bits a pixel, and writes a blank frame of that size to the named file. */
	static byte[] frame(ScreenInfo screenInfo, String name) throws IOException {
		android.util.DisplayMetrics metrics = context().getResources().getDisplayMetrics();
		screenInfo.width = metrics.widthPixels;
		screenInfo.height = metrics.heightPixels;
		screenInfo.bitsPerPixel = 32;
		byte[] frame = new byte[screenInfo.width * screenInfo.height * 4];
		File file = new File(context().getFilesDir(), name);
		Files.write(file.toPath(), frame);
		screenInfo.framebufSnapshotPath = file.getPath();
		return frame;
	}

	@Implementation
	protected static synchronized boolean jniGetFrameBufDifference(ScreenInfo screenInfo, int nthDifference) {
		if (nthDifference < 0 || nthDifference >= differences.size()) {
			return false;
		}
		screenInfo.dataOffset = differences.get(nthDifference)[0];
		screenInfo.dataSize = differences.get(nthDifference)[1];
		screenInfo.framebufSnapshotPath = new File(context().getFilesDir(), "framebufsnapshot").getPath();
		return true;
	}

	/** Takes a frame and counts the runs of bytes in which it differs from the snapshot before (all of it, with none before). */
	@Implementation
	protected static synchronized boolean jniGetFrameBufSnapshot(ScreenInfo screenInfo) {
		byte[] frame;
		try {
			frame = frame(screenInfo, "framebufsnapshot");
		} catch (IOException e) {
			return false;
		}
		boolean all = lastFrame == null || lastFrame.length != frame.length;
		differences.clear();
		int start = -1;
		for (int i = 0; i <= frame.length; i++) {
			boolean differs = i < frame.length && (all || lastFrame[i] != frame[i]);
			if (differs && start < 0) {
				start = i;
			} else if (!differs && start >= 0) {
				differences.add(new int[] { start, i - start });
				start = -1;
			}
		}
		lastFrame = frame;
		screenInfo.differenceCount = differences.size();
		return true;
	}

	@Implementation
	protected static boolean jniGetFrameBuffer(ScreenInfo screenInfo) {
		try {
			frame(screenInfo, "framebuffer");
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected static synchronized void jniCleanUpFrameBufData() {
		lastFrame = null;
		differences.clear();
		new File(context().getFilesDir(), "framebuffer").delete();
		new File(context().getFilesDir(), "framebufsnapshot").delete();
	}

	@Implementation
	protected static String jniGetFullUUID() {
		String identity = service().getUUID();
		if (identity == null || identity.trim().isEmpty()) {
			identity = Build.SERIAL;
			if (identity == null || identity.isEmpty() || identity.equals(Build.UNKNOWN)) {
				identity = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(identity).getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	@Implementation
	protected static String jniGetClientVersion() {
		try {
			Context c = context();
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- registry

	static synchronized Map<String, String> key(String path, boolean create) {
		Map<String, String> values = registry.get(path);
		if (values == null && create) {
			int sep = path.lastIndexOf('\\');
			if (sep > 0) {
				key(path.substring(0, sep), true);
			}
			values = new LinkedHashMap<>();
			registry.put(path, values);
		}
		return values;
	}

	static synchronized String setting(String name) {
		Map<String, String> values = key(AIRBEAM_SETTINGS, false);
		return values == null ? null : values.get(name);
	}

	@Implementation
	protected static synchronized int jniCreateRegistryKey(String registryKey, String registrySubKey, int nFlags) {
		key(registryKey + "\\" + registrySubKey, true);
		return save();
	}

	@Implementation
	protected static synchronized int jniSetRegistryValue(String registryKey, String registryName, String registryValue, int nFlags) {
		if (registryValue == null) {
			Map<String, String> values = key(registryKey, false);
			return values != null && values.remove(registryName) != null ? save() : -1;
		}
		key(registryKey, true).put(registryName, registryValue);
		return save();
	}

	@Implementation
	protected static int jniSetRegistryValueEx(String registryKey, String registryName, String registryValue, int nType, int nFlags) {
		return jniSetRegistryValue(registryKey, registryName, registryValue, nFlags);
	}

	@Implementation
	protected static synchronized String jniGetRegistryValue(String registryKey, String registryName, int nFlags) {
		Map<String, String> values = key(registryKey, false);
		return values == null ? null : values.get(registryName);
	}

	@Implementation
	protected static synchronized String[] jniGetRegistryValues(String registryKey, int nFlags) {
		Map<String, String> values = key(registryKey, false);
		if (values == null || values.isEmpty()) {
			return null;
		}
		List<String> out = new ArrayList<>();
		for (Map.Entry<String, String> e : values.entrySet()) {
			out.add(e.getKey() + "~" + e.getValue());
		}
		return out.toArray(new String[0]);
	}

	@Implementation
	protected static synchronized String[] jniGetRegistryKeys(String registryKey, int nFlags) {
		String prefix = registryKey + "\\";
		List<String> out = new ArrayList<>();
		for (String path : registry.tailMap(prefix, true).keySet()) {
			if (!path.regionMatches(true, 0, prefix, 0, prefix.length())) {
				break;
			}
			if (path.indexOf('\\', prefix.length()) < 0) {
				out.add(path.substring(prefix.length()));
			}
		}
		return out.isEmpty() ? null : out.toArray(new String[0]);
	}

	@Implementation
	protected static synchronized int jniKillRegistryKey(String registryKey, String registrySubKey, int nFlags) {
		String path = registryKey + "\\" + registrySubKey;
		if (registry.remove(path) == null) {
			return -1;
		}
		registry.keySet().removeIf(p -> p.regionMatches(true, 0, path + "\\", 0, path.length() + 1));
		return save();
	}

	@Implementation
	protected static String jniGetAirbeamSetting(String settingName) {
		return setting(settingName);
	}

	@Implementation
	protected static String[] jniGetPluginList() {
		return jniGetRegistryKeys(PLUGINS, 0);
	}

	@Implementation
	protected static String[] jniGetCheckinPackageList() {
		return jniGetRegistryKeys(CHECKIN, 0);
	}

	@Implementation
	protected static int jniUnregisterAndroidPlugin(String packageName) {
		return jniKillRegistryKey(PLUGINS, packageName, 0);
	}

	// ---------------------------------------------------------------- attributes

	@Implementation
	protected static synchronized int jniSetAttribute(String name, String value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
		return save();
	}

	@Implementation
	protected static synchronized String jniGetAttribute(String name) {
		return attributes.get(name);
	}

	@Implementation
	protected static String jniGetIdentitiyAttribute(String name) {
		return jniGetAttribute(name);
	}

	@Implementation
	protected static synchronized int jniKillAttributeClass(String className) {
		attributes.keySet().removeIf(n -> n.startsWith(className + "."));
		return save();
	}

	static synchronized String[] attributeList(String prefix) {
		List<String> out = new ArrayList<>();
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			if (e.getKey().startsWith(prefix)) {
				out.add(e.getKey() + "=" + e.getValue());
			}
		}
		return out.isEmpty() ? null : out.toArray(new String[0]);
	}

	@Implementation
	protected static String[] jniGetPkgAttributeList() {
		return attributeList("");
	}

	@Implementation
	protected static String[] jniGetSSAttributeList() {
		return attributeList("securestorage.");
	}

	@Implementation
	protected static String[] jniGetSSKeyAttributeList() {
		return attributeList("securestoragekey.");
	}

	@Implementation
	protected static void setUpdateUserAttribute(String user) {
		jniSetAttribute("user.name", user);
	}

	@Implementation
	protected static void setProcessUserChange() {
		log("User change: " + jniGetAttribute("user.name"));
	}

	@Implementation
	protected static void setProcessClearUserAttributes() {
		jniKillAttributeClass("user");
	}

	@Implementation
	protected static int jniSetAdapterAttributes(String model) {
		return jniSetAttribute("adapter.model", model);
	}

	// ---------------------------------------------------------------- agent

	static int flag(String name) {
		return "0".equals(setting(name)) ? 0 : 1;
	}

	@Implementation
	protected static int isAgentEnabled() {
		return flag("ENABLEAGENT");
	}

	@Implementation
	protected static int isUIEnabled() {
		return flag("ENABLEUI");
	}

	@Implementation
	protected static int isDeleteEnabled() {
		return flag("ENABLEDELETE");
	}

	@Implementation
	protected static int isAgentRunning() {
		return running;
	}

	@Implementation
	protected static int startAgent(int mode) {
		if (isAgentEnabled() == 0) {
			return ABErrors.INIT_ERR;
		}
		if (running == 0) {
			running = 1;
			log("Agent started");
			service().mspBroadcastAgentStatus(1);
		}
		return forceCheckin();
	}

	@Implementation
	protected static int stopAgent() {
		if (running != 0) {
			running = 0;
			log("Agent stopped");
			if (operation != null) {
				operation.cancel();
			}
			service().mspBroadcastAgentStatus(0);
		}
		return 0;
	}

	@Implementation
	protected static int forceCheckin() {
		if (running == 0) {
			return ABErrors.INIT_ERR;
		}
		return start(new Operation(false) {
			int work() throws Exception {
				int result = connect();
				log("Check-in " + (result == 0 ? "complete" : "failed " + result));
				return result;
			}
		});
	}

	@Implementation
	protected static void CancelMspOperation() {
		Operation op = operation;
		if (op != null) {
			op.cancel();
		}
	}

	/** A server operation: runs on its own thread and reports its progress to the service. */
	abstract static class Operation extends Thread {
		final boolean rd;
		volatile boolean cancelled;
		volatile Socket socket;

		Operation(boolean rd) {
			this.rd = rd;
		}

		abstract int work() throws Exception;

		void cancel() {
			cancelled = true;
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				// closing only
			}
			interrupt();
		}

		void status(int event, String text, int number) {
			if (!cancelled) {
				service().callBack(event, text, number);
			}
		}

		/** Connects to the settings' server; with no MSP server here this ends in a connect error. */
		int connect() {
			String server = setting("SERVER") == null ? "" : setting("SERVER");
			status(STATUS_CONNECT_START, server, 0);
			try (Socket s = new Socket()) {
				socket = s;
				String[] hostPort = server.split(":");
				s.connect(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 5000);
				s.setSoTimeout(15000);
				s.getInputStream().read();
			} catch (Exception e) {
				// no server set, none reachable, or none answered
			}
			if (cancelled) {
				return ABErrors.PROVISIONING_CANCEL_ERR;
			}
			status(STATUS_CONNECT_COMPLETE, server, ABErrors.FTP_CONN_ERR);
			status(STATUS_DISCONNECT, "", 0);
			return ABErrors.FTP_CONN_ERR;
		}

		public void run() {
			int result;
			try {
				result = work();
			} catch (Exception e) {
				result = ABErrors.INIT_ERR;
			}
			if (cancelled) {
				result = ABErrors.PROVISIONING_CANCEL_ERR;
				log("Operation cancelled");
			}
			synchronized (ShadowMspService.class) {
				if (operation == this) {
					operation = null;
				}
			}
			if (rd) {
				service().callBack(0, "", result);
			} else {
				service().callBack(STATUS_IDLE, "", 0);
			}
		}
	}

	static synchronized int start(Operation op) {
		if (operation != null) {
			return ABErrors.ALREADY_RUNNING_ERR;
		}
		operation = op;
		op.start();
		return 0;
	}

	// ---------------------------------------------------------------- Rapid Deployment

	@Implementation
	protected static int initScanning() {
		return 0;
	}

	@Implementation
	protected static int deinitScanning() {
		return 0;
	}

	@Implementation
	protected static synchronized int resetBarcodes() {
		barcodes.clear();
		barcodesNeeded = 0;
		return 0;
	}

	/** A barcode is "k/n:data" (part k of n) or plain data (a whole profile); empty or bad data answers 0. */
	@Implementation
	protected static synchronized int addBarcodeData(byte[] data) {
		if (data == null || data.length == 0) {
			return 0;
		}
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int part = 1, parts = 1;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d+)/(\\d+):").matcher(text);
		if (m.find()) {
			part = Integer.parseInt(m.group(1));
			parts = Integer.parseInt(m.group(2));
			text = text.substring(m.end());
			if (part < 1 || part > parts || (barcodesNeeded != 0 && parts != barcodesNeeded)) {
				return 0;
			}
		}
		if (barcodesNeeded == 0) {
			barcodesNeeded = parts;
			for (int i = 0; i < parts; i++) {
				barcodes.add(null);
			}
		}
		barcodes.set(part - 1, text);
		return 1;
	}

	static synchronized int scanned() {
		int n = 0;
		for (String b : barcodes) {
			n += b != null ? 1 : 0;
		}
		return n;
	}

	@Implementation
	protected static synchronized int isDoneBarcodes() {
		return barcodesNeeded != 0 && scanned() == barcodesNeeded ? 1 : 0;
	}

	@Implementation
	protected static synchronized String getBarcodeStatus() {
		return "Scanned " + scanned() + " of " + barcodesNeeded;
	}

	static Operation applyProfile(final String name, final byte[] profile) {
		return new Operation(true) {
			int work() {
				if (profile == null || profile.length == 0) {
					return ABErrors.INVALID_APD_ERR;
				}
				status(STATUS_LOAD_PROFILE, name, 0);
				status(STATUS_APPLY_SETTINGS, name, 0);
				log("Profile " + name + " applied");
				return 0;
			}
		};
	}

	@Implementation
	protected static int processBarcode() {
		byte[] profile = null;
		synchronized (ShadowMspService.class) {
			if (isDoneBarcodes() != 0) {
				profile = String.join("", barcodes).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return start(applyProfile("barcodes", profile));
	}

	@Implementation
	protected static int processOnDemand(int mode) {
		return start(new Operation(true) {
			int work() {
				log("On-demand search " + (mode == 0 ? "connected" : "unconnected"));
				return connect();
			}
		});
	}

	@Implementation
	protected static int processProfileFromFile(String fileName) {
		byte[] profile;
		try {
			profile = Files.readAllBytes(new File(fileName).toPath());
		} catch (Exception e) {
			return start(new Operation(true) {
				int work() {
					log("Profile " + fileName + " can't be read");
					return ABErrors.FILE_OPEN_ERR;
				}
			});
		}
		jniSetRegistryValue(RD, "profile", fileName, 0);
		return start(applyProfile(fileName, profile));
	}

	@Implementation
	protected static int processSettingFromFile(int mode, String fileName) {
		try {
			appliedSettings.put(fileName, Files.readAllBytes(new File(fileName).toPath()));
			log("Settings from " + fileName + " applied");
			return 0;
		} catch (Exception e) {
			return ABErrors.FILE_OPEN_ERR;
		}
	}

	@Implementation
	protected static int jniRestartRD() {
		jniSetRegistryValue(RD, "restart", null, 0);
		String fileName = jniGetRegistryValue(RD, "profile", 0);
		if (fileName == null) {
			return start(applyProfile("restart", null));
		}
		return processProfileFromFile(fileName);
	}

	@Implementation
	protected static int jniIsRestartRD() {
		return "1".equals(jniGetRegistryValue(RD, "restart", 0)) ? 1 : 0;
	}

	// ---------------------------------------------------------------- packages, tasks, log

	@Implementation
	protected static synchronized String[] jniGetPackageList() {
		return packages.isEmpty() ? null : packages.toArray(new String[0]);
	}

	static synchronized int findPackage(String name) {
		for (int i = 0; i < packages.size(); i++) {
			if (packages.get(i).split(" ", 2)[0].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Implementation
	protected static synchronized void jniHandlePackageEvent(String androidPackage, int mode) {
		int index = findPackage(androidPackage);
		if (mode == 0 && index < 0) {
			String version = "";
			try {
				version = " " + context().getPackageManager().getPackageInfo(androidPackage, 0).versionName;
			} catch (Exception e) {
				// no version known
			}
			packages.add(androidPackage + version);
		} else if (mode == 1 && index >= 0) {
			packages.remove(index);
		}
		log("Package " + androidPackage + (mode == 0 ? " added" : mode == 1 ? " removed" : " install cancelled"));
	}

	@Implementation
	protected static synchronized int jniDeletePackage(String name) {
		int index = findPackage(name);
		if (index < 0) {
			return -1;
		}
		packages.remove(index);
		log("Package " + name + " deleted");
		return 0;
	}

	@Implementation
	protected static synchronized int jniAddTask(int taskType, String apkFilename, String packageName, String androidPackageName) {
		int number = nextTask++;
		tasks.add(new String[] { taskType == 0 ? "Install" : "Uninstall", packageName, androidPackageName, apkFilename });
		taskNumbers.add(number);
		return number;
	}

	@Implementation
	protected static synchronized int jniTaskCount() {
		return tasks.size();
	}

	@Implementation
	protected static synchronized String[] jniGetTaskList() {
		if (tasks.isEmpty()) {
			return null;
		}
		String[] out = new String[tasks.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = taskNumbers.get(i) + " " + tasks.get(i)[0] + " " + tasks.get(i)[1];
		}
		return out;
	}

	@Implementation
	protected static int jniStartTask(int taskno) {
		String[] task;
		int next;
		synchronized (ShadowMspService.class) {
			int index = taskNumbers.indexOf(taskno);
			if (index < 0) {
				return -1;
			}
			task = tasks.remove(index);
			taskNumbers.remove(index);
			next = taskNumbers.isEmpty() ? 0 : taskNumbers.get(0);
		}
		log("Task " + taskno + " " + task[0] + " " + task[1]);
		service().mspTaskComplete(taskno, next);
		return 0;
	}

	@Implementation
	protected static String[] jniGetLogList(int logType) {
		synchronized (log) {
			return log.isEmpty() ? null : log.toArray(new String[0]);
		}
	}

	// ---------------------------------------------------------------- settings applied by the core

	static int apply(String what, int vendorId, int classId, byte[] abBlob, int blobLength) {
		if (abBlob == null || blobLength <= 0 || blobLength > abBlob.length) {
			return ABErrors.INVALID_BLOB_HDR_ERR;
		}
		appliedSettings.put(what, java.util.Arrays.copyOf(abBlob, blobLength));
		log(what + " settings " + vendorId + "/" + classId + " received");
		return 0;
	}

	static int run(String what) {
		if (!appliedSettings.containsKey(what)) {
			return ABErrors.SETTINGS_ERR;
		}
		log(what + " settings applied");
		return 0;
	}

	@Implementation
	protected static int jniDateAndTimeApplySettings(int vendorId, int classId, byte[] abBlob, int blobLength) {
		return apply("DateAndTime", vendorId, classId, abBlob, blobLength);
	}

	@Implementation
	protected static int jniDateAndTime() {
		return run("DateAndTime");
	}

	@Implementation
	protected static int jniAutoSiteAssignApplySettings(int vendorId, int classId, byte[] abBlob, int blobLength) {
		return apply("AutoSiteAssign", vendorId, classId, abBlob, blobLength);
	}

	@Implementation
	protected static int jniAutoSiteAssign() {
		return run("AutoSiteAssign");
	}

	@Implementation
	protected static int jniUserAttributesApplySettings(int vendorId, int classId, byte[] abBlob, int blobLength) {
		return apply("UserAttributes", vendorId, classId, abBlob, blobLength);
	}

	@Implementation
	protected static int jniUserAttributes() {
		return run("UserAttributes");
	}

	/** Renames each PEM certificate in dir to the "subject hash.0" name of Android's CA directories. */
	@Implementation
	protected static int jniRenamePemCerts(String dir) {
		int renamed = 0;
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return -1;
		}
		for (File f : files) {
			try (InputStream in = new ByteArrayInputStream(Files.readAllBytes(f.toPath()))) {
				X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(in);
				byte[] md5 = MessageDigest.getInstance("MD5").digest(cert.getSubjectX500Principal().getEncoded());
				long hash = (md5[0] & 0xffL) | (md5[1] & 0xffL) << 8 | (md5[2] & 0xffL) << 16 | (md5[3] & 0xffL) << 24;
				File target = new File(dir, String.format("%08x.0", hash));
				if (!target.equals(f) && f.renameTo(target)) {
					renamed++;
				}
			} catch (Exception e) {
				// not a certificate
			}
		}
		return renamed;
	}

	// ---------------------------------------------------------------- proxy devices

	static ProxyDevice device(String sProxyClass, String uuid) {
		ProxyClass c = proxyClasses.get(sProxyClass);
		return c == null ? null : c.devices.get(uuid);
	}

	static int put(Map<String, String> map, String name, String value) {
		map.put(name, value);
		return 0;
	}

	@Implementation
	protected static synchronized int jniAddProxyDeviceClass(String sProxyClass, String sRebootCommand, String sShutdownCommand) {
		ProxyClass c = proxyClasses.computeIfAbsent(sProxyClass, k -> new ProxyClass());
		c.rebootCommand = sRebootCommand;
		c.shutdownCommand = sShutdownCommand;
		return 0;
	}

	@Implementation
	protected static synchronized void jniRemoveProxyDeviceClass(String sProxyClass) {
		proxyClasses.remove(sProxyClass);
	}

	@Implementation
	protected static synchronized int jniProxyAddDevice(String sProxyClass, String uuid, String sDeviceModel, String sDeviceOS, String sFeature) {
		ProxyClass c = proxyClasses.get(sProxyClass);
		if (c == null) {
			return -1;
		}
		ProxyDevice d = c.devices.computeIfAbsent(uuid, k -> new ProxyDevice());
		d.model = sDeviceModel;
		d.os = sDeviceOS;
		d.feature = sFeature;
		return 0;
	}

	@Implementation
	protected static String jniGenerateProxyUUID(String sUUIDPrefix, String sDeviceID, int nUnpackHexAscii) {
		StringBuilder sb = new StringBuilder(sUUIDPrefix == null ? "" : sUUIDPrefix);
		if (nUnpackHexAscii != 0) {
			for (byte b : sDeviceID.getBytes(StandardCharsets.ISO_8859_1)) {
				sb.append(String.format("%02X", b));
			}
		} else {
			sb.append(sDeviceID.toUpperCase());
		}
		while (sb.length() < 32) {
			sb.append('0');
		}
		return sb.substring(0, 32);
	}

	@Implementation
	protected static synchronized void jniSetDeviceState(String sProxyClass, String uuid, int nState) {
		ProxyDevice d = device(sProxyClass, uuid);
		if (d != null) {
			d.state = nState;
		}
	}

	@Implementation
	protected static synchronized int jniProxyDeviceExists(String sProxyClass, String uuid) {
		return device(sProxyClass, uuid) != null ? 1 : 0;
	}

	@Implementation
	protected static synchronized int jniProxySetUserAttribute(String sProxyClass, String uuid, String sName, String sValue) {
		ProxyDevice d = device(sProxyClass, uuid);
		return d == null ? -1 : put(d.user, sName, sValue);
	}

	@Implementation
	protected static synchronized int jniProxySetIdentityAttribute(String sProxyClass, String uuid, String sName, String sValue) {
		ProxyDevice d = device(sProxyClass, uuid);
		return d == null ? -1 : put(d.identity, sName, sValue);
	}

	@Implementation
	protected static synchronized int jniProxySetAgentAttribute(String sProxyClass, String uuid, String sName, String sValue) {
		ProxyDevice d = device(sProxyClass, uuid);
		return d == null ? -1 : put(d.agent, sName, sValue);
	}

	@Implementation
	protected static synchronized int jniProxySetStatusAttribute(String sProxyClass, String uuid, String sName, String sValue) {
		ProxyDevice d = device(sProxyClass, uuid);
		return d == null ? -1 : put(d.status, sName, sValue);
	}

	@Implementation
	protected static synchronized String jniProxyGetUserAttribute(String sProxyClass, String uuid, String sName) {
		ProxyDevice d = device(sProxyClass, uuid);
		return d == null ? null : d.user.get(sName);
	}

	@Implementation
	protected static synchronized String jniProxyGetIdentityAttribute(String sProxyClass, String uuid, String sName) {
		ProxyDevice d = device(sProxyClass, uuid);
		return d == null ? null : d.identity.get(sName);
	}

	@Implementation
	protected static synchronized int jniProxyEnableFreeLicense(String sProxyClass, String uuid) {
		ProxyDevice d = device(sProxyClass, uuid);
		if (d == null) {
			return -1;
		}
		d.freeLicense = true;
		return 0;
	}

	@Implementation
	protected static synchronized long jniGetDeviceDiscoveryTime(String sProxyClass, String uuid) {
		ProxyDevice d = device(sProxyClass, uuid);
		return d == null ? 0 : d.discoveryTime;
	}

	@Implementation
	protected static synchronized int jniSetDeviceDiscoveryTime(String sProxyClass, String uuid) {
		ProxyDevice d = device(sProxyClass, uuid);
		if (d == null) {
			return -1;
		}
		d.discoveryTime = System.currentTimeMillis() / 1000;
		return 0;
	}

	@Implementation
	protected static synchronized int jniUpdateProxyClassDevices(String sProxyClass, String[] uuids, int nDevices, String sDeviceModel,
			String sDeviceOS, String sFeature) {
		ProxyClass c = proxyClasses.get(sProxyClass);
		if (c == null) {
			return -1;
		}
		List<String> listed = new ArrayList<>();
		for (int i = 0; i < nDevices; i++) {
			listed.add(uuids[i]);
			if (!c.devices.containsKey(uuids[i])) {
				jniProxyAddDevice(sProxyClass, uuids[i], sDeviceModel, sDeviceOS, sFeature);
			}
		}
		c.devices.keySet().retainAll(listed);
		c.active.retainAll(listed);
		return c.devices.size();
	}

	@Implementation
	protected static synchronized int jniUpdateActiveProxyClassDevices(String sProxyClass, String[] uuids, int nDevices, String sDeviceModel,
			String sDeviceOS, String sFeature) {
		ProxyClass c = proxyClasses.get(sProxyClass);
		if (c == null) {
			return -1;
		}
		c.active.clear();
		for (int i = 0; i < nDevices; i++) {
			if (!c.devices.containsKey(uuids[i])) {
				jniProxyAddDevice(sProxyClass, uuids[i], sDeviceModel, sDeviceOS, sFeature);
			}
			c.active.add(uuids[i]);
		}
		return c.active.size();
	}

	static int fill(java.util.Collection<String> from, String[] arrayDevices, int nDevices) {
		if (arrayDevices != null) {
			int i = 0;
			for (String uuid : from) {
				if (i >= nDevices) {
					break;
				}
				arrayDevices[i++] = uuid;
			}
		}
		return from.size();
	}

	@Implementation
	protected static synchronized int jniGetProxyClassDevices(String sProxyClass, String[] arrayDevices, int nDevices) {
		ProxyClass c = proxyClasses.get(sProxyClass);
		return c == null ? 0 : fill(c.devices.keySet(), arrayDevices, nDevices);
	}

	@Implementation
	protected static synchronized int jniGetActiveProxyClassDevices(String sProxyClass, String[] arrayDevices, int nDevices) {
		ProxyClass c = proxyClasses.get(sProxyClass);
		return c == null ? 0 : fill(c.active, arrayDevices, nDevices);
	}
}
