/*
 * Exports each CA certificate in the installer's trusted store as its own file under the app's
 * certs/ca directory, then asks MspService through reflection to rename the files. CertSetting
 * calls create with reset after removing a CA certificate, so old files are deleted first.
 */
package com.symbol.msp.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;

public class CreateMSPKeystore {
	/*
	 * Exports the CA certificates of the trusted store as files in the
	 * certificate directory.
	 */

	public static int create(boolean resetContents, String BKSPath) {
		
		int rc = 0;
		

		try {

			File dirPath = new File("/data/data/com.symbol.msp/certs/ca");

			// list returns null when the directory is missing or unreadable; nothing is exported
			// then and 0 is returned.
			String files[] = dirPath.list();
			if (files != null) {
				if (resetContents && files.length != 0) {
					/*
					 * Remove all existing PEM files so we can regenerate them
					 * from the trusted store
					 */
					for (String file : files) {
						String fileName = "/data/data/com.symbol.msp/certs/ca/"
								+ file;
						File filePath = new File(fileName);
						filePath.delete();
					}
				}
				// files still holds the listing taken before deletion, so without reset the files
				// are regenerated only when the directory was empty.
				if (resetContents || files.length == 0) {

					List<String> certs = MspService.mCertInstaller
							.getCACertificateList("TrustedStore");

					for (String cert : certs) {

						byte[] pemCert = MspService.mCertInstaller
								.getCACertificateInfo(cert, "TrustedStore");
						// Each certificate is written to a file named after its alias.
						OutputStream os = new FileOutputStream(
								"/data/data/com.symbol.msp/certs/ca/" + cert);
						os.write(pemCert);
						os.close();
					}
					renamePemCerts("/data/data/com.symbol.msp/certs/ca/");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rc = -1;
		}
		return rc;
	}

	/**
	 * Returns the result of mspRenamePemCerts, or 0 if the reflective call fails.
	 */
	public static int renamePemCerts(String dir) {
		int nResult = 0;
		try {
			Class<?> cls = Class.forName("com.symbol.msp.service.MspService");
			Class<?>[] paramTypes = { String.class };
			Method method = cls.getMethod("mspRenamePemCerts", paramTypes);
			Object[] allParams = { dir };
			nResult = (Integer) method.invoke(null, allParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nResult;
	}
}
