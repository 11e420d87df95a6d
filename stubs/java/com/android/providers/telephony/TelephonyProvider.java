/*
 * Stand-in for the device's telephony provider (authority "telephony"): the carriers table
 * (content://telephony/carriers, carriers/<id>) and the preferred APN (carriers/preferapn, apn_id),
 * in memory.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony.Carriers;

import java.util.LinkedHashMap;
import java.util.Map;

public class TelephonyProvider extends ContentProvider {
	static final String[] COLUMNS = { Carriers._ID, Carriers.NAME, Carriers.APN, Carriers.PROXY, Carriers.PORT, Carriers.USER, Carriers.PASSWORD,
			Carriers.SERVER, Carriers.MMSC, Carriers.MMSPROXY, Carriers.MMSPORT, Carriers.MCC, Carriers.MNC, Carriers.NUMERIC, Carriers.AUTH_TYPE,
			Carriers.TYPE, Carriers.PROTOCOL, Carriers.ROAMING_PROTOCOL };

	final Map<Long, ContentValues> carriers = new LinkedHashMap<>();
	long nextId = 1;
	long preferred = -1;

	public boolean onCreate() {
		return true;
	}

	static boolean preferApn(Uri uri) {
		return "preferapn".equals(uri.getLastPathSegment());
	}

	/**
	 * Projection, selection, arguments and sort order are ignored here, unlike the real provider,
	 * which applies them.
	 */
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Map.Entry<Long, ContentValues> row : carriers.entrySet()) {
			if (preferApn(uri) && row.getKey() != preferred) {
				continue;
			}
			Object[] values = new Object[COLUMNS.length];
			values[0] = row.getKey();
			for (int i = 1; i < COLUMNS.length; i++) {
				values[i] = row.getValue().get(COLUMNS[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = nextId++;
		carriers.put(id, new ContentValues(values));
		return ContentUris.withAppendedId(Carriers.CONTENT_URI, id);
	}

	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (preferApn(uri) && values.containsKey("apn_id") && carriers.containsKey(values.getAsLong("apn_id"))) {
			preferred = values.getAsLong("apn_id");
			return 1;
		}
		return 0;
	}

	/**
	 * Only a carriers/<id> URI removes a row; the real provider also deletes by selection, ignored
	 * here.
	 */
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return carriers.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
	}

	public String getType(Uri uri) {
		return null;
	}
}
