package com.symbol.msp.service;

import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiUserUsers{

	/**
	 * AddUser checks names with matches(), so the whole name must consist of characters from this
	 * class; a partial match is rejected.
	 */
	public static final String USRNAME_PATTERN = "[0-9A-Za-z@+-_]+";
	public final static int PASS_IF_PSWD_IS_THE_SAME = 1;
	
	/**
	 * Builds the removal list with MultiUserGroups.CreateList against the users now on the device.
	 * It refuses when the request would delete every existing user while multi-user is enabled;
	 * otherwise it deletes each user and that user's registry key.
	 */
	public static int RemoveUsers(String removeUsers) {
		int retval = 0;
		try {
			List<String> usersOnDevice = MspService.mMultiUser.getUsers();
			String[] usersToRemove=MultiUserGroups.CreateList(removeUsers, usersOnDevice);	
			int userCount=MultiUserUsers.GetNumberOfUsers();
			int deleteCount=0;
			int safeName=1;
			//how many users should be delete
			if (usersToRemove!=null&&usersOnDevice!=null){ 
				for (String userName: usersToRemove) {
					//if the user is not added cannot be deleted
					if (usersOnDevice.contains(userName)){
						deleteCount++;
					}
				}
				// Example: three users on the device and a list naming all three gives deleteCount
				// 3 >= userCount 3, so nothing is deleted. Names not on the device are not
				// counted. With multi-user disabled this check passes, so every user may be
				// removed.
				if (deleteCount>=userCount && MspService.mMultiUser.isMultiUserEnabled()){
					retval=MultiUserSetting.errorRemoveUserNotAllowed;
				} else{
					//remove each user
					for (String userName: usersToRemove) {
						String currentUser = "";
						// The active user is read before the delete so the code can tell whether
						// the user just removed was the one logged in.
						currentUser=MspService.mMultiUser.getActiveUser();
						boolean userDeleted = MspService.mMultiUser.deleteUser(userName);
						if (userDeleted){
							if (currentUser!=null&&userName.equals(currentUser)){
								currentUser = "";
								// Reread after the delete; logout runs only if some user is still
								// reported active.
								currentUser=MspService.mMultiUser.getActiveUser();
								if (currentUser!=null && !currentUser.equals("")){
									MspService.mMultiUser.logout();
								}
							 }
							safeName=1;
							// The registry key is named by the safe name, not the raw user name;
							// no key is removed when the lookup gives null.
							String userSafeName = MultiUserCache.GetSafeName(userName);
							if (userSafeName!=null){
								MspService.jniKillRegistryKey("software\\msp\\multiuser\\users", userSafeName, safeName);
							}
						}else{
							// A false delete is an error only if the user is still listed. A user
							// who is already gone counts as removed, and the loop goes on.
							List<String> checkUsersOnDevice = MspService.mMultiUser.getUsers();
							if (checkUsersOnDevice.contains(userName)){ 
								return MultiUserSetting.errorRemoveUserFailed;
							} 	
						}
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			retval=MultiUserSetting.errorRemoveUserException;
		} 
		return retval;
	}

	/**
	 * For a new name it runs addUser, setUserPassword, SetAdminForUser, enableUser and
	 * UpdateUserGroups in order, stopping at the first failure. If any step after addUser fails,
	 * the new account is deleted again; on success the name, admin flag and password are written
	 * under the user's registry key. For an existing name it only updates groups, unless
	 * HasUserChanged finds a different admin flag or password, which gives errorAddUserChanged.
	 */
	public static int AddUser(String userName,String userPswd,String groupsToAddUserTo,byte userAdmin) {
		boolean userAlreadyExist = false;
		int retval = 0;
		try {
			if (userName!=null){
				List<String> user = MspService.mMultiUser.getUsers();
				if (user.size()!=0){
					for (String userOnDevice: user) { 
						if (userOnDevice!=null&&userOnDevice.equals(userName)){
							userAlreadyExist=true;
							retval = 0;
							if (HasUserChanged(userName,userPswd,userAdmin)){
								retval= MultiUserSetting.errorAddUserChanged;
							}
							break;
						}
					}
				}
				if (!userAlreadyExist){
					boolean result = false;
					Pattern userValidChars = Pattern.compile(USRNAME_PATTERN);
					Matcher matchUserValidChars = userValidChars.matcher(userName);
					// A failed match skips addUser and is reported as errorAddUserFailed.
					result = matchUserValidChars.matches();
					if ( result ) {
						result = MspService.mMultiUser.addUser(userName);
					}
					if (result) retval = 0;
					else retval = MultiUserSetting.errorAddUserFailed;
					if (result){
						result = MspService.mMultiUser.setUserPassword(userName, userPswd, PASS_IF_PSWD_IS_THE_SAME);
						if (result){
							retval = SetAdminForUser(userName, userAdmin);
							if (retval==0){
								result = MspService.mMultiUser.enableUser(userName);
								// An enableUser failure gives -1, not a MultiUserSetting code.
								retval = (result == true ? 0 : -1);
								if (retval==0){
									retval = MultiUserGroups.UpdateUserGroups(userName, groupsToAddUserTo);
								}
							}
						}
						else retval = MultiUserSetting.errorAddUserFailed;
						if (retval==0){ 
							int safeName=1;
							String userSafeName=MultiUserCache.GetSafeName(userName);
							if (userSafeName!=null){
								MspService.jniSetRegistryValue("software\\msp\\multiuser\\users\\" + userSafeName, "name", 
										userName, safeName);
								MspService.jniSetRegistryValue("software\\msp\\multiuser\\users\\" + userSafeName, "admin", 
										(userAdmin == 1 ? "1" : "0"), safeName);
								// The password is stored with the Ex variant and an extra argument
								// of 1, unlike the name and admin values.
								MspService.jniSetRegistryValueEx("software\\msp\\multiuser\\users\\" + userSafeName, "password", 
										userPswd, 1, safeName);
							}
						}else{
							// Removes the account created by addUser because a later step failed;
							// the result of this delete does not change retval.
							result = MspService.mMultiUser.deleteUser(userName);
						}
					}
				} else {
					// For an existing user, groups are updated only when HasUserChanged found no
					// difference.
					if (retval == 0) {
						retval = MultiUserGroups.UpdateUserGroups(userName, groupsToAddUserTo);
					}
				}
			}else retval = MultiUserSetting.errorAddUserNullName;
		} catch (RemoteException e) {
			e.printStackTrace();
			retval=MultiUserSetting.errorAddUserException;
		} 
		return retval;
	}

	/**
	 * XORs the current admin permission with whether userAdmin is nonzero, so true means the flags
	 * differ; for example, a device admin with userAdmin 0 gives true ^ false = true. If the flags
	 * match, setUserPassword is called, and a false return also counts as changed. A
	 * RemoteException yields false.
	 */
	public static boolean HasUserChanged(String userName,String userPswd,byte userAdmin) {
		boolean userHasChanged = false;
		try {
			userHasChanged = (MspService.mMultiUser.userHasAdminPermission(userName)) ^ (userAdmin == 0 ? false : true);
			if (!userHasChanged && !MspService.mMultiUser.setUserPassword(userName, userPswd, PASS_IF_PSWD_IS_THE_SAME)){
				userHasChanged = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
		return userHasChanged;
	}
  
	/**
	 * Any nonzero userAdmin enables admin permission and zero disables it. Returns 0 on success,
	 * or -1 on failure or RemoteException.
	 */
	public static int SetAdminForUser(String userName, byte userAdmin) {
		boolean result = false;
		try {
			if (userAdmin!=0){
				result = MspService.mMultiUser.enableAdminPermission(userName);
			} else{
				result = MspService.mMultiUser.disableAdminPermission(userName);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
		return result == true ? 0 : -1;
	}

	/**
	 * Returns 0 when the service call throws RemoteException.
	 */
	public static int GetNumberOfUsers() {
		int result = 0;
		try {
			result = MspService.mMultiUser.getUsers().size();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Invokes EnableDataSeparationMode by reflection. When it returns 0, stores dataseparation=1;
	 * any reflection or invocation exception gives errorReflectExEnableDataSep.
	 */
	static int reflectEnableDataSeparation(){
		int retval=MultiUserSetting.errorAPIEnableDataSep;
		try {
			Class<?> c = Class.forName("com.symbol.msp.service.MultiUserUsers");
			if (c!=null){
				Method m = c.getMethod("EnableDataSeparationMode");
				if (m!=null){
					Integer returnval;
					returnval = (Integer) m.invoke(null, (Object[]) null);
					retval=returnval.intValue();	
					if (retval==0){
						MspService.jniSetRegistryValue("software\\msp\\multiuser", "dataseparation", "1", 1);
					}
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
			retval=MultiUserSetting.errorReflectExEnableDataSep;
		}
		return retval;
	}
	
	/**
	 * Mirror of the enable path: on a 0 result it stores dataseparation=0.
	 */
	static int reflectDisableDataSeparation(){
		int retval=MultiUserSetting.errorAPIDisableDataSep;
		try {
			Class<?> c = Class.forName("com.symbol.msp.service.MultiUserUsers");
			if (c!=null){
				Method m = c.getMethod("DisableDataSeparationMode");
				if (m!=null){
					Integer returnval;
					returnval = (Integer) m.invoke(null, (Object[]) null);
					retval=returnval.intValue();	
					if (retval==0){
						MspService.jniSetRegistryValue("software\\msp\\multiuser", "dataseparation", "0", 1);
					}
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
			retval=MultiUserSetting.errorReflectExDisableDataSep;
		}
		return retval;
	}
	
	/**
	 * Reflective call to DeleteSepUserData; unlike the enable and disable paths, no registry value
	 * is written.
	 */
	static int reflectDeleteUsersSepData(String deleteUsersSepData){
		int retval=MultiUserSetting.errorAPIDeleUserData;
		try {
			Class<?> c = Class.forName("com.symbol.msp.service.MultiUserUsers");
			if (c!=null){
				Method m = c.getMethod("DeleteSepUserData", String.class);
				if (m!=null){
					Integer returnval;
					returnval = (Integer) m.invoke(null, deleteUsersSepData);
					retval=returnval.intValue();
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
			retval=MultiUserSetting.errorReflectExDeleteUserData;
		}
		return retval;
	}
	
	/**
	 * Returns 0 when enableDataSeparation reports success, errorAPIEnableDataSep when it returns
	 * false, and errorAPIExEnableDataSep on any exception.
	 */
	public static int EnableDataSeparationMode(){
		int retval=MultiUserSetting.errorAPIEnableDataSep;
		boolean result = false;
		try {
			result = MspService.mMultiUser.enableDataSeparation();
			if (result){
				retval=0;
			}
		}catch (Exception e){
			e.printStackTrace();
			retval=MultiUserSetting.errorAPIExEnableDataSep;
		}
		return retval;
	}
	
	/**
	 * Same mapping as EnableDataSeparationMode, using the disable codes.
	 */
	public static int DisableDataSeparationMode(){
		int retval=MultiUserSetting.errorAPIDisableDataSep;
		boolean result = false;
		try {
			result = MspService.mMultiUser.disableDataSeparation();
			if (result){
				retval=0;
			}
		}catch (Exception e){
			e.printStackTrace();
			retval=MultiUserSetting.errorAPIExDisableDataSep;
		}
		return retval;
	}
	
	/**
	 * Splits the list on commas or semicolons and clears each user's data in order, stopping at
	 * the first failure. Example: "a;b,c" with b failing clears a, stops at b and returns
	 * errorAPIDeleUserData. A null list throws inside split and yields errorAPIExDeleteUserData.
	 */
	public static int DeleteSepUserData(String userList){
		int retval=MultiUserSetting.errorAPIDeleUserData;
		boolean result = false;
		try {
			Pattern splitOptions = Pattern.compile("[,;]");
			String [] deleteUserSepDataList = splitOptions.split(userList);
			if (deleteUserSepDataList!=null){
				for (String userName: deleteUserSepDataList) { 
					result = MspService.mMultiUser.deleteUserData(userName);
					if (!result){
						break;
					}
				}
			}
			if (result){
				retval=0;
			}
		}catch (Exception e){
			e.printStackTrace();
			retval=MultiUserSetting.errorAPIExDeleteUserData;
		}
		return retval;
	}
	
	/**
	 * Calls RestoreMultiUser.isDataSeparationEnabled by reflection; any exception returns false.
	 */
	public static boolean reflectIsMUDataSepEnabled(){
	boolean result;
	result = false;
	try {
		Class<?> c = Class.forName("com.symbol.msp.service.RestoreMultiUser");
		Method m = c.getMethod("isDataSeparationEnabled", (Class[]) null);
		boolean returnval;
		returnval = (Boolean) m.invoke(null, (Object[]) null);
		result = returnval;
	} 
	catch (Exception e) {
		e.printStackTrace();
	}
		return(result);
	}
}
