/*
 * Short constants naming status codes. Together the 30 values cover 1 through 30 exactly once, so
 * every value in that range is already taken.
 */
package com.symbol.msp.client;

class StatusId
{
	/**
	 * Declared short, so these widen to int wherever they are compared with an int code.
	 */
	public static final short STATUS_CONNECT_START = 1;
	public static final short STATUS_CONNECT_COMPLETE = 2;

	public static final short STATUS_BUNDLE_START = 3;
	public static final short STATUS_BUNDLE_COMPLETE = 4;
	public static final short STATUS_PACKAGE_START = 5;
	public static final short STATUS_PACKAGE_COMPLETE = 6;
	public static final short STATUS_PACKAGE_PROGRESS = 7;
	public static final short STATUS_JOB_START = 8;
	public static final short STATUS_JOB_COMPLETE = 9;
	public static final short STATUS_DISCONNECT = 11;
	public static final short STATUS_JOB_DEFERRED = 12;
	public static final short STATUS_PACKAGE_DELETE = 13;
	public static final short STATUS_BUNDLE_RESTART = 14;
	public static final short STATUS_INSTALL_COMMAND = 17;
	public static final short STATUS_UNINSTALL_COMMAND = 18;
	public static final short STATUS_CHECKIN_COMMAND = 19;
	public static final short STATUS_UPLOAD_DISCOVERY = 23;
	public static final short STATUS_UPLOAD_CONTROL = 24;
	public static final short STATUS_IDLE = 25;
	
	/**
	 * From here on the values fill the gaps the first block skips (10, 15, 16, 20 to 22 and 26 to
	 * 30), so declaration order is not numeric order.
	 */
	public static final short STATUS_AIRBEAM_MSG = 30;
	public static final short STATUS_REBOOTING = 10;
	public static final short STATUS_RD_ATTEMPT = 28;
	public static final short STATUS_BUNDLE_LOADING = 16;
	public static final short STATUS_RECONNECT_START = 15;
	public static final short STATUS_CHECKIN_CONDITION = 20;

	public static final short STATUS_APPLY_SETTINGS = 29;
	public static final short STATUS_LOAD_PROFILE_LIST = 26;
	public static final short STATUS_LOAD_PROFILE = 27;
	
	public static final short STATUS_JOB_DETACHED = 21;
	public static final short STATUS_JOB_WAITING = 22;
	
}
