/*
 * Reads a byte blob describing one Wi-Fi profile, builds a WifiConfiguration from it and installs
 * that profile through WifiManager. processBlob is the entry point. It resets the static
 * enterprise fields, turns Wi-Fi on if it is off, and reads tagged records until a 0xFF
 * terminator. It then applies the security settings for the parsed encryption type. For EAP it
 * checks the client certificate with IsCertInKeyStore and hands the configuration to one of the
 * two ConfigureEAP8021X methods, which read the static fields the parse just filled. The result is
 * 0 on success or a negative code on failure.
 */
package com.symbol.msp.service;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WifiSetting {

	/**
	 * Values the WIFI_ENCRYPTION record may carry. WIFI_OPEN is the default when no such record
	 * appears, and any value other than WPA, WPA2, WEP, SHARED or EAP is configured like an open
	 * network.
	 */
	private static final byte WIFI_OPEN = 0x00;
	private static final byte WIFI_SHARED = 0x01;
	private static final byte WIFI_WPA = 0x05;
	private static final byte WIFI_WPA2 = 0x06;
	private static final byte WIFI_WEP = 0x03;
	private static final byte WIFI_EAP = 0x07;

	/**
	 * Tag bytes recognised by processBlob's switch. Each tag is followed either by one value byte
	 * or by a NUL-terminated string.
	 */
	private static final byte WIFI_ENCRYPTION = 0x16;
	private static final byte WIFI_KEY1 = 0x17;
	private static final byte WIFI_KEY2 = 0x18;
	private static final byte WIFI_KEY3 = 0x19;
	private static final byte WIFI_KEY4 = 0x1A;
	private static final byte WIFI_WEPKEY = 0x1B;
	private static final byte WIFI_PASSPHRASE = 0x20;
	private static final byte WIFI_USERNAME = 0x26;
	private static final byte WIFI_PASSWORD = 0x27;
	private static final byte WIFI_AUTHTYPE = 0x21;
	private static final byte WIFI_SERVERCERT = 0x29;
	private static final byte WIFI_USERCERT = 0x23;
	private static final byte WIFI_ANNOID = 0x2b;
	private static final byte WIFI_PHASE2TYPE = 0x2d;
	private static final byte WIFI_HIDESSID = 0x41;

	/**
	 * Values of the WIFI_HIDESSID record. Only these two are compared, and each network type
	 * compares against a different one.
	 */
	private static final int DO_NOT_ALLOW_CONNECT_HIDDEN_SSID_AP = 0;
	private static final int ALLOW_CONNECT_HIDDEN_SSID_AP = 1;

	/**
	 * Field names and a URI prefix used by the pre-API-18 path. The prefix's length is also cut
	 * off privateKey to form the key id.
	 */
	private static final String ENGINE_ID_KEY = "engine_id";
	private static final String ENGINE_ID = "engine";
	private static final String KEYSTORE_URI = "keystore://";
	private static final String PRIVATE_KEY_ID_KEY = "key_id";
	/**
	 * Reflection handles for the certificate-alias setters. They are reassigned only when a
	 * matching method is found, so a previous match survives across calls.
	 */
	private static Class enterpriseConfigClass = null;
	private static Method setCaCertAlias = null;
	private static Method setClientCertAlias = null;

	/**
	 * Names used to find the nested EnterpriseField class and the matching public fields of
	 * WifiConfiguration on older platforms.
	 */
	private static final String INT_ENTERPRISEFIELD_NAME = "android.net.wifi.WifiConfiguration$EnterpriseField";
	private static final String INT_ANONYMOUS_IDENTITY = "anonymous_identity";
	private static final String INT_CA_CERT = "ca_cert";
	private static final String INT_CLIENT_CERT = "client_cert";
	private static final String INT_EAP = "eap";
	private static final String INT_IDENTITY = "identity";
	private static final String INT_PASSWORD = "password";
	private static final String INT_PHASE2 = "phase2";
	private static final String INT_PRIVATE_KEY = "private_key";

	/**
	 * Parsed enterprise settings shared between processBlob and both configure methods.
	 * processBlob resets every one at the start of each call, so no value carries over from an
	 * earlier blob.
	 */
	private static String caCert = "";
	private static String userCert = "";
	private static String privateKey = "";
	private static String anonymousIdentity = "";
	private static String identity = "";
	private static String password = "";
	private static String eapType = "";
	private static String phase2Type = "";
	/**
	 * The raw bytes phase2 and eap drive the API 18+ path; the strings phase2Type and eapType
	 * drive the older path. eap starts as EAP_TLS, so a blob without an auth-type record
	 * configures TLS.
	 */
	private static byte phase2 = 0;
	/**
	 * Null means no user-certificate record was seen. An empty record leaves it as an empty string
	 * instead.
	 */
	private static String aliasForUserCert = null;
	private static byte eap = EapTypeId.EAP_TLS;
	private static String CACertAlias="";

	/**
	 * Applies the enterprise settings through the public WifiEnterpriseConfig API. The eap and
	 * phase2 bytes are mapped to platform constants, and any unmatched byte falls back to NONE.
	 * The result is 0 on every path, because exceptions are only printed.
	 */
	public static int ConfigureEAP8021X_VCGEAPI18(WifiConfiguration wc) {
		int retval = 0;

		wc.status = WifiConfiguration.Status.ENABLED;
		wc.enterpriseConfig.setIdentity(identity);
		wc.enterpriseConfig.setPassword(password);
		wc.enterpriseConfig.setAnonymousIdentity(anonymousIdentity);

		int wifiEnterpriseEapType = WifiEnterpriseConfig.Eap.NONE;

		switch (eap) {
		case EapTypeId.EAP_PEAP:
			wifiEnterpriseEapType = WifiEnterpriseConfig.Eap.PEAP;
			break;
		case EapTypeId.EAP_TLS:
			wifiEnterpriseEapType = WifiEnterpriseConfig.Eap.TLS;
			break;
		case EapTypeId.EAP_TTLS:
			wifiEnterpriseEapType = WifiEnterpriseConfig.Eap.TTLS;
			break;
		default:
			break;
		}
		wc.enterpriseConfig.setEapMethod(wifiEnterpriseEapType);

		int wifiEnterprisePhase2 = WifiEnterpriseConfig.Phase2.NONE;

		switch (phase2) {
		case Phase2AuthId.PHASE2_NONE:
			wifiEnterprisePhase2 = WifiEnterpriseConfig.Phase2.NONE;
			break;
		case Phase2AuthId.PHASE2_PAP:
			wifiEnterprisePhase2 = WifiEnterpriseConfig.Phase2.PAP;
			break;
		case Phase2AuthId.PHASE2_MSCHAP:
			wifiEnterprisePhase2 = WifiEnterpriseConfig.Phase2.MSCHAP;
			break;
		case Phase2AuthId.PHASE2_MSCHAPV2:
			wifiEnterprisePhase2 = WifiEnterpriseConfig.Phase2.MSCHAPV2;
			break;
		case Phase2AuthId.PHASE2_GTC:
			wifiEnterprisePhase2 = WifiEnterpriseConfig.Phase2.GTC;
			break;
		default:
			break;
		}

		wc.enterpriseConfig.setPhase2Method(wifiEnterprisePhase2);
		
		// The alias setters are found by scanning the public methods by name, not called directly.
		// If overloads share a name, the last one scanned wins.
		try {
			enterpriseConfigClass = Class
					.forName("android.net.wifi.WifiEnterpriseConfig");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		for (Method m : enterpriseConfigClass.getMethods()) {
			if (m.getName().equals("setCaCertificateAlias"))
				setCaCertAlias = m;
			if (m.getName().equals("setClientCertificateAlias"))
				setClientCertAlias = m;
		}


		if (setCaCertAlias != null && CACertAlias!=null && !CACertAlias.isEmpty()) {
			try {
				setCaCertAlias.invoke(wc.enterpriseConfig, CACertAlias);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}

		// The user-certificate alias is also passed raw. It is skipped when there was no record
		// (null) or the record was empty.
		if (setClientCertAlias != null && aliasForUserCert!=null && !aliasForUserCert.isEmpty()) {
			try {
				setClientCertAlias.invoke(wc.enterpriseConfig,
						aliasForUserCert);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		return retval;
	}

	/**
	 * Pre-API-18 path: it finds the nested class WifiConfiguration$EnterpriseField and its
	 * setValue method, then invokes setValue on each public WifiConfiguration field whose name
	 * matches a known key. It returns -1 if the class or the method is missing. An exception while
	 * setting values is printed and leaves the result at 0.
	 */
	public static int ConfigureEAP8021X_VCLTAPI18(WifiConfiguration wc) {
		int retval = 0;

		try {
			Method wcefSetValue = null;

			// Get hidden methods
			Class[] wcClasses = WifiConfiguration.class.getClasses();
			Class wcEnterpriseField = null;

			// getClasses yields public member classes, whose names use '$' for nesting, hence the
			// match against that form.
			for (Class wcClass : wcClasses)
				if (wcClass.getName().equals(INT_ENTERPRISEFIELD_NAME)) {
					wcEnterpriseField = wcClass;
					break;
				}

			if (wcEnterpriseField == null)
				retval = -1;
			else {
				// If several methods are named setValue, the last one scanned is kept.
				for (Method m : wcEnterpriseField.getMethods())
					if (m.getName().trim().equals("setValue")) {
						wcefSetValue = m;
					}

				if (wcefSetValue == null)
					retval = -1;
			}

			if (retval == 0) {
				Field[] wcefFields = WifiConfiguration.class.getFields();
				// Loop through all of the fields (EnterpriseFields)
				for (Field wcefField : wcefFields) {
					if (wcefField.getName().equals(INT_ANONYMOUS_IDENTITY))
						wcefSetValue.invoke(wcefField.get(wc), anonymousIdentity);
					else if (wcefField.getName().equals(INT_CA_CERT))
						wcefSetValue.invoke(wcefField.get(wc), caCert);
					else if (wcefField.getName().equals(INT_CLIENT_CERT))
						wcefSetValue.invoke(wcefField.get(wc), userCert);
					else if (wcefField.getName().equals(INT_EAP))
						wcefSetValue.invoke(wcefField.get(wc), eapType);
					else if (wcefField.getName().equals(INT_IDENTITY))
						wcefSetValue.invoke(wcefField.get(wc), identity);
					else if (wcefField.getName().equals(INT_PASSWORD))
						wcefSetValue.invoke(wcefField.get(wc), password);
					else if (wcefField.getName().equals(INT_PHASE2))
						wcefSetValue.invoke(wcefField.get(wc), phase2Type);
					else if (wcefField.getName().equals(INT_PRIVATE_KEY))
						wcefSetValue.invoke(wcefField.get(wc), privateKey);
					else if (wcefField.getName().equals(PRIVATE_KEY_ID_KEY)) {
						if (userCert == null || userCert.isEmpty())
							wcefSetValue.invoke(wcefField.get(wc), "NULL");
						else
							wcefSetValue.invoke(wcefField.get(wc),
									privateKey.substring(KEYSTORE_URI.length()));
					} else if (wcefField.getName().equals(ENGINE_ID)) {
						if (userCert == null || userCert.isEmpty()) {
							// no certification.
							wcefSetValue.invoke(wcefField.get(wc), "0");
						} else {
							// have certification.
							wcefSetValue.invoke(wcefField.get(wc), "1");
						}
					} else if (wcefField.getName().equals(ENGINE_ID_KEY)) {
						// Pairs with the engine flag above: "keystore" when a user certificate is
						// present, otherwise "NULL".
						if (userCert == null || userCert.isEmpty())
							wcefSetValue.invoke(wcefField.get(wc), "NULL");
						else
							wcefSetValue.invoke(wcefField.get(wc), "keystore");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}

	/**
	 * Return codes: 0 success, -101 when Wi-Fi could not be switched on, -102 when the client
	 * certificate alias is not found, and -1 for a malformed blob or a failed add or enable call.
	 */
	public static int processBlob(byte[] blob) {
		int retval = 0;
		int indexBlob = 0;

		WifiConfiguration wc = new WifiConfiguration();

		String essid = "";
		// This is true unless the blob sends a zero byte. When true, other saved networks are
		// disabled and enableNetwork is told to disable others.
		boolean disableProfiles = true;
		// -1 marks that no hidden-SSID record was read. It equals neither 0 nor 1, which matters
		// for the EAP rule below.
		int allowConWithAPHidingSSID = -1;

		byte encryption = WIFI_OPEN;

		// A 1-based index; it is converted to the 0-based wepTxKeyIndex.
		byte wepIndex = 1;
		String wep1 = null;
		String wep2 = null;
		String wep3 = null;
		String wep4 = null;

		String passphrase = "";

		// Resets the static state so that each blob starts from the same defaults.
		enterpriseConfigClass = null;
		caCert = "";
		userCert = "";
		privateKey = "";
		anonymousIdentity = "";
		identity = "";
		password = "";
		eapType = "";
		phase2Type = "";
		phase2 = 0;
		aliasForUserCert = null;
		eap = EapTypeId.EAP_TLS;
		CACertAlias="";

		WifiManager wifiManager = (WifiManager) MspService.appContext
				.getSystemService(Context.WIFI_SERVICE);
		boolean WiFiEnabled;

		// If the radio was off and the enable request is accepted, the thread blocks for 10
		// seconds before parsing. A refused request yields -101 and skips everything else.
		if (wifiManager.isWifiEnabled() == false) {
			WiFiEnabled = wifiManager.setWifiEnabled(true);
			if (WiFiEnabled) {
				SystemClock.sleep(10000);
			} else {
				retval = -101;
			}
		}

		if (retval == 0) {
			// Each record is one tag byte followed by its value. The loop stops at the 0xFF
			// terminator, at the first error, or when fewer than two bytes remain, since a tag
			// needs a value after it.
			while (retval == 0 && indexBlob < blob.length - 1
					&& blob[indexBlob] != (byte) 0xFF) {
				// The tag is consumed here, so every case starts with indexBlob on the value.
				switch (blob[indexBlob++]) {
				// Zero bytes between records are padding and are skipped.
				case 0x00:
					break;

				// The profile name is read up to its NUL and discarded.
				case BlobId.WLAN_PROFILE:
					while (indexBlob < blob.length && blob[indexBlob] != 0)
						indexBlob++;

					indexBlob++;
					break;

				case BlobId.WLAN_ESSID:
					StringBuffer essidSB = new StringBuffer();

					// String values are copied byte by byte as chars up to the NUL, and then the
					// NUL is stepped over. If no NUL is found, indexBlob ends at length+1 and the
					// terminator check later yields -1.
					while (indexBlob < blob.length && blob[indexBlob] != 0) {
						essidSB.append((char) blob[indexBlob]);
						indexBlob++;
					}

					indexBlob++;

					essid = essidSB.toString();

					break;
				case BlobId.WLAN_DISABLE_PROFILES:
					// Any nonzero byte counts as true.
					disableProfiles = blob[indexBlob++] == 0 ? false : true;
					break;

				case 0x04: // HIDDEN SCAN, single byte value is skipped
					indexBlob++;
					break;
					
				case WIFI_HIDESSID:
					// The byte is stored signed, so values other than 0 or 1 match neither
					// constant.
					allowConWithAPHidingSSID = blob[indexBlob++];
					break;

				case WIFI_AUTHTYPE: {
					// One byte sets both the raw eap for API 18+ and the eapType string for the
					// older path. An unknown byte sets -1, which ends the loop at its next test.
					eap = blob[indexBlob++];

					if (eap == EapTypeId.EAP_PEAP) {
						eapType = "PEAP";
					} else if (eap == EapTypeId.EAP_TLS) {
						eapType = "TLS";
					} else if (eap == EapTypeId.EAP_TTLS) {
						eapType = "TTLS";
					} else {
						retval = -1;
					}
				}
					break;

				case WIFI_ANNOID: {
					StringBuffer annoSB = new StringBuffer();

					while (indexBlob < blob.length && blob[indexBlob] != '\0') {
						annoSB.append((char) blob[indexBlob]);
						indexBlob++;
					}

					indexBlob++;

					anonymousIdentity = annoSB.toString();
					break;
				}

				case WIFI_PHASE2TYPE:
					// PHASE2_NONE maps to an empty string, so no phase-2 value is written on the
					// older path.
					phase2 = blob[indexBlob++];

					if (phase2 == Phase2AuthId.PHASE2_NONE)
						phase2Type = "";
					else if (phase2 == Phase2AuthId.PHASE2_PAP)
						phase2Type = "auth=PAP";
					else if (phase2 == Phase2AuthId.PHASE2_MSCHAP)
						phase2Type = "auth=MSCHAP";
					else if (phase2 == Phase2AuthId.PHASE2_MSCHAPV2)
						phase2Type = "auth=MSCHAPV2";
					else if (phase2 == Phase2AuthId.PHASE2_GTC)
						phase2Type = "auth=GTC";
					else
						retval = -1;
					break;

				case WIFI_SERVERCERT: {
					StringBuffer serverCertSB = new StringBuffer();

					while (indexBlob < blob.length && blob[indexBlob] != '\0') {
						serverCertSB.append((char) blob[indexBlob]);
						indexBlob++;
					}

					indexBlob++;

					CACertAlias = serverCertSB.toString();

					if (CACertAlias != null && !CACertAlias.isEmpty()) {
						caCert = KEYSTORE_URI
								+ "CACERT_" + serverCertSB.toString();
					}else{
						caCert="";
					}
					
				}

					break;
					
				case WIFI_USERCERT: {
					StringBuffer userCertSB = new StringBuffer();

					while (indexBlob < blob.length && blob[indexBlob] != '\0') {
						userCertSB.append((char) blob[indexBlob]);
						indexBlob++;
					}

					indexBlob++;

					aliasForUserCert = userCertSB.toString();

					if (aliasForUserCert != null && !aliasForUserCert.isEmpty()) {
						userCert = KEYSTORE_URI
								+ "USRCERT_" + userCertSB.toString();
						privateKey = KEYSTORE_URI
								+ "USRPKEY_" + userCertSB.toString();
					} else {
						userCert = "";
						privateKey = "";
					}
				}
					break;

				case WIFI_USERNAME:
					StringBuffer usernameSB = new StringBuffer();

					while (indexBlob < blob.length && blob[indexBlob] != '\0') {
						usernameSB.append((char) blob[indexBlob]);
						indexBlob++;
					}

					indexBlob++;

					identity = usernameSB.toString();
					break;

				case WIFI_KEY1: {
					StringBuffer key1SB = new StringBuffer();

					while (indexBlob < blob.length && blob[indexBlob] != '\0') {
						key1SB.append((char) blob[indexBlob]);
						indexBlob++;
					}

					indexBlob++;

					// WEP keys are stored as given; slots without a record stay null.
					wep1 = key1SB.toString();
				}
					break;

				case WIFI_KEY2: {
					StringBuffer key2SB = new StringBuffer();

					while (indexBlob < blob.length && blob[indexBlob] != 0) {
						key2SB.append((char) blob[indexBlob]);
						indexBlob++;
					}

					indexBlob++;

					wep2 = key2SB.toString();
				}
					break;

				case WIFI_KEY3: {
					StringBuffer key3SB = new StringBuffer();

					while (indexBlob < blob.length && blob[indexBlob] != '\0') {
						key3SB.append((char) blob[indexBlob]);
						indexBlob++;
					}

					indexBlob++;

					wep3 = key3SB.toString();
				}
					break;

				case WIFI_KEY4: {
					StringBuffer key4SB = new StringBuffer();

					while (indexBlob < blob.length && blob[indexBlob] != '\0') {
						key4SB.append((char) blob[indexBlob]);
						indexBlob++;
					}

					indexBlob++;

					wep4 = key4SB.toString();
				}
					break;

				case WIFI_WEPKEY: {
					// For example, a value of 2 later becomes wepTxKeyIndex 1.
					wepIndex = blob[indexBlob++];
				}
					break;

				case WIFI_PASSWORD: {
					StringBuffer passwordSB = new StringBuffer();

					while (indexBlob < blob.length && blob[indexBlob] != 0) {
						passwordSB.append((char) blob[indexBlob]);
						indexBlob++;
					}

					indexBlob++;

					password = passwordSB.toString();
				}
					break;

				// If the record repeats, the last value wins. It picks the security branch applied
				// after parsing.
				case WIFI_ENCRYPTION: {
					encryption = blob[indexBlob++];
				}
					break;

				case WIFI_PASSPHRASE: {
					StringBuffer passphraseSB = new StringBuffer();

					while (indexBlob < blob.length && blob[indexBlob] != '\0') {
						passphraseSB.append((char) blob[indexBlob]);
						indexBlob++;
					}

					indexBlob++;

					passphrase = passphraseSB.toString();
				}
					break;

				// An unknown tag aborts parsing, because its value length cannot be known and so
				// it cannot be skipped.
				default:
					retval = -1;
					break;
				} // switch

			} // while

			// For example, {WIFI_ENCRYPTION, WIFI_WPA, 0xFF} has length 3. The tag moves indexBlob
			// to 1, the value moves it to 2, and the loop ends since 2 < 2 fails. blob[2] is 0xFF,
			// so the result stays 0.
			if (retval == 0 && (indexBlob >= blob.length
					|| blob[indexBlob] != (byte) 0xFF))
				retval = -1;
		}

		if (retval == 0) {
			// WifiConfiguration takes ASCII SSIDs and passphrases wrapped in double quotes.
			wc.SSID = "\"" + essid + "\"";
			// Hidden-SSID is enabled only for an explicit 1 here; the EAP branch replaces this
			// with its own rule.
			wc.hiddenSSID = (allowConWithAPHidingSSID == ALLOW_CONNECT_HIDDEN_SSID_AP);
			wc.priority = 1;

			// WPA and WPA2 get identical settings.
			if ((encryption == WifiSetting.WIFI_WPA)
					|| (encryption == WifiSetting.WIFI_WPA2)) {
				wc.allowedKeyManagement.set(KeyMgmt.WPA_PSK); // WPA_PSK = 1;
				wc.allowedGroupCiphers.set(GroupCipher.CCMP); // CCMP = 3;
				wc.allowedGroupCiphers.set(GroupCipher.TKIP); // TKIP = 2;
				wc.allowedGroupCiphers.set(GroupCipher.WEP104); // WEP104 = 1;
				wc.allowedGroupCiphers.set(GroupCipher.WEP40); // WEP40 = 0;
				wc.allowedPairwiseCiphers.set(PairwiseCipher.CCMP); // CCMP = 2;
				wc.allowedPairwiseCiphers.set(PairwiseCipher.TKIP); // TKIP = 1;
				wc.allowedProtocols.set(Protocol.WPA); // WPA = 0;
				wc.allowedProtocols.set(Protocol.RSN); // RSN = 1;
				wc.preSharedKey = "\"" + passphrase + "\"";

			} else if ((encryption == WifiSetting.WIFI_WEP)
					|| (encryption == WifiSetting.WIFI_SHARED)) {
				// Both WEP values and SHARED take this branch. Key slots 0-3 come from the
				// KEY1-KEY4 records.
				wc.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN); // OPEN = 0;
				wc.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED); // SHARED =
																	// 1;

				wc.allowedGroupCiphers.set(GroupCipher.CCMP); // CCMP = 3;
				wc.allowedGroupCiphers.set(GroupCipher.TKIP); // TKIP = 2;
				wc.allowedGroupCiphers.set(GroupCipher.WEP40); // WEP40 = 0;
				wc.allowedGroupCiphers.set(GroupCipher.WEP104); // WEP104 = 1;

				wc.allowedKeyManagement.set(KeyMgmt.NONE); // NONE = 0;

				wc.allowedPairwiseCiphers.set(PairwiseCipher.CCMP); // CCMP = 2;
				wc.allowedPairwiseCiphers.set(PairwiseCipher.TKIP); // TKIP = 1;

				wc.allowedProtocols.set(Protocol.WPA); // WPA = 0;
				wc.allowedProtocols.set(Protocol.RSN); // RSN = 1;

				wc.wepKeys[0] = wep1;
				wc.wepKeys[1] = wep2;
				wc.wepKeys[2] = wep3;
				wc.wepKeys[3] = wep4;

				// With no WIFI_WEPKEY record, wepIndex stays 1, so key slot 0 is used for sending.
				wc.wepTxKeyIndex = wepIndex - 1;
			} else if (encryption == WifiSetting.WIFI_EAP) {
				try {
					boolean certIsInKeyStore;

					// With no client certificate there is nothing to look up, so the check passes.
					if (aliasForUserCert == null || aliasForUserCert.isEmpty()) {
						// no client's certification
						certIsInKeyStore = true;
					} else {
						certIsInKeyStore = IsCertInKeyStore(aliasForUserCert);
					}

					if (certIsInKeyStore) {
						// Under EAP the SSID is hidden unless the record explicitly sent 0, so a
						// missing record (-1) gives true.
						wc.hiddenSSID = (allowConWithAPHidingSSID != DO_NOT_ALLOW_CONNECT_HIDDEN_SSID_AP);

						wc.allowedKeyManagement.clear();
						wc.allowedKeyManagement.set(KeyMgmt.WPA_EAP); // WPA_EAP
																		// = 2;
						wc.allowedKeyManagement.set(KeyMgmt.IEEE8021X); // IEEE8021X
																		// = 3;

						wc.allowedGroupCiphers.clear();
						wc.allowedGroupCiphers.set(GroupCipher.CCMP); // CCMP =
																		// 3;
						wc.allowedGroupCiphers.set(GroupCipher.TKIP); // TKIP =
																		// 2;
						wc.allowedGroupCiphers.set(GroupCipher.WEP40); // WEP40
																		// = 0;
						wc.allowedGroupCiphers.set(GroupCipher.WEP104); // WEP104
																		// = 1;

						wc.allowedPairwiseCiphers.clear();
						wc.allowedPairwiseCiphers.set(PairwiseCipher.CCMP); // CCMP
																			// =
																			// 2;
						wc.allowedPairwiseCiphers.set(PairwiseCipher.TKIP); // TKIP
																			// =
																			// 1;

						wc.allowedProtocols.clear();
						wc.allowedProtocols.set(Protocol.WPA); // WPA = 0;
						wc.allowedProtocols.set(Protocol.RSN); // RSN = 1;

						// API 18 added the public WifiEnterpriseConfig. Older platforms need the
						// reflective EnterpriseField path.
						if (Build.VERSION.SDK_INT >= 18) {
							retval = ConfigureEAP8021X_VCGEAPI18(wc);
						} else {
							retval = ConfigureEAP8021X_VCLTAPI18(wc);
						}

					} else {
						// can not find cert in Android KeyStore.
						retval = -102;
					}
				} catch (Exception e) {
					// An exception here is printed and leaves retval unchanged, so the profile is
					// still added.
					e.printStackTrace();
				}

			} else {
				// Open network: key management NONE, with no key or passphrase.
				wc.allowedGroupCiphers.set(GroupCipher.CCMP); // CCMP = 3;
				wc.allowedGroupCiphers.set(GroupCipher.TKIP); // TKIP = 2;
				wc.allowedGroupCiphers.set(GroupCipher.WEP40); // WEP40 = 0;
				wc.allowedGroupCiphers.set(GroupCipher.WEP104); // WEP104 = 1;

				wc.allowedKeyManagement.set(KeyMgmt.NONE); // NONE = 0;

				wc.allowedGroupCiphers.set(GroupCipher.CCMP); // CCMP = 3;
				wc.allowedPairwiseCiphers.set(PairwiseCipher.TKIP); // TKIP = 1;

				wc.allowedProtocols.set(Protocol.WPA); // WPA = 0;
				wc.allowedProtocols.set(Protocol.RSN); // RSN = 1;
			}

			if (retval == 0) {
				List<WifiConfiguration> networkList = MspService.wifiManager
						.getConfiguredNetworks();

				// Networks are scanned in list order. Each one before the first same-SSID match is
				// disabled when disableProfiles is set. That match is removed so that the new
				// profile replaces it, and the scan stops there.
				if (networkList != null && !networkList.isEmpty()) {
					for (WifiConfiguration network : networkList) {
						if (network.SSID.equals(wc.SSID)) {
							// just last one will takes effect.
							// we remove the WifiConfiguration, and then add
							// follows.
							MspService.wifiManager
									.removeNetwork(network.networkId);
							break;
						} else if (disableProfiles) {
							MspService.wifiManager
									.disableNetwork(network.networkId);
						}
					}
				}

				// addNetwork returns -1 on failure, which is mapped to -1 here.
				int netId = MspService.wifiManager.addNetwork(wc);

				if (netId != -1) {
					boolean connected = MspService.wifiManager.enableNetwork(
							netId, disableProfiles);

					if (connected) {
						// After a successful enable the thread blocks for 3 seconds before saving.
						SystemClock.sleep(3000);
					} else {
						retval = -1;
					}
				} else {
					retval = -1;
				}

				// The configuration is saved whether or not adding or enabling succeeded.
				MspService.wifiManager.saveConfiguration();
			}
		}

		return retval;
	}

	/**
	 * When MspService.isEnterprise() returns 0, every alias counts as present. Otherwise the alias
	 * must exactly match an entry in the installer's client certificate list. An exception leaves
	 * the result false.
	 */
	public static boolean IsCertInKeyStore(String userCertAlias) {
		boolean certIsInKeystore = false;
		try {
			if (MspService.isEnterprise() != 0) {
				List<String> aliasesInKeystore = MspService.mCertInstaller
						.getClientCertificateList();
				if (aliasesInKeystore != null && !aliasesInKeystore.isEmpty()) {
					for (String alias : aliasesInKeystore) {
						if (alias.equals(userCertAlias)) {
							certIsInKeystore = true;
							break;
						}
					}
				}
			} else {
				certIsInKeystore = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return certIsInKeystore;
	}
}
