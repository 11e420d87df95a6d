/*
 * Names byte tag values for BLOB data, setting-specific sub-tags for the WLAN and certificate
 * groups, and int action codes for multi-user settings. Values repeat across groups: for example,
 * 1 is BLOB_FORMAT_ID, WLAN_PROFILE, CERTIFICATE_SERVER_DATA_ID and APPLY_SETTINGS at once. A tag
 * therefore means something only inside the group that the surrounding data selects. The class is
 * package-private, so only code in com.symbol.msp.service can use these names, and as compile-time
 * constants they are inlined into the classes that read them.
 */
package com.symbol.msp.service;

class BlobId {

    // BLOB identifier constants
    public static final byte END_CONTENT_ID = -1;
    public static final byte START_CONTENT_ID = 0;
    public static final byte BLOB_FORMAT_ID = 1;
    public static final byte VENDOR_ID = 2;
    public static final byte CLASS_ID = 3;
    /**
     * The top-level ids run from -9 to 3 and are declared out of order; within this group each
     * value is used only once.
     */
    public static final byte CONDITION_BLOB_ID = -4;
    public static final byte BUNDLE_BLOB_ID = -3;
    public static final byte MESSAGE_BLOB_ID = -2;
    public static final byte JOB_BLOB_ID = -6;
    public static final byte PROFILE_BLOB_ID = -5;
    public static final byte SETTINGS_VERSION_ID = -7;
    public static final byte START_BLOB_ID = -8;
    public static final byte SETTINGS_BLOB_ID = -9;

    //WLAN driver specific blob identifiers for settings class
    public static final byte WLAN_PROFILE = 1;
    public static final byte WLAN_ESSID = 2;
    public static final byte WLAN_DISABLE_PROFILES = 3;
    public static final byte WLAN_COLDBOOT_PERSIST = 4;
    /**
     * WLAN sub-ids jump from 4 to 22 and then skip values (28 to 31, 34, 36, 37 and others), so
     * check a new tag against this list rather than counting upward.
     */
    public static final byte WLAN_ENC_TYPE = 22;
    public static final byte WLAN_WEP_KEY1 = 23;
    public static final byte WLAN_WEP_KEY2 = 24;
    public static final byte WLAN_WEP_KEY3 = 25;
    public static final byte WLAN_WEP_KEY4 = 26;
    public static final byte WLAN_CURRENT_KEY = 27;
    public static final byte WLAN_PASSKEY = 32;
    public static final byte WLAN_EAP_TYPE = 33;
    public static final byte WLAN_USER_CERT = 35;
    public static final byte WLAN_USER = 38;
    public static final byte WLAN_PASSWORD = 39;
    public static final byte WLAN_CA_CERT = 41;
    public static final byte WLAN_ANON_IDENTITY = 43;
    public static final byte WLAN_PHASE2_TYPE = 45;

    /**
     * At 65, this is the largest WLAN sub-id, and it still fits in a signed byte, whose maximum is
     * 127.
     */
    public static final byte WLAN_ALLOWCON_SSIDHIDDEN = 65;
    //WLAN certificate downloader specific blob identifiers for Certificates class
    public static final byte CERTIFICATE_SERVER_DATA_ID = 1;
    public static final byte CERTIFICATE_ROOT_ID = 2;
    public static final byte CERTIFICATE_CLIENT_DATA_ID = 3;
    public static final byte CERTIFICATE_PASSWORD_ID = 4;
    public static final byte CERTIFICATE_FORCE_TIME_ID = 5;
    public static final byte CERTIFICATE_NAME_ID = 6;
    public static final byte CERTIFICATE_ATTRIB_NAME_ID = 7;
    public static final byte CERTIFICATE_ATTRIB_CODE_ID = 8;
    public static final byte CERTIFICATE_ATTRIB_SUB_CODE_ID = 9;
    /**
     * This is the only negative certificate id, and -6 equals JOB_BLOB_ID, so the two are told
     * apart only by which group is being read.
     */
    public static final byte CERTIFICATE_UNLOCK_KEYSTORE_PSWD = -6;

    /**
     * Action values 1 to 3 share their numbers with BLOB_FORMAT_ID, VENDOR_ID and CLASS_ID.
     */
    public static final byte APPLY_SETTINGS = 1;
    public static final byte REMOVE_SETTINGS = 2;
    public static final byte RESTORE_SETTINGS = 3;

    //  Enable multi user access control
    public static final int MULTIUSER_ENABLE_ACTION = 50;
    public static final int MULTIUSER_ENABLE_MULTIUSER = 51;
    public static final int MULTIUSER_ENABLE_APPLOCK   = 52;

    //   Users (login accounts) in the system
    public static final int MULTIUSER_USERS_ACTION = 100;
    public static final int MULTIUSER_USERS_ADD_USER = 101;
    public static final int MULTIUSER_USERS_USER_PSWD = 102;
    public static final int MULTIUSER_USERS_USER_ADMIN = 103;
    public static final int MULTIUSER_USERS_USER_ADDTO_GRPS = 104;
    public static final int MULTIUSER_USERS_USER_REMOVE = 105;

    //   Groups in the system
    public static final int MULTIUSER_GRPS_ACTION =  150;
    public static final int MULTIUSER_GRPS_ADDGRP = 151;
    public static final int MULTIUSER_GRPS_REMOVE_GRP = 152;
    public static final int MULTIUSER_GRPS_USRS2GRPS_ADD = 153;
    public static final int MULTIUSER_GRPS_USR2GRP_REMOVE = 154;
    public static final int MULTIUSER_GRPS_GRPLIST_FOR_ADDEDUSERS = 155;
    public static final int MULTIUSER_GRPS_GRPLIST_FOR_REMOVEDUSERS = 156;

    //   Add User Data Sep, Password OR Delete
    public static final int MULTIUSER_USERDATA_ACTION = 30;
    public static final int MULTIUSER_USERDATA_SEPENABLE = 31;
    public static final int MULTIUSER_USERDATA_DELETE = 32;

    // Apps & Policy list (APAL and DPAL)
    public static final int MULTIUSER_APP_ACTION = 200;
    public static final int MULTIUSER_APP_ADDGRPLIST = 201;
    public static final int MULTIUSER_APP_ADDAPPLIST = 202;
    public static final int MULTIUSER_APP_REMOVEGRPLIST = 203;
    public static final int MULTIUSER_APP_REMOVEAPPLIST = 204;

    /**
     * DPAL uses 210 with items 211 and 212, ten above the APP group at 200.
     */
    public static final int MULTIUSER_DPAL_ACTION = 210;
    public static final int MULTIUSER_DPAL_ADDTOLIST = 211;
    public static final int MULTIUSER_DPAL_REMOVEFROMLIST = 212;

    // Auth mode
    public static final int MULTIUSER_AUTHMODE_ACTION = 220;

    // Remote auth enable
    public static final int MULTIUSER_ENABLE_REMOTEAUTH =221;

    /**
     * The values 2 and 3 sit outside the hundred-based numbering and equal VENDOR_ID and CLASS_ID
     * numerically.
     */
    public static final int MULTIUSER_CFG_ACTION = 2;
    public static final int MULTIUSER_CFG_REFRESH_INTERVAL = 3;

    //Config for Remote Authentication
    public static final int MULTIUSER_REMOTEAUTH_CFG_ACTION = 230;
    public static final int MULTIUSER_REMOTEAUTH_SVRIP = 231;
    public static final int MULTIUSER_REMOTEAUTH_PORT = 232;
    public static final int MULTIUSER_REMOTEAUTH_ENCRYPTIONTYPE = 233;
}
