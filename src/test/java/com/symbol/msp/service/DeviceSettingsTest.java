/*
 * Checks how the service applies setting blobs for the mobile data connection, Fusion Wi-Fi and
 * USB, with the package manager and telephony shadows set up to look like a GSM device with a
 * ready SIM. gprs runs the GPRS call on its own thread, because the call waits for the radio's
 * service state, and supplies that state once a listener is registered; the resulting APNs are
 * read back through ApnUtil. A receiver for the radio power broadcast records each requested mode
 * and answers with the matching service state. Fusion and USB values are read back by name through
 * the binder.
 */
package com.symbol.msp.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.symbol.msp.Blob;
import com.symbol.msp.MspHost;
import com.symbol.osx.apn.ApnUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	TelephonyManager telephony() {
		return (TelephonyManager) MspHost.app().getSystemService(Context.TELEPHONY_SERVICE);
	}

	void serviceState(int state) {
		ServiceState s = new ServiceState();
		s.setState(state);
		shadowOf(telephony()).setServiceState(s);
	}

	/** Applies a GPRS blob on the core's thread while the radio reports its service state. */
	int gprs(byte[] blob) throws Exception {
		// A new executor per call, so the call has its own thread while the test thread drives the
		// looper.
		Future<Integer> result = Executors.newSingleThreadExecutor().submit(() -> MspHost.service.mspProcessGprsSetting(1, blob));
		// A call that fails early never registers a listener, so finishing also ends the wait;
		// otherwise the loop would wait for a listener that never comes.
		MspHost.idleUntil(() -> shadowOf(telephony()).getListener() != null || result.isDone());
		// Reporting in-service is what lets the waiting call go on.
		serviceState(ServiceState.STATE_IN_SERVICE);
		MspHost.idleUntil(result::isDone);
		return result.get(1, TimeUnit.SECONDS);
	}

	List<String> apns(ApnUtil apnUtil) {
		List<String> out = new ArrayList<>();
		for (ApnUtil.ApnSetting apn : apnUtil.getAllApnList()) {
			// Flattened as name=apn:user:password so one list comparison checks every field;
			// fields left unset print as null.
			out.add(apn.NAME + "=" + apn.APN + ":" + apn.USER + ":" + apn.PASSWORD);
		}
		return out;
	}

	@Test
	public void gprsConnectionIsAddedMadePreferredAndTheRadioSwitched() throws Exception {
		MspHost.startService();
		WWANGPRSSetting setting = new WWANGPRSSetting();
		// Before the telephony features are declared, the call fails with errorNoTelephonyRadio.
		assertEquals(setting.errorNoTelephonyRadio, gprs(new Blob().b(1, 1).end()));
		PackageManager pm = MspHost.app().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM, true);
		shadowOf(telephony()).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
		// An unknown tag ended with end() and a blob built with bytes() instead of end() both give
		// errorInvalidBlobId.
		assertEquals(setting.errorInvalidBlobId, gprs(new Blob().b(0x55).end()));
		assertEquals(setting.errorInvalidBlobId, gprs(new Blob().b(2, 0).bytes()));
		ApnUtil apnUtil = ApnUtil.newInstance(MspHost.app());
		ApnUtil.ApnSetting old = new ApnUtil.ApnSetting();
		old.NAME = "Old";
		old.APN = "old.example";
		// An existing APN, so the add can be seen to replace it: afterwards only Internet is
		// listed.
		apnUtil.addnewApn(old);

		byte[] add = new Blob().b(BlobId.SETTINGS_VERSION_ID, 1).b(1, 1).b(2, 1).b(3, 1).b(10, 1).s(11, "Internet").s(12, "internet.example").s(13, "user").s(14, "pass").end();
		assertEquals(0, gprs(add));
		assertEquals(List.of("Internet=internet.example:user:pass"), apns(apnUtil));
		assertEquals("Internet", apnUtil.getPreferredApn().NAME);

		List<Integer> radio = new ArrayList<>();
		// Acts as the radio: records each requested OnOff value and reports power off for 0 and in
		// service otherwise, so the service state follows the request.
		MspHost.app().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				radio.add(intent.getIntExtra("OnOff", -1));
				serviceState(intent.getIntExtra("OnOff", 1) == 0 ? ServiceState.STATE_POWER_OFF : ServiceState.STATE_IN_SERVICE);
			}
		}, new IntentFilter("com.symbol.intent.action.RADIO_POWER_MODE"));
		// no power tag: the radio stays as it is
		assertEquals(0, gprs(new Blob().b(3, 1).s(11, "Internet").s(12, "other.example").end()));
		// An update under the same name replaces the APN, and the user and password left out
		// become null.
		assertEquals(List.of("Internet=other.example:null:null"), apns(apnUtil));
		assertEquals(List.of(), radio);
		// A tag 1 value of 0 broadcasts OnOff 0.
		assertEquals(0, gprs(new Blob().b(1, 0).end()));
		assertEquals(List.of(0), radio);
	}

	@Test
	public void fusionAndUsbSettingsAreAppliedAndReadBackByName() throws Exception {
		IMspService binder = MspHost.startService();
		MspService service = MspHost.service;
		byte[] fusion = new Blob().b(1, 1).s(2, "US").b(3, 1).s(4, "1,6,11").b(5, 0).s(6, "36,40").s(7, "USI").end();
		// Each tag value is stored and read back by name below, in the order of the names array.
		assertEquals(0, service.mspProcessFusionWiFiProxySetting(1, fusion));
		assertEquals(0, service.mspProcessUSBProxySetting(1, new Blob().b(1, 1).b(2, 0).end()));
		// Setting the first USB tag to 1 also sets the global ADB_ENABLED setting.
		assertEquals(1, Settings.Global.getInt(MspHost.app().getContentResolver(), Settings.Global.ADB_ENABLED));
		String[] names = { "usbAdbDbgMode", "usbMassStg", "wlan80211d", "wlanCC", "wlanRfband24Enable", "wlanRfband24ChMsk", "wlanRfband5Enable",
				"wlanRfband5ChMsk", "wlan80211dCC", "fusionbldver" };
		List<String> values = new ArrayList<>();
		for (String name : names) {
			values.add(binder.mspGetStrValByName(name));
		}
		assertEquals(List.of("1", "0", "1", "US", "1", "1,6,11", "0", "36,40", "USI", "stand-in 1.0"), values);
		// A name the service does not know gives null.
		assertEquals(null, binder.mspGetStrValByName("unknown"));
		// An empty string value gives errorInvalidValue; an unknown tag or a blob without end()
		// gives -1.
		assertEquals(FusionWiFiSetting.errorInvalidValue, service.mspProcessFusionWiFiProxySetting(1, new Blob().s(2, "").end()));
		assertEquals(-1, service.mspProcessFusionWiFiProxySetting(1, new Blob().b(9, 1).end()));
		assertEquals(-1, service.mspProcessFusionWiFiProxySetting(1, new Blob().b(1).bytes()));
		assertEquals(-1, service.mspProcessUSBProxySetting(1, new Blob().b(3, 1).end()));
		assertEquals(-1, service.mspProcessUSBProxySetting(1, new Blob().b(1, 0).bytes()));
		// The rejected blobs left the stored values unchanged.
		assertEquals("US", binder.mspGetStrValByName("wlanCC"));
		assertEquals("1", binder.mspGetStrValByName("usbAdbDbgMode"));
	}
}
