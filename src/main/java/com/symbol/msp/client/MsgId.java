/*
 * Declares short message id constants for use within this package. Between them they cover every
 * value from 0 to 168, each once, but declaration order does not follow numeric order, so a new id
 * must be checked against the whole list, not just the last line. As static final primitives they
 * are compile-time constants that Java copies into the code using them, so changing a value needs
 * those users recompiled.
 */
package com.symbol.msp.client;

/*
 * Message Id declarations
 */
class MsgId {
	/**
	 * Values 0 through 52 run one after another in declaration order.
	 */
	public static final short DUMMY_MESSAGE = 0;	
	public static final short CONNECT_START_MESSAGE = 1;
	public static final short CONNECT_OK_MESSAGE = 2;
	public static final short CONNECT_ERROR_MESSAGE = 3;
	public static final short DISCONNECT_MESSAGE = 4;
	public static final short BUNDLE_START_MESSAGE = 5;
	public static final short BUNDLE_OK_MESSAGE = 6;
	public static final short BUNDLE_ERROR_MESSAGE = 7;
	public static final short PACKAGE_START_MESSAGE = 8;
	public static final short PACKAGE_OK_MESSAGE = 9;
	public static final short PACKAGE_ERROR_MESSAGE = 10;
	public static final short PACKAGE_DELETE_MESSAGE = 11;
	public static final short REBOOT_MESSAGE = 12;
	public static final short DLL_BUSY_MESSAGE = 13;
	public static final short JOB_START_MESSAGE = 14;
	public static final short JOB_OK_MESSAGE = 15;
	public static final short JOB_DEFERRED_MESSAGE = 16;
	public static final short OK_BUTTON_MESSAGE = 17;
	public static final short CANCEL_BUTTON_MESSAGE = 18;
	public static final short RETRY_BUTTON_MESSAGE = 19;
	public static final short LATER_BUTTON_MESSAGE = 20;
	public static final short INSTALL_NOW_MESSAGE = 21;
	public static final short CRADLE_DEVICE_MESSAGE = 22;
	public static final short SELECT_BUTTON_MESSAGE = 23;
	public static final short BACK_BUTTON_MESSAGE = 24;
	public static final short OPTIONS_BUTTON_MESSAGE = 25;
	public static final short LOG_VIEW_MESSAGE = 26;
	public static final short JOBLOG_VIEW_MESSAGE = 27;
	public static final short PACKAGE_PROGRESS_MESSAGE = 28;
	public static final short FILE_CREATION_ERR_MESSAGE = 29;
	public static final short INVALID_PACKAGE_ERR_MESSAGE = 30;
	public static final short INSUFFICIENT_MEM_ERR_MESSAGE = 31;
	public static final short FTP_USER_ERR_MESSAGE = 32;
	public static final short FTP_PASSWD_ERR_MESSAGE = 33;
	public static final short FTP_CONN_ERR_MESSAGE = 34;
	public static final short FTP_HOST_ERR_MESSAGE = 35;
	public static final short FTP_GET_ERR_MESSAGE = 36;
	public static final short INSTALL_ARG_ERR_MESSAGE = 37;
	public static final short INSTALL_ERR_MESSAGE = 38;
	public static final short UNINSTALL_ERR_MESSAGE = 39;
	public static final short INVALID_APD_ERR_MESSAGE = 40;
	public static final short FTP_RESTART_ERR_MESSAGE = 41;
	public static final short SYNCH_BUSY_ERR_MESSAGE = 42;
	public static final short FILE_LENGTH_ERR_MESSAGE = 43;
	public static final short BUF_LEN_ERR_MESSAGE = 44;
	public static final short INVALID_SUBCLASS_ERR_MESSAGE = 45;
	public static final short INVALID_PROVIDER_ERR_MESSAGE = 46;
	public static final short REGISTRY_READ_ERR_MESSAGE = 47;
	public static final short NO_PROVIDER_ERR_MESSAGE = 48;
	public static final short MISSING_BUNDLE_ERR_MESSAGE = 49;
	public static final short API_ERR_MESSAGE = 50;
	public static final short ORPHAN_JOB_ERR_MESSAGE = 51;
	public static final short CANCEL_JOB_ERR_MESSAGE = 52;
	/**
	 * From here declaration order and numeric order part: 113 comes before 112, and 137 to 140 sit
	 * among values in the 110s.
	 */
	public static final short CRITICAL_LEVEL_MESSAGE = 113;
	public static final short VIEW_PACKAGES_MESSAGE = 112;
	public static final short PACKAGE_DETAILS_MESSAGE = 138;
	public static final short DELETE_PACKAGE_MESSAGE = 139;
	public static final short NO_PACKAGES_MESSAGE = 140;
	/**
	 * The four level ids are declared error, info, warning, verbose but numbered error 114,
	 * warning 115, info 116, verbose 117.
	 */
	public static final short ERROR_LEVEL_MESSAGE = 114;
	public static final short INFO_LEVEL_MESSAGE = 116;
	public static final short WARNING_LEVEL_MESSAGE = 115;
	public static final short VERBOSE_LEVEL_MESSAGE = 117;
	public static final short DELETE_BUTTON_MESSAGE = 137;
	public static final short LOG_SET_LEVEL_MESSAGE = 118;
	public static final short JOBLOG_SET_LEVEL_MESSAGE = 119;
	public static final short LOG_MENU_MESSAGE = 120;
	public static final short MONITOR_PROCESSING_MESSAGE = 121;
	public static final short FORCE_CHECKIN_MESSAGE = 122;

