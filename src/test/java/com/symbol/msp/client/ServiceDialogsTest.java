/*
 * Drives the service's dialog calls and launch requests under Robolectric and checks what they
 * return. Each dialog call runs on the single-thread executor core, because the call does not
 * return until its dialog is answered. ask waits for the activity intent the call starts, builds
 * that activity and waits for its alert dialog; press then clicks a button and the test reads the
 * future. The screen and controller fields hold the latest activity built, so each ask replaces
 * them. Launch requests are sent from the test thread and checked through the next started
 * activity or the broadcast list.
 */
package com.symbol.msp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.symbol.msp.MspHost;
import com.symbol.msp.R;
import com.symbol.msp.service.IMspService;
import com.symbol.msp.service.MspServiceUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServiceDialogsTest {
	/**
	 * One thread for every blocking service call, so calls run in submission order and the test
	 * thread stays free to drive the main looper.
	 */
	final ExecutorService core = Executors.newSingleThreadExecutor();
	Activity screen;
	ActivityController<? extends Activity> controller;

	/** Calls into the service on a thread of its own, as the native core does, and shows the dialog it opens. */
	<T> Future<T> ask(Callable<T> call, String action, Class<? extends Activity> screen) {
		// Submitted first, because the call only starts its activity once it runs; the future
		// completes after the dialog is answered or closed.
		Future<T> answer = core.submit(call);
		// getNextStartedActivity would give null if read before the core thread has started the
		// activity, so the test idles until one is queued.
		MspHost.idleUntil(() -> shadowOf(MspHost.app()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(MspHost.app()).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		// setup takes the activity through create, start and resume, where its dialog is shown;
		// the controller is kept so a test can pause the screen later.
		controller = Robolectric.buildActivity(screen, intent).setup();
		this.screen = controller.get();
		MspHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return answer;
	}

	void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		MspHost.idleUntil(() -> true);
	}

	String message() {
		// Reads the dialog's body text view, which holds the prompt lines joined together.
		return ((android.widget.TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void commonDialogReturnsThePressedButton() throws Exception {
		MspHost.startService();
		Future<Integer> answer = ask(() -> MspHost.service.commonDialog(0, 0, "Title", "Install now?", null, "Yes", "Later", "No"),
				"com.symbol.msp.client.COMMON_DIALOG", CommonDialog.class);
		assertEquals("Install now?", message());
		press(DialogInterface.BUTTON_NEGATIVE);
		// The negative button yields 3; the countdown test shows the positive button yields 1.
		assertEquals(3, (int) answer.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void commonDialogCountsDownAndTimesOutWithZero() throws Exception {
		MspHost.startService();
		Future<Integer> answer = ask(() -> MspHost.service.commonDialog(3, 1, "Title", "Rebooting", "in %count% s", "Now", null, null),
				"com.symbol.msp.client.COMMON_DIALOG", CommonDialog.class);
		// %count% in the third prompt becomes the seconds left, and the prompts are joined by a
		// newline, so a 3-second timeout first reads in 3 s.
		assertEquals("Rebooting\nin 3 s", message());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Robolectric prepares a managed dialog only once; this is the text onPrepareDialog shows
		assertEquals("in 2 s", ((CommonDialog) screen).formatPrompt3());
		// One second has already passed, so two more reach the 3-second timeout, and a timed-out
		// dialog answers 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, (int) answer.get(5, TimeUnit.SECONDS));
		answer = ask(() -> MspHost.service.commonDialog(2, 0, null, null, "Closing", "OK", null, null),
				"com.symbol.msp.client.COMMON_DIALOG", CommonDialog.class);
		// With a second argument of 0 and no title or body, the 2-second timeout still answers 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, (int) answer.get(5, TimeUnit.SECONDS));
		// left before its timeout, a dialog reports 0 once; the timeout then closes no later dialog
		answer = ask(() -> MspHost.service.commonDialog(2, 0, null, null, "Closing", "OK", null, null),
				"com.symbol.msp.client.COMMON_DIALOG", CommonDialog.class);
		// Pausing the screen before its 2 seconds are up ends the dialog.
		controller.pause();
		assertEquals(0, (int) answer.get(5, TimeUnit.SECONDS));
		answer = ask(() -> MspHost.service.commonDialog(0, 0, null, "Install now?", null, "Yes", null, null),
				"com.symbol.msp.client.COMMON_DIALOG", CommonDialog.class);
		// These 2 seconds run past the paused dialog's deadline before this zero-timeout dialog is
		// answered, so a timer left running would have made it answer 0 instead of 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, (int) answer.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void passwordAndUserAttributeDialogsReturnTheTypedText() throws Exception {
		IMspService service = MspHost.startService();
		// The binder's mspPasswordDialog and the service's passwordDialog open the same screen;
		// typed text comes back on positive and null on negative.
		Future<String> password = ask(() -> service.mspPasswordDialog("Login", "Password", "OK", "Cancel"),
				"com.symbol.msp.client.PASSWORD_DIALOG", PasswordDialog.class);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.password_edit)).setText("s3cret");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("s3cret", password.get(5, TimeUnit.SECONDS));
		password = ask(() -> MspHost.service.passwordDialog("Login", "Password", "OK", "Cancel"),
				"com.symbol.msp.client.PASSWORD_DIALOG", PasswordDialog.class);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(password.get(5, TimeUnit.SECONDS));
		// userAttributeDialog returns nothing, so the lambda returns null to fit Callable; the
		// typed text is stored under the given key and read back with mspGetAttribute.
		Future<Object> attribute = ask(() -> {
			MspHost.service.userAttributeDialog("user.department", "Profile", "Department", "OK", "Cancel");
			return null;
		}, "com.symbol.msp.client.PASSWORD_DIALOG", PasswordDialog.class);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.password_edit)).setText("Sales");
		press(DialogInterface.BUTTON_POSITIVE);
		attribute.get(5, TimeUnit.SECONDS);
		assertEquals("Sales", service.mspGetAttribute("user.department"));
	}

	@Test
	public void serviceUiInstallsUninstallsAndReportsACancel() throws Exception {
		IMspService service = MspHost.startService();
		MspServiceUI ui = Robolectric.buildActivity(MspServiceUI.class,
				new Intent().putExtra("package", "/sdcard/app.apk").putExtra("androidpackage", "com.example.app").putExtra("mode", 0)).setup().get();
		Intent install = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file:///sdcard/app.apk"), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The cancel is logged through the service the screen binds to, so the result is only
		// delivered once its static mspService is set.
		MspHost.idleUntil(() -> MspServiceUI.mspService != null);
		shadowOf(ui).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
		assertTrue(ui.isFinishing());
		assertTrue(List.of(service.mspGetLogList(2)).contains("Package com.example.app install cancelled"));
		// Mode 1 needs only the package name and starts a delete of package:<name>.
		ui = Robolectric.buildActivity(MspServiceUI.class, new Intent().putExtra("androidpackage", "com.example.app").putExtra("mode", 1)).setup().get();
		Intent uninstall = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.example.app"), uninstall.getData());
		// An unknown mode finishes the screen at once.
		assertTrue(Robolectric.buildActivity(MspServiceUI.class, new Intent().putExtra("mode", 7)).setup().get().isFinishing());
	}

	/**
	 * Sends one comma-separated key=value request and returns the activity it started, or null
	 * when it broadcast or was rejected; getNextStartedActivity also removes the intent, so no
	 * request sees another's.
	 */
	Intent launch(String request) {
		MspHost.service.mspLaunchActivity(0, request, "", 0);
		MspHost.idleUntil(() -> true);
		return shadowOf(MspHost.app()).getNextStartedActivity();
	}

	@Test
	public void launchRequestsStartActivitiesOrSendBroadcasts() {
		MspHost.startService();
		// extraString and extraInt are split at their next '=' into key and value, and the started
		// activity carries FLAG_ACTIVITY_NEW_TASK.
		Intent explicit = launch("mode=explicit,action=com.example.SHOW,package=com.example,class=com.example.Main,extraString=name=value,extraInt=count=5");
		assertEquals("com.example.SHOW", explicit.getAction());
		assertEquals("com.example.Main", explicit.getComponent().getClassName());
		assertEquals("value", explicit.getStringExtra("name"));
		assertEquals(5, explicit.getIntExtra("count", 0));
		assertTrue((explicit.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent implicit = launch("mode=implicit,action=android.intent.action.VIEW,uri=http://example.com/x,category=android.intent.category.BROWSABLE");
		assertEquals(Uri.parse("http://example.com/x"), implicit.getData());
		assertTrue(implicit.hasCategory("android.intent.category.BROWSABLE"));
		assertEquals(Uri.parse("content://c/1"), launch("mode=implicit,action=A,data=content://c/1").getData());
		// broadcast=true sends the intent instead of starting it, so no activity is queued and the
		// last broadcast carries the action.
		assertNull(launch("mode=implicit,action=com.example.PING,broadcast=true"));
		assertEquals("com.example.PING", shadowOf(MspHost.app()).getBroadcastIntents().get(shadowOf(MspHost.app()).getBroadcastIntents().size() - 1).getAction());
		// Each is rejected: explicit without class, implicit without action, an unknown or missing
		// mode, an unknown key, and a token with no '='.
		for (String malformed : new String[] { "mode=explicit,action=A,package=p", "mode=implicit", "mode=other,action=A", "action=A",
				"mode=implicit,action=A,colour=red", "mode=implicit,action=A,junk" }) {
			assertNull(malformed, launch(malformed));
		}
	}
}
