/* Stand-in for an interface of the device platform: only the members that this app calls. */
package com.symbol.osx.multiuser;

interface IMultiUserManager {
    List<String> getUsers();
    boolean addUser(String user);
    boolean deleteUser(String user);
    boolean setUserPassword(String user, String password, int flags);
    boolean enableUser(String user);
    boolean getUserEnabled(String user);
    boolean enableAdminPermission(String user);
    boolean disableAdminPermission(String user);
    boolean userHasAdminPermission(String user);
    String getActiveUser();
    void logout();
    boolean isMultiUserEnabled();
    boolean enableMultiUser();
    void disableMultiUser();
    boolean isDataSeparationEnabled();
    boolean enableDataSeparation();
    boolean disableDataSeparation();
    boolean deleteUserData(String user);
    boolean isRemoteAuthEnabled();
    boolean enableRemoteAuth();
    boolean disableRemoteAuth();
    boolean setServerCredentials(String serverAddress, int port, int encryptionType, String channel);
    String getServerCredentials();
    List<String> getProtectedProcesses(int flags);
    boolean addProtectedProcess(String process);
    boolean removeProtectedProcess(String process);
}
