/* Stand-in for a service of the device platform, with its state in memory: only the members that this app calls. */
package com.symbol.osx.proxyframework;

import android.os.RemoteException;

import com.symbol.osx.multiuser.IMultiUserManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class AppLockoutService extends IAppLockoutService.Stub {
	static class Group {
		final LinkedHashSet<String> users = new LinkedHashSet<>(), applications = new LinkedHashSet<>();
	}

	final IMultiUserManager multiUser;
	final Map<String, Group> groups = new LinkedHashMap<>();
	boolean enabled;

	public AppLockoutService(IMultiUserManager multiUser) {
		this.multiUser = multiUser;
	}

	public synchronized boolean isAppLockEnabled() {
		return enabled;
	}

	public synchronized void enableApplicationLock() {
		enabled = true;
	}

	public synchronized void disableApplicationLock() {
		enabled = false;
	}

	/** An application is allowed when a group of the active user holds it. */
	public synchronized boolean isApplicationAllowed(String application) throws RemoteException {
		String user = multiUser.getActiveUser();
		for (Group g : groups.values()) {
			if (g.users.contains(user) && g.applications.contains(application)) {
				return true;
			}
		}
		return false;
	}

	public synchronized List<String> getGroups() {
		return new ArrayList<>(groups.keySet());
	}

	public synchronized boolean addGroup(String group) {
		return groups.putIfAbsent(group, new Group()) == null;
	}

	public synchronized boolean deleteGroup(String group) {
		return groups.remove(group) != null;
	}

	public synchronized List<String> getUsersInGroup(String group) {
		Group g = groups.get(group);
		return g == null ? new ArrayList<>() : new ArrayList<>(g.users);
	}

	public synchronized boolean addUserToGroup(String group, String user) {
		Group g = groups.get(group);
		return g != null && g.users.add(user);
	}

	public synchronized boolean deleteUserFromGroup(String group, String user) {
		Group g = groups.get(group);
		return g != null && g.users.remove(user);
	}

	public synchronized List<String> getApplicationsInGroup(String group) {
		Group g = groups.get(group);
		return g == null ? new ArrayList<>() : new ArrayList<>(g.applications);
	}

	public synchronized boolean addApplicationToGroup(String group, String application) {
		Group g = groups.get(group);
		return g != null && g.applications.add(application);
	}

	public synchronized boolean deleteApplicationFromGroup(String group, String application) {
		Group g = groups.get(group);
		return g != null && g.applications.remove(application);
	}

	public synchronized List<String> getGroupsForUser(String user) {
		List<String> out = new ArrayList<>();
		for (Map.Entry<String, Group> e : groups.entrySet()) {
			if (e.getValue().users.contains(user)) {
				out.add(e.getKey());
			}
		}
		return out;
	}
}
