/*
 * Collects numeric result codes as public static final int constants, so callers can compare a
 * returned status against a name rather than a bare number. The class holds no state and no
 * methods. Each value is a compile-time constant, which Java inlines into every class that
 * references it, so changing a value means recompiling those classes too. Almost all codes are
 * negative and fall in two bands, -801 to -859 and -1001 to -1037; DETACH_CONDITION_ERR is the one
 * positive value.
 */
package com.symbol.msp.service;

/**
 * A caller can only tell errors apart by value, so each code must stay distinct. Checked case by
 * case, no two constants here share a value; any new code must be compared against both bands
 * below.
 */
public class ABErrors
{
    /**
     * Entries are not in numeric order (this one is -1005, the next is -856), so read the whole
     * list before picking a new value rather than counting from the last line.
     */
    public static final int BUF_LEN_ERR = -1005;
    /**
     * Numerically this belongs to the lower band, between MISSING_COMMAND_FILE_ERR (-855) and
     * MISSING_REG_PATH_ERR (-857), even though it is declared among the -10xx codes.
     */
    public static final int COMMAND_ERR = -856;
    public static final int CANCEL_JOB_ERR = -1002;
    public static final int ORPHAN_JOB_ERR = -1001;
    public static final int LOG_OPEN_ERR = -1003;
    public static final int LOG_READ_ERR = -1004;
    public static final int INVALID_SUBCLASS_ERR = -1006;
    public static final int INVALID_PROVIDER_ERR = -1007;
    public static final int REGISTRY_READ_ERR = -1008;
    public static final int NO_PROVIDER_ERR = -1009;
    public static final int MISSING_BUNDLE_ERR = -1010;
    public static final int FTP_SECURE_ERR = -1011;
    public static final int INVALID_BUNDLE_ERR = -1012;
    public static final int INVALID_JOB_ERR = -1013;
    public static final int FTP_DEL_ERR = -1014;
    public static final int CREATING_BUNDLE_ERR = -1015;
    public static final int WRITING_BUNDLE_ERR = -1016;
    public static final int INVALID_MESSAGES_ERR = -1017;
    public static final int INVALID_BLOB_HDR_ERR = -1018;
    public static final int INVALID_UUID_ERR = -1019;
    public static final int MAX_ATTRIBUTES_ERR = -1020;
    public static final int NO_MUTEX_ERR = -1021;
    public static final int PROVISIONING_CANCEL_ERR = -1022;
    public static final int REGISTRY_WRITE_ERR = -1023;
    public static final int CONDITION_ERR = -1024;
    public static final int FTP_CWD_ERR = -1025;
    public static final int RELAYSERVER_INFO_ERR = -1026;
    public static final int MORE_SITES_ERR = -1027;
    public static final int ENTRY_POINT_ERR = -1028;
    public static final int MISSING_DLL_ERR = -1029;
    public static final int SETTINGS_ERR = -1030;
    public static final int MAX_JOBS_ERR = -1031;
    public static final int LAUNCH_COMMAND_ERR = -1032;
    /**
     * No name uses -1033; -1034 is declared further down, after -1037.
     */
    public static final int PENDING_INSTALL_ERR = -1035;
    public static final int MISSING_UPDATE_SERVICE_ERR = -1036;
    public static final int MISSING_CHECKIN_SERVICE_ERR = -1037;
    /**
     * Declared last in its band, but its value -1034 sits between LAUNCH_COMMAND_ERR (-1032) and
     * PENDING_INSTALL_ERR (-1035).
     */
    public static final int INVALID_REBOOT_ERR = -1034;

    /**
     * This is the only positive code, and its magnitude equals REGISTRY_WRITE_ERR (-1023). Tests
     * must compare the signed value, and a check such as result < 0 does not match this code.
     */
    public static final int DETACH_CONDITION_ERR = 1023;

    /**
     * The lower band runs from -801 to -859 and is also declared out of order; -809, -818 and -819
     * have no name here.
     */
    public static final int INSUFFICIENT_MEM_ERR = -805;
    public static final int FTP_USER_ERR = -806;
    public static final int FTP_PASSWD_ERR = -807;
    public static final int FTP_ACCT_ERR = -808;
    public static final int INVALID_FILE_TYPE_ERR = -804;
    public static final int INVALID_PACKAGE_ERR = -803;
    public static final int PACKAGE_EXIST_ERR = -802;
    public static final int FILE_CREATION_ERR = -801;
    public static final int FTP_IMAGE_TYPE_ERR = -810;
    public static final int FTP_CONN_ERR = -811;
    public static final int FTP_HOST_ERR = -812;
    public static final int FTP_GET_ERR = -813;
    public static final int PKT_STOP_ERR = -814;
    public static final int GETDISKFREE_ERR = -815;
    public static final int INVALID_PATH_ERR = -816;
    public static final int MKDIR_ERR = -817;
    public static final int CHDRIVE_ERR = -820;
    public static final int CHDIR_ERR = -821;
    public static final int MISSING_TEMPDIR_ERR = -822;
    public static final int MISSING_PKGDIR_ERR = -823;
    public static final int SUB_PACKAGE_ERR = -824;
    public static final int MISSING_PKT_ENV_ERR = -825;
    public static final int READ_PKT_ERR = -826;
    public static final int WRITE_PKT_ERR = -827;
    public static final int MISSING_VERCNTL_ENV_ERR = -828;
    public static final int READ_VERCNTL_ERR = -829;
    public static final int WRITE_VERCNTL_ERR = -830;
    public static final int MISSING_PCTCP_ENV_ERR = -831;
    public static final int READ_PCTCP_ERR = -832;
    public static final int WRITE_PCTCP_ERR = -833;
    public static final int NO_SMAC_ERR = -834;
    public static final int NO_PKTDRIVER_ERR = -835;
    public static final int FTP_PUT_ERR = -836;
    public static final int FTP_LS_ERR = -837;
    public static final int FTP_OVERWRITE_ERR = -838;
    public static final int FILE_OPEN_ERR = -839;
    public static final int INSTALL_ARG_ERR = -840;
    public static final int INSTALL_ERR = -841;
    public static final int UNINSTALL_ERR = -842;
    public static final int PACKAGE_OPEN_ERR = -843;
    public static final int TFTP_PUT_ERR = -844;
    public static final int WNMS_CREATE_ERR = -845;
    public static final int WNMS_PUT_ERR = -846;
    public static final int INVALID_KEY_ERR = -847;
    public static final int INVALID_APD_ERR = -848;
    public static final int FTP_REN_ERR = -849;
    public static final int FTP_RESTART_ERR = -850;
    public static final int PKGLIST_ERR = -851;
    public static final int ALREADY_RUNNING_ERR = -852;
    public static final int INIT_ERR = -853;
    public static final int SYNCH_BUSY_ERR = -854;
    public static final int MISSING_COMMAND_FILE_ERR = -855;
    /**
     * FILE_LENGTH_ERR (-858) comes before MISSING_REG_PATH_ERR (-857). Only the values matter; the
     * order of declaration carries no meaning.
     */
    public static final int FILE_LENGTH_ERR = -858;
    public static final int MISSING_REG_PATH_ERR = -857;
    public static final int UNSUPPORTED_DEVICE_ERR = -859;
}
