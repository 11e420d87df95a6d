/*
 * Reads, adds, deletes and selects rows of the Android telephony carriers content provider,
 * mapping each row to and from an ApnSetting. addnewApn turns an ApnSetting into ContentValues,
 * inserts it and answers the new row id. The private query method walks a cursor back into
 * ApnSetting objects, both for the whole carriers table and for the preferred-APN URI. An id from
 * addnewApn or getAPNId can be passed to setPreferredApn or deleteApn. Every call goes through the
 * one Context given to newInstance.
 */
package com.symbol.osx.apn;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Carriers;

import java.util.ArrayList;

public class ApnUtil {
	public static class ApnSetting {
		/**
		 * ID is set only by query, so a setting built by hand reports -1 from getAPNId.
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
			 * Each constant holds the exact string stored in the protocol columns; query compares
			 * against these, so any other stored value leaves the field null.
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
			 * The numbers are the stored auth_type values; addnewApn writes -1 when AUTH_TYPE is
			 * null.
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

	static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	private final Context context;

	public static ApnUtil newInstance(Context c) {
		return new ApnUtil(c);
	}

	/** Adds the APN to the carriers table; answers its id, or -1. */
	public int addnewApn(ApnSetting newapn) {
		ContentValues values = new ContentValues();
		values.put(Carriers.NAME, newapn.NAME);
		values.put(Carriers.APN, newapn.APN);
		values.put(Carriers.PROXY, newapn.PROXY);
		values.put(Carriers.PORT, newapn.PORT);
		values.put(Carriers.USER, newapn.USER);
		values.put(Carriers.PASSWORD, newapn.PASSWORD);
		values.put(Carriers.SERVER, newapn.SERVER);
		values.put(Carriers.MMSC, newapn.MMSC);
		values.put(Carriers.MMSPROXY, newapn.MMSPROXY);
		values.put(Carriers.MMSPORT, newapn.MMSPORT);
		values.put(Carriers.MCC, newapn.MCC);
		values.put(Carriers.MNC, newapn.MNC);
		// NUMERIC joins the two codes, so MCC "310" and MNC "260" give "310260"; it stays unset
		// when either is null.
		if (newapn.MCC != null && newapn.MNC != null) {
			values.put(Carriers.NUMERIC, newapn.MCC + newapn.MNC);
		}
		values.put(Carriers.AUTH_TYPE, newapn.AUTH_TYPE == null ? -1 : newapn.AUTH_TYPE.getValue());
		values.put(Carriers.TYPE, newapn.TYPE);
		values.put(Carriers.PROTOCOL, newapn.PROTOCOL == null ? null : newapn.PROTOCOL.getValue());
		values.put(Carriers.ROAMING_PROTOCOL, newapn.ROAMING_PROTOCOL == null ? null : newapn.ROAMING_PROTOCOL.getValue());
		Uri row = context.getContentResolver().insert(Carriers.CONTENT_URI, values);
		// parseId reads the last path segment of the returned row URI as the id, narrowed to int;
		// a null URI means the insert did not happen.
		return row == null ? -1 : (int) ContentUris.parseId(row);
	}

	public boolean setPreferredApn(int id) {
		ContentValues values = new ContentValues();
		values.put("apn_id", id);
		// Answers true only when the provider reports at least one updated row.
		return context.getContentResolver().update(PREFERRED_APN_URI, values, null, null) > 0;
	}

	public ApnSetting getPreferredApn() {
		ArrayList<ApnSetting> list = query(PREFERRED_APN_URI);
		// Null covers both a missing cursor and an empty result; otherwise only the first row is
		// used.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<ApnSetting> getAllApnList() {
		return query(Carriers.CONTENT_URI);
	}
	public void deleteApn(int id)
	{
		// The row is chosen by appending the id to the carriers URI; the deleted-row count is
		// dropped, so an unknown id goes unnoticed.
		context.getContentResolver().delete(ContentUris.withAppendedId(Carriers.CONTENT_URI, id), null, null);
	}

	private ArrayList<ApnSetting> query(Uri uri) {
		// A null projection asks for every column; getColumnIndexOrThrow below throws if a needed
		// column is absent.
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		if (c == null) {
			// Callers get null here, not an empty list, so getAllApnList results need a null
			// check.
			return null;
		}
		ArrayList<ApnSetting> list = new ArrayList<ApnSetting>();
		try {
			while (c.moveToNext()) {
				ApnSetting apn = new ApnSetting();
				apn.ID = c.getInt(c.getColumnIndexOrThrow(Carriers._ID));
				apn.NAME = column(c, Carriers.NAME);
				apn.APN = column(c, Carriers.APN);
				apn.PROXY = column(c, Carriers.PROXY);
				apn.PORT = column(c, Carriers.PORT);
				apn.USER = column(c, Carriers.USER);
				apn.PASSWORD = column(c, Carriers.PASSWORD);
				apn.SERVER = column(c, Carriers.SERVER);
				apn.MMSC = column(c, Carriers.MMSC);
				apn.MMSPROXY = column(c, Carriers.MMSPROXY);
				apn.MMSPORT = column(c, Carriers.MMSPORT);
				apn.MCC = column(c, Carriers.MCC);
				apn.MNC = column(c, Carriers.MNC);
				apn.TYPE = column(c, Carriers.TYPE);
				// A stored value with no matching constant, such as the -1 written for a null
				// AUTH_TYPE, leaves AUTH_TYPE null.
				int authType = c.getInt(c.getColumnIndexOrThrow(Carriers.AUTH_TYPE));
				for (ApnSetting.AuthType t : ApnSetting.AuthType.values()) {
					if (t.getValue() == authType) {
						apn.AUTH_TYPE = t;
					}
				}
				String protocol = column(c, Carriers.PROTOCOL);
				String roamingProtocol = column(c, Carriers.ROAMING_PROTOCOL);
				for (ApnSetting.ApnProtocol p : ApnSetting.ApnProtocol.values()) {
					if (p.getValue().equals(protocol)) {
						apn.PROTOCOL = p;
					}
					if (p.getValue().equals(roamingProtocol)) {
						apn.ROAMING_PROTOCOL = p;
					}
				}
				list.add(apn);
			}
		} finally {
			// Closing in finally frees the cursor even when a column lookup throws.
			c.close();
		}
		return list;
	}
	private static String column(Cursor c, String name) {
		return c.getString(c.getColumnIndexOrThrow(name));
	}

	private ApnUtil(Context context) {
		this.context = context;
	}

}
