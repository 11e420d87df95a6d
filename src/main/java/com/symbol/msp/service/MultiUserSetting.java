/*
 * Parses a tagged binary settings blob for multi-user management into a static table of action
 * entries, then carries those entries out through the enable, user, group, app,
 * remote-authentication, dynamic protected list and data-separation helpers. processBlob first
 * resets the table through InitializeMultiUsers, then walks the blob. Data records fill fields of
 * the current entry, and an action record stamps the entry's kind and moves on to the next one.
 * Only when the whole blob parses without error does ProcessMultiUserActions dispatch the entries
 * in order, stopping at the first nonzero result. Successful user, group, config and
 * protected-list changes recompute the next refresh time attribute from the stored interval, and
 * every result is zero for success or one of the negative codes declared here.
 */
package com.symbol.msp.service;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static members, so every caller in the process shares one action table and one
 * refresh interval.
 */
public class MultiUserSetting  
{
    /**
     * Values of an entry's dataSepAction byte, read by PerformUserSepDataAction: 0 turns data
     * separation on or off, and 1 deletes the separated data of a user list.
     */
    public static final byte enableDataSeparation          = 0;
    public static final byte deleteUsersSepData            = 1;

    /**
     * Kinds stored in an entry's multiusersAction by the action records of processBlob.
     * ProcessMultiUserActions switches on them to pick the Perform method, so each value must stay
     * unique.
     */
    private static final byte actionCfg                     = 1;
    private static final byte actionEnable                  = 2;
    private static final byte actionUser                    = 3;
    private static final byte actionGrp                     = 4;
    private static final byte actionApp                     = 5;
    private static final byte actionAuthMode                = 6;    
    private static final byte actionRemoteAuth              = 7;
    private static final byte actionAdjustDynProtList       = 8;
    private static final byte actionUserSepData             = 9;
    
    /**
     * Capacity of the action table, 255 entries, so a blob can carry at most 255 action records
     * before parsing fails with errorInvBlobId.
     */
    private static int maxActions                            = 0xFF;
    /**
     * Upper bound for the four-byte refresh interval read from the blob, the largest positive
     * 32-bit int.
     */
    private static long maxNextRefreshTime                = 0x7FFFFFFF;
    /**
     * Interval added to the current time by UpdateNextRefreshTime. Only PerformCfgAction sets it,
     * and it is kept across blobs, so until a config action runs the next refresh time equals the
     * moment of the change.
     */
    private static long nextRefreshTimeSetting            = 0;       //  In milliseconds
    
    /**
     * Like every error code in this class these are negative, which keeps zero free to mean
     * success.
     */
    public static final int errorAPIEnableDataSep                   = -132;
    public static final int errorReflectExEnableDataSep             = -133;
    public static final int errorAPIExEnableDataSep                 = -134;
    public static final int errorAPIDisableDataSep                  = -135;
    public static final int errorReflectExDisableDataSep            = -136;
    public static final int errorAPIExDisableDataSep                = -137;
    public static final int errorAPIDeleUserData                    = -138;
    public static final int errorAPIExDeleteUserData                = -139;
    public static final int errorReflectExDeleteUserData            = -140;    
    public static final int errorExSetRemoteCredentials             = -141;
    public static final int errorMUEnabled                          = -142;
    
    /**
     * Shared action table: processBlob writes entries into it and ProcessMultiUserActions reads
     * them back by index. It stays null until the first InitializeMultiUsers call.
     */
    public static MultiUserSettingsData Actions[]               = null;
    
    public static Context contextForAlarm = null;
    public static final void SetContext(Context setContext) {
        contextForAlarm = setContext;
    }
    
    /**
     * Must run before any entry is touched, because processBlob writes into Actions[actionIndex]
     * without a null check. processBlob calls it itself before parsing.
     */
    public static void InitializeMultiUsers() {
        // Every blob starts from fresh entries, so a field that a blob does not set keeps its
        // default. The array and the registry keys are created only on the first call.
        if(null == Actions) {
            Actions = new  MultiUserSettingsData[maxActions];
            // The parent multiuser key is created before its groups, users and dynprotectedapps
            // children.
            MspService.jniCreateRegistryKey("software\\msp", "multiuser", 1);
            MspService.jniCreateRegistryKey("software\\msp\\multiuser", "groups", 1);
            MspService.jniCreateRegistryKey("software\\msp\\multiuser", "users", 1);
            MspService.jniCreateRegistryKey("software\\msp\\multiuser", "dynprotectedapps", 1);
 
        }
        // Each call replaces all 255 entries, discarding whatever the previous blob left behind.
        for (int Index=0; Index < maxActions; Index++) {
            Actions[Index] = new MultiUserSettingsData();
        }       
    }
    
