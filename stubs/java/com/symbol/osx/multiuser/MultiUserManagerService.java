/* Stand-in for a service of the device platform, with its state in memory: only the members that this app calls. */
package com.symbol.osx.multiuser;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MultiUserManagerService extends IMultiUserManager.Stub {
	static class User {
		String password;
		boolean enabled, admin, hasData = true;
	}

	final Context context;
	final Map<String, User> users = new LinkedHashMap<>();
	final LinkedHashSet<String> protectedProcesses = new LinkedHashSet<>();
	String activeUser, serverCredentials;
	boolean multiUser, dataSeparation, remoteAuth;

	public MultiUserManagerService(Context context) {
		this.context = context;
	}

	/** The device's login screen: an enabled user with the right password becomes the active one. */
	public synchronized boolean login(String user, String password) {
		User u = users.get(user);
		if (u == null || !u.enabled || (u.password != null && !u.password.equals(password))) {
			return false;
		}
		activeUser = user;
		context.sendBroadcast(new Intent("com.symbol.osx.MultiUserManagerService.LOGIN"));
		return true;
	}

	/** Whether the user's separated data is still there. */
	public synchronized boolean hasUserData(String user) {
		User u = users.get(user);
		return u != null && u.hasData;
	}

	public synchronized List<String> getUsers() {
		return new ArrayList<>(users.keySet());
	}

	public synchronized boolean addUser(String user) {
		return users.putIfAbsent(user, new User()) == null;
	}

	public synchronized boolean deleteUser(String user) {
		if (users.remove(user) == null) {
			return false;
		}
		if (user.equals(activeUser)) {
			activeUser = null;
		}
		return true;
	}

	/** With flags 1 an existing, different password is kept and false is answered. */
	public synchronized boolean setUserPassword(String user, String password, int flags) {
		User u = users.get(user);
		if (u == null || (flags == 1 && u.password != null && !u.password.equals(password))) {
			return false;
		}
		u.password = password;
		return true;
	}

	public synchronized boolean enableUser(String user) {
		User u = users.get(user);
		return u != null && (u.enabled = true);
	}

	public synchronized boolean getUserEnabled(String user) {
		User u = users.get(user);
		return u != null && u.enabled;
	}

	public synchronized boolean enableAdminPermission(String user) {
		User u = users.get(user);
		return u != null && (u.admin = true);
	}

	public synchronized boolean disableAdminPermission(String user) {
		User u = users.get(user);
		if (u != null) {
			u.admin = false;
		}
		return u != null;
	}

	public synchronized boolean userHasAdminPermission(String user) {
		User u = users.get(user);
		return u != null && u.admin;
	}

	public synchronized String getActiveUser() {
		return activeUser;
	}

	public synchronized void logout() {
		activeUser = null;
		context.sendBroadcast(new Intent("com.symbol.osx.MultiUserManagerService.LOGOUT"));
	}

	public synchronized boolean isMultiUserEnabled() {
		return multiUser;
	}

	public synchronized boolean enableMultiUser() {
		return multiUser = true;
	}

	public synchronized void disableMultiUser() {
		multiUser = false;
	}

	public synchronized boolean isDataSeparationEnabled() {
		return dataSeparation;
	}

	public synchronized boolean enableDataSeparation() {
		return dataSeparation = true;
	}

	public synchronized boolean disableDataSeparation() {
		dataSeparation = false;
		return true;
	}

	public synchronized boolean deleteUserData(String user) {
		User u = users.get(user);
		if (u == null) {
			return false;
		}
		u.hasData = false;
		return true;
	}

	public synchronized boolean isRemoteAuthEnabled() {
		return remoteAuth;
	}

	public synchronized boolean enableRemoteAuth() {
		return remoteAuth = true;
	}

	public synchronized boolean disableRemoteAuth() {
		remoteAuth = false;
		return true;
	}

	public synchronized boolean setServerCredentials(String serverAddress, int port, int encryptionType, String channel) {
		if (serverAddress == null || serverAddress.isEmpty() || port <= 0) {
			return false;
		}
		serverCredentials = serverAddress + ":" + port + ":" + encryptionType;
		return true;
	}

	public synchronized String getServerCredentials() {
		return serverCredentials;
	}

	public synchronized List<String> getProtectedProcesses(int flags) {
		return new ArrayList<>(protectedProcesses);
	}

	public synchronized boolean addProtectedProcess(String process) {
		return protectedProcesses.add(process);
	}

	public synchronized boolean removeProtectedProcess(String process) {
		return protectedProcesses.remove(process);
	}
}