	public static final short HIDE_UI_MESSAGE = 123;
	public static final short BUNDLE_LOADING_MESSAGE = 124;
	/**
	 * Install is 126 and uninstall 125, the reverse of their declaration order.
	 */
	public static final short INSTALL_COMMAND_MESSAGE = 126;
	public static final short UNINSTALL_COMMAND_MESSAGE = 125;
	public static final short CHECKIN_COMMAND_MESSAGE = 150;
	public static final short UPLOAD_DISCOVERY_MESSAGE = 161;
	public static final short UPLOAD_CONTROL_MESSAGE = 162;

	/**
	 * This group fills 106 to 108 and 129, between the surrounding blocks.
	 */
	public static final short IDLE_MSG = 106;
	public static final short CONDITION_ERR_MESSAGE = 107;
	public static final short CWD_ERR_MESSAGE = 108;
	public static final short FTP_SECURE_ERR_MESSAGE = 129;

	/**
	 * 141 to 149 are consecutive; 150 is declared earlier with the command ids.
	 */
	public static final short CLIENT_INFO_MESSAGE = 141;
	public static final short CLIENT_PROMPT_MESSAGE = 142;
	public static final short MODEL_PROMPT_MESSAGE = 143;
	public static final short OS_PROMPT_MESSAGE = 144;
	public static final short PLUGIN_PROMPT_MESSAGE = 145;
	public static final short LEGACY_MESSAGE = 146;
	public static final short PUBLIC_MESSAGE = 147;
	public static final short UNKNOWN_MESSAGE = 148;
	public static final short CHECKIN_MESSAGE = 149;

	/**
	 * 153 is absent from this run and is declared with the RD ids further down.
	 */
	public static final short CHECKIN_CONDITION_MESSAGE = 151;
	public static final short CONFIRM_EXIT_AGENT_MESSAGE = 152;
	public static final short WZC_MESSAGE = 154;
	public static final short UUID1_MESSAGE = 155;
	public static final short UUID2_MESSAGE = 156;
	public static final short JOB_DETACHED_MESSAGE = 157;
	public static final short JOB_WAITING_MESSAGE = 158;
	public static final short EWP_MESSAGE = 163;

	/**
	 * 130 to 136 form a consecutive run apart from LOG_EMPTY_MESSAGE below.
	 */
	public static final short SCANNER_ERR_MESSAGE = 130;
	public static final short STATUS_JOB_PAUSED = 131;
	public static final short RD_SEARCH_CONNECTED_MSG = 132;
	public static final short RD_SEARCH_UNCONNECTED_MSG = 133;
	public static final short RD_UPLOAD_STATUS_MSG = 134;
	public static final short RD_PROD_SITE_MSG = 135;

	public static final short LOG_EMPTY_MESSAGE = 136;

