/*
 * Plain holder of multi-user settings, with public fields and no logic: flags, action codes,
 * remote-auth server values and string lists of users, groups and apps. String fields start as
 * empty strings rather than null.
 */
package com.symbol.msp.service;

public class MultiUserSettingsData {
	public long refreshUserGroupInterval = 0;
	public byte enableAppLock = 0;
	public byte enableMultiUser = 0;
	/**
	 * multiusersAction has no initializer, so it starts at Java's default byte value 0, the same
	 * as the explicitly zeroed fields.
	 */
	public byte multiusersAction;
	public int appAction = 0;
	public String listGroupsToRemoveAppsFrom = "";
	public String listGroupsToAddAppsTo = "";
	public String listAppsAddToGroups = "";
	public String listAppsRemoveFromGroups = "";
	public int groupAction = 0;
	public String addUserListToGroupList = "";
	public String removeUserListFromGroupList = "";
	public String groupListForAddedUsers = "";
	public String groupListForRemovedUsers = "";
	public String removeGroups = "";
	public String addGroups = "";
	public int userAction = 0;
	public String addUser = "";
	public String userPswd = "";
	public String groupsUserBelongsTo = "";
	public byte adminPrivileges = 0;
	public String removeUsers = "";
	public int enableRemoteAuth = 0;
	public String remoteAuthServerIP = "";
	public int remoteAuthPort = 0;
	public int remoteAuthEncType = 0;
	public int dpalAction = 0;
	public String addAppsToDynamicProtectedList = "";
	public String removeAppsFromDynamicProtectedList = "";
	public int dataSepAction = 0;
	public int dataSepEnable = 0;
	public String deleteUsersSepData = "";


}
