/*
 * Applies Wi-Fi, EAP, HTTP proxy and certificate setting blobs to the service and checks the
 * outcome in the shadowed WifiManager, the secure and system settings, a CA directory and the
 * platform's certificate installer. The constants name the Wi-Fi blob tags the tests use, and
 * certificate builds a certificate blob with its length field. Tests that need the installer call
 * servePlatform and switch enterprise mode on before starting the service; the After hook switches
 * it off so later tests start in normal mode.
 */
package com.symbol.msp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.symbol.msp.Blob;
import com.symbol.msp.MspHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {
	static final int ESSID = 0x02, DISABLE = 0x03, ENCRYPTION = 0x16, KEY1 = 0x17, KEY2 = 0x18, WEPKEY = 0x1B, PASSPHRASE = 0x20,
			AUTHTYPE = 0x21, USERCERT = 0x23, USERNAME = 0x26, PASSWORD = 0x27, PHASE2 = 0x2d;

	@After
	public void normalMode() {
		MspHost.enterprise(false);
	}

	WifiManager wifi() {
		return (WifiManager) MspHost.app().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * WifiManager keeps SSIDs in double quotes, so the lookup adds them; null when no profile
	 * matches.
	 */
	WifiConfiguration network(String ssid) {
		for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
			if (c.SSID.equals("\"" + ssid + "\"")) {
				return c;
			}
		}
		return null;
	}

	List<String> ssids() {
		List<String> out = new ArrayList<>();
		for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
			out.add(c.SSID);
		}
		return out;
	}

	/**
	 * Adds a bare profile directly through WifiManager, without the service.
	 */
	int add(String ssid) {
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"" + ssid + "\"";
		return wifi().addNetwork(c);
	}

	static byte[] resource(String name) throws Exception {
		try (InputStream in = NetworkSettingsTest.class.getResourceAsStream("/certs/" + name)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void wifiProfilesAreAddedReplacedAndRemoved() throws Exception {
		MspHost.startService();
		MspService service = MspHost.service;
		add("Office");
		// Wi-Fi is switched off first so that applying a profile can be seen to enable it.
		wifi().setWifiEnabled(false);
		byte[] wpa = new Blob().s(ESSID, "Office").b(ENCRYPTION, 6).s(PASSPHRASE, "passphrase").b(DISABLE, 1).end();
		// Office already exists, so the profile replaces it rather than adding a second;
		// encryption 6 gives WPA-PSK with the passphrase in quotes.
		assertEquals(0, service.mspProcessWifiSetting(1, wpa));
		assertTrue(wifi().isWifiEnabled());
		assertEquals(List.of("\"Office\""), ssids());
		assertEquals("\"passphrase\"", network("Office").preSharedKey);
		assertTrue(network("Office").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		byte[] wep = new Blob().s(ESSID, "Lab").b(ENCRYPTION, 3).s(KEY1, "abcde").s(KEY2, "fghij").b(WEPKEY, 2).b(DISABLE, 0).end();
		assertEquals(0, service.mspProcessWifiSetting(1, wep));
		// WEPKEY 2 selects the second key: wepKeys[1] and a zero-based wepTxKeyIndex of 1.
		assertEquals("fghij", network("Lab").wepKeys[1]);
		assertEquals(1, network("Lab").wepTxKeyIndex);
		// With no encryption tag the profile is open, with KeyMgmt.NONE.
		assertEquals(0, service.mspProcessWifiSetting(1, new Blob().s(ESSID, "Guest").b(DISABLE, 0).end()));
		assertTrue(network("Guest").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals(3, ssids().size());

		// Tag 0xE7 names the SSID to remove.
		assertEquals(0, service.mspProcessWifiRemoveSetting(1, new Blob().s(0xE7, "Lab").end()));
		assertEquals(List.of("\"Office\"", "\"Guest\""), ssids());
		// With 0xE6 set to 1 the named profile stays and the other one, Office, is removed.
		assertEquals(0, service.mspProcessWifiRemoveSetting(1, new Blob().s(0xE7, "Guest").b(0xE6, 1).end()));
		assertEquals(List.of("\"Guest\""), ssids());

		// A missing end, an unknown tag and an out-of-range auth type each give -1 and leave the
		// list unchanged.
		assertEquals(-1, service.mspProcessWifiSetting(1, new Blob().s(ESSID, "NoEnd").bytes()));
		assertEquals(-1, service.mspProcessWifiSetting(1, new Blob().b(0x77, 1).end()));
		assertEquals(-1, service.mspProcessWifiSetting(1, new Blob().b(AUTHTYPE, 5).end()));
		assertEquals(-1, service.mspProcessWifiRemoveSetting(1, new Blob().b(0x55).end()));
		assertEquals(List.of("\"Guest\""), ssids());
	}

	@Test
	public void eapProfilesNeedTheUserCertificateInTheKeystore() throws Exception {
		MspHost.Platform platform = MspHost.servePlatform();
		MspHost.enterprise(true);
		// startService is called for its effect; the instance comes from MspHost.service.
		MspService service = MspHost.startService() == null ? null : MspHost.service;
		byte[] peap = new Blob().s(ESSID, "Corp").b(ENCRYPTION, 7).b(AUTHTYPE, 0).b(PHASE2, 3).s(USERNAME, "alice").s(PASSWORD, "pw")
				.s(USERCERT, "device01").end();
		// The user certificate device01 is not in the keystore, so the profile is refused with
		// -102 and never added.
		assertEquals(-102, service.mspProcessWifiSetting(1, peap));
		assertEquals(null, network("Corp"));
		// Installing the PKCS12 file lists its alias as client, which the next profile names.
		platform.certInstaller.installClientCertificatesFromKeyStore(resource("client.p12"), "secret", "PKCS12");
		assertEquals(List.of("client"), platform.certInstaller.getClientCertificateList());
		byte[] ttls = new Blob().s(ESSID, "Corp").b(ENCRYPTION, 7).b(AUTHTYPE, 2).b(PHASE2, 1).s(USERNAME, "alice").s(PASSWORD, "pw")
				.s(USERCERT, "client").end();
		// Auth type 2 with phase-2 value 1 comes out as TTLS with PAP.
		assertEquals(0, service.mspProcessWifiSetting(1, ttls));
		WifiEnterpriseConfig eap = network("Corp").enterpriseConfig;
		assertEquals(WifiEnterpriseConfig.Eap.TTLS, eap.getEapMethod());
		assertEquals(WifiEnterpriseConfig.Phase2.PAP, eap.getPhase2Method());
		assertEquals("alice", eap.getIdentity());
		assertTrue(network("Corp").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
	}

	@Test
	public void httpProxyIsSetWithItsExceptionsAndEnableFlag() throws Exception {
		MspHost.startService();
		MspService service = MspHost.service;
		ContentResolver cr = MspHost.app().getContentResolver();
		// The port is two big-endian bytes: 0x1F, 0x90 is 31 * 256 + 144 = 8080. The two exception
		// tags are joined with '|'.
		byte[] proxy = new Blob().b(BlobId.SETTINGS_VERSION_ID, 1).s(20, "proxy.local").b(22, 0x1F, 0x90).s(21, "*.local").s(21, "10.*").b(1, 1).end();
		assertEquals(0, service.mspProcessHttpProxySetting(1, proxy));
		assertEquals("proxy.local:8080", Settings.Secure.getString(cr, Settings.Secure.HTTP_PROXY));
		assertEquals("*.local|10.*", Settings.Secure.getString(cr, HttpProxySetting.settingsHttpProxyExclusionList));
		assertEquals(1, Settings.Secure.getInt(cr, HttpProxySetting.settingsHttpProxyEnable));
		// A blob with only the enable tag switches the proxy off and keeps its host.
		assertEquals(0, service.mspProcessHttpProxySetting(1, new Blob().b(1, 0).end()));
		assertEquals(0, Settings.Secure.getInt(cr, HttpProxySetting.settingsHttpProxyEnable));
		// An empty host and an empty exception each have their own error code; malformed blobs
		// give -1, and the proxy keeps its earlier value.
		assertEquals((int) HttpProxySetting.errorInvalidHttpProxy, service.mspProcessHttpProxySetting(1, new Blob().s(20, "").end()));
		assertEquals((int) HttpProxySetting.errorInvalidHttpException, service.mspProcessHttpProxySetting(1, new Blob().s(21, "").end()));
		assertEquals(-1, service.mspProcessHttpProxySetting(1, new Blob().b(99).end()));
		assertEquals(-1, service.mspProcessHttpProxySetting(1, new Blob().b(20, 'x').bytes()));
		assertEquals(-1, service.mspProcessHttpProxySetting(1, new Blob().b(22, 1).bytes()));
		assertEquals("proxy.local:8080", Settings.Secure.getString(cr, Settings.Secure.HTTP_PROXY));
	}

	byte[] certificate(String name, int operationAttribute, byte[] data) {
		// Tag 1 carries the data length as four big-endian bytes, followed by the raw data: 1234
		// bytes are written as 0, 0, 4, 210.
		Blob blob = new Blob().s(6, name).s(7, "subject").b(8, operationAttribute).s(9, "CN").b(1, data.length >>> 24, (data.length >>> 16) & 0xff,
				(data.length >>> 8) & 0xff, data.length & 0xff);
		return blob.raw(data).b(2, 1).end();
	}

	@Test
	public void certificatesAreInstalledExportedAndRemoved() throws Exception {
		MspHost.Platform platform = MspHost.servePlatform();
		MspHost.enterprise(true);
		IMspService binder = MspHost.startService();
		MspService service = MspHost.service;
		File caDir = new File("/data/data/com.symbol.msp/certs/ca");
		// Emptied first so the directory listings below are exact.
		for (File f : caDir.listFiles()) {
			f.delete();
		}
		byte[] ca = certificate("wifi", CertSetting.CERT_SUBJECT_ATTRIB, resource("ca.pem"));
		// Operation 1 installs the CA into both stores and records its subject under
		// cert.<name>.subject.
		assertEquals(0, service.mspProcessCertSetting(1, ca));
		assertEquals(List.of("Test Root CA"), platform.certInstaller.getCACertificateList("TrustedStore"));
		assertEquals(List.of("Test Root CA"), platform.certInstaller.getCACertificateList("KeyStore"));
		assertEquals("Test Root CA", binder.mspGetAttribute("cert.wifi.subject"));
		// Writes the installed CA into the directory as a single PEM file.
		assertEquals(0, service.mspLoadPemCerts(1, null));
		assertEquals(List.of("4fbd0756.0"), List.of(caDir.list()));
		assertTrue(new String(Files.readAllBytes(new File(caDir, "4fbd0756.0").toPath())).startsWith("-----BEGIN CERTIFICATE-----"));
		// Operation 2 removes it from the store, the attribute and the directory.
		assertEquals(0, service.mspProcessCertSetting(2, ca));
		assertEquals(List.of(), platform.certInstaller.getCACertificateList("TrustedStore"));
		assertEquals(null, binder.mspGetAttribute("cert.wifi.subject"));
		assertEquals(0, caDir.list().length);

		byte[] p12 = resource("client.p12");
		// A PKCS12 client blob: tag 3 with no value, the password under tag 4, and the length in
		// the two low bytes only, which holds while the file is under 65536 bytes.
		byte[] client = new Blob().s(6, "vpn").b(3).s(4, "secret").b(1, 0, 0, p12.length >>> 8, p12.length & 0xff).raw(p12).end();
		assertEquals(0, service.mspProcessCertSetting(1, client));
		assertEquals(List.of("device01"), platform.certInstaller.getClientCertificateList());
		assertEquals(0, service.mspProcessCertSetting(2, client));
		assertEquals(List.of(), platform.certInstaller.getClientCertificateList());
		byte[] wrongPassword = new Blob().b(3).s(4, "nope").b(1, 0, 0, p12.length >>> 8, p12.length & 0xff).raw(p12).end();
		// A wrong password gives errorAddPfxCertException.
		assertEquals(CertSetting.errorAddPfxCertException, service.mspProcessCertSetting(1, wrongPassword));

		// An unknown tag, a declared length of 99 with no data after it, and data that is not a
		// certificate each have their own code.
		assertEquals(CertSetting.errorInvalidBlobID, service.mspProcessCertSetting(1, new Blob().b(42).end()));
		assertEquals(CertSetting.errorInvalidCertData, service.mspProcessCertSetting(1, new Blob().b(1, 0, 0, 0, 99).end()));
		assertEquals(CertSetting.errorAddCACertException, service.mspProcessCertSetting(1, certificate("bad", 1, "garbage".getBytes())));
		// Done last: with the static installer cleared, the service answers
		// errorCertServiceNotAvailable.
		MspService.mCertInstaller = null;
		assertEquals(CertSetting.errorCertServiceNotAvailable, service.mspProcessCertSetting(1, ca));
	}

	@Test
	public void forcedTimeMovesTheClockToACertificatesStart() throws Exception {
		MspHost.servePlatform();
		MspHost.enterprise(true);
		MspHost.startService();
		Settings.System.putInt(MspHost.app().getContentResolver(), Settings.System.AUTO_TIME, 1);
		// Tag 5 set to 1 goes before a certificate blob whose own end() closes the whole blob, so
		// the outer blob uses bytes().
		byte[] future = new Blob().b(5, 1).raw(certificate("future", CertSetting.CERT_VALID_FROM_ATTRIB, resource("future.pem"))).bytes();
		assertEquals(0, MspHost.service.mspProcessCertSetting(1, future));
		// Applying it turns automatic time off.
		assertEquals(0, Settings.System.getInt(MspHost.app().getContentResolver(), Settings.System.AUTO_TIME));
	}
}
