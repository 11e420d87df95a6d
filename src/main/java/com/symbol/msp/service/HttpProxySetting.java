/*
 * Parses a tagged byte blob describing HTTP proxy settings and writes the result into Android's
 * secure settings. processBlob walks the blob once and collects a proxy host, a port, a list of
 * exclusion hosts and an enable flag into locals. It stops at the end of the blob, at a 0xFF byte
 * or at the first error. Only if parsing leaves 0 does it write host:port, then the exclusion
 * list, then the enable flag, each step running only while the earlier ones succeeded. The
 * ContentResolver comes from MspService.appContext, which must be set before the call.
 */
package com.symbol.msp.service;

import android.content.ContentResolver;
import android.provider.Settings;

import java.io.IOException;

public class HttpProxySetting {
    /**
     * Tag bytes recognized in the blob; each is read as an unsigned value and matched in the
     * switch below.
     */
    public final static byte blobidSetHttpProxy = 20;
    public final static byte blobidAppendHttpProxyException = 21; 
    public final static byte blobidHttpProxyPort = 22;
    public final static byte blobidEnableHttpProxy = 1; 
    
	/**
	 * Returned as ints, these byte casts of values above 0x7F are negative: 0x9A becomes -102,
	 * 0x9B becomes -101 and 0x99 becomes -103.
	 */
	public final static byte errorInvalidHttpException = (byte)0x9A;
	public final static byte errorInvalidHttpProxy = (byte)0x9B;   
    public final static byte errorSetProxy = (byte)0x99;
	public final static byte errorSetProxyException = (byte)0x98;
    public final static byte errorSetProxyEnable = (byte)0x97;
	public final static byte errorContentResolver = (byte)0x96; // error response  

	
	/**
	 * Setting keys built by appending suffixes to the HTTP_PROXY key name.
	 */
	public final static String  settingsHttpProxyEnable = Settings.Secure.HTTP_PROXY + "_enabled";
	public final static String  settingsHttpProxyExclusionList = Settings.Secure.HTTP_PROXY + "_exclusion_list";
	
	/**
	 * Cap on exception entries; entries past the fiftieth are parsed and dropped without an error.
	 */
	private static int maxExceptions = 50;
	
