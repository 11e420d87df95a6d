/* Stand-in for an interface of the device platform: only the members that this app calls. */
package com.symbol.osx.securestorage;

import android.os.Bundle;

interface ISecureStorageService {
    List<Bundle> getEfsList(String storageType);
    boolean createEfs(String name, String storageType, String keyName, String mountPath, boolean mount, int size);
    void deleteEfs(String name, String storageType);
    boolean mountEfs(String name, String storageType);
    boolean unmountEfs(String name, String storageType);
    boolean checkEfsMountStatus(String name, String storageType);
    boolean installEncryptKey(String keyName, String keyValue);
    boolean revokeEncryptKey(String keyName);
    List<Bundle> getKeyList();
}
