/*
 * Parses a tagged settings blob that installs or removes certificates and then publishes chosen
 * certificate fields as named attributes. processBlob walks the records and fills static fields:
 * password, name, force-time flag, attribute slots and server data. A client-certificate
 * server-data record or a root record then triggers ApplyCert. ApplyCert sends PKCS#12 client
 * bundles to addPfx and X.509 CA certificates to addCert, both working through
 * MspService.mCertInstaller, and then writes attribute values through MspService's attribute
 * calls. The parse and apply steps share state only through the static fields, which Clear resets
 * after each apply.
 */
package com.symbol.msp.service;

import android.os.RemoteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

public class CertSetting {
	/**
	 * Store type names handed to the installer; a CA certificate is installed into and removed
	 * from both stores.
	 */
	public static final String CERT_KEYSTORE_TYPE = "KeyStore";
	public static final String CERT_TRUSTEDKEYSTORE_TYPE = "TrustedStore";
	public static final String CERT_PKCS12_TYPE = "PKCS12";
	public static final String CERT_X509_CN = "CN";
	public static final String CERT_X509_INSTANCE = "X509";
	/**
	 * Codes compared with CertificateAttribute.AttributeId in RetrieveCertAttributes to choose
	 * which certificate field fills a slot.
	 */
	public static final byte CERT_SUBJECT_ATTRIB = 1;
	public static final byte CERT_ISSUER_ATTRIB = 2;
	public static final byte CERT_VALID_TO_ATTRIB = 3;
	public static final byte CERT_VALID_FROM_ATTRIB = 4;
	public static final byte CERT_SERIAL_NUMBER_ATTRIB = 5;
	public static final byte CERT_VERSION_NUMBER_ATTRIB = 6;
	public static final String COMMON_NAME_NOT_FOUND = "COMMON_NAME_NOT_FOUND";
	public static final String INVALID_ATTRIB_NAME = "INVALID_ATTRIB_NAME";
	public static final int MAX_SUBGROUP_VALUE_SIZE = 256;

	/**
	 * Negative result codes returned by processBlob, ApplyCert, addCert and addPfx; 0 means
	 * success.
	 */
	public static final int errorInvalidBlobID = -101;
	public static final int errorInvalidCertData = -102;
	public static final int errorAddCACertInstall = -103;
	public static final int errorInvalidCAAlias = -104;
	public static final int errorCertServiceNotAvailable = -105;
	public static final int errorRemoveCACertfailed = -106;
	public static final int errorAddPfxCertInstall = -107;
	public static final int errorInvalidPfxAlias = -108;
	public static final int errorRemovePfxCert = -109;
	public static final int errorAddPfxCertException = -110;
	public static final int errorAddCACertException = -111;
	public static final int errorAddCertException = -112;

	/**
	 * Raw certificate bytes from the latest server-data record, read by addCert and addPfx; Clear
	 * zeroes its contents but keeps the array.
	 */
	private static byte certServerData[];

	/**
	 * Number of attribute slots; an attribute-name record beyond this count stops parsing with
	 * MAX_ATTRIBUTES_ERR.
	 */
	private static byte MaxCertAttributes = 30;
	private static CertificateAttribute CertAttributes[] = null;
	private static String certPassWord = "";
	private static boolean clientCertificate = false;
	private static byte forceTime = 0;
	private static byte rootCertificate = 0;
	private static String certName = "";

	/**
	 * Allocates the slot array on first use, then resets everything through Clear, which relies on
	 * that array already existing.
	 */
	public static void InitializeAttributes() {
		int Index;
		if (CertAttributes == null) {
			CertAttributes = new CertificateAttribute[MaxCertAttributes];
			for (Index = 0; Index < MaxCertAttributes; Index++) {
				CertAttributes[Index] = new CertificateAttribute();
			}
		}
		Clear();
	}

	/**
	 * Resets every slot and the per-certificate fields so the next certificate in a blob starts
	 * with no password, name, force time or attributes.
	 */
	public static void Clear() {
		int Index, nIndex;

		for (Index = 0; Index < MaxCertAttributes; Index++) {
			CertAttributes[Index].AttributeId = 0;
			CertAttributes[Index].szAttributeSubId = "";
			CertAttributes[Index].szAttributeValue = "";
			CertAttributes[Index].szAttributeName = "";
		}
		if (certServerData != null) {
			for (nIndex = 0; nIndex < certServerData.length; nIndex++) {
				certServerData[nIndex] = 0;
			}
		}
		clientCertificate = false;
		rootCertificate = 0;
		certPassWord = "";
		certName = "";
		forceTime = 0;

	}

