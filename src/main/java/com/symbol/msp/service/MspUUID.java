/*
 * Reads up to 32 bytes from /sys/hardware_id/uuid and returns them as a String, or an empty string
 * if opening or reading fails.
 */
package com.symbol.msp.service;

import android.content.Context;

import java.io.RandomAccessFile;

public class MspUUID {
		
	public static String getUUID(Context c) {
		
		String uuid = null;
		try {
			RandomAccessFile uuidFile = new RandomAccessFile("/sys/hardware_id/uuid", "r");
			byte[] fileBuf = new byte[32];
			uuidFile.seek(0);
			uuidFile.read(fileBuf, 0, 32);
			uuidFile.close();
			// Decoded with the platform charset; a short read leaves zero bytes that become NUL
			// characters.
			uuid = new String(fileBuf);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		if (uuid == null) {
			uuid = "";
		}
		return uuid;
	}
	
}
