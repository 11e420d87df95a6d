/*
 * Exercises the Rapid Deployment screens on Robolectric: the menu, barcode scanning, the monitor
 * that runs provisioning, resume after restart and web enrollment. Most tests start the service,
 * open a screen, then run the looper until a condition holds, reading results off the intents the
 * screens started or returned. monitor builds an RDMonitor for a start intent, waits for it to
 * finish and returns its "result" extra, while dialogMessageThenOk reads and dismisses the latest
 * alert. decode wraps barcode payloads in the intent that RDDecode receives.
 */
package com.symbol.msp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.symbol.msp.MspHost;
import com.symbol.msp.R;
import com.symbol.msp.jni.ShadowMspService;
import com.symbol.msp.service.ABErrors;
import com.symbol.msp.service.IMspService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RDScreensTest {
	IMspService service;

	@After
	public void normalMode() {
		MspHost.enterprise(false);
	}

	RDMenu menu() {
		RDMenu menu = Robolectric.buildActivity(RDMenu.class).setup().get();
		MspHost.idleUntil(() -> menu.getListAdapter() != null);
		return menu;
	}

	Intent click(RDMenu menu, int position) {
		shadowOf(menu.getListView()).performItemClick(position);
		MspHost.idleUntil(() -> true);
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Runs the monitor for a start intent until it returns; answers its result. */
	int monitor(Intent intent) {
		RDMonitor monitor = Robolectric.buildActivity(RDMonitor.class, intent).setup().get();
		MspHost.idleUntil(monitor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(monitor).getResultCode());
		// The default of 1 differs from the success value 0, so a missing extra fails any
		// assertion that expects success.
		return shadowOf(monitor).getResultIntent().getIntExtra("result", 1);
	}

	String dialogMessageThenOk() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// Dismisses the alert with the neutral button, which these dialogs use as their OK.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		MspHost.idleUntil(() -> true);
		return message;
	}

	Intent decode(byte[]... barcodes) {
		ArrayList<byte[]> data = new ArrayList<>(List.of(barcodes));
		return new Intent("com.symbol.msp.DECODE").putExtra(RDDecode.DECODE_DATA_TAG, data);
	}

	@Test
	public void scanBarcodesThenProvisionAndShowTheResult() throws Exception {
		service = MspHost.startService();
		RDMenu menu = menu();
		assertEquals(List.of(RDMenu.OPTIONS), MspHost.rows(menu.getListView()));
		// While the agent runs, row 0 starts nothing; it stops the agent and asks for a retry, so
		// the second tap opens the scanner.
		assertEquals(null, click(menu, 0));
		assertEquals("MSP Agent is running.  Attempting to stop.  Please retry.", dialogMessageThenOk());
		assertEquals(0, service.mspIsAgentRunning());
		Intent scan = click(menu, 0);
		assertEquals("com.symbol.msp.client.RD_SCAN", scan.getAction());
		ActivityController<RDDecode> decoder = Robolectric.buildActivity(RDDecode.class, scan).setup();
		// An empty payload is refused with a toast.
		decoder.newIntent(decode(new byte[0]));
		assertEquals(RDDecode.INVALID_BC_DATA, ShadowToast.getTextOfLatestToast());
		// Payloads are parts written "n/total:data". After part 1 of 2 the status counts it, and
		// part 2 completes the set and finishes the decoder.
		decoder.newIntent(decode("1/2:server=".getBytes()));
		assertEquals("Scanned 1 of 2", ((TextView) decoder.get().findViewById(R.id.DecodeStatus)).getText().toString());
		decoder.newIntent(decode("2/2:host".getBytes()));
		assertTrue(decoder.get().isFinishing());
		// The decoder's result under request code 1 makes the menu start the monitor in mode 0 to
		// provision.
		shadowOf(menu).callOnActivityResult(1, Activity.RESULT_OK, shadowOf(decoder.get()).getResultIntent());
		Intent process = shadowOf(menu).getNextStartedActivity();
		assertEquals(0, process.getIntExtra("mode", -1));
		assertEquals(0, monitor(process));
		// Request code 3 with result 0 shows the success dialog and closes the menu.
		shadowOf(menu).callOnActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("result", 0));
		assertEquals("Device is ready", dialogMessageThenOk());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void searchesEndInAConnectErrorAndTheOtherRowsOpenTheirScreens() throws Exception {
		service = MspHost.startService();
		service.mspStopAgent();
		RDMenu menu = menu();
		// Rows 1 and 2 start the monitor in modes 1 and 2, and with the agent stopped both runs
		// end in FTP_CONN_ERR.
		for (int row = 1; row <= 2; row++) {
			Intent search = click(menu, row);
			assertEquals(row, search.getIntExtra("mode", -1));
			assertEquals(ABErrors.FTP_CONN_ERR, monitor(search));
		}
		// A cancelled request 2 makes the menu start a mode 3 monitor; an OK result carrying an
		// error code shows that error's text instead.
		shadowOf(menu).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
		assertEquals(3, shadowOf(menu).getNextStartedActivity().getIntExtra("mode", -1));
		shadowOf(menu).callOnActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("result", ABErrors.FTP_CONN_ERR));
		assertEquals("FTP connection error", dialogMessageThenOk());
		menu = menu();
		assertEquals("com.symbol.msp.client.PACKAGE_LIST", click(menu, 3).getAction());
		assertEquals("com.symbol.msp.client.LOG_LIST", click(menu, 4).getAction());
		assertEquals("com.symbol.msp.client.CLIENT_INFO", click(menu, 5).getAction());
		// Row 6 closes the menu.
		click(menu, 6);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backCancelsTheRunningOperation() throws Exception {
		service = MspHost.startService();
		service.mspStopAgent();
		// A backlog-1 loopback socket on a free port accepts the connection but never answers, so
		// the monitor stays at "Connecting to" until Back is pressed.
		try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			String server = "127.0.0.1:" + silent.getLocalPort();
			service.mspSetRegistryValue(ShadowMspService.AIRBEAM_SETTINGS, "SERVER", server);
			menu();
			RDMonitor monitor = Robolectric.buildActivity(RDMonitor.class, new Intent().putExtra("mode", 1)).setup().get();
			TextView line1 = monitor.findViewById(R.id.text1);
			MspHost.idleUntil(() -> line1.getText().toString().equals("Connecting to " + server));
			silent.accept();
			// Back is sent as a down and up pair, as a key press arrives; the monitor then cancels
			// and returns PROVISIONING_CANCEL_ERR.
			monitor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			monitor.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("Cancelling.  Please wait.", ShadowToast.getTextOfLatestToast());
			MspHost.idleUntil(monitor::isFinishing);
			assertEquals(ABErrors.PROVISIONING_CANCEL_ERR, shadowOf(monitor).getResultIntent().getIntExtra("result", 0));
		}
	}

	@Test
	public void profileFileAndRestartModes() throws Exception {
		service = MspHost.startService();
		menu();
		File profile = File.createTempFile("profile", ".xml");
		// Order matters here. Mode 4 with a missing file gives FILE_OPEN_ERR, and mode 5 before
		// any good profile run gives INVALID_APD_ERR. Mode 5 returns 0 only after mode 4 has run a
		// readable profile.
		assertEquals(ABErrors.FILE_OPEN_ERR, monitor(new Intent().putExtra("mode", 4).putExtra("profile", profile + ".missing")));
		assertEquals(ABErrors.INVALID_APD_ERR, monitor(new Intent().putExtra("mode", 5)));
		Files.write(profile.toPath(), "<profile/>".getBytes());
		assertEquals(0, monitor(new Intent().putExtra("mode", 4).putExtra("profile", profile.getPath())));
		assertEquals(0, monitor(new Intent().putExtra("mode", 5)));
	}

	@Test
	public void resumeRestartsInTheMonitorAndShowsTheResult() throws Exception {
		MspHost.servePlatform();
		MspHost.enterprise(true);
		service = MspHost.startService();
		File profile = File.createTempFile("profile", ".xml");
		Files.write(profile.toPath(), "<profile/>".getBytes());
		// The profile path and restart flag in the registry make the next start-up resume; the
		// flag is cleared afterwards.
		service.mspSetRegistryValue("software\\msp\\rd", "profile", profile.getPath());
		service.mspSetRegistryValue("software\\msp\\rd", "restart", "1");
		// the next start-up, as after a reboot, resumes Rapid Deployment
		service = MspHost.startService();
		Intent resumeIntent = shadowOf(MspHost.app()).getNextStartedActivity();
		assertEquals("com.symbol.msp.client.RD_RESUME", resumeIntent.getAction());
		RDResume resume = Robolectric.buildActivity(RDResume.class, resumeIntent).setup().get();
		// The resume screen starts its monitor asynchronously, so the test waits for the request
		// to appear; it asks for mode 5.
		MspHost.idleUntil(() -> shadowOf(resume).peekNextStartedActivityForResult() != null);
		Intent restart = shadowOf(resume).getNextStartedActivityForResult().intent;
		assertEquals(5, restart.getIntExtra("mode", -1));
		int result = monitor(restart);
		shadowOf(resume).callOnActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("result", result));
		assertEquals("Device is ready", dialogMessageThenOk());
		assertEquals(0, shadowOf(resume).getResultIntent().getIntExtra("result", -1));
		assertEquals(null, service.mspGetRegistryValue("software\\msp\\rd", "restart"));
		// closed before its service connects, a resume screen still ends cleanly
		RDMenu.mspService = null;
		Robolectric.buildActivity(RDResume.class, resumeIntent).create().destroy();
	}

	RDWebEnroll enroll(String uri) {
		RDWebEnroll enroll = Robolectric.buildActivity(RDWebEnroll.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
		MspHost.idleUntil(() -> enroll.isFinishing() || shadowOf(enroll).peekNextStartedActivityForResult() != null);
		return enroll;
	}

	@Test
	public void webEnrollProvisionsFileAndDownloadedProfilesAndRefusesOthers() throws Exception {
		service = MspHost.startService();
		service.mspStopAgent();
		File profile = File.createTempFile("profile", ".xml");
		Files.write(profile.toPath(), "<profile/>".getBytes());
		RDWebEnroll enroll = enroll("file://" + profile.getPath());
		Intent provision = shadowOf(enroll).getNextStartedActivityForResult().intent;
		assertEquals(profile.getPath(), provision.getStringExtra("profile"));
		assertEquals(0, monitor(provision));
		shadowOf(enroll).callOnActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("result", 0));
		assertEquals("Device is ready", dialogMessageThenOk());
		assertTrue(enroll.isFinishing());
		// a ready broadcast that comes before the connection starts the provisioning once
		ActivityController<RDWebEnroll> early = Robolectric.buildActivity(RDWebEnroll.class, new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + profile.getPath()))).create();
		// Delivering the ready broadcast by hand after create alone still starts provisioning
		// exactly once: the second poll finds no further request.
		early.get().mBroadcastReceiver.onReceive(early.get(), new Intent("com.symbol.msp.server.AGENT_SERVICE_READY"));
		MspHost.idleUntil(() -> true);
		assertEquals(profile.getPath(), shadowOf(early.get()).getNextStartedActivityForResult().intent.getStringExtra("profile"));
		assertNull(shadowOf(early.get()).getNextStartedActivityForResult());

		// The folder is created here because downloads are expected in it.
		new File("/sdcard/download").mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/profiles/", exchange -> {
			byte[] body = "<profile/>".getBytes();
			// The server answers 200 only for paths ending in enroll.xml and 404 for the rest,
			// with the same body either way.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("enroll.xml") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/profiles/";
			enroll = enroll(base + "enroll.xml");
			provision = shadowOf(enroll).getNextStartedActivityForResult().intent;
			assertEquals("/sdcard/download/enroll.xml", provision.getStringExtra("profile"));
			assertTrue(new File("/sdcard/download/enroll.xml").isFile());
			// missing.xml is refused through its 404. The encoded name decodes to a path outside
			// the download folder that still ends in enroll.xml, so the server would answer 200,
			// yet enrollment refuses it with -1 and nothing is written to /etc.
			for (String refused : new String[] { base + "missing.xml", base + "..%2F..%2Fetc%2Fenroll.xml" }) {
				enroll = enroll(refused);
				assertTrue(enroll.isFinishing());
				assertEquals(-1, shadowOf(enroll).getResultIntent().getIntExtra("result", 0));
			}
			assertFalse(new File("/etc/enroll.xml").exists());
		} finally {
			// The server is stopped in finally, so the port is released even when an assertion
			// fails.
			server.stop(0);
		}
	}
}