	/**
	 * Returns 0 when every record was handled, otherwise the first nonzero code, which also ends
	 * the loop; settingOperation 1 means install and any other value means remove.
	 */
	public static int processBlob(byte[] blob, int settingOperation)
			throws IOException {
		int retval = 0, nIndex;
		int indexBlob = 0;
		// Index of the last filled attribute slot, -1 when there is none; it is incremented just
		// before ApplyCert to turn it into a count, e.g. two name records leave 1, giving a count
		// of 2.
		byte NoCertAttributes = -1, id;
		boolean settingsDone = false;
		boolean bAdd = false;
		int CertServerDataLen;
		StringBuffer pswdKeyStoreBuffer, AttribSubIdBuffer, AttribNameBuffer, CertPassWordBuffer, CertNameBuffer;

		try {
			InitializeAttributes();

			if (settingOperation == 1) {
				bAdd = true;
			}
			// Each record is a one-byte tag followed by tag-specific data; a tag byte of -1 (0xFF)
			// ends the blob, as does an END_CONTENT record or an error.
			while ((blob[indexBlob] != -1) && (retval == 0)
					&& (settingsDone == false)) {
				id = blob[indexBlob++];
				switch (id) {
				// Tag 0 does nothing; it also consumes the zero terminator that attribute-name and
				// sub-code records leave unread.
				case 0:
					break;
				case BlobId.CERTIFICATE_SERVER_DATA_ID:
					int SecondByte = 0;
					int ThirdByte = 0;
					int FourthByte = 0;
					int FifthByte = 0;
					// The payload length is a 4-byte big-endian integer, e.g. 00 00 01 00 gives
					// 256.
					SecondByte = ((blob[indexBlob] & 0xff) << 24);
					indexBlob++;
					ThirdByte = ((blob[indexBlob] & 0xff) << 16);
					indexBlob++;
					FourthByte = ((blob[indexBlob] & 0xff) << 8);
					indexBlob++;
					FifthByte = (blob[indexBlob] & 0xff);
					indexBlob++;
					CertServerDataLen = SecondByte | ThirdByte | FourthByte
							| FifthByte;

					// A length with the top bit set comes out negative, and one larger than the
					// bytes left would read past the blob; both are rejected.
					if (CertServerDataLen < 0
							|| CertServerDataLen > blob.length - indexBlob) {
						retval = errorInvalidCertData;
						break;
					}

					certServerData = new byte[CertServerDataLen];

					if (certServerData != null) {
						for (nIndex = 0; nIndex < CertServerDataLen; nIndex++) {
							certServerData[nIndex] = blob[indexBlob];
							indexBlob++;
						}
					} else {
						retval = -2;
						break;
					}

					// A client certificate is applied as soon as its data arrives, so its
					// CLIENT_DATA, password, name, force-time and attribute records must come
					// before it; a CA certificate waits for the root record instead.
					if ((retval == 0)
							&& (clientCertificate == true)) {
						NoCertAttributes++;
						retval = ApplyCert(forceTime, bAdd, NoCertAttributes);
						NoCertAttributes = -1;
						Clear();
					}
					break;
				case BlobId.CERTIFICATE_ROOT_ID:
					// Cert Type
					rootCertificate = blob[indexBlob];
					indexBlob++;
					NoCertAttributes++;

					retval = ApplyCert(forceTime, bAdd, NoCertAttributes);
					NoCertAttributes = -1;
					Clear();

					break;
				case BlobId.CERTIFICATE_CLIENT_DATA_ID:
					// Only marks the next server-data record as a PKCS#12 client bundle, which
					// changes the branch ApplyCert takes.
					clientCertificate = true;
					break;
				case BlobId.CERTIFICATE_PASSWORD_ID:
					CertPassWordBuffer = new StringBuffer();
					// Strings are zero-terminated and each byte becomes one char; the following
					// increment steps past the terminator.
					while ((id = blob[indexBlob]) != 0) {
						CertPassWordBuffer.append((char) id);
						indexBlob++;
					}
					indexBlob++;
					certPassWord = CertPassWordBuffer.toString();
					break;
				case BlobId.CERTIFICATE_FORCE_TIME_ID:
					forceTime = blob[indexBlob];
					indexBlob++;
					break;
				case BlobId.CERTIFICATE_NAME_ID:
					CertNameBuffer = new StringBuffer();
					while ((id = blob[indexBlob]) != 0) {
						CertNameBuffer.append((char) id);
						indexBlob++;
					}
					indexBlob++;
					certName = CertNameBuffer.toString();
					break;
				case BlobId.CERTIFICATE_ATTRIB_NAME_ID:
					NoCertAttributes++;
					// At most MaxCertAttributes (30) names fit; the 31st makes processBlob fail
					// with MAX_ATTRIBUTES_ERR.
					if (NoCertAttributes < MaxCertAttributes) {
						AttribNameBuffer = new StringBuffer();
						// Unlike the password and name cases, the terminator is left unread here
						// and is consumed on the next pass as tag 0.
						while ((id = blob[indexBlob]) != 0) {
							AttribNameBuffer.append((char) id);
							indexBlob++;
						}
						CertAttributes[NoCertAttributes].szAttributeName = AttribNameBuffer
								.toString();
					} else {
						retval = ABErrors.MAX_ATTRIBUTES_ERR;
					}

					break;
				case BlobId.CERTIFICATE_ATTRIB_CODE_ID:
					// Code and sub-code records fill the slot opened by the most recent name
					// record, so they must follow it.
					CertAttributes[NoCertAttributes].AttributeId = blob[indexBlob];
					indexBlob++;
					break;
				case BlobId.CERTIFICATE_ATTRIB_SUB_CODE_ID:
					AttribSubIdBuffer = new StringBuffer();
					while ((id = blob[indexBlob]) != 0) {
						AttribSubIdBuffer.append((char) id);
						indexBlob++;
					}
					CertAttributes[NoCertAttributes].szAttributeSubId = AttribSubIdBuffer
							.toString();
					break;
				case BlobId.CERTIFICATE_UNLOCK_KEYSTORE_PSWD:
					pswdKeyStoreBuffer = new StringBuffer();
					while ((id = blob[indexBlob]) != 0) {
						pswdKeyStoreBuffer.append((char) id);
						indexBlob++;
					}
					indexBlob++;
					String keystorePassword = pswdKeyStoreBuffer.toString();
					// The keystore password goes straight to the installer and is not kept in
					// static state, so Clear does not reset it.
					if (keystorePassword != null) {
						MspService.mCertInstaller
								.setAndroidKeyStorePassword(keystorePassword);
					}
					break;
				case BlobId.SETTINGS_VERSION_ID:
					// The version record carries one byte, which is skipped unread.
					indexBlob++;

					break;
				case BlobId.END_CONTENT_ID:
					settingsDone = true;
					break;
				default:
					retval = errorInvalidBlobID;
					break;
				}

			}
		}

		catch (RemoteException e) {
			// Only RemoteException is caught here; the method then returns whatever code was set
			// before it.
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * Installs or removes the buffered certificate, then rebuilds the attribute class named after
	 * certName; empty server data gives errorInvalidCertData, and on an add the last
	 * jniSetAttribute result replaces the install result.
	 */
	public static int ApplyCert(byte forceTime, boolean bAdd,
			int numberOfCertAttributes) {

		int applyResult = 0, attributeIndex = 0;
		String certClass;

		try {

			applyResult = errorInvalidCertData;
			if (certServerData.length != 0) {

				if (clientCertificate == true) {
					applyResult = addPfx(forceTime, bAdd,
							numberOfCertAttributes);
				} else {
					applyResult = addCert(forceTime, bAdd,
							numberOfCertAttributes);
				}
			}

			// Attributes live under "cert.<certName>"; the whole class is killed first, even on
			// removal, so an add leaves only fresh values, e.g. name "wifi" and attribute "issuer"
			// give "cert.wifi.issuer".
			if (!certName.isEmpty()) {

				// kill attributes for specific profile
				certClass = "cert." + certName;

				MspService.jniKillAttributeClass(certClass);
				// Values are written only after a successful add; each slot's value was filled by
				// RetrieveCertAttributes during addCert or addPfx.
				if (applyResult == 0 && bAdd && numberOfCertAttributes != 0) {
					for (attributeIndex = 0; attributeIndex < numberOfCertAttributes; attributeIndex++) {
						certClass = "cert." + certName + "."
								+ CertAttributes[attributeIndex].szAttributeName;
						applyResult = MspService
								.jniSetAttribute(
										certClass,
										CertAttributes[attributeIndex].szAttributeValue);

					}
				}
			}

		} catch (Exception e) {
			// Any exception that escapes, such as one from a null certServerData, becomes
			// errorAddCertException.
			applyResult = errorAddCertException;
		}

		return applyResult;
	}

	/**
	 * Handles an X.509 CA certificate, using its subject CN as the alias; an install or removal
	 * succeeds only when both the trusted store and the keystore accept it.
	 */
	public static int addCert(byte forceTime, boolean bAdd,
			int numberOfCertAttributes) throws CertificateException {
		X509Certificate x509RootCertificate;
		int addCertResult;
		boolean certTrustedInstallResult;
		boolean certKeystoreInstallResult;
		try {
			addCertResult = 0;
			ByteArrayInputStream byteStreamRootCertData = new ByteArrayInputStream(
					certServerData);

			if (bAdd) {
				CertificateFactory certFactory = CertificateFactory
						.getInstance(CERT_X509_INSTANCE);
				x509RootCertificate = (X509Certificate) certFactory
						.generateCertificate(byteStreamRootCertData);
				String mspAlias = GetSubjectsCN(x509RootCertificate);
				if (mspAlias != null && !mspAlias.isEmpty()
						&& MspService.mCertInstaller != null) {

					// With forceTime set, the clock is moved forward to the certificate's start
					// date before installing if it is currently earlier.
					forceTimeForCert(x509RootCertificate, forceTime);
					certTrustedInstallResult = MspService.mCertInstaller
							.installCACertificate(mspAlias, certServerData,
									CERT_TRUSTEDKEYSTORE_TYPE);

					certKeystoreInstallResult = MspService.mCertInstaller
							.installCACertificate(mspAlias, certServerData,
									CERT_KEYSTORE_TYPE);

					// Attributes are read only after both installs succeed, and only when a name
					// and at least one attribute were given.
					if (certTrustedInstallResult == true
							&& certKeystoreInstallResult == true) {
						if (numberOfCertAttributes != 0
								&& !certName.isEmpty()) {
							RetrieveCertAttributes(x509RootCertificate,
									numberOfCertAttributes);
						}
					} else {
						addCertResult = errorAddCACertInstall;
					}

				} else if (mspAlias != null && !mspAlias.isEmpty()) {
					// A usable CN with no installer reports the service as unavailable; a missing
					// or empty CN reports an invalid alias whether or not the installer exists.
					addCertResult = errorCertServiceNotAvailable;
				} else {
					addCertResult = errorInvalidCAAlias;
				}
			} else {
				// Removal still parses the certificate because the alias is its subject CN.
				CertificateFactory certFactory = CertificateFactory
						.getInstance(CERT_X509_INSTANCE);
				x509RootCertificate = (X509Certificate) certFactory
						.generateCertificate(byteStreamRootCertData);
				String mspAlias = GetSubjectsCN(x509RootCertificate);

				if (mspAlias != null && !mspAlias.isEmpty()
						&& MspService.mCertInstaller != null) {

					certTrustedInstallResult = MspService.mCertInstaller
							.removeCACertificate(mspAlias,
									CERT_TRUSTEDKEYSTORE_TYPE);

					certKeystoreInstallResult = MspService.mCertInstaller
							.removeCACertificate(mspAlias, CERT_KEYSTORE_TYPE);

					if (certTrustedInstallResult == true
							&& certKeystoreInstallResult == true) {
						addCertResult = 0;
					} else {
						addCertResult = errorRemoveCACertfailed;
					}
					// Once removed from the trusted store, the exported CA
					// certificates are refreshed
					if (certTrustedInstallResult == true) {
						UpdateMSCAKeystoreInventory();
					}
				} else if (mspAlias != null && !mspAlias.isEmpty()) {
					addCertResult = errorCertServiceNotAvailable;
				} else {
					addCertResult = errorInvalidCAAlias;
				}
			}
		}

		catch (Exception e) {
			// Certificate parse failures end up here.
			addCertResult = errorAddCACertException;
		}
		return addCertResult;

	}

	/**
	 * Handles a PKCS#12 client bundle protected by certPassWord: the certificate and key of the
	 * first alias are repacked into a new one-entry PKCS#12 store under the subject CN, and the
	 * installer imports that store.
	 */
	public static int addPfx(byte forceTime, boolean bAdd,
			int numberOfCertAttributes) {
		X509Certificate x509PfxCertificate = null;
		ByteArrayInputStream byteStreamPfxCertData = new ByteArrayInputStream(
				certServerData);
		int addPfxResult = 0;
		boolean clientCertRemoved = false;
		Key privateKeyForGivenAlias;
		Certificate[] certarrayForGivenAlias = new Certificate[1];
		ByteArrayOutputStream bytestreamMspAliasForPfxCert = new ByteArrayOutputStream();
		int nCertsInstalledInKeyStore = 0;
		int nPrivateKeysInstalledInKeyStore = 0;

		try {

			ByteArrayInputStream byteStreamCertData = new ByteArrayInputStream(
					certServerData);
			KeyStore keystoreCurrentAliasInPfxCert = KeyStore
					.getInstance(CERT_PKCS12_TYPE);
			KeyStore keystoreMspAliasForPfxCert = KeyStore
					.getInstance(CERT_PKCS12_TYPE);

			/* load the key stores */
			keystoreCurrentAliasInPfxCert.load(byteStreamCertData,
					certPassWord.toCharArray());
			// Loading with null creates an empty store that holds the re-aliased entry.
			keystoreMspAliasForPfxCert.load(null, null);
			// get aliases in the passed keystore
			Enumeration<String> enumAliases = keystoreCurrentAliasInPfxCert
					.aliases();
			if (enumAliases.hasMoreElements()) { // we are interested in first
													// alias only
				// get the alias name
				String aliasFromCurrentKeyStore = enumAliases.nextElement();
				// get a certificate associated with the alias above
				x509PfxCertificate = (X509Certificate) keystoreCurrentAliasInPfxCert
						.getCertificate(aliasFromCurrentKeyStore);

				if (x509PfxCertificate != null) {
					privateKeyForGivenAlias = keystoreCurrentAliasInPfxCert
							.getKey(aliasFromCurrentKeyStore,
									certPassWord.toCharArray());
					if (privateKeyForGivenAlias != null) {
						String mspAlias = GetSubjectsCN(x509PfxCertificate);
						if (mspAlias != null && !mspAlias.isEmpty()) {
							if (bAdd == true) {
								certarrayForGivenAlias[0] = x509PfxCertificate;
								// The new entry reuses certPassWord for both the key and the
								// serialized store, so the installer receives that same password.
								keystoreMspAliasForPfxCert.setKeyEntry(
										mspAlias, privateKeyForGivenAlias,
										certPassWord.toCharArray(),
										certarrayForGivenAlias);
								keystoreMspAliasForPfxCert.store(
										bytestreamMspAliasForPfxCert,
										certPassWord.toCharArray());
								byte[] keystoreArrayMspAliasForPfxCert = bytestreamMspAliasForPfxCert
										.toByteArray();
								forceTimeForCert(x509PfxCertificate, forceTime);

								if (MspService.mCertInstaller != null) {
									nCertsInstalledInKeyStore = MspService.mCertInstaller
											.installClientCertificatesFromKeyStore(
													keystoreArrayMspAliasForPfxCert,
													certPassWord,
													CERT_PKCS12_TYPE);

									// Private keys are imported only when exactly one certificate
									// was installed, and the add succeeds only when both counts
									// equal 1.
									if ((nCertsInstalledInKeyStore == 1)
											&& (MspService.mCertInstaller != null)) {
										nPrivateKeysInstalledInKeyStore = MspService.mCertInstaller
												.installPrivateKeysFromKeyStore(
														keystoreArrayMspAliasForPfxCert,
														certPassWord,
														CERT_PKCS12_TYPE);

									}

									if (nCertsInstalledInKeyStore == 1
											&& nPrivateKeysInstalledInKeyStore == 1) {
										if (numberOfCertAttributes != 0
												&& !certName.isEmpty()) {
											RetrieveCertAttributes(
													x509PfxCertificate,
													numberOfCertAttributes);
										}
									} else {
										addPfxResult = errorAddPfxCertInstall;
									}
								} else {
									addPfxResult = errorCertServiceNotAvailable;
								}
							} else { // bAdd==false i.e delete
								if (MspService.mCertInstaller != null) {
									clientCertRemoved = MspService.mCertInstaller
											.removeClientCertificate(mspAlias);

									// The private key is removed only after its certificate was
									// removed; a failure at either step gives errorRemovePfxCert.
									if (clientCertRemoved == true) {
										clientCertRemoved = MspService.mCertInstaller
												.removePrivateKey(mspAlias);

									}

									if (!clientCertRemoved) {
										addPfxResult = errorRemovePfxCert;
									}

								} else {
									addPfxResult = errorCertServiceNotAvailable;
								}
							}
						} else {
							addPfxResult = errorInvalidPfxAlias;
						}

					} else {
						// -1 marks a first alias without a key; the two branches below mark an
						// alias without a certificate and a bundle with no aliases.
						addPfxResult = -1;
					}
				} else {
					addPfxResult = -1;
				}
			} else {
				addPfxResult = -1;
			}

		}

		catch (Exception e) {
			e.getMessage();
			// A wrong password or a corrupt bundle makes load throw, which is reported as
			// errorAddPfxCertException.
			addPfxResult = errorAddPfxCertException;

		}

		return addPfxResult;

	}

	/**
	 * Fills szAttributeValue for the first numberOfCertAttributes slots from the certificate,
	 * based on each slot's AttributeId; a slot with an unknown code keeps the empty value set by
	 * Clear.
	 */
	public static void RetrieveCertAttributes(X509Certificate x509Cert,
			int numberOfCertAttributes) {
		int Index;

		if (numberOfCertAttributes > 0) {

			X500Principal x500PrincipalCert;
			String x500PrincipalDistinguishedName;

			for (Index = 0; Index < numberOfCertAttributes; Index++) {

				switch (CertAttributes[Index].AttributeId) {
				case CERT_SUBJECT_ATTRIB:

					x500PrincipalCert = x509Cert.getSubjectX500Principal();
					x500PrincipalDistinguishedName = x500PrincipalCert
							.getName();

					// Subject and issuer each yield one RDN of the RFC 2253 name, chosen by the
					// slot's sub code.
					FindSubjectIssuerSub(x500PrincipalDistinguishedName, Index);

					break;

				case CERT_ISSUER_ATTRIB: {
					x500PrincipalCert = x509Cert.getIssuerX500Principal();
					x500PrincipalDistinguishedName = x500PrincipalCert
							.getName();

					FindSubjectIssuerSub(x500PrincipalDistinguishedName, Index);
					break;
				}
				case CERT_VALID_TO_ATTRIB: {
					Date dateNotAfter = x509Cert.getNotAfter();
					// Subtracting the zone's raw offset, plus the DST saving when it applies,
					// makes the local-time formatter print UTC; e.g. at UTC+2 without DST, 12:00
					// UTC is shifted to 10:00 UTC and prints as 12:00.
					long ltime = dateNotAfter.getTime();
					if (TimeZone.getDefault().inDaylightTime(
							new Date(ltime))) {
						ltime -= TimeZone.getDefault().getDSTSavings();
					}
					ltime -= TimeZone.getDefault().getRawOffset();

					dateNotAfter.setTime(ltime);
					// The output has the form yyyy-MM-dd'T'HH:mm:ss with no zone suffix.
					SimpleDateFormat userAttribDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss", Locale.US);

					CertAttributes[Index].szAttributeValue = userAttribDateFormat
							.format(dateNotAfter);

					break;
				}
				case CERT_VALID_FROM_ATTRIB: {
					Date dateNotBefore = x509Cert.getNotBefore();
					// Same UTC conversion as the expiry case.
					long ltime = dateNotBefore.getTime();
					if (TimeZone.getDefault().inDaylightTime(
							new Date(ltime))) {
						ltime -= TimeZone.getDefault().getDSTSavings();
					}
					ltime -= TimeZone.getDefault().getRawOffset();

					dateNotBefore.setTime(ltime);
					SimpleDateFormat userAttribDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss", Locale.US);

					CertAttributes[Index].szAttributeValue = userAttribDateFormat
							.format(dateNotBefore);

					break;
				}

				case CERT_SERIAL_NUMBER_ATTRIB: {
					BigInteger certSerialNumber = x509Cert.getSerialNumber();

					// The serial number is written in decimal.
					CertAttributes[Index].szAttributeValue = certSerialNumber
							.toString();
					break;
				}

				case CERT_VERSION_NUMBER_ATTRIB: {
					int certVersion = x509Cert.getVersion();

					// The version is the X.509 version number from getVersion, e.g. 3 for a v3
					// certificate.
					CertAttributes[Index].szAttributeValue = Integer
							.toString(certVersion);
					break;
				}

				default:
					break;

				}

			}
		}
	}

	/**
	 * Returns the value of the first CN pair in the subject name, found by splitting on ',' and
	 * '=', e.g. "CN=Gate,O=Org" gives "Gate"; it returns null when no CN pair is found.
	 */
	public static String GetSubjectsCN(X509Certificate x509Cert) {

		String certsCommonName = null;
		String[] DistinguishedCertAttributes;
		String[] CertNameValues;
		X500Principal x500PrincipalCert;
		String x500PrincipalDistinguishedName;

		x500PrincipalCert = x509Cert.getSubjectX500Principal();
		x500PrincipalDistinguishedName = x500PrincipalCert
				.getName();
		DistinguishedCertAttributes = x500PrincipalDistinguishedName
				.split(",");

		for (String attribute : DistinguishedCertAttributes) {
			CertNameValues = attribute.split("=");
			if (CertNameValues.length == 2) {
				if (CertNameValues[0].equalsIgnoreCase(CERT_X509_CN)) {
					certsCommonName = CertNameValues[1];
					break;
				}
			} else {
				certsCommonName = null;
			}
		}

		return certsCommonName;

	}

	/**
	 * Stores in the slot the value of the first RDN whose type matches the slot's sub code,
	 * ignoring case; with no match the slot keeps its value.
	 */
	public static void FindSubjectIssuerSub(
			String x500PrincipalDistinguishedName, int AttribIndex)

	{
		String[] DistinguishedCertAttributes, CertNameValues;
		DistinguishedCertAttributes = x500PrincipalDistinguishedName
				.split(",");

		for (String attribute : DistinguishedCertAttributes) {
			int i = 0;
			CertNameValues = attribute.split("=");

			if (CertNameValues.length == 2) {
				if (CertNameValues[0]
						.equalsIgnoreCase(CertAttributes[AttribIndex].szAttributeSubId)) {
					StringBuffer value = new StringBuffer();
					boolean haveBackslash = false;
					
					for (i = 0; i < CertNameValues[1].length(); i++) {
						/*
						 * A backslash following an earlier backslash is
						 * dropped from the value
						 */
						if (CertNameValues[1].charAt(i) == '\\') {
							// Only a second backslash clears the flag, so backslashes pair up even
							// when other characters lie between them, e.g. a\b\c becomes a\bc.
							if (haveBackslash == true) {
								haveBackslash = false;
								continue;
							}
							haveBackslash = true;
						}
						value.append(CertNameValues[1].charAt(i));
					}
					CertAttributes[AttribIndex].szAttributeValue = value.toString();
					break;
				}
			}
		}
	}

	/**
	 * Only when forceTime is nonzero and the current time is before the certificate's notBefore
	 * does it set the system clock to that time in whole seconds, so the certificate is already
	 * valid when installed.
	 */
	public static void forceTimeForCert(X509Certificate x509Cert,
			byte forceTime) {
		if (forceTime != 0) {
			Date dateNotBefore = x509Cert.getNotBefore();
			Date dateCurrentTime = new Date();
			SimpleDateFormat currentTime = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			currentTime.format(dateCurrentTime);
			if (dateCurrentTime.before(dateNotBefore)) {
				MspService.staticSetTime((int) (dateNotBefore.getTime() / 1000),
						0);

			}
		}
	}

	/**
	 * Calls CreateMSPKeystore.create(true, path) by reflection, which deletes the exported CA
	 * files and rewrites them from the trusted store; any failure is only printed.
	 */
	static void UpdateMSCAKeystoreInventory() {
		int nResult = 1;
		boolean recreate = true;
		String bksKeyStore = "/data/security/cacerts.bks";

		try {
			Class<?> cls = Class
					.forName("com.symbol.msp.service.CreateMSPKeystore");
			Class<?>[] paramTypes = { boolean.class, String.class };
			Method method = cls.getMethod("create", paramTypes);
			Object[] allParams = { recreate, bksKeyStore };
			nResult = (Integer) method.invoke(null, allParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

};
