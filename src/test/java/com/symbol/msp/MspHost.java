package com.symbol.msp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.symbol.msp.service.IMspService;
import com.symbol.msp.service.MspService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	/** Creates MspService, serves its binder, and runs its start-up until it is ready. */
	public static IMspService startService() {
		MspService service = Robolectric.buildService(MspService.class).create().get();
		IMspService binder = IMspService.Stub.asInterface(service.onBind(new Intent(REMOTE_SERVICE)));
		serve(REMOTE_SERVICE, MspService.class.getName(), binder.asBinder());
		idleUntil(() -> binder.mspIsServiceReady());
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
