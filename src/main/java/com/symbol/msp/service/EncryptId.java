/*
 * Byte codes for the encryption modes: none, the 40-bit and 128-bit WEP keys in hex or plain form,
 * WPA, WPA2 and 802.1X.
 */
package com.symbol.msp.service;

/*
* Encryption IDs. 
*/
public class EncryptId {
	public static final byte ENCRYPT_NONE = 0;
	public static final byte ENCRYPT_WEP40_HEX = 1;
	public static final byte ENCRYPT_WEP40 = 2;
	public static final byte ENCRYPT_WEP128_HEX = 3;
	public static final byte ENCRYPT_WEP128 = 4;
	public static final byte ENCRYPT_WPA = 5;
	public static final byte ENCRYPT_WPA2 = 6;
	public static final byte ENCRYPT_8021X = 7;
};