	/**
	 * The RD block opens at 53, right after the first sequential run ends at 52, but 54 and 55 are
	 * swapped and 69 to 71 come before 61 to 68.
	 */
	public static final short RD_TITLE = 53;
	public static final short RD_JUST_SCAN_MSG = 55;
	public static final short RD_SCAN_BARCODES_MSG = 54;
	public static final short MAIN_MENU_MESSAGE = 56;
	public static final short RD_ERROR_MSG = 57;
	public static final short RD_DETAILS_MSG = 58;
	public static final short RD_OPTIONS_MSG = 59;
	public static final short EXIT_MESSAGE = 60;
	public static final short RD_ABOUT_RD_MSG = 69;
	public static final short VIEW_CLIENT_INFO_MESSAGE = 70;
	public static final short RD_RD_VERSION_MSG = 71;
	public static final short RD_LAST_SCAN_MSG = 61;
	public static final short RD_RESET_MSG = 62;
	public static final short RD_RESET_QUESTION_MSG = 63;
	public static final short RD_CONFIRM_MSG = 64;
	public static final short RD_YES_MSG = 65;
	public static final short RD_NO_MSG = 66;
	public static final short RD_SCAN_CODE_MSG = 67;
	public static final short RD_SEARCH_NETWORK_MSG = 68;
	/**
	 * 72 through 105 are consecutive in declaration order.
	 */
	public static final short RD_WAITING_MSG = 72;
	public static final short RD_OK_MSG = 73;
	public static final short RD_APPLYING_SETTINGS_MSG = 74;
	public static final short RD_MAY_TAKE_A_WHILE_MSG = 75;
	public static final short RD_STARTING_DEP_MSG = 76;
	public static final short RD_SUCCESS_MSG = 77;
	public static final short RD_DEV_READY_MSG = 78;
	public static final short RD_COULDNT_LOAD_30API_MSG = 79;
	public static final short RD_INVALID_PASSWD_MSG = 80;
	public static final short RD_BAD_DATA_MSG = 81;
	public static final short RD_PROB_WITH_SCANNER_MSG = 82;
	public static final short RD_BAD_RD_PROFILE_MSG = 83;
	public static final short RD_COULDNT_LOAD_PKG_MSG = 84;
	public static final short RD_COULDNT_SET_WLAN_MSG = 85;
	public static final short RD_COULDNT_SET_AB_MSG = 86;
	public static final short RD_COULDNT_CONF_SETTINGS_MSG = 87;
	public static final short RD_MSP_AUTH_FAIL_MSG = 88;
	public static final short RD_COULDNT_SET_MSA_MSG = 89;
	public static final short RD_UNKNOWN_ERR_MSG = 90;
	public static final short RD_STEPS_MSG = 91;
	public static final short RD_ATTEMPTS_MSG = 92;
	public static final short RD_MSP_AUTH_MSG = 93;
	public static final short RD_SEARCH_NW_MSG = 94;
	public static final short RD_RET_PROFILELIST_MSG = 95;
	public static final short RD_DL_PROFILE_MSG = 96;
	public static final short RD_PLIST_NOTFOUND_MSG = 97;
	public static final short RD_PROFILE_DLFAILED_MSG = 98;
	public static final short RD_PSERVER_NOTFOUND_MSG = 99;
	public static final short RD_CONNECT_PSERVER_FAILED_MSG = 100;
	public static final short RD_SELECT_PROFILE_MSG = 101;
	public static final short RD_APPLY_SETTINGS_FAIL_MSG = 102;
	public static final short RD_DEVICE_NO_MATCH_MSG = 103;
	public static final short RD_OS_NO_MATCH_MSG = 104;
	public static final short RD_USER_CERT_DL_MSG = 105;
	/**
	 * The remaining ids fill single gaps left above, ending at 168, the highest value in the
	 * class.
	 */
	public static final short RD_PROCESSING_PROFILE_MSG = 109;
	public static final short RECONNECT_START_MESSAGE = 110;
	public static final short RD_REMOVE_DEVICE_MSG = 111;
	public static final short RD_CANCEL_DISCOVERY_MSG = 128;
	public static final short RD_REGISTERING_DEVICE_MSG = 127;
	public static final short RD_APPLY_SETTINGS_FAIL2_MSG = 153;
	public static final short SELECT_SCANNER_MESSAGE = 160;
	public static final short RD_ATTEMPTS_STATUS_MSG = 168;
	public static final short RD_DEFAULT_SCANNER_MSG = 159;
	public static final short RD_CONNECTING_MSG = 164;
	public static final short RD_CONNECT_BLUETOOTH_MSG = 165;
	public static final short RD_PREPARE_SCANNER_MSG = 166;
	public static final short RD_PAIR_SCANNER_MSG = 167;
}
