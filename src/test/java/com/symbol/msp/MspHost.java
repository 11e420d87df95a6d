package com.symbol.msp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListView;

import com.android.providers.telephony.TelephonyProvider;
import com.symbol.msp.jni.ShadowMspService;
import com.symbol.msp.service.IMspService;
import com.symbol.msp.service.MspService;
import com.symbol.osx.multiuser.IMultiUserManager;
import com.symbol.osx.multiuser.MultiUserManagerService;
import com.symbol.osx.proxyframework.AppInstallerService;
import com.symbol.osx.proxyframework.AppLockoutService;
import com.symbol.osx.proxyframework.CertInstallerService;
import com.symbol.osx.proxyframework.IAppInstallerService;
import com.symbol.osx.proxyframework.IAppLockoutService;
import com.symbol.osx.proxyframework.ICertInstallerService;
import com.symbol.osx.proxyframework.IPrivilegedCommandRunner;
import com.symbol.osx.proxyframework.PrivilegedCommandRunner;
import com.symbol.osx.securestorage.SecureStorageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The host's part of a run: what Android does for the app and Robolectric doesn't. */
public class MspHost {
	public static final String REMOTE_SERVICE = "com.symbol.msp.service.MspService.REMOTE_SERVICE";

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Hands a binder to bindService for an action, as Android resolves it from a manifest. */
	public static void serve(String action, String service, IBinder binder) {
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(action),
				new ComponentName(service.substring(0, service.lastIndexOf('.')), service), binder);
	}

	/** The device platform's services, as their stand-ins. */
	public static class Platform {
		public final MultiUserManagerService multiUser = new MultiUserManagerService(app());
		public final AppLockoutService appLockout = new AppLockoutService(multiUser);
		public final SecureStorageService secureStorage = new SecureStorageService();
		public final CertInstallerService certInstaller = new CertInstallerService();
		public final AppInstallerService appInstaller = new AppInstallerService(app());
		public final PrivilegedCommandRunner commandRunner = new PrivilegedCommandRunner();
	}

	/** Registers the platform's services for the actions MspService binds them by, as the device does. */
	public static Platform servePlatform() {
		Platform p = new Platform();
		serve(IAppInstallerService.class.getName(), "com.symbol.osx.proxyframework.AppInstallerService", p.appInstaller);
		serve(ICertInstallerService.class.getName(), "com.symbol.osx.proxyframework.CertInstallerService", p.certInstaller);
		serve("com.symbol.osx.securestorage.SecureStorageController", "com.symbol.osx.securestorage.SecureStorageController", p.secureStorage);
		serve("com.symbol.osx.proxyframework.IMultiUserManager", "com.symbol.osx.multiuser.MultiUserManagerService", p.multiUser);
		serve(IAppLockoutService.class.getName(), "com.symbol.osx.proxyframework.AppLockoutService", p.appLockout);
		serve(IPrivilegedCommandRunner.class.getName(), "com.symbol.osx.proxyframework.PrivilegedCommandRunner", p.commandRunner);
		ShadowServiceManager.addBinderService("multiuser", IMultiUserManager.class, p.multiUser);
		return p;
	}

	/** Enterprise mode, as the native core reads it. */
	public static void enterprise(boolean on) {
		System.setProperty("msp.enterprise", on ? "1" : "0");
	}

	/** The rows a list screen shows. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return rows;
	}

	/** The running MspService, on which a run may call what the native core calls. */
	public static MspService service;

	/** As in a new process: creates MspService and serves its binder; start-up runs as far as it can. */
	public static IMspService createService() {
		ShadowMspService.reset();
		for (String client : new String[] { "AgentMenu", "RDMenu", "CommonDialog", "PasswordDialog" }) {
			try {
				Field f = Class.forName("com.symbol.msp.client." + client).getDeclaredField("mspService");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
		service = Robolectric.buildService(MspService.class).create().get();
		IMspService binder = IMspService.Stub.asInterface(service.onBind(new Intent(REMOTE_SERVICE)));
		serve(REMOTE_SERVICE, MspService.class.getName(), binder.asBinder());
		return binder;
	}

	/** Creates MspService and runs its start-up until it is ready. */
	public static IMspService startService() {
		IMspService binder = createService();
		// ready, and the agent's first check-in over
		idleUntil(() -> binder.mspIsServiceReady() && (binder.mspIsAgentRunning() == 0 || MspService.savedStatusEvent == 25));
		shadowOf(Looper.getMainLooper()).idle();
		return binder;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper, and waits for other threads, until the condition holds (10 s at most). */
	public static void idleUntil(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.holds()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not reached");
				}
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
