package com.symbol.osx.apn;

import android.content.Context;

import java.util.ArrayList;

public class ApnUtil {
	public static class ApnSetting {
		/**
		 * Starts at -1 and has no setter here, so callers can only read it through getAPNId.
		 */
		private int ID = -1;
		public String NAME = null;
		public String APN; // Access Point Name
		public String PROXY = null;
		public String PORT = null;
		public String USER = null;
		public String PASSWORD = null;
		public String SERVER = null;
		public String MMSC = null;
		public String MMSPROXY = null;
		public String MMSPORT = null;
		public String MCC = null;
		public String MNC = null;
		public AuthType AUTH_TYPE = null;
		public String TYPE = null;
		public ApnProtocol PROTOCOL = null;
		public ApnProtocol ROAMING_PROTOCOL = null;

		public enum ApnProtocol {
			/**
			 * Each constant carries its APN protocol string, for example IPv4_IPv6 maps to
			 * "IPV4V6". getValue is private, so only code inside ApnUtil can read it.
			 */
			IPv4("IP"), IPv6("IPV6"), IPv4_IPv6("IPV4V6");
			private final String APNValue;

			ApnProtocol(String APNValue) {
				this.APNValue = APNValue;
			}

			private String getValue() {
				return APNValue;
			}
		}

		public int getAPNId() {
			return ID;
		}

		public enum AuthType {
			/**
			 * Ids 0 to 3 equal the ordinals. They are readable only inside ApnUtil.
			 */
			None(0),
			PAP(1),
			CHAP(2),
			PAP_OR_CHAP(3);
			private final int id;

			AuthType(int i) {
				this.id = i;
			}

			private int getValue() {
				return this.id;
			}
		}
	}

	public static ApnUtil newInstance(Context c) {
		return null;
	}

	public int addnewApn(ApnSetting newapn) {
		return 0;
	}

	public boolean setPreferredApn(int id) {
		return false;
	}

	public ApnSetting getPreferredApn() {
		return null;
	}

	public ArrayList<ApnSetting> getAllApnList() {
		return null;
	}
	public void deleteApn(int id)
	{
	  
	}
	/**
	 * Private, so instances can only come from newInstance.
	 */
	private ApnUtil(Context context) {
	}

}