	/*------------------------------------------------------------
	 * -1: Unrecognized request tag
	 * 0: Completed.
	 * 
	 *------------------------------------------------------------*/ 
	public static int processBlob (byte[] blob, int settingOperation) throws IOException {
		// retval also guards the loop: any nonzero value stops parsing and skips every settings
		// write.
		int retval = 0;
		int indexBlob = 0;
		boolean settingsDone = false;	
		
		int countHttpProxyExceptions = 0;
		String httpProxy = null;
		String httpProxyExceptions = null;
		int enableHttpProxy = -1; // none specified for enabling http proxy 
		// Stays 0 when no port tag appears, so the stored value ends in ":0".
		int httpProxyPort = 0; 
		
		
		
		// A 0xFF byte reads as -1 in Java's signed byte, so it ends the blob like a terminator.
		while (indexBlob < blob.length && blob[indexBlob] != -1 && retval == 0 && settingsDone == false)	 {
			// Masking gives a tag in 0..255, which is why tag 249 can be matched as an int case.
			int blobId = blob[indexBlob] & 0xff;
			indexBlob++;

			switch (blobId) {

			case blobidEnableHttpProxy:
				if (indexBlob >= blob.length) {
					retval = -1;
					break;
				}
				// The single following byte is the value later passed to putInt unchanged; a tag
				// with no value byte gives -1.
				enableHttpProxy = blob[indexBlob];
				indexBlob++;
				break;

				
            // Zero bytes between entries are skipped as padding.
            case 0:
				break;

            case blobidSetHttpProxy:
                // The host is read as NUL-terminated single-byte characters; a blob that ends
                // before the NUL is rejected with -1.
                StringBuffer httpProxyBfr = new StringBuffer();
                
                while (indexBlob < blob.length && blob[indexBlob] != 0) {
                    httpProxyBfr.append((char)blob[indexBlob]);
                    indexBlob++;
                }
                if (indexBlob >= blob.length) {
                    retval = -1;
                    break;
                }
                indexBlob++;
                
                httpProxy = httpProxyBfr.toString();
                
                // A NUL right after the tag gives an empty host, which is an error and not a way
                // to clear the proxy.
                if (httpProxy == null || httpProxy.isEmpty())
                   	retval = errorInvalidHttpProxy;
                
                break;
                
            case blobidHttpProxyPort:
                // The port is two bytes, high byte first: bytes 0x1F 0x90 give 8080.
                if (indexBlob + 1 >= blob.length) {
                    retval = -1;
                    break;
                }
                httpProxyPort = (blob[indexBlob] & 0xff) << 8;
                indexBlob++;
                httpProxyPort = httpProxyPort | (blob[indexBlob] & 0xff);
                indexBlob++;
                break;
                
            case blobidAppendHttpProxyException: 
            	// Each exception tag adds one host, so repeated tags accumulate into one list.
            	StringBuffer httpProxyExceptionBfr = new StringBuffer();
            	
            	while (indexBlob < blob.length && blob[indexBlob] != 0) {
            		httpProxyExceptionBfr.append((char)blob[indexBlob]);
            		indexBlob++;
            	}
            	if (indexBlob >= blob.length) {
            		retval = -1;
            		break;
            	}
            	indexBlob++;
                
                String currentHttpProxyException = httpProxyExceptionBfr.toString();
                
                
                if (currentHttpProxyException == null ||
                		currentHttpProxyException.isEmpty())
               		retval = errorInvalidHttpException;
                else {
                	
                	// The first entry starts the list and later ones are joined with "|": tags
                	// carrying a and then b give "a|b".
                	if (httpProxyExceptions == null) {
                		httpProxyExceptions = 	currentHttpProxyException;
                		countHttpProxyExceptions++;
                	}
                	else {
                		if (countHttpProxyExceptions < maxExceptions) {
                			 httpProxyExceptions = httpProxyExceptions.concat("|").concat(currentHttpProxyException);
                			 countHttpProxyExceptions++;
                		}
                	}
                }
            	
	        	break;

			// skips the following byte
			case 249:
				// Skipping past the end is harmless, because the loop condition rechecks the
				// index.
				indexBlob++;
				break;
	        		
			case -1:
				settingsDone = true;
				break;
				
			// Any other tag aborts parsing with -1, and nothing is written.
			default:

				// invalid request
				retval = -1;
				break;
			}
		}

		/*------------------------------------------------
		 *   Proxy exception entry is not a separate field.
		 *   Proxy exceptions are delimited by "|"
		 * 
		 *  The settings are applied in the following order:
		 *    proxy host:port 
		 *    then proxy exceptions
		 *    then enable 
		 *------------------------------------------------*/
		
		if (retval == 0) {
	     	ContentResolver contentResolver = MspService.appContext.getContentResolver();

	     	if (contentResolver != null) {
	            
	            boolean settingsReturn;

	     		// The port is appended only when a host was given, so a port tag on its own writes
	     		// nothing.
	     		if (httpProxy != null && httpProxy.isEmpty() == false) {
	     			httpProxy = httpProxy.concat(":");
	     			httpProxy = httpProxy.concat(Integer.toString(httpProxyPort));
	     		
	                settingsReturn = Settings.Secure.putString(contentResolver,
	                		   Settings.Secure.HTTP_PROXY, 
	                		   httpProxy);
	                
	                if (settingsReturn == true)
	                	retval = 0;
	                else
	                	retval = errorSetProxy;
	     		}

	            
	            // Each later write is gated on retval == 0, so a failed write stops the ones after
	            // it and its own error code is returned.
	            if (retval == 0 && 
	            		httpProxyExceptions != null && 
	            		httpProxyExceptions.isEmpty() == false) {

	            	settingsReturn = Settings.Secure.putString(contentResolver,
	            			settingsHttpProxyExclusionList, 
	            			httpProxyExceptions);
	            	
	                if (settingsReturn == true)
	                	retval = 0;
	                else
	                	retval = errorSetProxyException;
	            }

	            if (retval == 0 && enableHttpProxy != -1) {

	            	settingsReturn = Settings.Secure.putInt(contentResolver, 
	            			settingsHttpProxyEnable,
	            			enableHttpProxy);  
	            	
	                if (settingsReturn == true)
	                	retval = 0;
	                else
	                	retval = errorSetProxyEnable;
	            }
	     	}
	     	else {
	     		// A null resolver is reported without writing anything.
	     		retval = errorContentResolver;
	     	}
		}
		return retval;
	}
}
