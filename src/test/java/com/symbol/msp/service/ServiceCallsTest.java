/*
 * Robolectric tests that call the binder returned by MspHost.startService and check its answers.
 * Status callbacks are checked through registration, resend, reset and unregister. Registry keys
 * and values, attribute classes, proxy device classes, settings blobs, message and error strings,
 * barcode input and frame buffer snapshots are checked through their return values and through the
 * state they leave behind.
 */
package com.symbol.msp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symbol.msp.MspHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {
	@Test
	public void registeredCallbackReceivesResendsAndStopsAfterUnregister() throws Exception {
		IMspService service = MspHost.startService();
		List<String> seen = new ArrayList<>();
		ICallback cb = new ICallback.Stub() {
			public void statusUpdate(int event, String text, String text2, long number) {
				seen.add(event + ":" + text + ":" + number);
			}
		};
		service.registerStatusCallback(cb);
		service.mspUpdateStatus(5, "pkg", 7);
		// A resend delivers the last status again. After a reset there is nothing to resend, and
		// after unregistering, updates no longer arrive, so the callback sees exactly two
		// identical entries.
		service.mspResendLastStatus();
		service.mspResetLastStatus();
		service.mspResendLastStatus();
		service.unregisterStatusCallback(cb);
		service.mspUpdateStatus(6, "gone", 0);
		assertEquals(List.of("5:pkg:7", "5:pkg:7"), seen);
	}

	@Test
	public void theCoreAnswersRegistryAttributeProxyAndSettingsCalls() throws Exception {
		IMspService service = MspHost.startService();
		// Setting a value on a key that does not exist creates it. Values are listed as
		// name~value, and killing a key a second time gives -1.
		assertEquals(0, service.mspSetRegistryValue("software\\test\\a", "colour", "blue"));
		assertEquals(0, service.mspCreateRegistryKey("software\\test", "b"));
		assertEquals("blue", service.mspGetRegistryValue("software\\test\\a", "colour"));
		assertEquals(List.of("colour~blue"), List.of(service.mspGetRegistryValues("software\\test\\a")));
		assertEquals(List.of("a", "b"), List.of(service.mspGetRegistryKeys("software\\test")));
		assertEquals(0, service.mspKillRegistryKey("software\\test", "a"));
		assertNull(service.mspGetRegistryValue("software\\test\\a", "colour"));
		assertEquals(-1, service.mspKillRegistryKey("software\\test", "a"));

		service.mspSetAttribute("cert.x.a", "1");
		service.mspSetAttribute("cert.y", "2");
		service.mspSetAttribute("certs.z", "3");
		// Only cert.x.a and cert.y are removed, because the class matches a dotted prefix and not
		// plain text, so certs.z stays. Setting a value to null removes the attribute.
		service.mspKillAttributeClass("cert");
		assertEquals(List.of("certs.z=3"), List.of(service.mspGetPkgAttributeList()));
		service.mspSetAttribute("certs.z", null);
		assertNull(service.mspGetIdentitiyAttribute("certs.z"));

		assertEquals(0, service.mspAddProxyDeviceClass("printer", "reboot", "off"));
		String uuid = service.mspGenerateProxyUUID("PR", "AB", 1);
		// The UUID is the prefix PR followed by the hex of AB (4142), padded with zeros to 32
		// characters.
		assertEquals("PR4142" + "0".repeat(26), uuid);
		// The update returns how many devices were listed. The active list is a subset of the
		// known devices, and an unknown device P9 gives -1.
		assertEquals(2, service.mspUpdateProxyClassDevices("printer", new String[] { uuid, "P2" }, "Zebra", "1.0", "print"));
		assertEquals(1, service.mspUpdateActiveProxyClassDevices("printer", new String[] { "P2" }, "Zebra", "1.0", "print"));
		assertEquals(List.of(uuid, "P2"), List.of(service.mspGetProxyClassDevices("printer")));
		assertEquals(List.of("P2"), List.of(service.mspGetActiveProxyClassDevices("printer")));
		assertEquals(0, service.mspProxySetUserAttribute("printer", "P2", "site", "A"));
		assertEquals("A", service.mspProxyGetUserAttribute("printer", "P2", "site"));
		assertEquals(-1, service.mspProxySetIdentityAttribute("printer", "P9", "x", "y"));
		assertEquals(0, service.mspSetDeviceDiscoveryTime("printer", "P2"));
		assertTrue(service.mspGetDeviceDiscoveryTime("printer", "P2") > 0);
		assertEquals(1, service.mspUpdateProxyClassDevices("printer", new String[] { "P2" }, "Zebra", "1.0", "print"));
		// After the update that lists only P2, the test expects 0 when asking about the UUID
		// device.
		assertEquals(0, service.mspProxyDeviceExists("printer", uuid));
		service.mspRemoveProxyDeviceClass("printer");
		assertNull(service.mspGetProxyClassDevices("printer"));

		// Date and time reports SETTINGS_ERR until a settings blob has been applied, and 0 after
		// that.
		assertEquals(ABErrors.SETTINGS_ERR, service.mspDateAndTime());
		assertEquals(0, service.mspDateAndTimeApplySettings(1, 2, new byte[] { 1, 2 }, 2));
		assertEquals(0, service.mspDateAndTime());
		// A one-byte blob is too short for a header.
		assertEquals(ABErrors.INVALID_BLOB_HDR_ERR, service.mspUserAttributesApplySettings(1, 2, new byte[1], 5));
		File settings = File.createTempFile("settings", ".bin");
		Files.write(settings.toPath(), new byte[] { 1 });
		assertEquals(0, service.mspProcessSettingFromFile(0, settings.getPath()));
		assertEquals(ABErrors.FILE_OPEN_ERR, service.mspProcessSettingFromFile(0, settings.getPath() + ".none"));
		assertEquals(0, service.mspSetAdaptrAttributes());
		assertEquals(android.os.Build.MODEL, service.mspGetAttribute("adapter.model"));

		// Message 78 has text, while 13 has none and gives null.
		assertEquals("Device is ready", service.mspGetMessageString(78, "", 0));
		assertNull(service.mspGetMessageString(13, "", 0));
		String[] messages = new String[2];
		// The first slot receives the error text and the second the code as a string. An unknown
		// code gives -1 and the fallback text Error -5.
		assertEquals(0, service.mspGetProvisioningError(ABErrors.FTP_HOST_ERR, messages));
		assertEquals(List.of("FTP host error", "-812"), List.of(messages));
		assertEquals(-1, service.mspGetProvisioningError(-5, messages));
		assertEquals("Error -5", messages[0]);
		assertNull(service.mspGetSSAttributeList());
		assertEquals(0, service.mspResetBarcodes());
		assertEquals(0, service.mspAddBarcodeData(new byte[0]));
		// Empty barcode data and the 3/2:x form return 0, while other text returns 1 and marks the
		// barcodes as done.
		assertEquals(0, service.mspAddBarcodeData("3/2:x".getBytes()));
		assertEquals(1, service.mspAddBarcodeData("profile".getBytes()));
		assertEquals(1, service.mspIsDoneBarcodes());
	}

	@Test
	public void frameBufferIsTheDisplaysSizeAndSnapshotsCountTheirDifferences() throws Exception {
		IMspService service = MspHost.startService();
		DisplayMetrics display = MspHost.app().getResources().getDisplayMetrics();
		// The frame is 32 bits per pixel, which is 4 bytes, so the snapshot file holds width times
		// height times 4 bytes.
		int size = display.widthPixels * display.heightPixels * 4;
		Bundle frame = service.mspGetFrameBuffer();
		assertEquals(List.of(display.widthPixels, display.heightPixels, 32), List.of(frame.getInt("width"), frame.getInt("height"), frame.getInt("bitsPerPixel")));
		assertEquals(size, new File(frame.getString("framebufSnapshotPath")).length());
		// with no snapshot before it the whole frame is one run; two blank frames differ nowhere
		assertEquals(1, service.mspGetFrameBufSnapshot().getInt("differenceCount"));
		Bundle run = service.mspGetFrameBufDifference(0);
		// The single run starts at offset 0 and covers the whole frame.
		assertEquals(List.of(0, size), List.of(run.getInt("dataOffset"), run.getInt("dataSize")));
		assertEquals(0, service.mspGetFrameBufSnapshot().getInt("differenceCount"));
		assertEquals(0, service.mspGetFrameBufDifference(0).getInt("dataSize"));
	}
}
