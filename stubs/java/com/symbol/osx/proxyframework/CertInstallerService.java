/* Stand-in for a service of the device platform, with its state in memory: only the members that this app calls. */
package com.symbol.osx.proxyframework;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CertInstallerService extends ICertInstallerService.Stub {
	final Map<String, Map<String, Certificate>> caCertificates = new LinkedHashMap<>();
	final Map<String, Certificate> clientCertificates = new LinkedHashMap<>();
	final Map<String, Key> privateKeys = new LinkedHashMap<>();
	String keyStorePassword;

	Map<String, Certificate> store(String store) {
		return caCertificates.computeIfAbsent(store, k -> new LinkedHashMap<>());
	}

	public synchronized List<String> getCACertificateList(String store) {
		return new ArrayList<>(store(store).keySet());
	}

	/** The certificate in PEM form, or null. */
	public synchronized byte[] getCACertificateInfo(String alias, String store) {
		try {
			Certificate c = store(store).get(alias);
			return c == null ? null : ("-----BEGIN CERTIFICATE-----\n" + Base64.encodeToString(c.getEncoded(), Base64.DEFAULT)
					+ "-----END CERTIFICATE-----\n").getBytes("US-ASCII");
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized void setAndroidKeyStorePassword(String password) {
		keyStorePassword = password;
	}

	public synchronized boolean installCACertificate(String alias, byte[] certificate, String store) {
		try {
			store(store).put(alias, CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(certificate)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public synchronized boolean removeCACertificate(String alias, String store) {
		return store(store).remove(alias) != null;
	}

	KeyStore load(byte[] keystore, String password, String type) throws Exception {
		KeyStore ks = KeyStore.getInstance(type);
		ks.load(new ByteArrayInputStream(keystore), password.toCharArray());
		return ks;
	}

	/** Takes each certificate of the keystore under its alias; answers how many, or -1. */
	public synchronized int installClientCertificatesFromKeyStore(byte[] keystore, String password, String type) {
		try {
			KeyStore ks = load(keystore, password, type);
			int n = 0;
			for (String alias : Collections.list(ks.aliases())) {
				if (ks.getCertificate(alias) != null) {
					clientCertificates.put(alias, ks.getCertificate(alias));
					n++;
				}
			}
			return n;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Takes each private key of the keystore under its alias; answers how many, or -1. */
	public synchronized int installPrivateKeysFromKeyStore(byte[] keystore, String password, String type) {
		try {
			KeyStore ks = load(keystore, password, type);
			int n = 0;
			for (String alias : Collections.list(ks.aliases())) {
				if (ks.isKeyEntry(alias)) {
					privateKeys.put(alias, ks.getKey(alias, password.toCharArray()));
					n++;
				}
			}
			return n;
		} catch (Exception e) {
			return -1;
		}
	}

	public synchronized boolean removeClientCertificate(String alias) {
		return clientCertificates.remove(alias) != null;
	}

	public synchronized boolean removePrivateKey(String alias) {
		return privateKeys.remove(alias) != null;
	}

	public synchronized List<String> getClientCertificateList() {
		return new ArrayList<>(clientCertificates.keySet());
	}
}
