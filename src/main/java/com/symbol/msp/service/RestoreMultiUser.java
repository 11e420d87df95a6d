/*
 * Rebuilds multi-user state from the registry tree under software\msp\multiuser, whose users part
 * is written by MultiUserUsers.AddUser. restoreMU recreates users first, then groups with their
 * users and apps, then dynamically protected apps, then remote authentication, and finally enables
 * multi-user and app lock. The other methods are status queries that turn service exceptions into
 * false or 0.
 */
package com.symbol.msp.service;

import android.os.RemoteException;
import android.os.SystemClock;

public class RestoreMultiUser {

	/**
	 * Everything runs in one try block, so an exception at any step skips all later steps; the
	 * method only prints the trace.
	 */
	public static void restoreMU(){
		
		//restore users
		try{
			int safeName=1;
			String regKeyValue = "";
			String userName = "";
			String userPassword = "";
			String userAdmin = "";
			String[] subkeys;
			subkeys = MspService.jniGetRegistryKeys("software\\msp\\multiuser\\users", safeName);
			if (subkeys!=null){
				// Each subkey is a user's safe name, with the real name, password and admin flag
				// stored as values beneath it. Admin permission is only enabled, and only when the
				// stored value is "1"; it is never disabled here.
				for (String safeUser: subkeys) {
					userName = MspService.jniGetRegistryValue("software\\msp\\multiuser\\users\\" + safeUser, "name", safeName);
					userPassword = MspService.jniGetRegistryValue("software\\msp\\multiuser\\users\\" + safeUser, "password", safeName);
					userAdmin = MspService.jniGetRegistryValue("software\\msp\\multiuser\\users\\" + safeUser, "admin", safeName);				
					MspService.mMultiUser.addUser(userName);
					MspService.mMultiUser.setUserPassword(userName, userPassword, 1);
					if (userAdmin.equals("1")){
						MspService.mMultiUser.enableAdminPermission(userName);
					}
					MspService.mMultiUser.enableUser(userName);
				}
			}
			
			safeName=1;
			String[] safeTagKeys;
			// Each group is created before its members and applications are attached. A group
			// subkey has users and apps subkeys, and each of their entries holds a name value.
			safeTagKeys = MspService.jniGetRegistryKeys("software\\msp\\multiuser\\groups", safeName);
			if (safeTagKeys!=null){
				for (String safeTag: safeTagKeys) {
					String groupName = MspService.jniGetRegistryValue("software\\msp\\multiuser\\groups\\" + safeTag, "name", safeName);
					MspService.mAppLockout.addGroup(groupName);
					String[] safeUserSubkeys;
					safeUserSubkeys = MspService.jniGetRegistryKeys("software\\msp\\multiuser\\groups\\" + safeTag + "\\users", safeName);
					if (safeUserSubkeys!=null){
						for (String safeUser: safeUserSubkeys) {
							String GroupUserName = MspService.jniGetRegistryValue("software\\msp\\multiuser\\groups\\" + safeTag + "\\users\\" + safeUser, "name", safeName);
							MspService.mAppLockout.addUserToGroup(groupName, GroupUserName);
						}
					}
					String[] safeAppSubkeys;
					safeAppSubkeys = MspService.jniGetRegistryKeys("software\\msp\\multiuser\\groups\\" + safeTag + "\\apps", safeName);
					if (safeAppSubkeys!=null){
						for (String safeApp: safeAppSubkeys) {
							String AppName = MspService.jniGetRegistryValue("software\\msp\\multiuser\\groups\\" + safeTag + "\\apps\\" + safeApp, "name", safeName);
							MspService.mAppLockout.addApplicationToGroup(groupName, AppName);
						}
					}
				}
			}
			
			//restore the dynamically protected applications
			RestoreMultiUser.restoreDynProtList();
			
			// Records whether the 10-second wait before remote authentication has already run, so
			// app lock later waits only once.
			boolean sleepDone=false;
			regKeyValue = MspService.jniGetRegistryValue("software\\msp\\multiuser", "remoteauthenabled", safeName);
			if (regKeyValue!=null&&(regKeyValue.equals("1"))){
					String remoteAuthServerIP = "";
					String remoteAuthServerPort = "";
					String remoteAuthEncryptionType = "";
					remoteAuthServerIP=MspService.jniGetRegistryValue("software\\msp\\multiuser","remoteauthserverip", safeName);
					remoteAuthServerPort=MspService.jniGetRegistryValue("software\\msp\\multiuser","remoteauthport", safeName);
					remoteAuthEncryptionType=MspService.jniGetRegistryValue("software\\msp\\multiuser","remoteauthencryptiontype", safeName);
					// Remote auth is set up only when the IP, port and encryption type are all
					// present, and the port and type are parsed as integers. Example:
					// remoteauthenabled=1 with no port value skips both the wait and the setup.
					if (remoteAuthServerIP!=null&&remoteAuthServerPort!=null&&remoteAuthEncryptionType!=null){
						SystemClock.sleep(10000);
						sleepDone=true;
						MultiUserRemoteAuth.reflectSetServerCred(remoteAuthServerIP,Integer.parseInt(remoteAuthServerPort), Integer.parseInt(remoteAuthEncryptionType));	
						MultiUserRemoteAuth.reflectEnableRemoteAuth();
					}
			}else if (regKeyValue!=null&&(regKeyValue.equals("0"))){
				// An explicit "0" disables remote auth; any other value, or none, leaves it
				// unchanged.
				MultiUserRemoteAuth.reflectDisableRemoteAuth();
			}
			regKeyValue = MspService.jniGetRegistryValue("software\\msp\\multiuser", "multiuserenabled", safeName);
			// App lock is considered only when multiuserenabled is "1". It waits 10 seconds first
			// unless the remote-auth branch already waited.
			if (regKeyValue!=null&&(regKeyValue.equals("1"))){
				MspService.mMultiUser.enableMultiUser();
				regKeyValue = MspService.jniGetRegistryValue("software\\msp\\multiuser", "applockenabled", safeName);
				if (regKeyValue!=null&&(regKeyValue.equals("1"))){
					if (!sleepDone){
						SystemClock.sleep(10000);
					}
					MspService.mAppLockout.enableApplicationLock();
				}
			}
		}catch (Exception e){
			e.printStackTrace();	
		}
	}
	