    // Retrieve and process settings from blob
    
    static boolean IsPrintable(char charTest) {
        // Accepts 0x21 to 0x7E only, so space, control bytes and DEL are rejected. A blob byte of
        // 0x80 or more is negative in Java, and the cast to char sign-extends it to 0xFF80 or
        // above, so such bytes fail too.
        if ((charTest > 0x20) && (charTest < 127))
            return true;
        else
            return false;
    }

    /**
     * Reads records as a one-byte tag followed by a payload: one byte, two or four big-endian
     * bytes, or a string of printable bytes ended by a zero byte. Data records must come before
     * the action record that closes their entry, because the action record moves actionIndex on
     * and any later data go to the next entry. Example: 65 'b' 'o' 'b' 00 66 'p' 'w' 00 64 00
     * stores name bob and password pw in entry 0, then 0x64 marks it a user action with byte 0,
     * and AddUser runs for bob.
     */
    public static int processBlob(byte blob[], 
                           int settingOperation) throws IOException {
        int retval = 0;
        int         indexBlob           = 0;
        boolean     settingsDone        = false;
        int         actionIndex         = 0;
        
        StringBuffer buffer;
        // Retrieve ACTION settings.
        // Data settings fill the current action entry; the action id then completes it.
        InitializeMultiUsers();
        // Stops at the end of the blob, at a 0xFF byte in tag position (read as -1 because bytes
        // are signed), on the first error, or once settingsDone is set. A 0xFF inside a payload is
        // consumed by its case and does not stop the loop.
        while(   (indexBlob < blob.length)
              && (blob[indexBlob] != -1)
              && (0 == retval) 
              && !settingsDone)   {
            // Guards the table index: reaching index 255 ends parsing with errorInvBlobId instead
            // of writing past the table.
            if(actionIndex < maxActions){
              try {
                // The tag is masked with 0xFF so it compares as 0 to 255 against the hex
                // constants. Without the mask, tags of 0x80 and above would be negative and match
                // no case.
                switch(blob[indexBlob] & 0xFF) {
                // Action record: the byte after the tag is skipped unread, and the entry filled so
                // far, which holds the refresh interval, becomes a config action.
                case action_CfgFromBlob:
                    indexBlob++;
                    Actions[actionIndex].multiusersAction = actionCfg;
                    actionIndex++;
                    indexBlob++;
                    break;
                // Four big-endian bytes give the refresh interval in minutes, the unit
                // PerformCfgAction converts from. For 00 00 00 0F the value is 15.
                case action_SetGUIRefreshFromBlob:
                    indexBlob++;
                    Actions[actionIndex].refreshUserGroupInterval
                                            = (blob[indexBlob] & 0xFF) << 24;
                    indexBlob++;
                    Actions[actionIndex].refreshUserGroupInterval |= ((long)(blob[indexBlob]) & 0xFF) << 16;
                    indexBlob++;
                    Actions[actionIndex].refreshUserGroupInterval |= ((long)(blob[indexBlob]) & 0xFF) << 8;
                    indexBlob++;
                    Actions[actionIndex].refreshUserGroupInterval |= (long)(blob[indexBlob]) & 0xFF;
                    if((Actions[actionIndex].refreshUserGroupInterval < 0 ) 
                       ||(Actions[actionIndex].refreshUserGroupInterval > maxNextRefreshTime))
                        retval = errorInvRefreshInterval;
                    indexBlob++;
                    break;
                // Action record closing an enable entry; the multi-user and app-lock flags must
                // already have been set by their data records. The byte after the tag is skipped.
                case action_EnableMUFromBlob:
                    indexBlob++;
                    Actions[actionIndex].multiusersAction = actionEnable;
                    actionIndex++;
                    indexBlob++;
                    break;
                // Raw signed flag byte. PerformEnableAction treats only the value 1 as true.
                case action_EnableMUDataFromBlob:
                    indexBlob++;
                    Actions[actionIndex].enableMultiUser = blob[indexBlob];
                    indexBlob++;
                    break;
                // Same rule as the multi-user flag: only 1 later counts as enabled.
                case action_EnableAppLockFromBlob:
                    indexBlob++;
                    Actions[actionIndex].enableAppLock = blob[indexBlob];
                    indexBlob++;
                    break;
                // Action record for user entries. Its payload byte picks add (0), remove (1) or
                // remove all (2) in PerformUserAction, and the name, password, groups and admin
                // byte read before it belong to this entry.
                case action_AssociateUserAppFromBlob:
                    indexBlob++;
                    Actions[actionIndex].multiusersAction = actionUser;
                    Actions[actionIndex].userAction = blob[indexBlob];
                    indexBlob++;
                    actionIndex++;
                    break;
                // Zero-terminated user name in which every byte must pass IsPrintable, so spaces
                // are not allowed. On a bad byte the inner break leaves only the for loop, the
                // field is not stored, and the outer loop stops on the nonzero retval. A missing
                // terminator runs past the array and lands in the catch below.
                case action_AssociateUserFromBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else { 
                            retval = errorInvalidUserName;
                            break; 
                        }
                    }
                    // indexBlob still points at the terminating zero, so it is stepped over here.
                    // An empty name, such as a lone zero byte after the tag, is rejected.
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].addUser = buffer.toString();
                        if(Actions[actionIndex].addUser.isEmpty())
                            retval = errorInvalidUserName;
                    }
                    break;
                // Password follows the same string rules as the name, except that an empty
                // password is accepted.
                case action_AssociateUserFromPasswordBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidPswd;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].userPswd = buffer.toString();
                    }
                    break;
                // Groups the added user belongs to, passed unchanged to AddUser; an empty list is
                // accepted here.
                case action_AssociateUserFromUserAppListBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidGrpName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].groupsUserBelongsTo = buffer.toString();
                    }
                    break;
                // Admin privileges byte, passed as is to AddUser.
                case action_AssociateUserFromAdminPrivileges:
                    indexBlob++;
                    Actions[actionIndex].adminPrivileges = blob[indexBlob];
                    indexBlob++;
                    break;
                // Users to remove, used when the user action byte is 1. The string is passed
                // unchanged to RemoveUsers.
                case action_DisassociateUserListFromBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidUserName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].removeUsers = buffer.toString();
                        if(Actions[actionIndex].removeUsers.isEmpty())
                            retval = errorInvalidUserName;
                    }
                    break;
                // Action record for group entries. The payload byte picks one of the five group
                // operations in PerformGrpAction, using the lists read before it.
                case action_AssociateGroupListFromBlob:
                    indexBlob++;
                    Actions[actionIndex].multiusersAction = actionGrp;
                    Actions[actionIndex].groupAction = blob[indexBlob];
                    actionIndex++;
                    indexBlob++;
                    break;
                // Groups to create, used by group action 1.
                case action_AssociateGroupListFromGroups:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidGrpName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].addGroups = buffer.toString();
                        if(Actions[actionIndex].addGroups.isEmpty())
                            retval = errorInvalidGrpName;
                    }
                    break;
                // Groups to delete, used by group action 2.
                case action_DisassociateGroupListFromGroups:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidGrpName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].removeGroups = buffer.toString();
                        if(Actions[actionIndex].removeGroups.isEmpty())
                            retval = errorInvalidGrpName;
                    }
                    break;
                // Users to add to groups, paired with the group list from tag 0x9B for group
                // action 3.
                case action_AssociateUserListFromGroupsBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidUserName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].addUserListToGroupList = buffer.toString();
                        if(Actions[actionIndex].addUserListToGroupList.isEmpty())
                            retval = errorInvalidUserName;
                    }
                    break;
                // Users to take out of groups, paired with the group list from tag 0x9C for group
                // action 4.
                case action_DisassociateUserListFromGroupsBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidUserName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].removeUserListFromGroupList = buffer.toString();
                        if(Actions[actionIndex].removeUserListFromGroupList.isEmpty())
                            retval = errorInvalidUserName;
                    }
                    break;
                // Groups that receive the users from tag 0x99.
                case action_AssociateGroupListToUsersBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidGrpName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].groupListForAddedUsers = buffer.toString();
                        if(Actions[actionIndex].groupListForAddedUsers.isEmpty())
                            retval = errorInvalidGrpName;
                    }
                    break;
                // Groups that lose the users from tag 0x9A.
                case action_DisassociateGroupListFromUsersBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidGrpName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].groupListForRemovedUsers = buffer.toString();
                        if(Actions[actionIndex].groupListForRemovedUsers.isEmpty())
                            retval = errorInvalidGrpName;
                    }
                    break;
                // Action record for app entries. Payload 0 adds and 1 removes, each using a group
                // list and an app list read earlier.
                case action_AppListFromBlob:
                    indexBlob++;
                    Actions[actionIndex].multiusersAction = actionApp;
                    Actions[actionIndex].appAction = blob[indexBlob];
                    actionIndex++;
                    indexBlob++;
                    break;
                // Target groups for adding apps. An empty list gets its own code,
                // errorEmptyGrpsToAddAppsTo, while a bad byte still gives errorInvalidGrpName.
                case action_AppListFromGroupsBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidGrpName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].listGroupsToAddAppsTo = buffer.toString();
                        if(Actions[actionIndex].listGroupsToAddAppsTo.isEmpty())
                            retval = errorEmptyGrpsToAddAppsTo;
                    }
                    break;
                // Apps to add, paired with the group list from tag 0xC9.
                case action_AppListFromAppsBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidAppName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].listAppsAddToGroups = buffer.toString();
                        if(Actions[actionIndex].listAppsAddToGroups.isEmpty())
                            retval = errorInvalidAppName;
                    }
                    break;
                // Groups to remove apps from, paired with the app list from tag 0xCC.
                case action_AppListToBeRemovedFromGroupsBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidGrpName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].listGroupsToRemoveAppsFrom = buffer.toString();
                        if(Actions[actionIndex].listGroupsToRemoveAppsFrom.isEmpty())
                            retval = errorInvalidGrpName;
                    }
                    break;
                // Apps to remove, paired with the group list from tag 0xCB.
                case action_AppListToBeRemovedFromAppsBlob:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidAppName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].listAppsRemoveFromGroups = buffer.toString();
                        if(Actions[actionIndex].listAppsRemoveFromGroups.isEmpty())
                            retval = errorInvalidAppName;
                    }
                    break;
                // Action record for the authentication mode. The byte after the tag is skipped,
                // and the mode itself comes from the 0xDD data record.
                case action_EnableDisableRemoteAuthentication:
                    indexBlob++;
                    Actions[actionIndex].multiusersAction = actionAuthMode;
                    actionIndex++;
                    indexBlob++;
                    break;
                case action_EnableDisableRemoteAuthData:
                    indexBlob++;
                    // Masked to 0 to 255 before it is stored, unlike the other flag bytes, which
                    // keep the signed byte value.
                    Actions[actionIndex].enableRemoteAuth = blob[indexBlob]&0xFF;
                    indexBlob++;
                    break;
                // Action record for the dynamic protected list: the payload picks add (0), remove
                // (1) or remove all (2). The post-increment stores it in the current entry and
                // then moves to the next.
                case action_AlterDynamicProtList:
                    indexBlob++;
                    Actions[actionIndex].multiusersAction = actionAdjustDynProtList;
                    Actions[actionIndex++].dpalAction = blob[indexBlob];
                    indexBlob++;
                    break;
                // Apps to add to the dynamic protected list, with a dedicated error code for a bad
                // or empty list.
                case action_AddToDynamicProtectedList:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidDpalAddAppName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].addAppsToDynamicProtectedList = buffer.toString();
                        if(Actions[actionIndex].addAppsToDynamicProtectedList.isEmpty())
                            retval = errorInvalidDpalAddAppName;
                    }
                    break;
                // Apps to remove from the dynamic protected list; the remove-all action does not
                // need this list.
                case action_RemoveFromDynamicProtectedList:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidDpalRemAppName;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].removeAppsFromDynamicProtectedList = buffer.toString();
                        if(Actions[actionIndex].removeAppsFromDynamicProtectedList.isEmpty())
                            retval = errorInvalidDpalRemAppName;
                    }
                    break;
                // Action record for remote authentication settings. The byte after the tag is
                // skipped, and the server address, port and encryption type from tags 0xE7 to 0xE9
                // are passed on together.
                case action_RemoteAuthCfgFromBlob:
                    indexBlob++;
                    Actions[actionIndex].multiusersAction = actionRemoteAuth;
                    actionIndex++;
                    indexBlob++;
                    break;
                // Server address as printable text; nothing is checked beyond it being non-empty
                // and printable.
                case action_EnableDisableRemoteAuthSvrIP:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidRemoteAuthSvrIP;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].remoteAuthServerIP = buffer.toString();
                        if(Actions[actionIndex].remoteAuthServerIP.isEmpty())
                            retval = errorInvalidRemoteAuthSvrIP;
                    }
                    break;
                case action_EnableDisableRemoteAuthPort:
                    indexBlob++;
                    //  Convert port number
                    Actions[actionIndex].remoteAuthPort = (blob[indexBlob]&0xFF)<<8;
                    indexBlob++;
                    Actions[actionIndex].remoteAuthPort|=blob[indexBlob]&0xFF;
                    if(Actions[actionIndex].remoteAuthPort < 0)
                        retval = errorInvalidRemoteAuthPort;
                    indexBlob++;
                    break;
                case action_EnableDisableRemoteAuthEncType:
                    indexBlob++;
                    //  Convert encryption type
                    Actions[actionIndex].remoteAuthEncType = (blob[indexBlob]&0xFF)<<8;
                    indexBlob++;
                    Actions[actionIndex].remoteAuthEncType|=blob[indexBlob]&0xFF;
                    if(Actions[actionIndex].remoteAuthEncType < 0)
                        retval = errorInvalidRemoteAuthEncType;
                    indexBlob++;
                    break;
                // The tag and one payload byte are skipped; nothing is stored and no entry is
                // closed.
                case action_AddDataSeparation:
                    indexBlob++;
                    indexBlob++;
                    break;
                // Action record for data separation, with its tag value taken from BlobId. Payload
                // 0 toggles separation and 1 deletes user data, and, as with 0xD2, the
                // post-increment closes the entry.
                case BlobId.MULTIUSER_USERDATA_ACTION:
                    indexBlob++;
                    Actions[actionIndex].multiusersAction = actionUserSepData;
                    Actions[actionIndex++].dataSepAction = blob[indexBlob];
                    indexBlob++;
                    break;
                // Only a value of 1 enables separation; any other value disables it when the
                // action runs.
                case BlobId.MULTIUSER_USERDATA_SEPENABLE:
                    indexBlob++;
                    Actions[actionIndex].dataSepEnable = blob[indexBlob];
                    indexBlob++;
                    break;
                // Users whose separated data is deleted by data-separation action 1.
                case BlobId.MULTIUSER_USERDATA_DELETE:
                    indexBlob++;
                    buffer = new StringBuffer();
                    for(;(blob[indexBlob] != 0);indexBlob++) {
                        if(IsPrintable((char)blob[indexBlob])) {
                            buffer.append((char)blob[indexBlob]);
                        }
                        else {
                            retval = errorInvalidDelSepDataUserList;
                            break; 
                        }
                    }
                    if(0 == retval) {
                        indexBlob++;
                        Actions[actionIndex].deleteUsersSepData = buffer.toString();
                        if(Actions[actionIndex].deleteUsersSepData.isEmpty())
                            retval = errorInvalidDelSepDataUserList;
                    }
                    break;

                case actionStop:
                    indexBlob++;
                    settingsDone = true;
                    break;
                // A zero byte in tag position is treated as padding and skipped without touching
                // the entry.
                case actionNop:
                    indexBlob++;
                    break;
                // An unknown tag stops parsing, so a blob with any unrecognised tag applies none
                // of its actions.
                default:
                    indexBlob++;
                    retval = errorInvBlobId;
                    break;
                }
              } catch (ArrayIndexOutOfBoundsException e) {
                  retval = errorInvBlobId;
              }
            }
            else {
                retval = errorInvBlobId;
            }
        }   

        // Actions run only when the whole blob parsed cleanly. Data records after the last action
        // record stay in an entry that is never run.
        if(retval == 0) {
            retval = ProcessMultiUserActions(actionIndex);
        }
        return retval;
    }


    /**
     * Runs entries 0 to noActionsInBlob-1 in blob order and returns at the first nonzero result,
     * so actions before a failing one stay applied and later ones are skipped. A kind not listed
     * in the switch gives errorInvMUAction. A count of zero returns zero without doing anything.
     */
    public static int ProcessMultiUserActions(int noActionsInBlob) {
        int retval = 0;
        

        for (int actionIndex=0; actionIndex < noActionsInBlob; actionIndex++) {
            switch(Actions[actionIndex].multiusersAction) {
            case actionEnable:
                retval = PerformEnableAction(actionIndex);
                break;
            case actionCfg:
                retval = PerformCfgAction(actionIndex);
                break;
            case actionUser:
                retval = PerformUserAction(actionIndex);
                break;
            case actionGrp:
                retval = PerformGrpAction(actionIndex);
                break;
            case actionApp:
                retval = PerformAppAction(actionIndex);
                break;
            case actionAuthMode:
                retval = PerformAuthModeAction(actionIndex);
                break;
            case actionRemoteAuth:
                retval = PerformRemoteAuthCfgAction(actionIndex);
                break;
            case actionAdjustDynProtList:
                retval = PerformAdjDynProtListAction(actionIndex);
                break;
            case actionUserSepData:
                retval = PerformUserSepDataAction(actionIndex);
                break;
            default:
                retval = errorInvMUAction;
            }
            if(retval != 0)
                break;
        }
        return retval; 
    }
    

    /**
     * Starts from errorInvUsrAction, so a dpal action byte outside 0 to 2 returns that code.
     * Remove all passes "*" to RemoveAppsFromDynProtList. The next refresh time is updated only on
     * success.
     */
    static int PerformAdjDynProtListAction(int actionIndex) {
        int retval = errorInvUsrAction;
        switch(Actions[actionIndex].dpalAction) {
            
            case addAppsToDynProtList:
                retval = MultiUserDynamicProtList.AddAppsToDynProtList(
                                Actions[actionIndex].addAppsToDynamicProtectedList);
            break;
            
            case removeAppsFromDynProtList:
                retval = MultiUserDynamicProtList.RemoveAppsFromDynProtList(
                                Actions[actionIndex].removeAppsFromDynamicProtectedList); 

                break;
            case removeallAppsFromDynProtList:
                retval = MultiUserDynamicProtList.RemoveAppsFromDynProtList("*");
                break;
            default:
                break;
            }
       if(0 == retval) 
           UpdateNextRefreshTime();
        return retval;    
    }


    /**
     * Returns the helper's result directly and does not update the next refresh time. Any action
     * byte other than 0 or 1 gives errorInvUsrAction.
     */
    static int PerformUserSepDataAction(int actionIndex) {
        switch(Actions[actionIndex].dataSepAction) {
        case enableDataSeparation:
            return (Actions[actionIndex].dataSepEnable == 1) ? MultiUserUsers.reflectEnableDataSeparation()
                                                             : MultiUserUsers.reflectDisableDataSeparation();
        case deleteUsersSepData:
            return MultiUserUsers.reflectDeleteUsersSepData(Actions[actionIndex].deleteUsersSepData);
        default:
            return errorInvUsrAction;
        }
    }


    /**
     * Fields that the blob did not set keep the values of a fresh entry, because
     * InitializeMultiUsers rebuilds every entry before parsing.
     */
    static int PerformRemoteAuthCfgAction(int actionIndex) {
        return MultiUserRemoteAuth.setRemoteAuthCredentials(Actions[actionIndex].remoteAuthServerIP, 
                                                            Actions[actionIndex].remoteAuthPort,
                                                            Actions[actionIndex].remoteAuthEncType);
    }


    /**
     * Passes the masked 0 to 255 value from tag 0xDD.
     */
    static int PerformAuthModeAction(int actionIndex) {
        return MultiUserRemoteAuth.EnableRemoteAuth(Actions[actionIndex].enableRemoteAuth);
    }


    /**
     * Converts the interval from minutes to milliseconds, e.g. 15 gives 15 * 1000 * 60 = 900000.
     * It stores the result for later refreshes, recomputes the next refresh time at once and
     * always returns zero.
     */
    static int PerformCfgAction(int actionIndex) {
        nextRefreshTimeSetting = ((Actions[actionIndex].refreshUserGroupInterval) * 1000) * 60;
        
        UpdateNextRefreshTime();
        return 0;
    }


    /**
     * Each stored flag byte becomes true only when it equals 1.
     */
    static int PerformEnableAction(int actionIndex) {
       return MultiUserEnable.processMultiUserEnable((Actions[actionIndex].enableMultiUser == 1), 
                                                      (Actions[actionIndex].enableAppLock == 1));
    }

    /**
     * Starts from errorInvUsrAction, so a user action byte outside 0 to 2 falls through the
     * default and returns that code. Adding passes the name, password, groups and admin byte
     * collected for the same entry, and remove all passes "*". The refresh time is updated only
     * when the helper returns zero.
     */
    static int PerformUserAction(int actionIndex) {
        int retval = errorInvUsrAction;
        switch(Actions[actionIndex].userAction) {
        
        case addUser:
            retval = MultiUserUsers.AddUser(Actions[actionIndex].addUser,
                                            Actions[actionIndex].userPswd,
                                            Actions[actionIndex].groupsUserBelongsTo,
                                            Actions[actionIndex].adminPrivileges);
            break;
        
        case removeUser:
            retval = MultiUserUsers.RemoveUsers(Actions[actionIndex].removeUsers); 

            break;
        case removeAllUsers:
            retval = MultiUserUsers.RemoveUsers("*");
            break;
        default:
            break;
        }
        if(0 == retval) 
            UpdateNextRefreshTime();
        return retval;
    }
    
    /**
     * Action bytes other than 0 and 1 return errorInvAppAction. Unlike user and group changes, app
     * changes do not update the next refresh time.
     */
    static int PerformAppAction(int actionIndex) {
        int retval = errorInvAppAction;
        switch(Actions[actionIndex].appAction) {
        case addAppList:
            retval = MultiUserGroups.AddAppsToGroups(Actions[actionIndex].listGroupsToAddAppsTo,
                                                     Actions[actionIndex].listAppsAddToGroups);
            break;
            
        case removeAppList:
            retval = MultiUserGroups.RemoveAppsFromGroups(Actions[actionIndex].listGroupsToRemoveAppsFrom,
                                                          Actions[actionIndex].listAppsRemoveFromGroups);
            break;
        }
        return retval;
    }

    /**
     * Group action bytes: 0 removes all groups with "*", 1 adds, 2 removes, 3 adds users to groups
     * and 4 removes them. Any other byte returns errorInvGrpAction, and the refresh time is
     * updated only on success.
     */
    static int PerformGrpAction(int actionIndex) {
        int retval = errorInvGrpAction;
        switch(Actions[actionIndex].groupAction) {
        
        case removeAllGroups:
            retval = MultiUserGroups.RemoveGroups("*");
            break;
        case addGroups:
            retval = MultiUserGroups.AddGroups(Actions[actionIndex].addGroups);
            break;
        
        case removeGroups:
            retval = MultiUserGroups.RemoveGroups(Actions[actionIndex].removeGroups); 

            break;

        case addUsersToGroups:
            retval = MultiUserGroups.AddUsersToGroups(Actions[actionIndex].groupListForAddedUsers,
                                                      Actions[actionIndex].addUserListToGroupList);
            break;


        case removeUsersFromGroups:
            retval = MultiUserGroups.RemoveUsersFromGroups(Actions[actionIndex].groupListForRemovedUsers,
                                                       Actions[actionIndex].removeUserListFromGroupList);

            break;
        }
        if(0 == retval) 
            UpdateNextRefreshTime();
        return retval;
    }
    
    
    /**
     * Writes multiuser.nextrefreshtime. It clears the attribute with null when there are no users
     * and no groups, and otherwise sets it to now plus the stored interval, expressed as UTC clock
     * time.
     */
    static void UpdateNextRefreshTime() {
        Date intervalTime = new Date();
        int numberOfUsers  = MultiUserUsers.GetNumberOfUsers();
        int numberOfGroups = MultiUserGroups.GetNumberOfGroups();  
        
        Log.v("UpdateRefreshh", "# of users = " + numberOfUsers + "numberOfGroups= " +numberOfGroups);
        if((0 == numberOfUsers) && (0 == numberOfGroups))
            MspService.jniSetAttribute("multiuser.nextrefreshtime", null);
        else {
            // Example with a default zone of UTC+01:00 and no daylight time: now is 12:00 UTC,
            // 13:00 local. Adding 900000 ms gives 12:15 UTC, and subtracting the 3600000 ms raw
            // offset gives 11:15 UTC, which the formatter prints in local time as 12:15, the UTC
            // clock time.
            long updatedNextRefreshTime = intervalTime.getTime();
            updatedNextRefreshTime += nextRefreshTimeSetting;
            // The daylight check is made on the shifted instant, so when that instant falls in
            // daylight time the saving is removed along with the raw offset.
            if(TimeZone.getDefault().inDaylightTime(new Date(updatedNextRefreshTime)))
                updatedNextRefreshTime -= TimeZone.getDefault().getDSTSavings();
            updatedNextRefreshTime -= TimeZone.getDefault().getRawOffset();
            intervalTime.setTime(updatedNextRefreshTime);
            // No zone is set on the formatter, so it uses the default zone that the subtractions
            // above cancel out. Locale.US keeps the digits ASCII whatever the device locale, and
            // the output carries no zone suffix.
            SimpleDateFormat userAttribDateFormat 
              = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss",
              Locale.US);
      
            String nextRefreshTimeAttrib = userAttribDateFormat.format(intervalTime);
            
            MspService.jniSetAttribute("multiuser.nextrefreshtime", nextRefreshTimeAttrib);
        }
    }
    
    /**
     * Values of an entry's appAction byte, read by PerformAppAction.
     */
    public static final byte addAppList                        = 0;
    public static final byte removeAppList                     = 1;
    /**
     * Values of an entry's groupAction byte, read by PerformGrpAction, where 0 removes every
     * group.
     */
    public static final byte addGroups                         = 1;
    public static final byte removeAllGroups                   = 0;
    public static final byte removeGroups                      = 2;
    public static final byte removeUsersFromGroups             = 4;
    public static final byte addUsersToGroups                  = 3;
    /**
     * Values of an entry's dpalAction byte, read by PerformAdjDynProtListAction.
     */
    public static  final byte addAppsToDynProtList              = 0;
    public static  final byte removeAppsFromDynProtList                = 1;
    public static  final byte removeallAppsFromDynProtList             = 2;
    /**
     * Values of an entry's userAction byte, read by PerformUserAction.
     */
    public static final  byte removeUser = 1;
    public static final  byte addUser = 0;
    public static final  byte removeAllUsers = 2;
    
    // Defines for action values
    private static final int    action_CfgFromBlob                               = 0x02;
    /**
     * Record tags, compared against the masked tag byte and grouped by range: 0x02 to 0x03 config,
     * 0x32 to 0x34 enable, 0x64 to 0x69 users, 0x96 to 0x9C groups, 0xC8 to 0xCC apps, 0xD2 to
     * 0xD4 dynamic protected list, 0xDC to 0xDD authentication mode and 0xE6 to 0xE9 remote
     * authentication. The first tag of each range closes an entry; the others fill it.
     */
    private static final int    action_SetGUIRefreshFromBlob                     = 0x03;
    private static final int    action_EnableMUFromBlob                          = 0x32;
    private static final int    action_EnableMUDataFromBlob                      = 0x33;
    private static final int    action_EnableAppLockFromBlob                     = 0x34;
    private static final int    action_AssociateUserAppFromBlob                  = 0x64;
    private static final int    action_AssociateUserFromBlob                     = 0x65;
    private static final int    action_AssociateUserFromPasswordBlob             = 0x66;
    private static final int    action_AssociateUserFromAdminPrivileges          = 0x67;
    private static final int    action_AssociateUserFromUserAppListBlob          = 0x68;
    private static final int    action_DisassociateUserListFromBlob              = 0x69;
    private static final int    action_AssociateGroupListFromBlob                = 0x96;
    private static final int    action_AssociateGroupListFromGroups              = 0x97;
    private static final int    action_DisassociateGroupListFromGroups           = 0x98;
    private static final int    action_AssociateUserListFromGroupsBlob           = 0x99;
    private static final int    action_DisassociateUserListFromGroupsBlob        = 0x9A;
    private static final int    action_AssociateGroupListToUsersBlob             = 0x9B;
    private static final int    action_DisassociateGroupListFromUsersBlob        = 0x9C;
    private static final int    action_AppListFromBlob                           = 0xC8;
    private static final int    action_AppListFromGroupsBlob                     = 0xC9;
    private static final int    action_AppListFromAppsBlob                       = 0xCA;
    private static final int    action_AppListToBeRemovedFromGroupsBlob          = 0xCB;
    private static final int    action_AppListToBeRemovedFromAppsBlob            = 0xCC;
    private static final int    action_AlterDynamicProtList                      = 0xD2;
    private static final int    action_AddToDynamicProtectedList                  = 0xD3;
    private static final int    action_RemoveFromDynamicProtectedList              = 0xD4;
    private static final int    action_EnableDisableRemoteAuthentication         = 0xDC; 
    private static final int    action_EnableDisableRemoteAuthData               = 0xDD;
    private static final int    action_RemoteAuthCfgFromBlob                     = 0xE6;
    private static final int    action_EnableDisableRemoteAuthSvrIP              = 0xE7;
    private static final int    action_EnableDisableRemoteAuthPort               = 0xE8;
    private static final int    action_EnableDisableRemoteAuthEncType            = 0xE9;
    private static final int    action_AddDataSeparation                         = 0xF9;
    
    
    // Internal actions
    private static final byte actionStop                        = (byte) 0xFF;
    /**
     * Tag value 0 is skipped as padding by processBlob.
     */
    private static final byte actionNop                         = (byte) 0x00;                                         
    
    // Error codes
    public static final int errorInvMUAction                    = -123; 
    /**
     * Result codes for parsing and dispatch. Together with the block at the top of the class,
     * every code is negative and distinct, so callers can tell each one apart from the zero
     * success value.
     */
    public static final int errorInvUsrAction                   = -120;
    public static final int errorInvGrpAction                   = -119;
    public static final int errorInvRefreshInterval             = -118;
    public static final int errorAddUserException               = -114;
    public static final int errorAddUserNullName                = -115;
    public static final int errorAddUserFailed                  = -116;
    public static final int errorAddUserChanged                 = -117;
    public static final int errorSetRemoteCredentials           = -110;
    public static final int errorInvalidRemoteAuthSvrIP         = -107;
    public static final int errorInvalidRemoteAuthPort          = -105;
    public static final int errorInvalidRemoteAuthEncType       = -106;
    public static final int errorInvalidUserName                = -102;
    public static final int errorInvalidPswd                    = -104;
    public static final int errorInvalidGrpName                 = -103;
    public static final int errorInvalidAppName                 = -101;
    public static final int errorInvBlobId                      = -122;    
    public static final int errorEmptyGrpsToAddAppsTo           = -124;
    public static final int errorInvalidDpalAddAppName          = -127;
    public static final int errorInvalidDpalRemAppName          = -128;    
    
    public static final int errorInvAppAction                   = -121;
    public static final int errorEnableDisableRemoteAuth        = -108;
    public static final int errorInvalidDataRemoteAuth          = -109;  
    public static final int errorInvalidDelSepDataUserList      = -131;    
    public static final int errorExceptionAddAppInDynProtList   = -130; 
    public static final int errorExceptionRemoveAppInDynProtList   = -129; 
    public static final int errorAddAppToDynProtList            = -125;
    public static final int errorRemoveDynProtList              = -126;
    public static final int errorRemoveUserNotAllowed           = -112;
    public static final int errorRemoveUserFailed               = -111;
    public static final int errorRemoveUserException            = -113;      
}
