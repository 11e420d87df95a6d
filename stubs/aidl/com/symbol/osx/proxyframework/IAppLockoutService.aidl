/* Stand-in for an interface of the device platform: only the members that this app calls. */
package com.symbol.osx.proxyframework;

interface IAppLockoutService {
    boolean isAppLockEnabled();
    void enableApplicationLock();
    void disableApplicationLock();
    boolean isApplicationAllowed(String application);
    List<String> getGroups();
    boolean addGroup(String group);
    boolean deleteGroup(String group);
    List<String> getUsersInGroup(String group);
    boolean addUserToGroup(String group, String user);
    boolean deleteUserFromGroup(String group, String user);
    List<String> getApplicationsInGroup(String group);
    boolean addApplicationToGroup(String group, String application);
    boolean deleteApplicationFromGroup(String group, String application);
    List<String> getGroupsForUser(String user);
}