	/**
	 * Returns 1 when app lock is on, and 0 when it is off or the service throws RemoteException.
	 */
	public static int isAppLockEnabled(){
		int retval=0;
		try {
			if (MspService.mAppLockout.isAppLockEnabled()) {
				retval=1;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
		return retval;
	}
	
	public static boolean isRemoteAuthEnabled(){
		boolean retval =false;
		try{
			if (MspService.mMultiUser.isRemoteAuthEnabled()){
				retval =true;
			}
		}	catch (RemoteException e) {
			e.printStackTrace();
		} 
		return retval;
	}
	
	//Check if the Data Separation is enabled or not
	//will return true if enabled
	public static boolean isDataSeparationEnabled(){
		// Any exception leaves the result false; the Boolean is unboxed on return.
		Boolean result = false;
		try {
			result = MspService.mMultiUser.isDataSeparationEnabled();
		}
		 catch (Exception e) {
			 e.printStackTrace();
		 }
		return result;
	}
	
	//Restore the protected application List
	static boolean restoreDynProtList(){
		// result is never reassigned, so this returns false. Each app is re-added by reflection,
		// and an exception for one entry is caught inside the loop so the remaining entries are
		// still processed.
		Boolean result = false;
		try {
			String[] dpalRegAttribList;
			dpalRegAttribList = MspService.jniGetRegistryKeys("software\\msp\\multiuser\\dynprotectedapps", 1);
			if (dpalRegAttribList!=null){
				for (String dynRegAttrib: dpalRegAttribList) {
					String dynprotappName = MspService.jniGetRegistryValue("software\\msp\\multiuser\\dynprotectedapps\\" + dynRegAttrib, "name", 1);
					// Entries with no name value are skipped.
					if (dynprotappName != null) {
						try {
							MultiUserDynamicProtList.reflectAddProtectedProcess(dynprotappName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
