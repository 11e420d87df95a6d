/*
 * Manages lockout groups and their users and apps through MspService.mAppLockout, and mirrors
 * successful changes into registry keys under software\msp\multiuser\groups. Public methods take
 * ',' or ';'-separated name lists and resolve them, mostly through CreateList, where "*" means
 * every existing name. A registry key is written or deleted only after the matching lockout call
 * returns true. Keys are named with MultiUserCache.GetSafeName, and the real name is kept in a
 * "name" value. UpdateUserGroups, RemoveUsersFromGroups and RemoveAppsFromGroups then call
 * RemoveEmptyGroups, which deletes groups left with neither users nor apps.
 */
package com.symbol.msp.service;

import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MultiUserGroups {

	/**
	 * Exactly "*" expands to a copy of names; anything else is split on ',' or ';' without
	 * checking it against names. For example, "*" with [g1, g2] gives [g1, g2], and "g1;g9" gives
	 * [g1, g9]. Returns null when either argument is null or when "*" meets an empty names list,
	 * so callers check for null.
	 */
	static String[] CreateList(String in, List<String> names) {

		String[] list = null;
		Pattern p = Pattern.compile("[,;]");

		if (in != null && names != null) {
			if ((in.length() == 1) && (in.equals("*"))) {
				if (names.size() != 0) {
					list = new String[names.size()];
					for (int i=0; i< names.size(); i++) {
						list[i] = names.get(i);
					}
				}
			} else {
				// Pattern.split drops trailing empty strings, so "a,b," gives [a, b], while an
				// empty input gives one empty name.
				list = p.split(in);
			}
		}

		return list;
	}

	/**
	 * Adds each listed group that is not already present; "*" is not expanded here. The first
	 * failing addGroup stops the loop with -1, and groups added before it stay. A null group list
	 * from the service also gives -1. A RemoteException is printed and the current retval is
	 * returned.
	 */
	public static int AddGroups(String addGroups)
	{
		int retval = 0;
		try {
			Pattern p = Pattern.compile("[,;]");
			String[] groupsToAdd = p.split(addGroups);

			List<String> mGList = MspService.mAppLockout.getGroups();
			if (groupsToAdd != null && mGList != null)
			{
				for(String groupName : groupsToAdd)
				{
					if (!mGList.contains(groupName))
					{
						if (MspService.mAppLockout.addGroup(groupName)) {
							String SafeGroupName = MultiUserCache.GetSafeName(groupName);
							// The key uses the safe name, and the "name" value keeps the original
							// group name so it can be read back from the registry.
							MspService.jniCreateRegistryKey("software\\msp\\multiuser\\groups", SafeGroupName, 1);
							MspService.jniSetRegistryValue("software\\msp\\multiuser\\groups\\"+SafeGroupName, "name", groupName, 1);
						}
						else
							retval = -1;
					}
					//Exit at the first error encountered
					if (retval == -1)
						break;
				}
			}
			else
				retval = -1;
		}catch (RemoteException e) {
			e.printStackTrace();
		}

		return retval;
	}

	/**
	 * Deletes the listed groups, or every group for "*", skipping names that are not present. A
	 * failed delete does not stop the loop: the remaining groups are still tried and -1 is
	 * returned at the end.
	 */
	public static int RemoveGroups(String removeGroups)
	{
		int retval = 0;
		try {
			Pattern p = Pattern.compile("[,;]");
			//remove groups can have value * -> which translates to all the groups on the device
			List<String> mGList = MspService.mAppLockout.getGroups();
			String[] groupsToRemove = CreateList(removeGroups, mGList);

			if (groupsToRemove != null && mGList != null)
			{
				for(String groupName : groupsToRemove)
				{
					if (mGList.contains(groupName))
					{
						if (MspService.mAppLockout.deleteGroup(groupName))
						{
							String SafeGroupName = MultiUserCache.GetSafeName(groupName);
							MspService.jniKillRegistryKey("software\\msp\\multiuser\\groups", SafeGroupName, 1);

						}
						else
							retval = -1;
					}
				}
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		}

		return retval;

	}

	/**
	 * Adds every listed user to every listed group and creates missing groups. For users, "*"
	 * means all users from mMultiUser; for groups, it means all existing groups. An empty string
	 * in either list does nothing and returns 0. A failed addGroup only skips that group. The
	 * first failing addUserToGroup ends both loops with -1 and keeps memberships made before it. A
	 * null resolved list or a RemoteException also gives -1. Example: groups "A;B" with users "u1"
	 * adds u1 to A, then to B.
	 */
	public static int AddUsersToGroups(String groupListForAddedUsers, String addUserListToGroupList)
	{
		int retval = 0;
		try {

			if (!groupListForAddedUsers.isEmpty() && !addUserListToGroupList.isEmpty())
			{
				List<String> mUList = MspService.mMultiUser.getUsers();
				List<String> mGList = MspService.mAppLockout.getGroups();

				String[] usersToAdd = CreateList(addUserListToGroupList, mUList);
				String[] groupsToAdd = CreateList(groupListForAddedUsers, mGList);

				if ((groupsToAdd != null) && (usersToAdd != null) && (mGList != null))
				{
					for(String groupName : groupsToAdd)
					{
						boolean groupAdded = mGList.contains(groupName);
						if (!groupAdded) {
							groupAdded = MspService.mAppLockout.addGroup(groupName);
							if (groupAdded) {
								String SafeGroupName = MultiUserCache.GetSafeName(groupName);
								MspService.jniCreateRegistryKey("software\\msp\\multiuser\\groups", SafeGroupName, 1);
								MspService.jniSetRegistryValue("software\\msp\\multiuser\\groups\\"+SafeGroupName, "name", groupName, 1);
							}
						}

						if (groupAdded)
						{
							for(String userName : usersToAdd)
							{
								List<String> allUsersInGroup = MspService.mAppLockout.getUsersInGroup(groupName);
								if (!allUsersInGroup.contains(userName))
								{
									boolean userGroupAdded = MspService.mAppLockout.addUserToGroup(groupName, userName);
									if (!userGroupAdded)
									{
										retval = -1;
										break;
									}
									//If a user is added to a group, and that user is the current active user the
									//policy will change for currently running applications.
									if(MspService.mAppLockout.isAppLockEnabled()){
										String currentUser = MspService.mMultiUser.getActiveUser();
										if(currentUser != null && userName.equals(currentUser)) {
											MspService.setProcessUserChange();
										}
									}


									String SafeUserNameInGroup = MultiUserCache.GetSafeName( userName);
									String SafeGroupName = MultiUserCache.GetSafeName( groupName);
									/*Add the user to group in registry */
									if(SafeUserNameInGroup != null && SafeGroupName != null) {
										MspService.jniCreateRegistryKey("software\\msp\\multiuser\\groups", SafeGroupName, 1);
										String registryNameForGroupUsers = "software\\msp\\multiuser\\groups\\"+SafeGroupName+"\\"+"users";
										MspService.jniCreateRegistryKey(registryNameForGroupUsers, SafeUserNameInGroup, 1);
										MspService.jniSetRegistryValue(registryNameForGroupUsers+"\\"+SafeUserNameInGroup, "name", userName, 1);
									}

								}

							}
						}
						//Exit at first error
						if (retval == -1)
							break;
					}
				}
				else
					retval = -1;
			}

		}catch (RemoteException e) {
			e.printStackTrace();
			retval = -1;
		}
		return retval;
	}

	/**
	 * Replaces the user's groups with the given list. For any list other than exactly "*", the
	 * user is first removed from every current group, stopping with -1 at the first failed
	 * removal. With "*", nothing is removed and the user is added to every existing group. The add
	 * goes through AddUsersToGroups, with userName as a one-name user list. An empty list does
	 * nothing and returns 0.
	 */
	public static int UpdateUserGroups(String userName, String newGroupListForUser) {
		int retval = 0;

		try {
			if (!newGroupListForUser.isEmpty()) {
				// True for any string except exactly "*"; the empty string was already excluded
				// above.
				if (newGroupListForUser.length() > 1 || (newGroupListForUser.length() == 1 && !newGroupListForUser.equals("*")))
				{
					List <String> groupsOnDeviceForUser = MspService.mAppLockout.getGroupsForUser(userName);
					if (groupsOnDeviceForUser != null)
					{
						for(String groupOnDeviceForUser : groupsOnDeviceForUser){
							boolean userGroupRemoved = MspService.mAppLockout.deleteUserFromGroup(groupOnDeviceForUser, userName);
							if (userGroupRemoved)
							{
								String SafeUserNameInGroup = MultiUserCache.GetSafeName( userName);
								String SafeGroupName = MultiUserCache.GetSafeName( groupOnDeviceForUser);
								/*Delete the user from group in registry */
								if(SafeUserNameInGroup != null && SafeGroupName != null) {
									String registryNameForGroupUsers = "software\\msp\\multiuser\\groups\\"+SafeGroupName+"\\"+"users";
									MspService.jniKillRegistryKey(registryNameForGroupUsers, SafeUserNameInGroup, 1);
								}
							}
							else
							{
								retval = -1;
								break;
							}
						}
					}
				}

				if (retval == 0) {
					// With "*", the groups held before the add are saved, so a failed add can undo
					// only the groups joined in this call.
					List <String> groupsBeforeAdd = newGroupListForUser.equals("*") ? MspService.mAppLockout.getGroupsForUser(userName) : null;
					retval = AddUsersToGroups(newGroupListForUser, userName);

					//If add failed , then undo the changes on the groups using RemoveUsersFromGroups
					if (retval == -1){
						// Undoes only the listed groups, or with "*" the groups joined here; memberships
						// removed above are not restored.
						String groupsToUndo = newGroupListForUser;
						if (groupsBeforeAdd != null) {
							// The list is copied so removeAll works on a local list. Example:
							// before [A], after a partly failed "*" add [A, B, C]; removing [A]
							// leaves [B, C], which becomes "B,C".
							List <String> groupsJoined = new ArrayList<String>(MspService.mAppLockout.getGroupsForUser(userName));
							groupsJoined.removeAll(groupsBeforeAdd);
							groupsToUndo = TextUtils.join(",", groupsJoined);
						}
						RemoveUsersFromGroups(groupsToUndo, userName);
					}

					//After updating the user's groups, remove any empty groups if any.
					RemoveEmptyGroups();
				}
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		}

		return retval;
	}

	/**
	 * Removes the listed users from the listed groups. For groups, "*" means every group; for
	 * users, it means every current member of each group. Missing groups are skipped, and a failed
	 * deleteUserFromGroup only skips its registry update, so retval stays 0 on every path.
	 * RemoveEmptyGroups runs at the end even when nothing was removed.
	 */
	public static int RemoveUsersFromGroups(String groupListForRemovedUsers, String removeUserListFromGroupList)
	{
		int retval = 0;
		try {

			List<String> mGList = MspService.mAppLockout.getGroups();
			String[] groupsToRemove = CreateList(groupListForRemovedUsers, mGList); /*Look at the All groups if user says *, else the specified groups*/


			if (groupsToRemove != null)
			{
				for(String groupName : groupsToRemove)
				{
					boolean groupAdded = mGList.contains(groupName);
					if (groupAdded)
					{
						List<String> usersInGroup = MspService.mAppLockout.getUsersInGroup(groupName);
						// Resolving against this group's members makes "*" mean all members of
						// this group; for example, group A with [u1, u2] loses both.
						String[] usersToRemove = CreateList(removeUserListFromGroupList, usersInGroup); /*From the usersInGroup, users we want to remove from group*/
						if (usersToRemove != null)
						{
							for(String userName : usersToRemove)
							{

								boolean userGroupRemoved = MspService.mAppLockout.deleteUserFromGroup(groupName, userName);
								if (userGroupRemoved)
								{
									String SafeUserNameInGroup = MultiUserCache.GetSafeName( userName);
									String SafeGroupName = MultiUserCache.GetSafeName( groupName);
									/*Delete the user from group in registry */
									if(SafeUserNameInGroup != null && SafeGroupName != null) {
										String registryNameForGroupUsers = "software\\msp\\multiuser\\groups\\"+SafeGroupName+"\\"+"users";
										MspService.jniKillRegistryKey(registryNameForGroupUsers, SafeUserNameInGroup, 1);
									}
								}
							}
						}
					}
				}
			}
			RemoveEmptyGroups();

		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * Adds the listed apps to the listed groups and creates missing groups. "*" expands the group
	 * list only; the app list is always split literally. A null group list or a group that cannot
	 * be created gives -1 at once. The first failing addApplicationToGroup ends both loops with
	 * -1. Apps already in a group are skipped, and a RemoteException gives -1.
	 */
	public static int AddAppsToGroups(String groupListForAddedApps, String addAppListToGroupList)
	{
		int retval = 0;
		try {
			Pattern p = Pattern.compile("[,;]");
			String[] AppsToAdd = p.split(addAppListToGroupList);
			List<String> mGList = MspService.mAppLockout.getGroups();
			String[] groupsToAdd = CreateList(groupListForAddedApps, mGList); /*Look at the All groups if user says *, else the specified groups*/


			if (groupsToAdd != null && AppsToAdd != null)
			{
				for(String groupName : groupsToAdd)
				{
					boolean groupAdded = mGList.contains(groupName);
					if (!groupAdded) {
						groupAdded = MspService.mAppLockout.addGroup(groupName);
						if (groupAdded) {
							String SafeGroupName = MultiUserCache.GetSafeName(groupName);
							MspService.jniCreateRegistryKey("software\\msp\\multiuser\\groups", SafeGroupName, 1);
							MspService.jniSetRegistryValue("software\\msp\\multiuser\\groups\\"+SafeGroupName, "name", groupName, 1);
						}
					}

					if (groupAdded)
					{
						for(String appName : AppsToAdd)
						{
							boolean appAddedToGroup = false;

							List<String> AppsInGroup = MspService.mAppLockout.getApplicationsInGroup (groupName);
							if (!AppsInGroup.contains (appName))
							{
								appAddedToGroup = MspService.mAppLockout.addApplicationToGroup (groupName, appName);
								if (!appAddedToGroup)
								{
									retval = -1;
									break;
								}

								//If the newly added group is already present in current user's groups, the policy
								//changes, and needs to be refreshed.
								if(MspService.mAppLockout.isAppLockEnabled()){
									String currentUser = MspService.mMultiUser.getActiveUser();
									if(currentUser != null) {
										List<String> usersAddedToGroup = MspService.mAppLockout.getUsersInGroup(groupName);
										if(usersAddedToGroup != null){
											if(usersAddedToGroup.contains(currentUser)){
												MspService.setProcessUserChange();
											}
										}
									}
								}


								String SafeAppNameInGroup = MultiUserCache.GetSafeName( appName, true);
								String SafeGroupName = MultiUserCache.GetSafeName( groupName);
								/*Add the app to group in registry */
								if(SafeAppNameInGroup != null && SafeGroupName != null) {
									// As with users, the group key is created first so the apps
									// subkey has a parent when the group already existed.
									MspService.jniCreateRegistryKey("software\\msp\\multiuser\\groups", SafeGroupName, 1);
									String registryNameForGroupApps = "software\\msp\\multiuser\\groups\\"+SafeGroupName+"\\"+"apps";
									MspService.jniCreateRegistryKey(registryNameForGroupApps, SafeAppNameInGroup, 1);
									MspService.jniSetRegistryValue(registryNameForGroupApps+"\\"+SafeAppNameInGroup, "name", appName, 1);
								}
							}

						}
					}
					else
						return -1;
					//Exit at the first error
					if (retval == -1)
						break;
				}
			}
			else
				retval = -1;

		}catch (RemoteException e) {
			e.printStackTrace();
			retval = -1;
		}
		return retval;
	}
	/**
	 * Expands "*" here rather than through CreateList. For groups, "*" means every group, or null
	 * if there are none, which skips all work including the cleanup. For apps, "*" means the apps
	 * in each group at that moment. A failed delete only skips its registry update, and retval is
	 * never changed, so RemoveEmptyGroups runs whenever a group list was resolved.
	 */
	public static int RemoveAppsFromGroups(String groupListForRemovedApps, String removeAppListFromGroupList)
	{
		int retval = 0;
		try {
			Pattern p = Pattern.compile("[,;]");
			String[] groupsToRemove = p.split(groupListForRemovedApps); /*Look at the All groups if user says *, else the specified groups*/
			String[] AppsToRemove = p.split(removeAppListFromGroupList);
			List<String> mGList = MspService.mAppLockout.getGroups();
			if ((groupsToRemove.length == 1) && (groupsToRemove[0].equals("*"))) {
				if (mGList.size() != 0) {
					groupsToRemove = new String[mGList.size()];
					for (int i=0; i< mGList.size(); i++) {
						groupsToRemove[i] = mGList.get(i);
					}
				}
				else
					groupsToRemove = null;
			}


			if (groupsToRemove != null && AppsToRemove != null )
			{
				for(String groupName : groupsToRemove)
				{
					boolean groupExists = mGList.contains(groupName);
					if (groupExists)
					{
						String[] allAppsToRemove = null;
						if ((AppsToRemove.length == 1) && (AppsToRemove[0].equals("*"))) {
							List <String> AppsInGroup = MspService.mAppLockout.getApplicationsInGroup (groupName);
							if (AppsInGroup.size() != 0) {
								allAppsToRemove= new String[AppsInGroup.size()];
								for (int i=0; i< AppsInGroup.size(); i++) {
									allAppsToRemove[i] = AppsInGroup.get(i);
								}
							}
						}
						else{
							allAppsToRemove = AppsToRemove;
						}

						if (allAppsToRemove != null) {
							for(String appName : allAppsToRemove)
							{								
								boolean appRemovedFromGroup = MspService.mAppLockout.deleteApplicationFromGroup (groupName, appName);
								if (appRemovedFromGroup)
								{								

									String SafeAppNameInGroup = MultiUserCache.GetSafeName( appName, true);
									String SafeGroupName = MultiUserCache.GetSafeName( groupName);
									/*Delete the app from group in registry */
									if(SafeAppNameInGroup != null && SafeGroupName != null) {
										String registryNameForGroupApps = "software\\msp\\multiuser\\groups\\"+SafeGroupName+"\\"+"apps";
										MspService.jniKillRegistryKey(registryNameForGroupApps, SafeAppNameInGroup, 1);
									}
								}
							}
						}

					}
				}

				//After removing the specified list of apps from group, check if any group is empty.
				//If yes, remove it.
				if (retval == 0)
					RemoveEmptyGroups();
			}


		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return retval;
	}
	/**
	 * Deletes every group that has neither apps nor users, together with its registry key; a group
	 * whose deleteGroup returns false is left alone. A RemoteException stops the scan and keeps
	 * deletions already made.
	 */
	public static void RemoveEmptyGroups(){
		try {
			List<String> mGList = MspService.mAppLockout.getGroups();
			if(mGList != null){
				for(String groupName:mGList){
					List<String> appsInGroupList = MspService.mAppLockout.getApplicationsInGroup(groupName);
					List<String> usersInGroupList = MspService.mAppLockout.getUsersInGroup(groupName);
					if((appsInGroupList.isEmpty()) && (usersInGroupList.isEmpty())){
						//If the group is empty -> delete the group.
						if (MspService.mAppLockout.deleteGroup(groupName))
						{
							String SafeGroupName = MultiUserCache.GetSafeName(groupName);
							MspService.jniKillRegistryKey("software\\msp\\multiuser\\groups", SafeGroupName, 1);
						}
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the size of the service's group list, or 0 if the call throws RemoteException.
	 */
	public static int GetNumberOfGroups (){
		int numberOfGroups =0;
		try {
			numberOfGroups = MspService.mAppLockout.getGroups().size();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return numberOfGroups;
	}

}
